/*
 * Serializable record of six strings; version_code is a string, so any numeric comparison needs
 * parsing.
 */
package com.telvara.manager.entity;

import java.io.Serializable;

public class Upgrade implements Serializable {

	public String id;
	public String version_code;
	public String version_name;
	public String url;
	public String instruction;
	public String created_at;

}

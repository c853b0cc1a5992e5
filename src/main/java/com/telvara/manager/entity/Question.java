/*
 * Serializable record of three string fields (id, title, content), with no behavior.
 */
package com.telvara.manager.entity;

import java.io.Serializable;

public class Question implements Serializable {

	public String id;
	public String title;
	public String content;

}

/*
 * Serializable record of four string fields (id, name, agio, price), no behavior.
 */
package com.telvara.manager.entity;

import java.io.Serializable;

public class Course implements Serializable {

	public String id;
	public String name;
	public String agio;
	public String price;

}

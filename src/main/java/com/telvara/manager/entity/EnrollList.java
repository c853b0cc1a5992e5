/*
 * Serializable record of seven string fields; amounts and times are kept as strings too, so
 * callers must parse them.
 */
package com.telvara.manager.entity;

import java.io.Serializable;

public class EnrollList implements Serializable {

	public String id;
	public String course_name;
	public String name;
	public String mobile;
	public String status;
	public String tuition_amount;
	public String pay_tuition_time;

}

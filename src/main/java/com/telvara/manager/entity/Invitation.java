/*
 * Serializable record of four string fields, including certification_status and invitation_award,
 * with no behavior.
 */
package com.telvara.manager.entity;

import java.io.Serializable;

public class Invitation implements Serializable {

	public String id;
	public String certification_status;
	public String target_mobile;
	public String invitation_award;
}

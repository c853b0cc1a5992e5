/*
 * Serializable record naming an organization and a course, together with an integer review status.
 */
package com.telvara.manager.entity;

import java.io.Serializable;

public class EditComment implements Serializable {
    public String orgId;
    public String orgName;
    public String logo;
    public String courseId;
    public String courseName;
    public int status;//（1：点评成功，0：点评未通过）

}

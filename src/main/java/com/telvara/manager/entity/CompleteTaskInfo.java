/*
 * Plain Serializable holder with public fields and no logic, so it can travel in an Intent or
 * Bundle; unset strings stay null and taskType stays 0.
 */
package com.telvara.manager.entity;

import java.io.Serializable;

/**
 * What beginning a red-packet task leads to, by taskType.
 */
public class CompleteTaskInfo implements Serializable {
    public int taskType;
    public String askRegisterTitle;
    public String askRegisterContent;
    public String askRegisterUrl;
    public String course_id;
    public String org_id;
    public String title;
    public String intro;
    public String url;
    public String cover;
    public String groupId;
}

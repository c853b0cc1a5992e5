/*
 * Holds the reply of DataManager.getFilledComment and covers both the organisation and the course
 * comment, each with its own status, content, picture list, id and share fields. Gson matches
 * fields by their exact names.
 */
package com.telvara.manager.entity;

import java.io.Serializable;

/**
 * 已填写的机构或课程点评; a status of 1 means the comment was already written.
 */
public class HaveFilledComment implements Serializable {
    public OrganizationInfo org_info;
    public String cover;
    public String name;
    /**
     * A status absent from the reply stays 0.
     */
    public int org_comment_status;
    public int course_comment_status;
    /**
     * Grades are floats, so fractional ratings such as 4.5 are kept.
     */
    public float grade_env;
    public float grade_teacher;
    public float grade_course;
    public float course_plan;
    public float learning_effect;
    public float learning_atmosphere;
    public String org_comment_content;
    public String course_comment_content;
    public String org_img_list;
    public String course_img_list;
    public String org_comment_id;
    public String course_comment_id;
    public String org_share_title;
    public String org_share_content;
    public String org_share_url;
    public String course_share_title;
    public String course_share_content;
    public String share_course_comment_url;

    public static class OrganizationInfo implements Serializable {
        public String org_logo;
        public String org_branch_school;
    }
}

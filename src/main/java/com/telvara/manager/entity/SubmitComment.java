/*
 * Returned as data by DataManager.submitComment; Gson fills the share texts by these exact field
 * names.
 */
package com.telvara.manager.entity;

import java.io.Serializable;

/**
 * The share of a saved comment.
 */
public class SubmitComment implements Serializable {
    public String org_share_title;
    public String org_share_content;
    public String org_share_url;
    public String course_share_title;
    public String course_share_content;
    public String share_course_comment_url;
}

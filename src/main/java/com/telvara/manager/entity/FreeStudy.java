/*
 * Serializable free-study entry: title, text, image and links, an int status, and a sign-up count
 * kept as a String.
 */
package com.telvara.manager.entity;

import java.io.Serializable;

public class FreeStudy implements Serializable{
    public String id;
    public int status;
    public String type;
    public String title;
    public String shot_content;
    public String img_url;
    public String url;
    public String share_url;
    public String signup_count;
}

/*
 * Non-serializable holder for share text, image and link strings, plus an int from.
 */
package com.telvara.manager.entity;

public class Share {

    public String title;
    public String content;
    public String imageUrl;
    public String shareUrl;
    public int from;
}

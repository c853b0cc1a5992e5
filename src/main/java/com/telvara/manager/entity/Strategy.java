/*
 * Serializable strategy article: cover, title, author, and separate share and view links.
 */
package com.telvara.manager.entity;

import java.io.Serializable;

public class Strategy implements Serializable {
    public String cover_img;
    public String title;
    public String author;
    public String money_stratege_share_url;
    public String money_stratege_url;
}

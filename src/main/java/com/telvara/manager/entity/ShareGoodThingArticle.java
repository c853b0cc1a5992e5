/*
 * Serializable article card holding a cover image, a title, intro text and a link.
 */
package com.telvara.manager.entity;

import java.io.Serializable;

public class ShareGoodThingArticle implements Serializable {

    public String cover;
    public String title;
    public String intro;
    public String url;
}

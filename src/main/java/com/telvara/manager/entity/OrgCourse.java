/*
 * Serializable record of nine string fields; price, discount_percent and discount_price all stay
 * strings, so any arithmetic needs parsing first.
 */
package com.telvara.manager.entity;

import java.io.Serializable;

public class OrgCourse implements Serializable {

    public String id;
    public String org_id;
    public String name;
    public String price;
    public String discount_percent;
    public String discount_price;
    public String course_detail_url;
    public String cover;
    public String course_share_url;
}

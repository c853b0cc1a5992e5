/*
 * Serializable invitation details for a course: display fields, price and reward amounts, and the
 * invitation link, with every field a String.
 */
package com.telvara.manager.entity;

import java.io.Serializable;

public class InvitationInfo implements Serializable {
    public String logo;
    public String short_name;
    public String course_name;
    public String stauts;
    public String discount_price;
    public String Inviter_enrol_money;
    public String regist_money;
    public String Inviter_regist_money;
    public String invitation_url;
}

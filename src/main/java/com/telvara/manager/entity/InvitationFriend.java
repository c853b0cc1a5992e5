/*
 * Serializable record of one invited person: an int authentication_status, with the amounts and
 * the timestamp all kept as Strings.
 */
package com.telvara.manager.entity;

import java.io.Serializable;

public class InvitationFriend implements Serializable {
    public String name;
    public int authentication_status; //0未认证 1已认证 2已领取现金
    public String award_amount;
    public String regist_money;
    public String Inviter_regist_money;
    public String updated_at;

}

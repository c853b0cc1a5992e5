/*
 * Holds the group-buying detail returned by DataManager.getGroupBuyingDetail; Gson fills fields by
 * their exact names.
 */
package com.telvara.manager.entity;

import java.io.Serializable;

/**
 * 团购详情
 */
public class GroupBuyingDetail implements Serializable {
    public String name;
    public String org_name;
    public String short_name;
    public String cover;
    public String logo;
    public String price;
    public String discount_price;
    public String discount_percent;
    public String head_avatar;
    /**
     * An array of avatar addresses, left null when the reply has none.
     */
    public String[] bespeak_group_user_avatar;
    public String bespeak_user_count;
    public String regist_amount;
    public String await_amount;
    public String reward_invitation_enrol_max;
    public String invitation_url;
}

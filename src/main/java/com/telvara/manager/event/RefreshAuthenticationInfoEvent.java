/*
 * Event payload of six strings whose names match fields of PersonalInfoBody's
 * AuthenticationProfile.
 */
package com.telvara.manager.event;

/**
 * 更新实名认证信息
 */
public class RefreshAuthenticationInfoEvent {

    public String school;
    public String major;
    public String birthday;
    public String real_name;
    public String certification_picture;
    public String zhifubao_account;
}

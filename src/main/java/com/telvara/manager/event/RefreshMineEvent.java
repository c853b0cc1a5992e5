/*
 * Carries the same six string fields as RefreshAuthenticationInfoEvent, as a separate event type.
 */
package com.telvara.manager.event;

/**
 * 更新实名认证信息
 */
public class RefreshMineEvent {

    public String school;
    public String major;
    public String birthday;
    public String real_name;
    public String certification_picture;
    public String zhifubao_account;

}

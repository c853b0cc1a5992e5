/*
 * Event payload with avatar, name and sex strings and an int readNum.
 */
package com.telvara.manager.event;

/**
 * 更新个人信息
 */
public class RefreshPersonalInfoEvent {

    public String avatar;
    public String name;
    public String sex;
    public int readNum;
}

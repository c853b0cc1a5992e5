/*
 * Event payload that carries a single nickName string.
 */
package com.telvara.manager.event;

/**
 * 保存昵称
 */
public class SaveNickNameEvent {

    public String nickName;
}

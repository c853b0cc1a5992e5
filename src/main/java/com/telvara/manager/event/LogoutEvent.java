package com.telvara.manager.event;

/**
 * 退出登录消息
 */
public class LogoutEvent {
}

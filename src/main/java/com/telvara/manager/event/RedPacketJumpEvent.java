package com.telvara.manager.event;

/**
 * 点击签到提醒通知，跳转领学习红包
 */
public class RedPacketJumpEvent {
}

package com.telvara.manager.event;

/**
 * 打卡完成
 */
public class FinishClockOutEvent {
}

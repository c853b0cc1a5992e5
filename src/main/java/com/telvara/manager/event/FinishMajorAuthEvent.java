package com.telvara.manager.event;

/**
 * 确定专业成功
 */
public class FinishMajorAuthEvent {
}

package com.telvara.manager.event;

/**
 * 提交姓名（昵称）
 */
public class FinishNameAuthEvent {
}

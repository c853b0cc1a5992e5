package com.telvara.manager.event;

/**
 * 绑定支付宝成功
 */
public class FinishBindZFBEvent {
}

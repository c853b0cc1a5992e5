package com.telvara.manager.event;

/**
 * 使用了一张补领卡
 */
public class CardUsedEvent {
}

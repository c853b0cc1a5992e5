package com.telvara.manager.event;

/**
 * 确认学校
 */
public class FinishUniversityAuthEvent {
}

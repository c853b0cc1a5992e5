/*
 * Event payload that carries a whole PersonalInfoBody in a single field.
 */
package com.telvara.manager.event;

import com.telvara.manager.entity.PersonalInfoBody;

/**
 * 提交信息
 */
public class RefreshProfileEvent {

    public PersonalInfoBody personalInfo;

}

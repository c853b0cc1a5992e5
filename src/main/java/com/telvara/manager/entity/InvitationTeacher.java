/*
 * Serializable teacher-invitation data: a count, a link, a reward amount and a logo, all as
 * Strings.
 */
package com.telvara.manager.entity;

import java.io.Serializable;

public class InvitationTeacher implements Serializable {
    public String count;
    public String invitation_url;
    public String Inviter_regist_money;
    public String logo;
}

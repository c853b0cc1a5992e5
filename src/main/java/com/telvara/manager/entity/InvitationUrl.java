/*
 * Serializable holder for a single invitation_url string field, with no behavior.
 */
package com.telvara.manager.entity;

import java.io.Serializable;

public class InvitationUrl implements Serializable {

    public String invitation_url;
}

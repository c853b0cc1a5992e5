/*
 * Wraps the list of InvitationFriend records under a single field.
 */
package com.telvara.manager.entity;

import java.util.ArrayList;

public class InvitationFriendBody {
    public ArrayList<InvitationFriend> invite_list;
}

/*
 * Serializable wrapper that holds a list of Invitation records in data.
 */
package com.telvara.manager.entity;

import java.io.Serializable;
import java.util.ArrayList;

public class InvitationBody implements Serializable {

	public ArrayList<Invitation> data;
}

/*
 * Wraps a list of EnrollList records in a public data field; not Serializable.
 */
package com.telvara.manager.entity;

import java.util.ArrayList;

public class EnrollBody {

	public ArrayList<EnrollList> data;
}

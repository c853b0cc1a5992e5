/*
 * Holds a string-keyed map of values plus a public type string; the typed getters return null, 0
 * or false when a key is absent or holds another type.
 */
package com.telvara.manager.entity;

import java.io.Serializable;
import java.util.HashMap;

public class Action implements Serializable {

	private HashMap<String, Object> params = new HashMap<>();
	public String type;

	public void put(String key, Object value) {
		this.params.put(key, value);
	}

	public Object get(String key) {
		if (params == null || !params.containsKey(key)) {
			return null;
		}
		return params.get(key);
	}

	public String getString(String key) {
		try {
			return (String) get(key);
		} catch (Exception e) {
			return null;
		}
	}

	public int getInteger(String key) {
		try {
			// The cast unboxes through Integer, so a missing key (null) or a non-Integer value
			// throws, and the catch turns it into 0.
			return (int) get(key);
		} catch (Exception e) {
			return 0;
		}
	}

	public boolean getBoolean(String key) {
		try {
			return (boolean) get(key);
		} catch (Exception e) {
			return false;
		}
	}
}

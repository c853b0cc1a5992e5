/*
 * Wraps one private SharedPreferences file, fetched anew through Tools.getContext() on every call,
 * with typed getters and setters. Each setter opens its own editor and commits at once, so writes
 * are saved synchronously, one key per call.
 */
package com.quavilio.util;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefUtil {
	private static final String PREF_NAME = "com.telvara";

	protected static SharedPreferences getPref() {
		return Tools.getContext().getSharedPreferences(PREF_NAME,
				Context.MODE_PRIVATE);
	}

	public static void remove(String name) {
		// commit blocks until the write finishes, and its boolean result is not passed back to
		// callers.
		getPref().edit().remove(name).commit();
	}

	public static void setInt(String name, int value) {
		getPref().edit().putInt(name, value).commit();
	}

	public static int getInt(String name) {
		// A missing key reads as 0, so a stored 0 and an absent key look the same.
		return getPref().getInt(name, 0);
	}

	public static String getString(String name) {
		// The default here is fixed, while getBoolean and getLong take the caller's default.
		return getPref().getString(name, "");
	}

	public static void setString(String name, String value) {
		getPref().edit().putString(name, value).commit();
	}

	public static void setBoolean(String name, boolean value) {
		getPref().edit().putBoolean(name, value).commit();
	}

	public static boolean getBoolean(String name, boolean defVal) {
		return getPref().getBoolean(name, defVal);
	}

	public static void setLong(String key, long value) {
		getPref().edit().putLong(key, value).commit();
	}

	public static long getLong(String key, long defValue) {
		return getPref().getLong(key, defValue);
	}

	public static void removeAll() {
		// Clears every key in this file, not only those named in PrefKey.
		getPref().edit().clear().commit();
	}

}

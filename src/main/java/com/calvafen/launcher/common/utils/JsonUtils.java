/*
 * Reads a key from a JSONObject and never throws: a missing or mistyped value gives null, -1 or
 * false, and strings come back trimmed.
 */
package com.calvafen.launcher.common.utils;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtils {
	public static String getJsonString(JSONObject object, String key) {
		String value = null;
		try {
			value = object.getString(key).trim();
		} catch (JSONException e) {
		}
		return value;
	}

	public static int getJsonInt(JSONObject object, String key) {
		int value = -1;
		try {
			value = object.getInt(key);
		} catch (JSONException e) {
		}
		return value;
	}

	public static boolean getJsonBoolean(JSONObject object, String key) {
		boolean value = false;
		try {
			value = object.getBoolean(key);
		} catch (JSONException e) {
		}
		return value;
	}
}

/*
 * Reads typed values from a JSONObject, returning the given default when the object is null, the
 * key is absent or conversion fails; failures print a stack trace instead of throwing.
 */
package com.games.gp.sdks.ad.util;

import org.json.JSONObject;

public class JsonUtils {

	public static String GetString(JSONObject json, String key, String defval) {
		if (json != null && json.has(key)) {
			try {
				Object o = json.get(key);
				if (o != null) {
					defval = o.toString();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return defval;
	}

	public static int LGetInt(JSONObject json, String key, int defval) {
		if (json != null && json.has(key)) {
			try {
				// Unlike GetInt, this uses JSONObject.getInt, which also accepts numeric strings
				// and truncates fractions, so 5.9 gives 5.
				defval = json.getInt(key);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return defval;
	}

	public static int GetInt(JSONObject json, String key, int defval) {
		if (json != null && json.has(key)) {
			try {
				Object o = json.get(key);
				if (o != null) {
					// Parses the value's text, so "5" and 5 both give 5, while 5.5 or "" fall back
					// to the default.
					defval = Integer.parseInt(o.toString());
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return defval;
	}

	public static float GetFloat(JSONObject json, String key, float defval) {
		if (json != null && json.has(key)) {
			try {
				Object o = json.get(key);
				if (o != null) {
					return Float.parseFloat(o.toString());
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return defval;
	}
}

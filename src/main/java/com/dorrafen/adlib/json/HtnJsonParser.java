package com.dorrafen.adlib.json;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Typed reads from a JSONObject; each returns the default when the key is absent or holds another
 * type.
 */
public class HtnJsonParser {

	public static String getString(JSONObject obj, String key, String def) {
		Object value = obj.opt(key);
		return value instanceof String ? (String) value : def;
	}

	public static int getInt(JSONObject obj, String key, int def) {
		Object value = obj.opt(key);
		return value instanceof Number ? ((Number) value).intValue() : def;
	}

	public static boolean getBoolean(JSONObject obj, String key, boolean def) {
		Object value = obj.opt(key);
		return value instanceof Boolean ? (Boolean) value : def;
	}

	/**
	 * A JSON array of strings as String[].
	 */
	public static String[] getArray(JSONObject obj, String key, String[] def) {
		JSONArray array = obj.optJSONArray(key);
		if (array == null) {
			return def;
		}
		String[] result = new String[array.length()];
		for (int i = 0; i < result.length; i++) {
			result[i] = array.optString(i);
		}
		return result;
	}
}

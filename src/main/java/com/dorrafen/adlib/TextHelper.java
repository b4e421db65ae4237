package com.dorrafen.adlib;

import java.util.HashMap;
import java.util.Map;

/**
 * Parses the text of one online param, "key=value;key=value", into its pairs.
 */
public class TextHelper {

	/**
	 * Each pair is split at its first '=', so values may hold URLs; keys and values are trimmed.
	 * Null or empty text gives an empty map, and a pair without '=' is skipped.
	 */
	public static Map<String, String> parseParams(String text) {
		Map<String, String> params = new HashMap<String, String>();
		if (text == null) {
			return params;
		}
		for (String pair : text.split(";")) {
			int pos = pair.indexOf('=');
			if (pos > 0) {
				params.put(pair.substring(0, pos).trim(), pair.substring(pos + 1).trim());
			}
		}
		return params;
	}
}

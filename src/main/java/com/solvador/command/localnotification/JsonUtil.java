package com.solvador.command.localnotification;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads values of a local notification's JSON payload.
 */
final class JsonUtil {

	private JsonUtil() {
	}

	/** The value as text, or null when the key is missing or null. */
	static String getString(JSONObject json, String key) {
		return json == null || json.isNull(key) ? null : json.optString(key);
	}

	/** The value as an object; a value that holds JSON text is parsed. Null when there is none. */
	static JSONObject getJSONObject(JSONObject json, String key) throws JSONException {
		Object value = json == null ? null : json.opt(key);
		if (value instanceof JSONObject) return (JSONObject) value;
		if (value instanceof String && !((String) value).isEmpty()) return new JSONObject((String) value);
		return null;
	}
}

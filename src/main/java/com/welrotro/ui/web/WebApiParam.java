/*
 * Collects data fields for a page callback. toJson wraps them, together with the function name,
 * success flag and message, into one JSON text escaped to sit inside a JavaScript single-quoted
 * string.
 */
package com.welrotro.ui.web;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 回调给页面的JSON参数，结果放在JS单引号字符串中
 */
public class WebApiParam {
	private final JSONObject params = new JSONObject();

	public void addParams(String key, Object value) {
		try {
			params.put(key, value);
		} catch (JSONException e) {
			// put throws for a null key or a NaN or infinite number, and such a field is left out.
			e.printStackTrace();
		}
	}

	public String toJson(String funcName) {
		return toJson(funcName, true, "");
	}

	public String toJson(String funcName, boolean success, String msg) {
		JSONObject json = new JSONObject();
		try {
			json.put("func", funcName);
			json.put("success", success);
			json.put("msg", msg);
			json.put("data", params);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Backslashes are doubled before quotes are escaped; in the reverse order, the backslash
		// added before each quote would itself be doubled. Example: it's becomes it\'s.
		return json.toString().replace("\\", "\\\\").replace("'", "\\'")
				.replace("\n", "\\n").replace("\r", "\\r");
	}
}

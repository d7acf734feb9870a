/*
 * Reads the common success and message fields of a server reply, treating a null reply as a
 * failure with no message.
 */
package com.android.hht.superproject.net;

import org.json.JSONObject;

/**
 * 读取服务器应答：success、message
 */
public class ResponseChecker {

	/**
	 * 应答存在且 success 为 true；无应答时为 false
	 */
	public static boolean isSuccess(JSONObject response) {
		return response != null && response.optBoolean("success");
	}

	public static String getMessage(JSONObject response) {
		// optString gives "" when message is absent, the same as the null case.
		return response == null ? "" : response.optString("message");
	}
}

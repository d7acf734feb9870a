/*
 * Thin wrappers over android.util.Log, with SuperStudent as the default tag.
 */
package com.android.hht.superstudent.utils;

import android.util.Log;

/**
 * 日志输出
 */
public class LogUtils {
	private static final String TAG = "SuperStudent";

	public static void d(String msg) {
		// String.valueOf turns a null message into the text null, so Log never receives a null
		// message.
		Log.d(TAG, String.valueOf(msg));
	}

	public static void d(String tag, String msg) {
		Log.d(tag, String.valueOf(msg));
	}

	public static void e(String msg) {
		Log.e(TAG, String.valueOf(msg));
	}

	public static void e(String tag, String msg) {
		Log.e(tag, String.valueOf(msg));
	}

	public static void e(String msg, Throwable tr) {
		Log.e(TAG, String.valueOf(msg), tr);
	}
}

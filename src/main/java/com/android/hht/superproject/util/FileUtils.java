/*
 * Static helpers for durations, second timestamps, text files and the soft keyboard, each
 * independent of the others.
 */
package com.android.hht.superproject.util;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 作业、请假等界面共用的工具方法（PublicUtils 已有的功能直接调用 PublicUtils）
 */
public class FileUtils {

	/**
	 * 两个时刻之间的时长，如 "2天3小时"；不足一小时的部分按一小时计
	 */
	public static String getCountTime(long startMillis, long endMillis) {
		// Adding 3599999 before dividing rounds up to whole hours, and a negative span counts as
		// 0. Example: 90 minutes is 5400000 ms; plus 3599999 gives 8999999; divided by 3600000
		// gives 2, so the result is "2小时".
		long hours = (Math.max(endMillis - startMillis, 0) + 3599999L) / 3600000L;
		long days = hours / 24;
		hours = hours % 24;
		// Zero hours is dropped once there are days, so exactly 48 hours gives "2天", while a zero
		// span still gives "0小时".
		return (days > 0 ? days + "天" : "") + (hours > 0 || days == 0 ? hours + "小时" : "");
	}

	/**
	 * 秒数表示的时刻，如 "2026-12-16 08:30:00"
	 */
	public static String formatTimeString(String seconds) {
		// Uses the device's time zone; a non-numeric string throws NumberFormatException.
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(Long.parseLong(seconds) * 1000));
	}

	/**
	 * 文本文件的内容（UTF-8）；读不到时为null
	 */
	public static String readTextFile(String path) {
		try {
			FileInputStream in = new FileInputStream(path);
			try {
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				byte[] buf = new byte[8192];
				int len;
				while ((len = in.read(buf)) != -1) {
					out.write(buf, 0, len);
				}
				// The whole file is buffered before decoding, so a multi-byte character split
				// across two reads stays intact.
				return out.toString("UTF-8");
			} finally {
				in.close();
			}
		} catch (IOException e) {
			// A missing or unreadable file gives null rather than an exception.
			return null;
		}
	}

	/**
	 * 收起软键盘
	 */
	public static void hideSoftInput(Activity activity) {
		View focus = activity.getCurrentFocus();
		if (focus != null) {
			((InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE))
					.hideSoftInputFromWindow(focus.getWindowToken(), 0);
		}
	}
}

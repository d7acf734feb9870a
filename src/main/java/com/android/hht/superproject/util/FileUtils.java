package com.android.hht.superproject.util;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * 作业、请假等界面共用的工具方法（PublicUtils 已有的功能直接调用 PublicUtils）
 */
public class FileUtils {

	/**
	 * 两个时刻之间的时长，如 "2天3小时"；不足一小时的部分按一小时计
	 */
	public static String getCountTime(long startMillis, long endMillis) {
		long hours = (Math.max(endMillis - startMillis, 0) + 3599999L) / 3600000L;
		long days = hours / 24;
		hours = hours % 24;
		return (days > 0 ? days + "天" : "") + (hours > 0 || days == 0 ? hours + "小时" : "");
	}

	/**
	 * 文本文件的内容（UTF-8）；读不到时为null
	 */
	public static String readTextFile(String path) {
		try {
			return new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8);
		} catch (IOException e) {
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

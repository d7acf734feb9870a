/*
 * Turns local date-time text into seconds since the epoch.
 */
package com.android.hht.superproject.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;

/**
 * 请假等界面共用的工具方法
 */
public class CommonUtils {

	/**
	 * "yyyy-MM-dd HH:mm:ss" 转为秒时间戳；格式不对时返回空串
	 */
	public static String convertTime(String dateTime) {
		try {
			// Parsed in the device's time zone; dividing by 1000 drops the milliseconds. This is
			// the reverse of FileUtils.formatTimeString.
			return String.valueOf(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(dateTime).getTime() / 1000);
		} catch (ParseException e) {
			return "";
		}
	}
}

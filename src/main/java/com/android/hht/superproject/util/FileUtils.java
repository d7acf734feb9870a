package com.android.hht.superproject.util;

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
}

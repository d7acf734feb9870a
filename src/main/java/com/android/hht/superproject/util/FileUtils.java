package com.android.hht.superproject.util;

import android.content.Context;

import com.android.hht.superstudent.utils.PublicUtils;

/**
 * 作业、课程等界面共用的工具方法；与 PublicUtils 相同的功能交给 PublicUtils
 */
public class FileUtils {

	public static boolean checkNetwork(Context context) {
		return PublicUtils.isNetWork(context);
	}

	public static void showToast(Context context, String msg) {
		PublicUtils.showToast(context, msg);
	}

	public static void showProgress(Context context) {
		PublicUtils.showProgress(context);
	}

	public static void hideProgress() {
		PublicUtils.cancelProgress();
	}

	/**
	 * 是否可以播放视频
	 */
	public static boolean isPlayerEnabled(Context context, String key) {
		return PublicUtils.callSystemHints(context, key);
	}
}

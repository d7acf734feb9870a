package com.android.hht.superstudent.utils;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Process;
import android.text.TextUtils;
import android.widget.Toast;

import com.android.hht.superstudent.dialog.SuperProgressDialog;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 公用工具方法
 */
public class PublicUtils {
	private static SuperProgressDialog progress;

	public static void showToast(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}

	public static void showToastId(Context context, int resId) {
		Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
	}

	public static void showProgress(Context context) {
		progress = SuperProgressDialog.getInstance(context);
		progress.showProgressDialog();
	}

	public static void cancelProgress() {
		if (progress != null) {
			progress.cancelProgressDialog();
			progress = null;
		}
	}

	/**
	 * 是否有可用网络
	 */
	public static boolean isNetWork(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/**
	 * 当前网络是否为WiFi
	 */
	public static boolean isWifiActive(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
	}

	public static boolean isEmpty(String str) {
		return TextUtils.isEmpty(str);
	}

	/**
	 * 字符串长度，汉字按两个字符计
	 */
	public static int getStrLength(String str) {
		int length = 0;
		for (int i = 0; i < str.length(); i++) {
			length += str.charAt(i) > 0x7f ? 2 : 1;
		}
		return length;
	}

	/**
	 * 是否为11位手机号
	 */
	public static boolean isPhone(String mobile) {
		return mobile != null && mobile.matches("1\\d{10}");
	}

	public static String getRootFilePath() {
		return Environment.getExternalStorageDirectory().getPath() + "/"
				+ SuperConstants.LOCAL_FILE + "/";
	}

	/**
	 * 距给定毫秒时间的天数
	 */
	public static long formatDuring(long mss) {
		return (System.currentTimeMillis() - mss) / (1000L * 60 * 60 * 24);
	}

	/**
	 * 毫秒时间转为 yyyy-MM-dd HH:mm
	 */
	public static String formatTimeCommon(String ms) {
		try {
			return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(Long.parseLong(ms)));
		} catch (NumberFormatException e) {
			return "";
		}
	}

	/**
	 * 裁剪为给定半径的圆形图片
	 */
	public static Bitmap getCroppedRoundBitmap(Bitmap bmp, int radius) {
		int diameter = radius * 2;
		Bitmap scaled = Bitmap.createScaledBitmap(bmp, diameter, diameter, true);
		Bitmap output = Bitmap.createBitmap(diameter, diameter, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		canvas.drawCircle(radius, radius, radius, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		Rect rect = new Rect(0, 0, diameter, diameter);
		canvas.drawBitmap(scaled, rect, rect, paint);
		return output;
	}

	public static Drawable bitmap2Drawable(Bitmap bitmap) {
		return new BitmapDrawable(bitmap);
	}

	/**
	 * 安装apk的Intent
	 */
	public static Intent getApkFileIntent(String path) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setDataAndType(Uri.fromFile(new File(path)), "application/vnd.android.package-archive");
		return intent;
	}

	/**
	 * 退出程序
	 */
	public static void exitApp() {
		Process.killProcess(Process.myPid());
	}
}

/*
 * Static helpers used across the app: toasts and one shared progress dialog, network checks,
 * string and phone checks, time formatting, moving and opening files, and bitmap decoding,
 * rotation, cropping and compression. The progress dialog lives in a static field, so showProgress
 * and cancelProgress work as a pair and only one dialog is tracked at a time. The image helpers
 * build on each other: makeCompressImageFile calls getRightOritationNewImage, which calls
 * getFileThumbnail to subsample before rotating.
 */
package com.android.hht.superstudent.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Process;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;
import android.widget.TextView;
import android.widget.Toast;

import com.android.hht.superstudent.R;

import com.android.hht.superstudent.dialog.SuperProgressDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 公用工具方法
 */
public class PublicUtils {
	/**
	 * Only the most recent dialog from showProgress is held; cancelProgress clears it, and calling
	 * it again does nothing.
	 */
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

	public static void showProgress(Context context, String msg) {
		showProgress(context);
		// The message is set after the dialog is shown, on the same instance.
		progress.setShowMessage(msg);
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
			// Any char above 0x7f counts as 2, so ab followed by one Chinese character gives 4.
			length += str.charAt(i) > 0x7f ? 2 : 1;
		}
		return length;
	}

	/**
	 * 是否为11位手机号
	 */
	public static boolean isPhone(String mobile) {
		// True only for 11 digits starting with 1; null gives false, and any other character fails
		// the whole match.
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
		// Integer division truncates to whole days: a time 36 hours ago gives 1, and a future time
		// gives zero or a negative value.
		return (System.currentTimeMillis() - mss) / (1000L * 60 * 60 * 24);
	}

	/**
	 * 毫秒时间转为 yyyy-MM-dd HH:mm
	 */
	public static String formatTimeCommon(String ms) {
		try {
			// A new formatter is made per call and uses the device's default time zone;
			// non-numeric text and null both raise NumberFormatException and give an empty string.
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
		// The source is stretched to a square of the diameter, so a non-square image is distorted
		// rather than cropped.
		Bitmap scaled = Bitmap.createScaledBitmap(bmp, diameter, diameter, true);
		Bitmap output = Bitmap.createBitmap(diameter, diameter, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		canvas.drawCircle(radius, radius, radius, paint);
		// SRC_IN keeps the image only where the circle was drawn, leaving the corners transparent.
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
		// NEW_TASK lets the intent be started from a non-Activity context.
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

	/**
	 * 是否可以播放视频：无网络时提示并返回false，非WiFi网络时提示将使用流量
	 */
	public static boolean callSystemHints(Context context, String key) {
		if (!isNetWork(context)) {
			showToastId(context, R.string.error_net);
			return false;
		}
		// Without WiFi the hint is shown but true is still returned, so playback goes ahead on
		// mobile data.
		if (!isWifiActive(context)) {
			showToastId(context, R.string.wifi_player_tips);
		}
		return true;
	}

	public static boolean hasSDCard() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	public static int getWidthPixels(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	public static int dipTopx(Context context, float dip) {
		// Adding 0.5 rounds to the nearest pixel: 3 dip at density 1.5 gives 4.5 + 0.5, so 5 px.
		return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	/**
	 * 秒时间转为 yyyy-MM-dd HH:mm
	 */
	public static String getStrDate(String seconds) {
		// Appending three zeros turns seconds into milliseconds without arithmetic, e.g. 90
		// becomes 90000.
		return formatTimeCommon(seconds + "000");
	}

	/**
	 * 签名缓存是否仍有效（一天之内）
	 */
	public static boolean judgmentDate(long startTime, long currentTime) {
		// True when the gap is under 24 hours in milliseconds; a gap of exactly one day gives
		// false.
		return currentTime - startTime < 1000L * 60 * 60 * 24;
	}

	public static String decode(String url) {
		try {
			return URLDecoder.decode(url, "UTF-8");
		} catch (Exception e) {
			// On a decoding error the input comes back unchanged.
			return url;
		}
	}

	/**
	 * 编码URL，保留 ":" 与 keep 中的字符
	 */
	public static String encodeUrl(String url, String keep) {
		// The colon is always kept unencoded; characters such as / stay unencoded only if they are
		// passed in keep.
		return Uri.encode(url, ":" + keep);
	}

	/**
	 * 路径或URL中的文件名
	 */
	public static String getFileName(String path) {
		return FileOperateUtils.getFileName(path);
	}

	/**
	 * 文件所在的目录
	 */
	public static String getFilePath(String path) {
		// The result keeps the trailing slash, and a path with no slash gives an empty string.
		return path.substring(0, path.lastIndexOf('/') + 1);
	}

	public static void moveFile(String src, String dest) {
		File from = new File(src);
		File to = new File(dest);
		// getParentFile is called on the destination, so dest must include a directory part.
		to.getParentFile().mkdirs();
		if (!from.renameTo(to)) {
			// 不能改名时复制后删除；FileOperateUtils 只复制到已存在的文件
			try {
				to.createNewFile();
			} catch (IOException e) {
				LogUtils.e("moveFile " + src, e);
			}
			FileOperateUtils.moveFileTo(from, to);
		}
	}

	/**
	 * 用系统中能打开该类型文件的程序打开
	 */
	public static void openFile(Context context, String path) {
		String extension = MimeTypeMap.getFileExtensionFromUrl(path).toLowerCase();
		String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setDataAndType(Uri.fromFile(new File(path)), type == null ? "*/*" : type);
		try {
			context.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			// Without an app for the type, the user sees a toast and no activity starts.
			showToastId(context, R.string.no_app_to_open);
		}
	}

	/**
	 * 文字超出宽度时以省略号结尾
	 */
	public static void setText(TextView view, float width, String text) {
		// width is in pixels, measured with the view's own paint.
		view.setText(TextUtils.ellipsize(text, view.getPaint(), width, TextUtils.TruncateAt.END));
	}

	/**
	 * 按EXIF方向旋转并缩小到不超过width×height的图片
	 */
	public static Bitmap getRightOritationNewImage(String path, int width, int height) {
		Bitmap bitmap = getFileThumbnail(path, width, height);
		if (bitmap == null) {
			return null;
		}
		int degree = 0;
		try {
			// Only the three rotation values change degree; flips and unknown values keep 0, as
			// does an EXIF block that cannot be read.
			switch (new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				degree = 90;
				break;
			case ExifInterface.ORIENTATION_ROTATE_180:
				degree = 180;
				break;
			case ExifInterface.ORIENTATION_ROTATE_270:
				degree = 270;
				break;
			}
		} catch (IOException e) {
			LogUtils.e("exif " + path, e);
		}
		if (degree == 0) {
			return bitmap;
		}
		Matrix matrix = new Matrix();
		matrix.postRotate(degree);
		// Rotation works on the already subsampled bitmap, so it handles the smaller image.
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
	}

	/**
	 * 缩小到不超过width×height的图片
	 */
	public static Bitmap getFileThumbnail(String path, int width, int height) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int sample = 1;
		// Halves while either side would still reach its bound. Example: 4000x1000 with 1024x1024
		// stops at sample 2, giving 2000x500.
		while (options.outWidth / (sample * 2) >= width || options.outHeight / (sample * 2) >= height) {
			sample *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		return BitmapFactory.decodeFile(path, options);
	}

	/**
	 * 压缩图片到临时目录，质量逐步降低直到不超过maxKb；返回压缩后的文件路径
	 */
	public static String makeCompressImageFile(String path, int width, int height, int maxKb) {
		Bitmap bitmap = getRightOritationNewImage(path, width, height);
		if (bitmap == null) {
			// When decoding fails, the untouched source path is returned instead of a compressed
			// copy.
			return path;
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		int quality = 100;
		do {
			out.reset();
			bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
			// Quality drops by 10 after each try, and the last try is at 20 because the loop stops
			// once quality reaches 10. Sizes are whole kilobytes, so 1500 bytes counts as 1.
			quality -= 10;
		} while (out.size() / 1024 > maxKb && quality > 10);
		// The file keeps the source's name, so two sources with the same name write the same temp
		// file.
		String dest = SuperConstants.TEMP_UPLOAD_IMAGE_PATH + getFileName(path);
		new File(SuperConstants.TEMP_UPLOAD_IMAGE_PATH).mkdirs();
		try {
			FileOutputStream file = new FileOutputStream(dest);
			try {
				out.writeTo(file);
			} finally {
				file.close();
			}
		} catch (IOException e) {
			// A write failure also falls back to the source path.
			return path;
		}
		return dest;
	}

	/**
	 * 是否含有表情符号（代理对字符或常见符号区）
	 */
	public static boolean containsEmoji(String text) {
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			// Any surrogate char counts, which covers every character outside the Basic
			// Multilingual Plane, as does the 0x2600 to 0x27bf block.
			if (Character.isSurrogate(c) || (c >= 0x2600 && c <= 0x27bf)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 图片存为PNG文件
	 */
	public static void bitmapToFile(Bitmap bitmap, String path) {
		try {
			FileOutputStream out = new FileOutputStream(path);
			try {
				// PNG is lossless, so the quality argument has no effect; a failure is only
				// logged.
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			} finally {
				out.close();
			}
		} catch (IOException e) {
			LogUtils.e("bitmapToFile " + path, e);
		}
	}
}

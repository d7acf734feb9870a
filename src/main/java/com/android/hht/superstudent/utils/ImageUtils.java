/*
 * Static helpers that resize bitmaps and turn them into PNG Base64 text or JPEG bytes, or back
 * from bytes.
 */
package com.android.hht.superstudent.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import java.io.ByteArrayOutputStream;

/**
 * 图片缩放与编码
 */
public class ImageUtils {

	/**
	 * 缩放图片；原图宽高都小于指定尺寸时不缩放。isAdjust 为 true 时按较小的比例等比缩放
	 */
	public static Bitmap reduce(Bitmap bitmap, int width, int height, boolean isAdjust) {
		// Scaling is skipped only when both sides are strictly smaller; a side equal to its bound
		// still goes through createScaledBitmap.
		if (bitmap.getWidth() < width && bitmap.getHeight() < height) {
			return bitmap;
		}
		float widthRate = (float) width / bitmap.getWidth();
		float heightRate = (float) height / bitmap.getHeight();
		if (isAdjust) {
			// Example: 800x400 into 400x400 gives rates 0.5 and 1.0; with isAdjust both become 0.5
			// and the result is 400x200, without it 400x400.
			widthRate = heightRate = Math.min(widthRate, heightRate);
		}
		return Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * widthRate),
				Math.round(bitmap.getHeight() * heightRate), true);
	}

	/**
	 * PNG 编码后转为 Base64 字符串
	 */
	public static String bitmaptoString(Bitmap bitmap) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		return Base64.encodeToString(out.toByteArray(), Base64.DEFAULT);
	}

	public static byte[] getBitmapByte(Bitmap bitmap) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
		return out.toByteArray();
	}

	public static Bitmap getBitmapFromByte(byte[] bytes) {
		// A null array gives null, and bytes BitmapFactory cannot decode also give null.
		return bytes == null ? null : BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
	}
}

/*
 * Loads an image from a web address or a local file on a new thread and shows it in an ImageView.
 * The path is set as the view's tag before loading and checked again on the UI thread, so a late
 * bitmap is dropped once a recycled view has been given another path. Web images are decoded whole
 * and then scaled; local files are subsampled by a power of two while reading.
 */
package com.android.hht.superstudent.thread;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.URL;

/**
 * 在后台线程加载网络或本地图片，显示到ImageView
 */
public class ImageDownloadThread {

	/**
	 * 加载图片，缩小到不超过size像素
	 */
	public void download(String path, ImageView imageView, Context context, int size) {
		download(path, imageView, size, size, true);
	}

	/**
	 * 加载图片，缩小到不超过width×height像素
	 */
	public void download(final String path, final ImageView imageView, final int width, final int height, boolean isSample) {
		// Null views, null paths and empty paths do nothing, and the view keeps its current image.
		if (imageView == null || path == null || path.length() == 0) {
			return;
		}
		imageView.setTag(path);
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Decoding runs on the worker thread; any failure yields null and leaves the view
				// unchanged.
				final Bitmap bitmap = decode(path, width, height);
				if (bitmap == null) {
					return;
				}
				imageView.post(new Runnable() {
					@Override
					public void run() {
						// 控件已被复用显示其他图片时不再设置
						if (path.equals(imageView.getTag())) {
							imageView.setImageBitmap(bitmap);
						}
					}
				});
			}
		}).start();
	}

	private static Bitmap decode(String path, int width, int height) {
		try {
			if (path.startsWith("http://") || path.startsWith("https://")) {
				InputStream in = new URL(path).openStream();
				try {
					Bitmap bitmap = BitmapFactory.decodeStream(in);
					return bitmap == null ? null : scale(bitmap, width, height);
				} finally {
					in.close();
				}
			}
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(path, options);
			int sample = 1;
			// Halves while both sides stay at or above the bounds. Example: 4000x3000 with
			// 1024x1024 gives sample 2 and decodes 2000x1500, since 4000/4 is under 1024.
			while (options.outWidth / (sample * 2) >= width && options.outHeight / (sample * 2) >= height) {
				sample *= 2;
			}
			options.inJustDecodeBounds = false;
			options.inSampleSize = sample;
			return BitmapFactory.decodeFile(path, options);
		} catch (Exception e) {
			return null;
		}
	}

	private static Bitmap scale(Bitmap bitmap, int width, int height) {
		if (bitmap.getWidth() <= width && bitmap.getHeight() <= height) {
			return bitmap;
		}
		// The smaller ratio keeps the aspect: 2000x1000 into 1024x1024 gives rate 0.512 and
		// 1024x512; Math.max keeps each side at least 1.
		float rate = Math.min((float) width / bitmap.getWidth(), (float) height / bitmap.getHeight());
		return Bitmap.createScaledBitmap(bitmap, Math.max(1, (int) (bitmap.getWidth() * rate)),
				Math.max(1, (int) (bitmap.getHeight() * rate)), true);
	}
}

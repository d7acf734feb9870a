/*
 * Shows the signed-in student's uid as a QR code image. It copies ZXing's bit matrix into a bitmap
 * pixel by pixel, and falls back to a bundled picture if encoding fails.
 */
package com.android.hht.superstudent;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.hht.superstudent.utils.UserSharedPrefUtils;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

/**
 * 我的二维码：内容为学生的uid
 */
public class QRCodeActivity extends RootActivity implements View.OnClickListener {
	/**
	 * Side length in pixels of both the encoded matrix and the bitmap, so each matrix cell maps to
	 * exactly one pixel.
	 */
	private static final int SIZE = 400;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_qrcode);
		TextView title_view = (TextView) findViewById(R.id.title_view);
		title_view.setText(R.string.personal_qr_code);
		findViewById(R.id.back_btn).setOnClickListener(this);
		ImageView code = (ImageView) findViewById(R.id.iv_band_erweima);
		try {
			BitMatrix matrix = new QRCodeWriter().encode(new UserSharedPrefUtils(this).getUid(),
					BarcodeFormat.QR_CODE, SIZE, SIZE);
			Bitmap bitmap = Bitmap.createBitmap(SIZE, SIZE, Bitmap.Config.ARGB_8888);
			for (int y = 0; y < SIZE; y++) {
				for (int x = 0; x < SIZE; x++) {
					// Set bits become black and clear bits white. At 400 × 400 this makes 160000
					// setPixel calls on the main thread.
					bitmap.setPixel(x, y, matrix.get(x, y) ? Color.BLACK : Color.WHITE);
				}
			}
			code.setImageBitmap(bitmap);
		} catch (WriterException e) {
			// If encoding fails, a fixed drawable is shown instead of an empty image.
			code.setImageResource(R.drawable.qr_code);
		}
	}

	@Override
	public void onClick(View v) {
		finish();
	}
}

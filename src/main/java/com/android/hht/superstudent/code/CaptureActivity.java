/*
 * Scans a QR code through the camera preview. The camera opens on resume; once the preview surface
 * exists the preview starts, and every frame goes to onPreviewFrame. The first frame that decodes
 * returns its text as RESULT_OK under SuperConstants.CODE_TAG and finishes the screen; frames that
 * don't decode are ignored. The camera is released on pause, so it is held only while the screen
 * is in front.
 */
package com.android.hht.superstudent.code;

import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;

import com.android.hht.superstudent.R;
import com.android.hht.superstudent.RootActivity;
import com.android.hht.superstudent.utils.SuperConstants;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.io.IOException;

/**
 * 扫描二维码，识别结果以 code_tag 返回
 */
public class CaptureActivity extends RootActivity implements Camera.PreviewCallback,
		SurfaceHolder.Callback, View.OnClickListener {
	private Camera camera;
	private SurfaceView previewView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.code_camera);
		previewView = (SurfaceView) findViewById(R.id.preview_view);
		Button back = (Button) findViewById(R.id.back_btn);
		back.setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		camera = Camera.open();
		camera.setPreviewCallback(this);
		// The preview can't start until the surface exists, so starting it waits for
		// surfaceCreated.
		previewView.getHolder().addCallback(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The callbacks are removed before release, so no frame or surface event reaches a
		// released camera.
		previewView.getHolder().removeCallback(this);
		camera.setPreviewCallback(null);
		camera.stopPreview();
		camera.release();
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		try {
			camera.setPreviewDisplay(holder);
			camera.startPreview();
		} catch (IOException e) {
			// Without a preview display nothing can be scanned, so the screen closes.
			finish();
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
	}

	/**
	 * 逐帧识别预览画面中的二维码
	 */
	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		Camera.Size size = camera.getParameters().getPreviewSize();
		// The default NV21 preview data begins with a width × height luminance plane, which is all
		// the reader needs; the crop is the whole frame, unmirrored.
		PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, size.width, size.height,
				0, 0, size.width, size.height, false);
		try {
			// A frame without a readable code throws ReaderException.
			Result result = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source)));
			Intent intent = new Intent();
			intent.putExtra(SuperConstants.CODE_TAG, result.getText());
			setResult(RESULT_OK, intent);
			finish();
		} catch (ReaderException e) {
			// 本帧未识别，等待下一帧
		}
	}

	@Override
	public void onClick(View v) {
		// Only the back button uses this listener; leaving this way sets no result.
		finish();
	}
}

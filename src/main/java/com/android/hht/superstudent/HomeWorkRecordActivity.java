/*
 * Records one voice clip for homework and returns its file path and its length in whole seconds to
 * the calling activity. Tapping the record image calls startRecording() the first time and
 * stopRecording() the second. A Timer posts one message a second to the handler, which updates the
 * mm:ss label and stops the recording by itself after 300 ticks. mbIsRecordStatus, mRecorder,
 * timer and mPttRecordTime are shared by the click handler, the tick handler, the recorder's error
 * listener and the exit dialog, so each of those paths resets them the same way. Back always asks
 * for confirmation and then cancels.
 */
package com.android.hht.superstudent;

import android.content.Intent;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.hht.superstudent.dialog.SuperDialog;
import com.android.hht.superstudent.im.Constant;
import com.android.hht.superstudent.utils.LogUtils;

import java.io.File;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class HomeWorkRecordActivity extends RootActivity implements
		View.OnClickListener, SuperDialog.DialogCallBack {
	private static final String TAG = "HomeWorkRecordActivity";
	/** 录音是否处于录音状态 */
	private boolean mbIsRecordStatus = false;

	private DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss",
			Locale.getDefault());

	/** 录音组件录音文件 **/
	private File mPttFile = null;

	/** 录音组件 **/
	private MediaRecorder mRecorder = null;

	/** 录音时长 **/
	private long mPttRecordTime = 0;

	/** 录音文件存放地址 **/
	private String mStrRecordFilePath = null;

	/**
	 * 录音计时器
	 */
	private Timer timer = null;
	/**
	 * 录音计时累计
	 */
	private int mIntRecordTime = 0;

	/**
	 * 显示录音时长的控件 ，xx:xx格式
	 */
	private TextView mTvTime;
	/**
	 * 显示录音状态的图片
	 */
	private ImageView mIvRecord;
	/**
	 * 显示录音提示的控件
	 */
	private TextView mTvTips;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_work_record);
		initView();
	}

	/**
	 * 初始化控件
	 */
	private void initView() {
		mTvTime = (TextView) findViewById(R.id.tv_time);
		mIvRecord = (ImageView) findViewById(R.id.iv_record);
		mTvTips = (TextView) findViewById(R.id.tv_tips);

		mIvRecord.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_record:
			if (mbIsRecordStatus) { // 录音结束，录音文件生成
				// On success the result carries the path and the length in seconds; on failure
				// (too short or a recorder error) the screen goes back to idle with the clock at
				// 00:00.
				if (stopRecording()) {
					Intent intent = new Intent();
					intent.putExtra("recordpath", mStrRecordFilePath);
					intent.putExtra("recordlength", (int) mPttRecordTime);
					setResult(RESULT_OK, intent);
					finish();
				} else {
					mbIsRecordStatus = false;
					mIntRecordTime = 0;
					mTvTime.setText(formatTime(mIntRecordTime));
				}
			} else { // 开始录音
				mbIsRecordStatus = true;
				mIvRecord.setImageDrawable(getResources().getDrawable(
						R.drawable.style_btn_record_stop));
				mTvTips.setText(getResources().getString(
						R.string.work_stop_record_tips));
				startRecording();
			}
			break;
		}

	}

	/**
	 * 捕获返回键事件
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// The back key is consumed on both its down and its up event, so the activity never closes
		// directly; the dialog is built only on ACTION_DOWN so one press shows it once.
		boolean mbIsFinish = false;
		switch (event.getKeyCode()) {
		case KeyEvent.KEYCODE_BACK:
			if (event.getAction() == KeyEvent.ACTION_DOWN) {
				SuperDialog exitDlg = new SuperDialog(this);
				exitDlg.showSuperDialog(R.string.str_exit_home_work_record_tips);
				exitDlg.initeCallBack(this);
			}
			mbIsFinish = true;
			break;
		default:
			mbIsFinish = super.dispatchKeyEvent(event);
			break;
		}
		return mbIsFinish;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// 离开时放开录音机并停止计时
		if (mRecorder != null) {
			mRecorder.release();
			mRecorder = null;
		}
		stopTimer();
	}

	/**
	 * 点击确定的回调函数
	 */
	@Override
	public void dialogConfrim() {
		// Stops an active recording before cancelling so the recorder and timer are released; the
		// file path is not returned.
		if (mbIsRecordStatus) {
			stopRecording();
		}
		setResult(RESULT_CANCELED);
		finish();
	}

	private void startRecording() {
		try {
			File fileDir = new File(Constant.PPT_CACHE_DIR);
			if (!fileDir.exists()) {
				fileDir.mkdirs();
			}
			// The timestamp to the second makes each file name unique, unless two recordings start
			// within the same second.
			mStrRecordFilePath = Constant.PPT_CACHE_DIR + getString(R.string.work_record_file_name)
					+ "-" + formatter.format(new Date()) + ".mp3";
						
			mPttFile = new File(mStrRecordFilePath);
			mPttFile.createNewFile();
			// stopRecording() always sets mRecorder back to null, so every recording normally gets
			// a new, freshly prepared recorder.
			if (mRecorder == null) {
				mRecorder = new MediaRecorder();
				mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
				mRecorder
						.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
				mRecorder.setOutputFile(mPttFile.getAbsolutePath());
				mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
				mRecorder.setPreviewDisplay(null);
				mRecorder.prepare();
			}
			// 记录开时开始到时间
			mPttRecordTime = System.currentTimeMillis();
			// 录音错误时的监听
			mRecorder.setOnErrorListener(new MediaRecorder.OnErrorListener() {

				@Override
				public void onError(MediaRecorder mr, int what, int extra) {
					LogUtils.e(TAG, "录音发生错误：error = " + what);
					stopRecording();
					mbIsRecordStatus = false;
					Toast.makeText(
							getBaseContext(),
							getBaseContext().getString(
									R.string.str_im_recording_error),
							Toast.LENGTH_SHORT).show();
				}
			});
			mRecorder.start();
			// The timer starts only after start() succeeds; if anything above throws, the
			// exception is only logged and no tick ever arrives.
			startTimer();

		} catch (IOException e) {
			LogUtils.e(TAG, "start record error" + e.getMessage());
			e.printStackTrace();
		} catch (Exception e) {
			LogUtils.e(TAG, "start record error2" + e.getMessage());
			e.printStackTrace();
		}
	}

	private boolean stopRecording() {
		boolean mbResult = false;
		try {
			Thread.sleep(500);
		} catch (InterruptedException e1) {
			e1.printStackTrace();
		}
		// Both the stop failure paths and the success path release the recorder and cancel the
		// timer, so no later call finds a half-stopped recorder.
		if (mRecorder != null) {
			mRecorder.setOnErrorListener(null);
			try {
				mRecorder.stop();
			} catch (IllegalStateException e) {
				LogUtils.e(TAG, "stop Record error:" + e.getMessage());
				mRecorder.release();
				mRecorder = null;
				stopTimer();

				return mbResult;
			} catch (Exception e) {
				LogUtils.e(TAG, "stop Record Exception:" + e.getMessage());
				mRecorder.release();
				mRecorder = null;
				stopTimer();

				return mbResult;
			}
			mRecorder.release();
			mRecorder = null;
			stopTimer();
		}

		// Example: started at 10,000 ms and stopped at 12,500 ms gives 2,500 ms, which becomes 2
		// seconds; a 900 ms clip shows the "too short" toast and returns false.
		mPttRecordTime = System.currentTimeMillis() - mPttRecordTime;
		if (mPttRecordTime < 1000) {
			Toast.makeText(this,
					getString(R.string.str_im_recording_time_is_too_short),
					Toast.LENGTH_SHORT).show();
		} else {
			mPttRecordTime = mPttRecordTime / 1000;
			mbResult = true;
		}
		return mbResult;
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 0:
				// Ticks already queued when stopTimer() runs find timer null and are ignored, so
				// the clock does not move after a stop.
				if (timer != null) {
					mIntRecordTime += 1;
					// 300 one-second ticks equal 5:00, the longest a clip can run before it is
					// stopped and returned as if the user had tapped.
					if (mIntRecordTime >= 300) {
						if (stopRecording()) {
							Intent intent = new Intent();
							intent.putExtra("recordpath", mStrRecordFilePath);
							intent.putExtra("recordlength",
									(int) mPttRecordTime);
							setResult(RESULT_OK, intent);
							finish();
						} else {
							mbIsRecordStatus = false;
							mIntRecordTime = 0;
							mTvTime.setText(formatTime(mIntRecordTime));
						}
					} else {
						mTvTime.setText(formatTime(mIntRecordTime));
					}
				}
				break;
			}
		}
	};

	private void stopTimer() {
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		mIntRecordTime = 0;
	}

	private void startTimer() {
		mIntRecordTime = 0;
		if (timer == null) {
			timer = new Timer();
		}
		// The task runs on the Timer's background thread and only sends message 0, so all UI and
		// recorder work happens in the handler on the main thread.
		TimerTask task = new TimerTask() {
			@Override
			public void run() {
				try {
					handler.sendEmptyMessage(0);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};

		// 1秒后每隔1秒执行一次run（）
		timer.scheduleAtFixedRate(task, 1000, 1000);
	}

	/**
	 * 格式化输出时间
	 */
	private String formatTime(int time) {
		// Example: 125 seconds gives min 2 and sec 5, shown as "02:05"; minutes are not capped at
		// two digits.
		int min = time / 60;
		int sec = time % 60;
		String timeText = String.format("%02d:%02d", min, sec);
		return timeText;
	}

}

/*
 * Lets the signed-in user replace their phone number in two stages: first request a verification
 * code for the new number, then confirm it. The send button validates the number, calls
 * HttpDao.sendmcode with mode "1" on a plain thread, and starts a 60-second countdown; when that
 * countdown ends, the voice-code option appears. The voice-code option sends mode "2" through
 * SendVoiceCodeAsyncTask and then runs the MyCounts cooldown. The title button checks the number
 * with HttpDao.checkmobile. On success it saves the number to the ChildInfo preferences and
 * returns it, with the entered code, to the caller.
 */
package com.android.hht.superstudent;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.hht.superstudent.net.HttpDao;
import com.android.hht.superstudent.net.HttpRequest;
import com.android.hht.superstudent.utils.PublicUtils;
import com.android.hht.superstudent.utils.SharedPrefUtil;
import com.android.hht.superstudent.utils.UserSharedPrefUtils;

import java.util.HashMap;

import org.json.JSONObject;

public class ResetPhoneNumberActivity extends RootActivity implements
		View.OnClickListener {
	private EditText et_phone_num;
	private EditText et_validate_code;
	private Button btn_send;
	/**
	 * Length of the send-button countdown in seconds; countDown multiplies it by 1000 both for the
	 * timer and for the modulo in onTick.
	 */
	private static final int COUNTDOWNTIME = 60;
	private TextView voice_verification_code;
	private RelativeLayout voice_verification_rl;
	/**
	 * Account id read once in onCreate and sent with both kinds of code request.
	 */
	private String uid;
	/**
	 * Holds the number captured by voiceVerification just before SendVoiceCodeAsyncTask starts.
	 * doInBackground reads this field rather than the EditText, so the request uses the number
	 * that was validated.
	 */
	private String phone_num;
	/**
	 * Set only by useDialog. The voice_call_know click that cancels it is registered in
	 * createVoiceShow, so the dialog exists whenever that click arrives.
	 */
	private Dialog dialog;
	private Context mContext = null;
	private TextView resending_voice;
	/**
	 * Voice-code cooldown timer, built once in onCreate for 60 s with 1 s ticks and started each
	 * time a voice-code request succeeds.
	 */
	private MyCounts myCountthreads;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_reset_phone_number);
		mContext = this;
		UserSharedPrefUtils uspu = new UserSharedPrefUtils(this);
		uid = uspu.getUid();
		initView();
		myCountthreads = new MyCounts(60 * 1000, 1000);
	}

	private void initView() {
		Button back_btn = (Button) findViewById(R.id.back_btn);
		back_btn.setOnClickListener(this);
		TextView title_view = (TextView) findViewById(R.id.title_view);
		TextView title_text = (TextView) findViewById(R.id.title_text);
		title_text.setVisibility(View.VISIBLE);
		title_text.setText(R.string.next_step);
		title_text.setOnClickListener(this);
		title_view.setText(getResources().getString(R.string.reset_phonenumber));
		TextView current_phone_number = (TextView) findViewById(R.id.current_phone_number);
		// Shows the number passed in by the caller under the "currentNumber" extra, which is the
		// same key used to hand the new number back.
		current_phone_number.setText(String.format(getResources().getString(
				R.string.phone_info), getIntent().getStringExtra(
				"currentNumber")));
		et_phone_num = (EditText) findViewById(R.id.et_phone_num);
		et_validate_code = (EditText) findViewById(R.id.et_validate_code);
		btn_send = (Button) findViewById(R.id.btn_send);
		voice_verification_rl = (RelativeLayout) findViewById(R.id.voice_verification_rl);
		voice_verification_code = (TextView) findViewById(R.id.voice_verification_code);
		resending_voice = (TextView) findViewById(R.id.resending_voice);
		voice_verification_code.setOnClickListener(this);
		btn_send.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_send:
			getSecurityCode();
			break;
		case R.id.voice_verification_code:
			voiceVerification();
			break;
		// This id belongs to the button inside the voice-code dialog, not to the activity layout;
		// createVoiceShow registers this activity as that button's listener.
		case R.id.voice_call_know:
			dialog.cancel();
			break;
		case R.id.back_btn:
			finish();
			break;
		// The checks run in order, and only the first one that fails shows a toast. The code only
		// has to be non-empty here; it is passed back to the caller unchanged.
		case R.id.title_text:
			String newPhone = et_phone_num.getText().toString();
			String validate = et_validate_code.getText().toString();
			if (TextUtils.isEmpty(newPhone)) {
				PublicUtils.showToastId(getApplicationContext(),
						R.string.input_new_phonenumber);
			} else if (!PublicUtils.isPhone(newPhone)) {
				PublicUtils.showToastId(getApplicationContext(),
						R.string.no_phone_number);
			} else if (TextUtils.isEmpty(validate)) {
				PublicUtils.showToastId(getApplicationContext(),
						R.string.validate_code_null);
			} else {
				executeCheck(newPhone);
			}
			break;

		}

	}

	private void getSecurityCode() {
		final String newNumber = et_phone_num.getText().toString();
		if (TextUtils.isEmpty(newNumber)) {
			PublicUtils.showToastId(getApplicationContext(),
					R.string.input_new_phonenumber);
		} else if (!PublicUtils.isPhone(newNumber)) {
			PublicUtils.showToastId(getApplicationContext(),
					R.string.no_phone_number);
		} else {
			// The request runs on a plain thread and its returned JSON is not read; the countdown
			// starts at once whatever the outcome.
			new Thread() {
				@Override
				public void run() {
					HttpDao.sendmcode(newNumber, "edit", "1", uid);
				}
			}.start();
			countDown();
		}
	}

	/*
	 * 倒计期
	 */
	private void countDown() {
		// A new timer is built on each call. While it ticks, btn_send stays disabled, so no new
		// request can be made until onFinish re-enables it and reveals the voice-code row.
		CountDownTimer downTimer = new CountDownTimer(COUNTDOWNTIME * 1000,
				1000) {
			@Override
			public void onTick(long millisUntilFinished) {
				if (!isFinishing()) {
					// Whole seconds left. For example, with 42300 ms remaining, 42300 % 60000 =
					// 42300, and 42300 / 1000 = 42, so the button shows 42.
					long time = millisUntilFinished % (COUNTDOWNTIME * 1000)
							/ 1000;
					btn_send.setText(String.valueOf(time));
					btn_send.setEnabled(false);
				}
			}

			@Override
			public void onFinish() {
				btn_send.setText(getResources().getString(
						R.string.again_send_code));
				btn_send.setEnabled(true);
				voice_verification_rl.setVisibility(View.VISIBLE);
			}
		};
		downTimer.start();
	}

	private void executeCheck(String newNumber) {
		// Only connectivity is checked here; the server's answer is handled in
		// AsyncTaskCheckUser.onPostExecute on the UI thread.
		if (PublicUtils.isNetWork(getApplicationContext())) {
			new AsyncTaskCheckUser().executeOnExecutor(
					AsyncTask.THREAD_POOL_EXECUTOR, newNumber);
		} else {
			PublicUtils.showToastId(getApplicationContext(),
					R.string.error_net);
		}
	}

	private void voiceVerification() {
		phone_num = et_phone_num.getText().toString();
		if (!TextUtils.isEmpty(phone_num)) {
			if (PublicUtils.isPhone(phone_num)) {
				sendVoiceCodeTask();
			} else {
				PublicUtils
						.showToastId(mContext, R.string.correct_phone_number);
			}
		} else {
			PublicUtils.showToastId(mContext, R.string.alertnum);
		}
	}

	private void sendVoiceCodeTask() {
		if (PublicUtils.isNetWork(mContext)) {
			new SendVoiceCodeAsyncTask().executeOnExecutor(
					AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
		} else {
			PublicUtils.showToastId(mContext, R.string.isnetwork);
		}
	}

	// class of asyntask for getting data from server
	class AsyncTaskCheckUser extends
			AsyncTask<String, Void, HashMap<Boolean, String>> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		/**
		 * Runs on a pool thread: asks the server about the new number and reduces the JSON to a
		 * map whose Boolean key marks the outcome.
		 */
		@Override
		protected HashMap<Boolean, String> doInBackground(String... params) {
			HashMap<Boolean, String> resultMap = new HashMap<Boolean, String>();
			JSONObject object = HttpDao.checkmobile(params[0]);
			resultMap = HttpRequest.returnResultAndMsg(object);
			return resultMap;
		}

		@Override
		protected void onPostExecute(HashMap<Boolean, String> result) {
			// A true key is the success case. The new number is stored in ChildInfo under
			// child_mobile, then returned with the code under "validate" and isFinished set to
			// true.
			if (result.containsKey(true)) {
				Intent intent = new Intent();
				intent.putExtra("isFinished", true);
				String newPhone = et_phone_num.getText().toString();
				String validate = et_validate_code.getText().toString();
				intent.putExtra("currentNumber", newPhone);
				intent.putExtra("validate", validate);
				SharedPrefUtil sp = new SharedPrefUtil(
						ResetPhoneNumberActivity.this, "ChildInfo");
				sp.putString("child_mobile", newPhone);
				sp.commit();
				setResult(RESULT_OK, intent);
				finish();
			} else {
				// Any other result keeps the user on this screen with the bind_other_account
				// message.
				PublicUtils.showToastId(getApplicationContext(),
						R.string.bind_other_account);
			}
			super.onPostExecute(result);
		}
	}

	/**
	 * Requests the voice code for phone_num. A progress indicator is shown from onPreExecute until
	 * onPostExecute.
	 */
	class SendVoiceCodeAsyncTask extends
			AsyncTask<Void, Void, HashMap<String, String>> {

		@Override
		protected void onPreExecute() {
			PublicUtils.showProgress(mContext);
		}

		@Override
		protected HashMap<String, String> doInBackground(Void... arg0) {
			HashMap<String, String> resultMap = null;
			JSONObject checkMcode = HttpDao.sendmcode(phone_num, "edit", "2",
					uid);
			// A null response leaves resultMap null, which onPostExecute treats as a silent
			// failure after hiding the progress indicator.
			if (checkMcode != null) {
				resultMap = HttpRequest.returnNetResult(checkMcode);
			}
			return resultMap;
		}

		@Override
		protected void onPostExecute(HashMap<String, String> result) {
			PublicUtils.cancelProgress();
			if (null == result) {
				return;
			}
			String success = result.get("success");
			String message = result.get("message");
			// Success is the string "true" under "success". The server message is toasted in both
			// branches, but only success starts the cooldown and shows the dialog.
			if ("true".equals(success)) {
				PublicUtils.showToast(mContext, message);
				myCountthreads.start();
				createVoiceShow();
			} else {
				PublicUtils.showToast(mContext, message);
			}
		}
	}

	/**
	 * 显示语音验证码提示对话框
	 */
	private void createVoiceShow() {
		// The dialog's button reports to this activity's onClick, where voice_call_know cancels
		// the dialog.
		View view = View.inflate(mContext, R.layout.create_voice_call, null);
		Button voice_call_know = (Button) view
				.findViewById(R.id.voice_call_know);
		voice_call_know.setOnClickListener(this);
		useDialog(view);
	}

	/**
	 * 使用自定义Dialog
	 */
	private void useDialog(View view) {
		// Replaces the dialog field on each call, sizes the window to its content, centres it, and
		// then shows it.
		dialog = new Dialog(this, android.R.style.Theme_Dialog);
		WindowManager.LayoutParams params = dialog.getWindow()
				.getAttributes();
		params.width = WindowManager.LayoutParams.WRAP_CONTENT;
		params.height = WindowManager.LayoutParams.WRAP_CONTENT;
		params.gravity = Gravity.CENTER;
		dialog.getWindow().setBackgroundDrawable(
				new ColorDrawable(android.R.color.transparent));
		dialog.setContentView(view);
		dialog.show();
	}

	/**
	 * While running, hides the voice-code row and shows the seconds left in resending_voice. On
	 * finish the row comes back, so no new voice request can be made during the cooldown.
	 */
	class MyCounts extends CountDownTimer {

		public MyCounts(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			voice_verification_rl.setVisibility(View.VISIBLE);
			resending_voice.setVisibility(View.GONE);
		}

		@Override
		public void onTick(long millisInFuture) {
			voice_verification_rl.setVisibility(View.GONE);
			resending_voice.setVisibility(View.VISIBLE);
			// millisInFuture here is the time remaining; for example, 37800 / 1000 = 37 is placed
			// before the resending text.
			resending_voice.setText(millisInFuture / 1000
					+ getString(R.string.resending_voice_verification_code));
		}
	}
}

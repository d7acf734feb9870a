/*
 * Finishes a phone registration by checking the SMS code sent to the user. The phone number,
 * password and real name arrive as intent extras, and a 60-second countdown starts at once and
 * blocks re-sending until it ends. After that, the user can ask for a new SMS code or a voice
 * code; each uses its own countdown to hide or show the matching controls. The code typed in is
 * sent with the registration data. On success the returned ids are saved to preferences and
 * PerfectInfoActivity opens. Every network call runs in an AsyncTask on the thread pool and first
 * checks for a network.
 */
package com.android.hht.superstudent;

import android.app.Activity;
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

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class AuthCodeActivity extends Activity implements View.OnClickListener {
    private Context mContext = null;
    private EditText et_auth_num;
    private Button btn_result_send;
    private TextView tv_result_send, voice_verification_code, resending_voice;
    private RelativeLayout voice_verification_rl;
    /**
     * Fixed value sent as the user type in every registration from this screen.
     */
    private String usertype = "2";
    private String realname;
    private String phone, password, authcode, uid, usern, realn;
    private Dialog dialog;
    /**
     * Countdown for the SMS resend button; restarted after each resend request that gets a reply.
     */
    private MyCount myCountthread;
    /**
     * Countdown for the voice option; it is created here but started only when a voice code
     * request succeeds.
     */
    private MyCounts myCountthreads;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	setContentView(R.layout.activity_auth);
	mContext = this;
	initeView();
	myCountthread = new MyCount(60 * 1000, 1000);
	// The first SMS code is taken to be sent already, so the resend button is locked from the
	// moment the screen opens.
	myCountthread.start(); // 开始计时器
	myCountthreads = new MyCounts(60 * 1000, 1000);
    }

    private void initeView() {
	TextView title_view = (TextView) findViewById(R.id.title_view);
	title_view.setText(R.string.verification_code);
	Button back_btn = (Button) findViewById(R.id.back_btn);
	TextView tv_phone_auth = (TextView) findViewById(R.id.tv_phone_auth);
	et_auth_num = (EditText) findViewById(R.id.et_auth_num);
	Button btn_finish = (Button) findViewById(R.id.btn_finish);
	btn_result_send = (Button) findViewById(R.id.btn_result_send);
	tv_result_send = (TextView) findViewById(R.id.tv_result_send);
	Intent intent = getIntent();
	// The extras are cast to String; a non-String value here would throw ClassCastException.
	phone = (String) intent.getSerializableExtra("username");
	password = (String) intent.getSerializableExtra("password");
	realname = (String) intent.getSerializableExtra("realname");
	String resutl_send_txtStr = getResources().getString(R.string.auth_phone_number);
	tv_phone_auth.setText(String.format(resutl_send_txtStr, phone));
	voice_verification_rl = (RelativeLayout) findViewById(R.id.voice_verification_rl);
	voice_verification_code = (TextView) findViewById(R.id.voice_verification_code);
	resending_voice = (TextView) findViewById(R.id.resending_voice);
	voice_verification_code.setOnClickListener(this);
	back_btn.setOnClickListener(this);
	btn_finish.setOnClickListener(this);
	btn_result_send.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
	switch (view.getId()) {
	case R.id.btn_finish:
	    authcode = et_auth_num.getText().toString();
	    // Only an empty code is rejected locally; its format is left to the server.
	    if (!TextUtils.isEmpty(authcode)) {
		registerTask();
	    } else {
		PublicUtils.showToastId(mContext, R.string.verification_code_cannot_empty);
	    }
	    break;
	case R.id.btn_result_send:
	    codeTask();
	    break;
	// This button exists only inside the voice dialog, so dialog is always set by useDialog before
	// this case can run.
	case R.id.voice_call_know:
	    dialog.cancel();
	    break;
	case R.id.back_btn:
	    finish();
	    break;
	case R.id.voice_verification_code:
	    sendVoiceCodeTask();
	    break;

	default:
	    break;
	}

    }

    private void codeTask() {
	if (PublicUtils.isNetWork(mContext)) {
	    new CodeAsyncTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	} else {
	    PublicUtils.showToastId(mContext, R.string.isnetwork);
	}
    }

    private void registerTask() {
	if (PublicUtils.isNetWork(mContext)) {
	    new RegisterAsyncTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	} else {
	    PublicUtils.showToastId(mContext, R.string.isnetwork);
	}
    }

    private void sendVoiceCodeTask() {
	if (PublicUtils.isNetWork(mContext)) {
	    new SendVoiceCodeAsyncTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	} else {
	    PublicUtils.showToastId(mContext, R.string.isnetwork);
	}
    }

    private void createVoiceShow() {
	View view = View.inflate(mContext, R.layout.create_voice_call, null);
	Button voice_call_know = (Button) view.findViewById(R.id.voice_call_know);
	voice_call_know.setOnClickListener(this);
	useDialog(view);
    }

    private void useDialog(View view) {
	// Each call builds a new Dialog and overwrites the field, so cancel acts only on the newest
	// one.
	dialog = new Dialog(this, android.R.style.Theme_Dialog);
	WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
	params.width = WindowManager.LayoutParams.WRAP_CONTENT;
	params.height = WindowManager.LayoutParams.WRAP_CONTENT;
	params.gravity = Gravity.CENTER;
	dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.R.color.transparent));
	dialog.setContentView(view);
	dialog.show();
    }

    /**
     * Saves the ids that RegisterAsyncTask got from the server; "child_id" is what later screens
     * read back as the child uid.
     */
    private void saveChildInfo() {
	SharedPrefUtil sp = new SharedPrefUtil(mContext, "ChildInfo");
	sp.putString("child_id", uid);
	sp.putString("child_username", usern);
	sp.putString("child_realname", realn);
	sp.putString("child_mobile", phone);
	sp.commit();
	SharedPrefUtil sps = new SharedPrefUtil(mContext, "child_login_info");
	// The phone number is also stored as the login name.
	sps.putString("child_login_name", phone);
	sps.commit();
    }

    class CodeAsyncTask extends AsyncTask<Void, Void, HashMap<String, String>> {

	@Override
	protected void onPreExecute() {
	    PublicUtils.showProgress(mContext);
	}

	@Override
	protected HashMap<String, String> doInBackground(Void... params) {
	    HashMap<String, String> result = null;
	    // Mode "1" asks for an SMS code, while SendVoiceCodeAsyncTask passes "2" for a voice code.
	    JSONObject checkMcode = HttpDao.sendmcode(phone, "reg", "1", null);
	    if (checkMcode != null) {
		result = HttpRequest.returnNetResult(checkMcode);
		// The countdown restarts whenever the server replies, even if the reply reports failure.
		myCountthread.start(); // 开始计时器
	    }
	    return result;
	}

	@Override
	protected void onPostExecute(HashMap<String, String> result) {
	    PublicUtils.cancelProgress();
	    if (result != null) {
		String success = result.get("success");
		String message = result.get("message");
		if ("true".equals(success)) {
		    PublicUtils.showToast(mContext, message);
		} else {
		    PublicUtils.showToast(mContext, message);
		}
	    }
	}

    }

    class SendVoiceCodeAsyncTask extends AsyncTask<Void, Void, HashMap<String, String>> {

	@Override
	protected void onPreExecute() {
	    PublicUtils.showProgress(mContext);
	}

	@Override
	protected HashMap<String, String> doInBackground(Void... params) {
	    HashMap<String, String> result = null;
	    JSONObject checkMcode = HttpDao.sendmcode(phone, "reg", "2", null);
	    if (checkMcode != null) {
		result = HttpRequest.returnNetResult(checkMcode);
	    }
	    return result;
	}

	@Override
	protected void onPostExecute(HashMap<String, String> result) {
	    PublicUtils.cancelProgress();
	    if (result != null) {
		String success = result.get("success");
		String message = result.get("message");
		if ("true".equals(success)) {
		    PublicUtils.showToast(mContext, message);
		    // Starts the voice countdown only after a confirmed send, which hides the voice option
		    // until it ends.
		    myCountthreads.start();
		    createVoiceShow();
		} else {
		    PublicUtils.showToast(mContext, message);
		}
	    }
	}

    }

    class RegisterAsyncTask extends AsyncTask<Void, Void, HashMap<String, String>> {

	@Override
	protected void onPreExecute() {
	    PublicUtils.showProgress(mContext);
	}

	@Override
	protected HashMap<String, String> doInBackground(Void... params) {
	    HashMap<String, String> result = null;
	    try {
		JSONObject registerNewUser = HttpDao.registerNewUser(phone, password, usertype, realname, null,
			authcode, null, null, null, null, null, null, null, null);
		// The response is used twice: once for the success flag and message, and once for the
		// account data under "data".
		if (registerNewUser != null) {
		    result = HttpRequest.returnNetResult(registerNewUser);
		    // The fields are written on the worker thread before onPostExecute reads them through
		    // saveChildInfo; a missing "data" object leaves them null.
		    JSONObject jsondata = registerNewUser.optJSONObject("data");
		    if (jsondata != null) {
			uid = jsondata.optString("uid");
			usern = jsondata.optString("username");
			realn = jsondata.optString("realname");
		    }
		}
	    } catch (JSONException e) {
		e.printStackTrace();
	    }
	    return result;
	}

	@Override
	protected void onPostExecute(HashMap<String, String> result) {
	    PublicUtils.cancelProgress();
	    if (result != null) {
		String success = result.get("success");
		String message = result.get("message");
		if ("true".equals(success)) {
		    saveChildInfo();
		    Intent intent = new Intent(mContext, PerfectInfoActivity.class);
		    startActivity(intent);
		    // Finishing here removes this screen from the back stack, so Back from the next screen
		    // does not return to code entry.
		    finish();
		} else {
		    PublicUtils.showToast(mContext, message);
		}
	    }
	}

    }

    @Override
    protected void onDestroy() {
	super.onDestroy();
	// Both timers are cancelled here, because a tick after destroy would still touch this
	// activity's views.
	myCountthread.cancel();
	myCountthreads.cancel();
    }

    class MyCount extends CountDownTimer {
	public MyCount(long millisInFuture, long countDownInterval) {
	    super(millisInFuture, countDownInterval);
	}

	@Override
	public void onFinish() {
	    // Unlocks resending and shows the voice code row once the 60 seconds have passed.
	    btn_result_send.setClickable(true);
	    btn_result_send.setText(R.string.result_send);
	    btn_result_send.setTextColor(getResources().getColor(R.color.white));
	    tv_result_send.setVisibility(View.GONE);
	    voice_verification_rl.setVisibility(View.VISIBLE);
	}

	@Override
	public void onTick(long millisUntilFinished) {
	    btn_result_send.setClickable(false);
	    btn_result_send.setTextColor(getResources().getColor(R.color.dark_white));
	    tv_result_send.setVisibility(View.VISIBLE);
	    // Integer division drops the remainder: 59,999 ms shows as "59".
	    tv_result_send.setText(String.format(getResources().getString(R.string.code_time),
		    String.valueOf(millisUntilFinished / 1000)));
	}
    }

    class MyCounts extends CountDownTimer {
	public MyCounts(long millisInFuture, long countDownInterval) {
	    super(millisInFuture, countDownInterval);
	}

	@Override
	public void onFinish() {
	    // Reverses onTick: the voice request row comes back and the countdown text is hidden.
	    voice_verification_rl.setVisibility(View.VISIBLE);
	    resending_voice.setVisibility(View.GONE);
	}

	@Override
	public void onTick(long millisUntilFinished) {
	    // The voice request row stays hidden while the countdown runs; each tick shows the seconds
	    // left followed by the resend text.
	    voice_verification_rl.setVisibility(View.GONE);
	    resending_voice.setVisibility(View.VISIBLE);
	    resending_voice.setText(String.valueOf(millisUntilFinished / 1000)
		    + getString(R.string.resending_voice_verification_code));
	}
    }
}

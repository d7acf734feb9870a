/*
 * Resets a forgotten password using a phone number and a verification code sent either by SMS or
 * by voice call. Button taps run checks on the UI thread, store the phone number, code and new
 * password in fields, and then start an AsyncTask on the thread pool that reads those fields in
 * doInBackground. Each task turns the JSON reply into a map through HttpRequest.returnNetResult
 * and treats a "success" value of "true" as success. Two 60-second CountDownTimers control the
 * send controls: MyCount locks the SMS button and then reveals the voice-code row, and MyCounts
 * hides that row while a resend countdown runs. A successful voice request also opens a dialog
 * that the voice_call_know button closes.
 */
package com.android.hht.superstudent;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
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

import java.util.HashMap;

import org.json.JSONObject;

public class ForgetPasswordActivity extends Activity implements
        View.OnClickListener {
    /**
     * Countdown for the SMS code button, started only after a successful SMS code request.
     */
    private MyCount myCountthread;
    /**
     * Countdown for the voice code, started only after a successful voice code request.
     */
    private MyCounts myCountthreads;
    private Context mContext = null;
    private EditText et_phone_num,et_validate_code,new_password,affirm;
    private RelativeLayout voice_verification_rl;
    private Button btn_send;
    /**
     * Written by the click handlers on the UI thread before a task starts, and read by that task's
     * doInBackground on a pool thread.
     */
    private String phone_num,autocode,newPassword;
    private TextView voice_verification_code;
    private TextView resending_voice;
    /**
     * Assigned only by useDialog, which runs after a successful voice code request.
     */
    private Dialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget_password);
        mContext = this;
        initView();
        // Both timers run 60 seconds with one tick per second; they are created once here and only
        // started later by the tasks.
        myCountthread = new MyCount(60000, 1000);
        myCountthreads = new MyCounts(60 * 1000, 1000);
    }

    private void initView() {
        TextView title_view = (TextView) findViewById(R.id.title_view);
        Button back_btn = (Button) findViewById(R.id.back_btn);
        title_view.setText(R.string.forget_password);
        et_phone_num = (EditText) findViewById(R.id.et_phone_num);
        btn_send = (Button) findViewById(R.id.btn_send);
        et_validate_code = (EditText) findViewById(R.id.et_validate_code);
        new_password = (EditText) findViewById(R.id.new_password);
        affirm = (EditText) findViewById(R.id.affirm);
        Button confirm = (Button) findViewById(R.id.confirm);
        voice_verification_rl = (RelativeLayout) findViewById(R.id.voice_verification_rl);
        voice_verification_code = (TextView) findViewById(R.id.voice_verification_code);
        resending_voice = (TextView) findViewById(R.id.resending_voice);
        voice_verification_code.setOnClickListener(this);
        back_btn.setOnClickListener(this);
        btn_send.setOnClickListener(this);
        confirm.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.btn_send:
            phone_num = et_phone_num.getText().toString();
            if (!TextUtils.isEmpty(phone_num)) {
                if (PublicUtils.isPhone(phone_num)) {
                    codeTask();
                } else {
                    PublicUtils.showToastId(mContext,
                            R.string.correct_phone_number);
                }
            } else {
                PublicUtils.showToastId(mContext, R.string.alertnum);
            }
            break;
        case R.id.confirm:
            affirmPassword();
            break;
        case R.id.voice_call_know:
            // The voice_call_know button exists only inside the dialog layout, so this case runs
            // only after useDialog has assigned dialog.
            dialog.cancel();
            break;
        case R.id.back_btn:
            finish();
            break;
        case R.id.voice_verification_code:
            voiceVerification();
            break;
        }
    }
    class CodeAsyncTask extends AsyncTask<Void, Void, HashMap<String, String>> {

        @Override
        protected void onPreExecute() {
            PublicUtils.showProgress(mContext);
        }

        @Override
        protected HashMap<String, String> doInBackground(Void... arg0) {
            // Stays null when sendmcode returns null; onPostExecute then only hides the progress
            // indicator and shows no message.
            HashMap<String, String> result = null;
            // Same request as the voice code task except for the third argument, "1" here against
            // "2" there.
            JSONObject checkMcode = HttpDao.sendmcode(phone_num, "find",
                    "1", null);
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
                // The server message is shown either way; only success starts MyCount, which locks
                // the send button.
                if ("true".equals(success)) {
                    myCountthread.start();
                    PublicUtils.showToast(mContext, message);
                } else {
                    PublicUtils.showToast(mContext, message);
                }
            }
        }
    }

    class ModifyAsyncTask extends
            AsyncTask<Void, Void, HashMap<String, String>> {

        @Override
        protected void onPreExecute() {
            PublicUtils.showProgress(mContext);
        }

        @Override
        protected HashMap<String, String> doInBackground(Void... arg0) {
            HashMap<String, String> result = null;
            // The first argument is passed as null; the other three come from the fields filled in
            // affirmPassword.
            JSONObject resetpwd = HttpDao.resetpwd(null, phone_num,
                    autocode, newPassword);
            if (resetpwd != null) {
                result = HttpRequest.returnNetResult(resetpwd);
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
                    // A successful reset closes this screen after showing the server message.
                    finish();
                } else {
                    PublicUtils.showToast(mContext, message);
                }
            }
        }
    }

    class MyCount extends CountDownTimer {
        public MyCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            // When the countdown ends, the SMS button works again and the voice-code row is
            // revealed.
            btn_send.setClickable(true);
            btn_send.setText(R.string.send_verification_code);
            voice_verification_rl.setVisibility(View.VISIBLE);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            btn_send.setClickable(false);
            // Integer division drops the fraction, so 42700 ms left shows "42" followed by the
            // seconds_send text.
            btn_send.setText(millisUntilFinished / 1000
                    + getString(R.string.seconds_send));
        }
    }

    private void codeTask() {
        if (PublicUtils.isNetWork(mContext)) {
            new CodeAsyncTask().executeOnExecutor(
                    AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            PublicUtils.showToastId(mContext, R.string.isnetwork);
        }
    }

    private void affirmPassword(){
        // All inputs are read again at submit time, so the reset uses the phone number currently
        // typed, which may differ from the one the code was sent to.
        phone_num = et_phone_num.getText().toString();
        autocode = et_validate_code.getText().toString();
        newPassword = new_password.getText().toString();
        String affirmPassword = affirm.getText().toString();
        // Checks run in order and stop at the first failure with its own toast: phone present,
        // phone format, code present, new password present, length, confirmation present, and
        // confirmation equal.
        if (!TextUtils.isEmpty(phone_num)) {
            if (PublicUtils.isPhone(phone_num)) {
                if (!TextUtils.isEmpty(autocode)){
                    if (!TextUtils.isEmpty(newPassword)){
                        // Both bounds are inclusive as measured by PublicUtils.getStrLength:
                        // lengths 6 and 16 pass, while 5 and 17 show the pwdastrict toast.
                        if(PublicUtils.getStrLength(newPassword) >= 6 && PublicUtils.getStrLength(newPassword) <= 16){
                            if(!TextUtils.isEmpty(affirmPassword)){
                                if(newPassword.equals(affirmPassword)){
                                    modifyTask();
                                }else{
                                    PublicUtils.showToastId(mContext,
                                            R.string.expends_password);
                                }
                            }else{
                                PublicUtils.showToastId(mContext,
                                        R.string.confirm_password_null);
                            }
                        }else{
                            PublicUtils.showToastId(mContext,
                                    R.string.pwdastrict);
                        }
                    }else{
                        PublicUtils.showToastId(mContext,
                                R.string.new_password_null);
                    }
                }else{
                    PublicUtils.showToastId(mContext,
                            R.string.auth_number);
                }
            } else {
                PublicUtils.showToastId(mContext,
                        R.string.correct_phone_number);
            }
        } else {
            PublicUtils.showToastId(mContext, R.string.alertnum);
        }
    }
    private void modifyTask(){
        // Without a network only a toast is shown and no reset request is sent.
        if (PublicUtils.isNetWork(mContext)) {
            new ModifyAsyncTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            PublicUtils.showToastId(mContext, R.string.isnetwork);
        }
    }

    //语音验证码
    private void voiceVerification(){
        // Uses the same phone checks and toasts as the SMS path before asking for a voice code.
        phone_num = et_phone_num.getText().toString();
        if (!TextUtils.isEmpty(phone_num)) {
            if (PublicUtils.isPhone(phone_num)) {
                sendVoiceCodeTask();
            } else {
                PublicUtils.showToastId(mContext, R.string.correct_phone_number);
            }
        } else {
            PublicUtils.showToastId(mContext, R.string.alertnum);
        }
    }

    class SendVoiceCodeAsyncTask extends AsyncTask<Void, Void, HashMap<String, String>> {

        @Override
        protected void onPreExecute() {
            PublicUtils.showProgress(mContext);
        }

        @Override
        protected HashMap<String, String> doInBackground(Void... arg0) {
            HashMap<String, String> result = null;
            // Voice variant of the code request; the reply is turned into a map the same way as in
            // CodeAsyncTask.
            JSONObject sendvoicecode = HttpDao.sendmcode(phone_num,"find","2",null);
            if (sendvoicecode != null) {
                result = HttpRequest.returnNetResult(sendvoicecode);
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
                    // On success the resend countdown starts first, then the explanatory dialog
                    // opens over the screen.
                    myCountthreads.start();
                    createVoiceShow();
                } else {
                    PublicUtils.showToast(mContext, message);
                }
            }
        }
    }

    /**语音验证 倒计时类**/
    class MyCounts extends CountDownTimer {
        public MyCounts(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            // After 60 seconds the voice-code row returns and the resend countdown text is hidden.
            voice_verification_rl.setVisibility(View.VISIBLE);
            resending_voice.setVisibility(View.GONE);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Every tick keeps the voice-code row hidden, so no new voice request can be made
            // until the countdown ends.
            voice_verification_rl.setVisibility(View.GONE);
            resending_voice.setVisibility(View.VISIBLE);
            // Shows whole seconds left, for example 15900 ms as "15" followed by the resend text.
            resending_voice.setText(millisUntilFinished / 1000
                    + getString(R.string.resending_voice_verification_code));
        }
    }

    private void sendVoiceCodeTask() {
        if (PublicUtils.isNetWork(mContext)) {
            new SendVoiceCodeAsyncTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            PublicUtils.showToastId(mContext, R.string.isnetwork);
        }
    }
    /**
     * 语音验证码
     */
    private void createVoiceShow() {
        // The inflated layout's button uses this activity as its listener, so onClick's
        // voice_call_know case closes the dialog.
        View rootView = View.inflate(mContext, R.layout.create_voice_call, null);
        Button voice_call_know = (Button) rootView.findViewById(R.id.voice_call_know);
        voice_call_know.setOnClickListener(this);
        useDialog(rootView);
    }

    private void useDialog(View view) {

        // Each call builds a new Dialog and stores it in the field that onClick cancels.
        dialog = new Dialog(this, android.R.style.Theme_Dialog);
        WindowManager.LayoutParams params = dialog.getWindow()
                .getAttributes();
        // The dialog wraps its content and sits in the centre of the screen.
        params.width = WindowManager.LayoutParams.WRAP_CONTENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.gravity = Gravity.CENTER;
        dialog.getWindow().setBackgroundDrawable(
                new ColorDrawable(android.R.color.transparent));
        dialog.setContentView(view);
        dialog.show();
    }
}

/*
 * Lets a signed-in user change their password. commite checks the three fields, then starts a
 * ResetPasswordThread with the uid from UserSharedPrefUtils and the old and new passwords. The
 * result comes back on mHandler as a success or failure code, with a map from a flag to message
 * text. Success closes the screen; failure shows the message and keeps the input.
 */
package com.android.hht.superstudent;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.android.hht.superstudent.thread.ResetPasswordThread;
import com.android.hht.superstudent.utils.PublicUtils;
import com.android.hht.superstudent.utils.UserSharedPrefUtils;

import java.util.HashMap;

public class ResetPasswordActivity extends  RootActivity implements View.OnClickListener {
    private Context mContext = null;
    private EditText reset_password_old;
    private EditText reset_password_new;
    private EditText reset_password_sure_new;
    /**
     * Values of msg.what that mHandler tells apart.
     */
    private static final int REQUEST_SUCCESS = 0;
    private static final int REQUSET_FAIL = 1;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_reset_password);
		mContext = this;
		initView();
	}
	private void initView() {
		Button	back_btn = (Button) findViewById(R.id.back_btn);
		back_btn.setOnClickListener(this);
		TextView title_view = (TextView) findViewById(R.id.title_view);
    	title_view.setText(getResources().getString(R.string.reset_password));
    	TextView title_text = (TextView) findViewById(R.id.title_text);
    	title_text.setVisibility(View.VISIBLE);
    	title_text.setText(getResources().getString(R.string.str_sure));
    	title_text.setOnClickListener(this);
    	reset_password_old = (EditText) findViewById(R.id.reset_password_old);
    	reset_password_new = (EditText) findViewById(R.id.reset_password_new);
    	reset_password_sure_new = (EditText) findViewById(R.id.reset_password_sure_new);
    }
    
    /**
     * Created on the main thread as a field, so handleMessage runs there even though the request
     * runs on a worker thread.
     */
    private Handler mHandler = new Handler() {
		
		public void handleMessage(Message msg) {
			PublicUtils.cancelProgress();
			switch (msg.what) {
				case REQUEST_SUCCESS:
					@SuppressWarnings("unchecked")
					HashMap<Boolean, String> hashMap = (HashMap<Boolean, String>) msg
							.obj;
					if (hashMap != null) {
						PublicUtils.showToast(mContext,hashMap.get(true));
					}
					// Success closes the screen even when no map came with the message. Failure
					// below leaves the screen open.
					finish();
					break;
				case REQUSET_FAIL:
					@SuppressWarnings("unchecked")
					HashMap<Boolean, String> hashMap1 = (HashMap<Boolean, String>) msg
							.obj;
					if (hashMap1 != null) {
						PublicUtils.showToast(mContext,hashMap1.get(false));
					}
					break;
				default:
					break;
			}
		};
	};
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn:
			finish();
			break;
			
		case R.id.title_text:
			commite();
			break;
			
		default:
			break;
		}
	}
	
	/**
	 * The old password is only checked for being non-empty. The 6 to 16 length rule applies to the
	 * new password. The confirmation must match it exactly with String.equals, so case counts.
	 */
	private void commite() {
		String oldPassword = reset_password_old.getText().toString();
		String newPassword = reset_password_new.getText().toString();
		String sureNewPassword = reset_password_sure_new.getText().toString();
		if (TextUtils.isEmpty(oldPassword)) {
			PublicUtils.showToastId(mContext,R.string.input_old_password);
		} else if (TextUtils.isEmpty(newPassword)) {
			PublicUtils.showToastId(mContext,R.string.input_new_password);
		}else if(PublicUtils.getStrLength(newPassword) < 6 || PublicUtils.getStrLength(newPassword) > 16 ){
			PublicUtils.showToastId(mContext,R.string.pwdastrict);
		} else if (TextUtils.isEmpty(sureNewPassword)) {
			PublicUtils.showToastId(mContext,R.string.input_new_password_sure);
		} else if (!newPassword.equals(sureNewPassword)) {
			PublicUtils.showToastId(mContext,R.string.old_new_password_not_equse);
		} else {
			UserSharedPrefUtils uspu = new UserSharedPrefUtils(this);
			String uid = uspu.getUid();
			// The uid is read at submit time, and the network call runs on its own thread.
			new Thread(new ResetPasswordThread(mHandler, uid, oldPassword, newPassword)).start();
		}
		
	}
}

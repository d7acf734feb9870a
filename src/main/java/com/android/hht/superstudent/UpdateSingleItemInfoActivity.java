/*
 * Edit screen for one profile value, the real name. The save button checks the trimmed text, then
 * UpdateUserInfoThread sends it and reports back through handler. On success the activity finishes
 * with the new value in the "resultValue" extra. On failure it stays open and shows the server's
 * message.
 */
package com.android.hht.superstudent;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.android.hht.superstudent.thread.UpdateUserInfoThread;
import com.android.hht.superstudent.utils.PublicUtils;
import com.android.hht.superstudent.utils.UserSharedPrefUtils;

import java.util.HashMap;

/**
 * 修改单项个人信息（真实姓名）：保存到服务器后以 resultValue 返回
 */
public class UpdateSingleItemInfoActivity extends RootActivity implements View.OnClickListener {
	/**
	 * Message codes from the update thread; they must match what UpdateUserInfoThread sends.
	 */
	private static final int REQUSET_UPDATE_USERINFO_REALNAME_SUCCESS = 5;
	private static final int REQUSET_UPDATE_USERINFO_FAIL = 4;
	private EditText input;
	/**
	 * Kept in a field so the handler, which runs later, can return the value that was sent.
	 */
	private String value;

	/**
	 * Created on the main thread, so the worker's messages are handled there and may touch views.
	 */
	private Handler handler = new Handler() {
		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg) {
			// Every reply closes the progress shown by onClick, whatever its code.
			PublicUtils.cancelProgress();
			// The reply text is stored under key true for success and key false for failure.
			HashMap<Boolean, String> result = (HashMap<Boolean, String>) msg.obj;
			switch (msg.what) {
			case REQUSET_UPDATE_USERINFO_REALNAME_SUCCESS:
				PublicUtils.showToast(UpdateSingleItemInfoActivity.this, result.get(true));
				setResult(RESULT_OK, new Intent().putExtra("resultValue", value));
				finish();
				break;
			case REQUSET_UPDATE_USERINFO_FAIL:
				PublicUtils.showToast(UpdateSingleItemInfoActivity.this, result.get(false));
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_update_single_item_info);
		Intent intent = getIntent();
		TextView title_view = (TextView) findViewById(R.id.title_view);
		// The title and the starting text come from the intent's "update_name_title" and
		// "update_name" extras.
		title_view.setText(intent.getStringExtra("update_name_title"));
		TextView title_text = (TextView) findViewById(R.id.title_text);
		title_text.setVisibility(View.VISIBLE);
		title_text.setText(R.string.save);
		input = (EditText) findViewById(R.id.input_update_info_et);
		input.setText(intent.getCharSequenceExtra("update_name"));
		findViewById(R.id.back_btn).setOnClickListener(this);
		title_text.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn:
			finish();
			break;
		case R.id.title_text:
			value = input.getText().toString().trim();
			// Empty text after trimming is rejected before the network check.
			if (PublicUtils.isEmpty(value)) {
				PublicUtils.showToastId(this, R.string.realnamenull);
			} else if (PublicUtils.isNetWork(this)) {
				PublicUtils.showProgress(this);
				String uid = new UserSharedPrefUtils(this).getUid();
				// Only the real name is sent; the other fields go as null.
				new Thread(new UpdateUserInfoThread(handler, uid, value, null, null, null, null)).start();
			} else {
				PublicUtils.showToastId(this, R.string.isnetwork);
			}
			break;
		}
	}
}

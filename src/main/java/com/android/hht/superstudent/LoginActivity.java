/*
 * Signs a student in and stores the profile, then looks up the student's class and chooses the
 * next screen. loginValidate checks the input and loginTask starts LoginAsyncTask. That task fills
 * the activity's profile fields off the main thread, and its onPostExecute saves them and chains
 * into ClassAsyncTask. ClassAsyncTask saves the class and opens SuperActivity when a class id
 * exists, or PerfectInfoActivity otherwise. Two preference files are used: "ChildInfo" for the
 * profile and class, and "child_login_info" for the last login name, which onResume puts back in
 * the user field.
 */
package com.android.hht.superstudent;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.android.hht.superstudent.net.HttpDao;
import com.android.hht.superstudent.net.HttpRequest;
import com.android.hht.superstudent.utils.PublicUtils;
import com.android.hht.superstudent.utils.SharedPrefUtil;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登陆
 * 
 */
public class LoginActivity extends RootActivity implements View.OnClickListener {
	private Context mContext = null;
	/** 用户名 **/
	private EditText login_user;
	/** 密码 **/
	private EditText login_pwd;
	/** 输入的值 **/
	private String username, password;
	/** 是否是重新登录 **/
	private boolean relogin;
	/**
	 * These fields are written by LoginAsyncTask.doInBackground and read later by saveChildInfo(),
	 * so they hold a value only after a login response that contains a "data" object.
	 */
	private String child_uid, userName, realName, schoolName, gradesub,
			subject, grade, chlidAvatar, mobile;
	private String usertoken, logintime;
	//家长UID
	private String child_parents;
	/**
	 * Set in ClassAsyncTask and used to decide whether the student goes to the main screen or to
	 * the profile completion screen.
	 */
	private String class_id;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		mContext = this;
		// A true "relogin" extra shows a toast asking the user to sign in again, and makes the
		// back key close this screen.
		relogin = getIntent().getBooleanExtra("relogin", false);
		initView();
	}

	private void initView() {
		Button back_btn = (Button) findViewById(R.id.back_btn);
		back_btn.setVisibility(View.GONE);
		TextView title_view = (TextView) findViewById(R.id.title_view);
		title_view.setText(R.string.login_effect);
		TextView title_text = (TextView) findViewById(R.id.title_text);
		title_text.setVisibility(View.VISIBLE);
		title_text.setText(R.string.register_effect);

		// 输入框
		login_user = (EditText) findViewById(R.id.login_user);
		login_pwd = (EditText) findViewById(R.id.login_pwd);
		// 按钮
		Button login_btn = (Button) findViewById(R.id.login_btn);
		TextView forget_pwd = (TextView) findViewById(R.id.forget_pwd);

		title_text.setOnClickListener(this);
		login_btn.setOnClickListener(this);
		forget_pwd.setOnClickListener(this);
		if (relogin) {
			PublicUtils.showToastId(this, R.string.app_relogin);
		}
	}

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		// 点击注册
		case R.id.title_text:
			Intent intent = new Intent(LoginActivity.this,
					RegisterActivity.class);
			startActivity(intent);
			break;
		// 登录
		case R.id.login_btn:
			loginValidate();
			break;
		// 忘记密码
		case R.id.forget_pwd:
			Intent intent_pwd = new Intent(LoginActivity.this,
					ForgetPasswordActivity.class);
			startActivity(intent_pwd);

			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		SharedPrefUtil sp = new SharedPrefUtil(mContext, "child_login_info");
		String child_login_name = sp.getString("child_login_name", null);
		// Runs on every resume, so a name typed before leaving is replaced by the last saved login
		// name whenever one exists.
		if (!TextUtils.isEmpty(child_login_name)) {
			login_user.setText(child_login_name);
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// With relogin the activity finishes itself, and the event still goes on to the
			// default handling.
			if (relogin) {
				finish();
			}
			break;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 登录验证
	 */

	private void loginValidate() {
		// Both values are trimmed and kept in fields because LoginAsyncTask reads username and
		// password from them, not from the views.
		username = login_user.getText().toString().trim();
		password = login_pwd.getText().toString().trim();

		if (PublicUtils.isEmpty(username)) {
			PublicUtils.showToastId(this, R.string.username);
		} else if (PublicUtils.isEmpty(password)) {
			PublicUtils.showToastId(this, R.string.password);
		} else {
			// count >= 6 && count <= 16
			if ((PublicUtils.getStrLength(password) < 6)
					|| (PublicUtils.getStrLength(password) > 16)) {
				PublicUtils.showToastId(this, R.string.pwdastrict);
			} else {
				loginTask();
			}

		}

	}

	/**
	 * 登录
	 */
	private void loginTask() {
		if (PublicUtils.isNetWork(mContext)) {
			new LoginAsyncTask().executeOnExecutor(
					AsyncTask.THREAD_POOL_EXECUTOR, new Void[] {});
		} else {
			PublicUtils.showToastId(mContext, R.string.isnetwork);
		}

	}

	/**
	 * 保存用户信息到配置文件
	 */
	private void saveChildInfo() {
		SharedPrefUtil sp = new SharedPrefUtil(mContext, "ChildInfo");
		sp.putString("child_id", child_uid);
		sp.putString("child_username", userName);
		sp.putString("child_realname", realName);
		sp.putString("child_school_name", schoolName);
		sp.putString("child_gradesub", gradesub);
		sp.putString("child_subject", subject);
		sp.putString("child_grade", grade);
		sp.putString("child_avatar", chlidAvatar);
		sp.putString("child_usertoken", usertoken);
		sp.putString("child_mobile", mobile);
		sp.putString("child_parents_name", child_parents);
		sp.putString("logintime", logintime);
		sp.commit();

		// Only the user name is kept in this separate file, and it is what onResume uses to fill
		// the user field.
		SharedPrefUtil sp2 = new SharedPrefUtil(mContext, "child_login_info");
		sp2.putString("child_login_name", username);
		sp2.commit();
	}

	/**
	 * 登录请求
	 * 
	 */
	class LoginAsyncTask extends AsyncTask<Void, Void, HashMap<String, String>> {
		@Override
		protected void onPreExecute() {
			PublicUtils.showProgress(mContext);
		}

		@Override
		protected HashMap<String, String> doInBackground(Void... arg0) {
			JSONObject jsobj = null;
			try {
				// Returns null when there is no response, and then onPostExecute only hides the
				// progress dialog with no message.
				jsobj = HttpDao.commonLogin(username, password, null, "false",
						"false", "false", "2");
				if (jsobj != null) {
					HashMap<String, String> hashjson = HttpRequest
							.returnNetResult(jsobj);
					// A response without "data" still returns the success map, and the profile
					// fields keep their previous values.
					JSONObject data = jsobj.optJSONObject("data");
					if (data != null) {

						child_uid = data.optString("uid");
						child_parents=data.optString("parents");
						userName = data.optString("username");
						realName = data.optString("realname");
						schoolName = data.optString("school_name");
						gradesub = data.optString("gradesub");
						subject = data.optString("subject");
						grade = data.optString("grade");
						chlidAvatar = data.optString("avatar");
						mobile = data.optString("mobile");
						usertoken = data.optString("usertoken");
						logintime = data.optString("logintime");
					}
					return hashjson;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(HashMap<String, String> result) {
			PublicUtils.cancelProgress();
			if (result != null) {
				String success = result.get("success");
				String message = result.get("message");
				// Profile data is saved before the class request starts, so ClassAsyncTask can use
				// the child_uid that was just received.
				if ("true".equals(success)) {
					saveChildInfo();
					classTask();
				} else {
					PublicUtils.showToast(mContext, message);
				}
			}
		}
	}

	/**
	 * 班级请求接口
	 */
	private void classTask() {
		if (PublicUtils.isNetWork(mContext)) {
			new ClassAsyncTask().executeOnExecutor(
					AsyncTask.THREAD_POOL_EXECUTOR, new Void[] {});
		} else {
			PublicUtils.showToastId(mContext, R.string.isnetwork);
		}
	}

	class ClassAsyncTask extends
			AsyncTask<Void, Void, HashMap<String, String>> {
		private String child_class_name;
		private Intent intent ;

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected HashMap<String, String> doInBackground(Void... arg0) {

			JSONObject jsobj = null;
			try {
				// Uses child_uid set by LoginAsyncTask; this task is only started after a
				// successful login.
				jsobj = HttpDao.myclass(child_uid);
				if (jsobj != null) {
					HashMap<String, String> hashjson = HttpRequest
							.returnNetResult(jsobj);
					JSONArray data = jsobj.optJSONArray("data");
					int length = data != null ? data.length() : 0;
					// Each pass overwrites the name and id, so when a student has several classes
					// only the last entry in the array is kept; an empty or missing array leaves
					// class_id as it was.
					for (int i = 0; i < length; i++) {
						JSONObject js = data.optJSONObject(i);
						child_class_name = js.optString("class_name");
						js.optString("uid");
						class_id = js.optString("class_id");
						js.optString("flag");
					}

					return hashjson;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(HashMap<String, String> result) {
			if (result != null) {
				String success = result.get("success");
				String message = result.get("message");
				if ("true".equals(success)) {
					
					SharedPrefUtil sp = new SharedPrefUtil(mContext, "ChildInfo");
					sp.putString("child_class_name", child_class_name);
					sp.putString("child_class_id", class_id);
					sp.commit();
					
					// An empty class id means the student has no class yet, so they are sent to
					// complete their profile; in both cases this screen finishes and is taken off
					// the back stack.
					if(!PublicUtils.isEmpty(class_id)){
						intent = new Intent(mContext, SuperActivity.class);
						startActivity(intent);
						finish();
					}else{
						intent = new Intent(mContext, PerfectInfoActivity.class);
						startActivity(intent);
						finish();
					}
					
					
				} else {
					PublicUtils.showToast(mContext, message);
				}
			}
		}

	}

}

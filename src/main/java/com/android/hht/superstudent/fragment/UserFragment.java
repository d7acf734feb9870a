/*
 * Shows the signed-in student's name, school, class and round avatar, read from
 * UserSharedPrefUtils, and routes taps on the settings rows to other activities, an update check
 * or a logout confirmation. Each resume re-reads the stored profile. If Session holds avatar
 * bytes, it uses them once and clears that entry; otherwise it loads the avatar from the stored
 * path. It then fetches user info from the server on a background task, and on success that task
 * overwrites the shown name and avatar. Logout goes through SuperDialog, and this fragment's
 * dialogConfrim handles the confirmation.
 */
package com.android.hht.superstudent.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.hht.superstudent.AboutUsActivity;
import com.android.hht.superstudent.FeedBackActivity;
import com.android.hht.superstudent.LoginActivity;
import com.android.hht.superstudent.PersonalInformationActivity;
import com.android.hht.superstudent.R;
import com.android.hht.superstudent.RebindPhoneNumberActivity;
import com.android.hht.superstudent.ResetPasswordActivity;
import com.android.hht.superstudent.dialog.SuperDialog;
import com.android.hht.superstudent.net.HttpDao;
import com.android.hht.superstudent.net.HttpRequest;
import com.android.hht.superstudent.thread.UpdateAsyncTask;
import com.android.hht.superstudent.utils.HHTUtils;
import com.android.hht.superstudent.utils.ImageUtils;
import com.android.hht.superstudent.utils.PublicUtils;
import com.android.hht.superstudent.utils.Session;
import com.android.hht.superstudent.utils.SharedPrefUtil;
import com.android.hht.superstudent.utils.UserSharedPrefUtils;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class UserFragment extends Fragment implements View.OnClickListener,
		SuperDialog.DialogCallBack {

	private View view = null;
	private Context mContext;
	private TextView fragment_user_name;
	private TextView fragment_user_schoolname;
	private TextView fragment_user_classname;
	private ImageView fragment_user_avatar;
	/**
	 * Created in initView and later read by UserInfoAsyncTask for the uid, so initView must run
	 * before any info task; onResume uses its own local instance.
	 */
	private UserSharedPrefUtils uspu = null;

	@Override
	public void onAttach(Activity activity) {
		mContext = activity;
		super.onAttach(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_user, container, false);
		initView();
		return view;
	}

	private void initView() {
		uspu = new UserSharedPrefUtils(mContext);
		Button back_btn = (Button) view.findViewById(R.id.back_btn);
		back_btn.setVisibility(View.GONE);
		TextView title_view = (TextView) view.findViewById(R.id.title_view);
		title_view.setText(getActivity().getResources().getString(
				R.string.tab_user));

		fragment_user_name = (TextView) view
				.findViewById(R.id.fragment_user_name);
		fragment_user_name.setText(uspu.getRealName());
		fragment_user_classname = (TextView) view
				.findViewById(R.id.fragment_user_classname);
		// The literal string "null" is treated like an empty value, so the placeholder is never
		// displayed and the view keeps its layout text.
		if (!TextUtils.isEmpty(uspu.getClassName())
				&& !"null".equals(uspu.getClassName())) {
			fragment_user_classname.setText(uspu.getClassName());
		}
		fragment_user_schoolname = (TextView) view
				.findViewById(R.id.fragment_user_schoolname);
		if (!TextUtils.isEmpty(uspu.getSchoolName())
				&& !"null".equals(uspu.getSchoolName())) {
			fragment_user_schoolname.setText(uspu.getSchoolName());
		}
		TextView reset_password = (TextView) view
				.findViewById(R.id.fragment_user_reset_password_include);
		TextView reset_phonenumber = (TextView) view
				.findViewById(R.id.fragment_user_reset_phonenumber_include);
		TextView feedback = (TextView) view
				.findViewById(R.id.fragment_user_feedback_include);
		TextView about_us = (TextView) view
				.findViewById(R.id.fragment_user_about_us_include);
		TextView exit_login = (TextView) view.findViewById(R.id.exit_login);
		reset_phonenumber.setText(mContext.getResources().getString(
				R.string.reset_phonenumber));
		feedback.setText(mContext.getResources().getString(R.string.feedback));
		about_us.setText(mContext.getResources().getString(R.string.about_us));
		TextView apk_update = (TextView) view
				.findViewById(R.id.fragment_user_apk_update_include);
		apk_update.setText(R.string.update_apk);
		apk_update.setOnClickListener(this);
		// The "has_new_version" flag in "Settings" decides whether a right-side badge drawable
		// appears next to the update row.
		boolean hasNewVersion = new SharedPrefUtil(getActivity(), "Settings")
				.getBoolean("has_new_version", false);
		if (hasNewVersion) {
			// The arguments are left, top, right, bottom drawables; 0 means no drawable on that
			// side.
			apk_update.setCompoundDrawablesWithIntrinsicBounds(
					R.drawable.ic_update_version, 0, R.drawable.new_verson, 0);
		} else {
			apk_update.setCompoundDrawablesWithIntrinsicBounds(
					R.drawable.ic_update_version, 0, 0, 0);
		}

		reset_password.setCompoundDrawablesWithIntrinsicBounds(
				R.drawable.user_fragment_update_password, 0,
				R.drawable.right_arrow, 0);
		reset_phonenumber.setCompoundDrawablesWithIntrinsicBounds(
				R.drawable.user_fragment_update_phone, 0,
				R.drawable.right_arrow, 0);
		feedback.setCompoundDrawablesWithIntrinsicBounds(
				R.drawable.user_fragment_feedback, 0, R.drawable.right_arrow, 0);
		about_us.setCompoundDrawablesWithIntrinsicBounds(
				R.drawable.user_fragment_about_us, 0, R.drawable.right_arrow, 0);

		reset_password.setOnClickListener(this);
		reset_phonenumber.setOnClickListener(this);
		feedback.setOnClickListener(this);
		about_us.setOnClickListener(this);
		exit_login.setOnClickListener(this);

		ImageView fragment_update_user_info_iv = (ImageView) view
				.findViewById(R.id.fragment_update_user_info_iv);
		fragment_update_user_info_iv.setOnClickListener(this);
		fragment_user_avatar = (ImageView) view
				.findViewById(R.id.fragment_user_avatar);
		String avatarPath = uspu.getAvatarPath();
		setAvatar(fragment_user_avatar, avatarPath);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.fragment_update_user_info_iv:
			Intent intent = new Intent(mContext,
					PersonalInformationActivity.class);
			mContext.startActivity(intent);
			break;
		case R.id.fragment_user_reset_password_include:
			intent = new Intent(mContext, ResetPasswordActivity.class);
			mContext.startActivity(intent);
			break;
		case R.id.fragment_user_reset_phonenumber_include:
			// Reads "child_mobile" from "ChildInfo" and falls back to an empty string when it is
			// not stored; the rebind screen receives this value as "currentNumber".
			final String currentPhone = new SharedPrefUtil(mContext,
					"ChildInfo").getString("child_mobile", "");
			intent = new Intent(mContext, RebindPhoneNumberActivity.class);
			intent.putExtra("isFinished", false);
			intent.putExtra("currentNumber", currentPhone);
			mContext.startActivity(intent);
			break;
		case R.id.fragment_user_feedback_include:
			intent = new Intent(mContext, FeedBackActivity.class);
			mContext.startActivity(intent);
			break;
		case R.id.fragment_user_apk_update_include :
			updateApk();
			break;
		case R.id.fragment_user_about_us_include:
			intent = new Intent(mContext, AboutUsActivity.class);
			mContext.startActivity(intent);
			break;
		case R.id.exit_login:
			SuperDialog exitDialog = new SuperDialog(mContext);
			exitDialog.showSuperDialog(R.string.dialog_exit);
			// Registers this fragment as the dialog's callback; its dialogConfrim carries out the
			// logout.
			exitDialog.initeCallBack(this);
			break;
		}
	}
	
	/**
	 * Starts a new update check only when "new_apk_in_download" is false in "Settings". When a
	 * download is already marked, it shows the stored version and log instead. String.valueOf
	 * turns a null version name into the text "null" before the version is sent.
	 */
	private void updateApk() {
		String versionName = String.valueOf(HHTUtils
				.getVersionName(getActivity().getApplicationContext()));
		final SharedPrefUtil onoff = new SharedPrefUtil(getActivity()
				.getApplicationContext(), "Settings");
		boolean inTask = onoff.getBoolean("new_apk_in_download", false);
		if (inTask) {
			final String version = onoff.getString("version", "");
			String log = onoff.getString("log", "");
			showUpdateLog(version, log);
		} else {
			UpdateAsyncTask.SimpleUpdateAsyncTask task = new UpdateAsyncTask.SimpleUpdateAsyncTask(
					getActivity());
			
			// Passes the app name and the current version name to SimpleUpdateAsyncTask.
			task.execute("SuperStudent", versionName);
		}
	}
	
	/**
	 * Both buttons only dismiss the dialog; nothing else happens on confirm.
	 */
	private void showUpdateLog(String version, String log) {
		final Dialog dialog = new Dialog(getActivity(), R.style.dialog);
		dialog.setContentView(R.layout.dialog_update);
		TextView textVersion = (TextView) dialog
				.findViewById(R.id.update_find_version);
		TextView textUpdateLog = (TextView) dialog
				.findViewById(R.id.update_contents);
		final View cancel = dialog.findViewById(R.id.newfolder_cancel_tv);
		final View confirm = (TextView) dialog
				.findViewById(R.id.newfolder_ok_tv);
		android.view.View.OnClickListener ls = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		};
		cancel.setOnClickListener(ls);
		confirm.setOnClickListener(ls);
		// find_newversion is a format string, and the stored version fills its placeholder.
		textVersion.setText(String.format(getResources().getString(
				R.string.find_newversion), version));
		textUpdateLog.setText(log);
		dialog.show();
	}
	
	@Override
	public void dialogConfrim() {
		NotificationManager mNotificationManager = (NotificationManager) mContext
				.getSystemService(Context.NOTIFICATION_SERVICE);
		mNotificationManager.cancelAll();
		SharedPrefUtil childSp = new SharedPrefUtil(mContext, "ChildInfo");
		childSp.clear();
		Intent intent = new Intent(mContext, LoginActivity.class);
		startActivity(intent);
		getActivity().finish();
	}

	@Override
	public void onResume() {
		UserSharedPrefUtils uspu = new UserSharedPrefUtils(mContext);
		fragment_user_name.setText(uspu.getRealName());
		if (!TextUtils.isEmpty(uspu.getSchoolName())
				&& !"null".equals(uspu.getSchoolName())) {
			fragment_user_schoolname.setText(uspu.getSchoolName());
		}
		if (!TextUtils.isEmpty(uspu.getClassName())
				&& !"null".equals(uspu.getClassName())) {
			fragment_user_classname.setText(uspu.getClassName());
		}
		// A non-null entry must be a byte[], because the cast below throws otherwise.
		Object object = Session.getSession().get("avatar");
		if (object != null) {
			byte[] avatar = (byte[]) object;
			// The decoded bytes are scaled to 100 by 100 before cropping.
			Bitmap reduce = ImageUtils.reduce(
					ImageUtils.getBitmapFromByte(avatar), 100, 100, false);
			int defaultWidth = 150;
			int defaultHeight = 150;
			// Takes the smaller of the two sizes; both are 150, so the radius becomes 150 / 2 =
			// 75.
			if (defaultWidth >= defaultHeight) {
				defaultWidth = defaultHeight;
			}
			int radius = defaultWidth / 2;
			Bitmap roundBitmap = PublicUtils.getCroppedRoundBitmap(reduce, radius);
			fragment_user_avatar.setImageBitmap(roundBitmap);
			// Setting the entry to null consumes the avatar, so the next resume falls back to the
			// stored path unless new bytes are put in Session.
			Session.getSession().put("avatar", null);
		}else {
			String avatarPath = uspu.getAvatarPath();
			setAvatar(fragment_user_avatar, avatarPath);
		}
		// Runs after the stored values are shown, so the screen is filled locally first and then
		// updated from the server. When offline, this shows its own isnetwork toast, in addition
		// to any error_net toast from setAvatar.
		userInfoTask();
		super.onResume();
	}

	/**
	 * Loads only when the network is available and the path is non-empty; an empty path leaves the
	 * current image unchanged. When offline, it shows the error_net toast instead.
	 */
	private void setAvatar(ImageView avatar_value, String avatarPath) {
		BitmapUtils bitmapUtils = new BitmapUtils(mContext);
		if (PublicUtils.isNetWork(mContext)) {
			if (!TextUtils.isEmpty(avatarPath)) {
				bitmapUtils.display(avatar_value, avatarPath,
						new BitmapLoadCallBack<View>() {

							@Override
							public void onLoadCompleted(View view, String uri,
									Bitmap bitmap,
									BitmapDisplayConfig displayConfig,
									BitmapLoadFrom from) {
								// Same radius calculation as in onResume: min(150, 150) / 2 = 75.
								int defaultWidth = 150;
								int defaultHeight = 150;
								if (defaultWidth >= defaultHeight) {
									defaultWidth = defaultHeight;
								}
								int radius = defaultWidth / 2;
								Bitmap bm = PublicUtils.getCroppedRoundBitmap(bitmap, radius);
								((ImageView) view).setImageBitmap(bm);
							}

							// A failed load keeps whatever image the view already shows.
							@Override
							public void onLoadFailed(View arg0, String arg1,
									Drawable arg2) {

							}
						});
			}
		} else {
			PublicUtils.showToastId(mContext,R.string.error_net);
		}
	}

	/*
	 * 获取个人信息
	 */
	private void userInfoTask() {
		if (PublicUtils.isNetWork(mContext)) {
			// THREAD_POOL_EXECUTOR lets this request run alongside other AsyncTasks instead of
			// queuing behind them on the serial default executor.
			new UserInfoAsyncTask().executeOnExecutor(
					AsyncTask.THREAD_POOL_EXECUTOR, new Void[] {});
		} else {
			PublicUtils.showToastId(mContext,R.string.isnetwork);
		}
	}

	class UserInfoAsyncTask extends AsyncTask<Void, Void, HashMap<String, String>> {
		/**
		 * Written in doInBackground and read in onPostExecute; AsyncTask makes the background
		 * writes visible on the UI thread.
		 */
		private String avatar, realname;
		
		@Override
		protected void onPreExecute() {
		}

		@Override
		protected HashMap<String, String> doInBackground(Void... params) {
			JSONObject result = null;
			HashMap<String, String> resultMap = null;
			try {
				String child_uid = uspu.getUid();
				result = HttpDao.getUserInfo(child_uid);
				if (result != null) {
					// onPostExecute reads the "success" key from this map to decide whether to
					// apply the values.
					resultMap = HttpRequest.returnNetResult(result);
					JSONObject jsonData = result.getJSONObject("data");
					// optString returns an empty string for a missing key, so a reply without
					// "avatar" leads to no load in setAvatar.
					realname = jsonData.optString("realname");
					avatar = jsonData.optString("avatar");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return resultMap;
		}

		@Override
		protected void onPostExecute(HashMap<String, String> result) {
			if (result != null) {
				String success = result.get("success");
				String s = (String) result.get("message");
				// Only the exact string "true" applies the server values. They update the views
				// only and are not written back to prefs here.
				if ("true".equals(success) ) {
					fragment_user_name.setText(realname);
					setAvatar(fragment_user_avatar, avatar);
				}
			}
		}

	}
}

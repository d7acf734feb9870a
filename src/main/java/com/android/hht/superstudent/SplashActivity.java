/*
 * Decides at launch whether to show a two-page welcome pager or to route the user onward. When
 * started with a "flag" extra, it first reconciles the ChildInfo preferences with the account in
 * the launch intent and sets the "settings" flag to match. If that flag is true, loadMainUi waits
 * 1.5 s and opens the screen that fits the stored child id, class id and login age. Otherwise the
 * pager is shown and the app root folder is created; the pager's button sets the flag and opens
 * login.
 */
package com.android.hht.superstudent;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.android.hht.superstudent.utils.PublicUtils;
import com.android.hht.superstudent.utils.SharedPrefUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class SplashActivity extends RootActivity implements ViewPager.OnPageChangeListener, View.OnClickListener {
	protected static final String TAG = "SplashActivity";
	private SharedPrefUtil settingSp;
	private List<ImageView> imageViewList;
	private Button expBtn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash);

		settingSp = new SharedPrefUtil(this, "settings");

		Intent intent = this.getIntent();
		if(!TextUtils.isEmpty(intent.getStringExtra("flag"))){
			SharedPrefUtil userSp = new SharedPrefUtil(this, "ChildInfo");
			String saveUid = userSp.getString("child_id", "");

			// With a token, a first sign-in or a different uid overwrites the stored profile
			// through saveChildInfo, while the same uid only refreshes child_id. Every one of
			// these paths marks the welcome as seen.
			if(!TextUtils.isEmpty(intent.getStringExtra("usertoken"))){
				if (TextUtils.isEmpty(saveUid)) {
					saveChildInfo(intent);
					userSp.putString("child_id", intent.getStringExtra("uid"));
					userSp.commit();
					settingSp.putBoolean("settings", true);
					settingSp.commit();
				}else {
					if(saveUid.equals(intent.getStringExtra("uid"))){
						userSp.putString("child_id", intent.getStringExtra("uid"));
						userSp.commit();
						settingSp.putBoolean("settings", true);
						settingSp.commit();
					}else{
						saveChildInfo(intent);
						userSp.putString("child_id", intent.getStringExtra("uid"));
						userSp.commit();
						settingSp.putBoolean("settings", true);
						settingSp.commit();
					}
				}
			}else{
				// Without a token, the stored profile is kept only when its uid matches the
				// intent's. Otherwise ChildInfo is wiped and the welcome pager will show again.
				if(!TextUtils.isEmpty(saveUid)&&saveUid.equals(intent.getStringExtra("uid"))){
					userSp.putString("child_id", intent.getStringExtra("uid"));
					userSp.commit();
					settingSp.putBoolean("settings", true);
					settingSp.commit();
				}else{
					userSp.putString("child_id", "");
					userSp.clear();
					userSp.commit();
					settingSp.putBoolean("settings", false);
					settingSp.commit();
				}

			}

		}

		// Read after the block above, so any flag that block just wrote decides the path.
		boolean isSplash = settingSp.getBoolean("settings", false);
		if (isSplash) {
			loadMainUi();
		} else {
			initView();
			createSuperFile();
		}
	}

	private void initView() {
		expBtn = (Button) findViewById(R.id.exp_btn);
		ViewPager mViewpager = (ViewPager) findViewById(R.id.viewpager);
		prepareData();
		ViewPagerAdapter adapter = new ViewPagerAdapter();

		mViewpager.setAdapter(adapter);
		mViewpager.setOnPageChangeListener(this);
		expBtn.setOnClickListener(this);
	}

	private void createSuperFile() {
		// File.mkdir creates only the last path segment, so the parent of the root path must
		// already exist.
		File file = new File(PublicUtils.getRootFilePath());
		if (!file.exists()) {
			file.mkdir();
		}
	}

	private void prepareData() {
		imageViewList = new ArrayList<ImageView>();

		int res[] = getImageResIDs();
		for (int i = 0, len = res.length; i < len; i++) {
			ImageView iv = new ImageView(this);
			iv.setBackgroundResource(res[i]);
			imageViewList.add(iv);
		}
	}

	class ViewPagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			// Always 2. Because this equals imageViewList.size(), the modulo in the methods below
			// maps each position to its own view.
			return getImageResIDs().length;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView(imageViewList.get(position
					% imageViewList.size()));
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// The view itself is returned as the page key, which is why isViewFromObject compares
			// by identity.
			container
					.addView(imageViewList.get(position % imageViewList.size()));
			return imageViewList.get(position % imageViewList.size());
		}
	}

	private int[] getImageResIDs() {
		return new int[] { R.drawable.start_one, R.drawable.start_two };
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
	}

	@Override
	public void onPageSelected(int position) {
		// Index 1 is the last of the two pages, so the start button appears only there.
		if (1 == position) {
			expBtn.setVisibility(View.VISIBLE);
		} else {
			expBtn.setVisibility(View.INVISIBLE);
		}
	}

	private void loadMainUi() {
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				SharedPrefUtil userSp = new SharedPrefUtil(SplashActivity.this, "ChildInfo");
				String uid = userSp.getString("child_id", null);
				String class_id = userSp.getString("child_class_id", null);
				boolean isRelogin = checkRelogin();
				// A null uid or a stale login goes to LoginActivity with the relogin extra.
				// Otherwise the ids pick the next screen: uid set with no class id goes to
				// PerfectInfoActivity, both set goes to SuperActivity, and both empty goes to
				// LoginActivity.
				if (uid != null && !isRelogin) {
					if (PublicUtils.isEmpty(class_id)
							&& !PublicUtils.isEmpty(uid)) {
						intentToActivity(PerfectInfoActivity.class);
					} else if (!PublicUtils.isEmpty(class_id)
							&& !PublicUtils.isEmpty(uid)) {
						intentToActivity(SuperActivity.class);
					} else if (PublicUtils.isEmpty(class_id)
							&& PublicUtils.isEmpty(uid)) {
						intentToActivity(LoginActivity.class);
					}
					finish();
				} else {
					Intent intent = new Intent(SplashActivity.this,
							LoginActivity.class);
					intent.putExtra("relogin", isRelogin);
					startActivity(intent);
					finish();
				}
			}
		}, 1500);
	}

	private boolean checkRelogin() {
		SharedPrefUtil userSp = new SharedPrefUtil(this, "ChildInfo");
		// logintime is kept as a string with default "0" and is scaled by 1000 before being passed
		// to PublicUtils.formatDuring. It must parse as a long, or Long.valueOf throws.
		String loginTime = userSp.getString("logintime", "0");
		long time = Long.valueOf(loginTime);
		long timeFormat = Long.valueOf(loginTime) * 1000;
		long diff = PublicUtils.formatDuring(timeFormat);
		Log.e(TAG, "----time--:" + time + "---diff--:" + diff);
		// A login time of 0 never forces a relogin. Otherwise a diff above 29 does: for example,
		// diff 29 returns false and diff 30 returns true.
		return (0 == time || diff <= 29) ? false : true;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.exp_btn:
			settingSp.putBoolean("settings", true);
			settingSp.commit();
			intentToActivity(LoginActivity.class);
			overridePendingTransition(R.anim.fade, R.anim.hold);
			finish();
			break;
		}
	}

	private void intentToActivity(Class<?> activity) {
		Intent intent = new Intent(this, activity);
		startActivity(intent);
	}

	/**
	 * Copies the account extras into ChildInfo in one commit and records the username separately
	 * in child_login_info.
	 */
	private void saveChildInfo(Intent intent) {
		SharedPrefUtil sp = new SharedPrefUtil(this, "ChildInfo");
		sp.putString("child_id", intent.getStringExtra("uid"));
		sp.putString("child_username", intent.getStringExtra("username"));
		sp.putString("child_realname", intent.getStringExtra("realname"));
		sp.putString("child_school_name", intent.getStringExtra("schoolName"));
		sp.putString("child_gradesub", intent.getStringExtra("gradesub"));
		sp.putString("child_subject", intent.getStringExtra("subject"));
		sp.putString("child_grade", intent.getStringExtra("grade"));
		sp.putString("child_avatar", intent.getStringExtra("avatar"));
		sp.putString("child_usertoken", intent.getStringExtra("usertoken"));
		sp.putString("child_mobile", intent.getStringExtra("mobile"));
		sp.putString("child_parents_name", intent.getStringExtra("uid"));
		sp.commit();
		SharedPrefUtil loginInfo = new SharedPrefUtil(this, "child_login_info");
		loginInfo.putString("child_login_name", intent.getStringExtra("username"));
		loginInfo.commit();
	}
}

/*
 * About screen that shows the installed version name and the date the package was last installed
 * or updated, both read from PackageManager.
 */
package com.android.hht.superstudent;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 关于我们：版本号与版本日期
 */
public class AboutUsActivity extends RootActivity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about_us);
		TextView title_view = (TextView) findViewById(R.id.title_view);
		title_view.setText(R.string.about_us);
		findViewById(R.id.back_btn).setOnClickListener(this);
		try {
			PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
			TextView version = (TextView) findViewById(R.id.about_us_version);
			// The string resource is a format with one slot, filled with versionName.
			version.setText(String.format(getString(R.string.about_us_version), info.versionName));
			TextView date = (TextView) findViewById(R.id.about_us_date_time);
			// lastUpdateTime is in epoch milliseconds; only the day is shown, in the device's time
			// zone.
			date.setText(String.format(getString(R.string.about_us_date_time),
					new SimpleDateFormat("yyyy-MM-dd").format(new Date(info.lastUpdateTime))));
		} catch (PackageManager.NameNotFoundException e) {
			// 本应用总能查到自己的包信息
		}
	}

	/**
	 * The back button is the only view with this listener, so any click closes the screen.
	 */
	@Override
	public void onClick(View v) {
		finish();
	}
}

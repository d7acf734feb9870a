package com.android.hht.superstudent;

import android.app.Fragment;
import android.os.Bundle;
import android.widget.RadioGroup;

import com.android.hht.superstudent.fragment.UserFragment;

/**
 * 主界面：底部标签切换各个页面
 */
public class SuperActivity extends RootActivity implements RadioGroup.OnCheckedChangeListener {
	private RadioGroup controlGroup;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_super);
		controlGroup = (RadioGroup) findViewById(R.id.ll_control);
		controlGroup.setOnCheckedChangeListener(this);
		if (savedInstanceState == null && controlGroup.getChildCount() > 0) {
			controlGroup.check(controlGroup.getChildAt(0).getId());
		}
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		Fragment fragment = null;
		switch (checkedId) {
		case R.id.radio_user:
			fragment = new UserFragment();
			break;
		}
		getFragmentManager().beginTransaction().replace(R.id.super_content, fragment).commit();
	}
}

/*
 * Main screen. A bottom RadioGroup selects the tab, and each check replaces the content area with
 * a new fragment for that tab. Fragments call back into this activity to borrow the one XWalkView
 * kept for the course page and to show or hide the tab bar.
 */
package com.android.hht.superstudent;

import android.app.Fragment;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;

import com.android.hht.superstudent.fragment.ClassRoundFragment;
import com.android.hht.superstudent.fragment.CourseFragment;
import com.android.hht.superstudent.fragment.HomeWorkFragment;
import com.android.hht.superstudent.fragment.UserFragment;

import org.xwalk.core.XWalkView;

/**
 * 主界面：底部标签切换各个页面
 */
public class SuperActivity extends RootActivity implements RadioGroup.OnCheckedChangeListener {
	private RadioGroup controlGroup;
	/** 课程页面的网页，切换标签时保留 */
	private XWalkView xWalkView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_super);
		controlGroup = (RadioGroup) findViewById(R.id.ll_control);
		controlGroup.setOnCheckedChangeListener(this);
		// Only a fresh start checks the first tab. After recreation the fragment manager restores
		// the shown fragment, and checking again would replace it.
		if (savedInstanceState == null && controlGroup.getChildCount() > 0) {
			controlGroup.check(controlGroup.getChildAt(0).getId());
		}
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		Fragment fragment = null;
		switch (checkedId) {
		case R.id.radio_work:
			fragment = new HomeWorkFragment();
			break;
		case R.id.radio_round:
			fragment = new ClassRoundFragment();
			break;
		case R.id.radio_course:
			fragment = new CourseFragment();
			break;
		case R.id.radio_user:
			fragment = new UserFragment();
			break;
		}
		// A new fragment is built on every switch, so tab pages keep no state between visits
		// except what this activity holds.
		getFragmentManager().beginTransaction().replace(R.id.super_content, fragment).commit();
	}

	public XWalkView getXWalkView() {
		// Created once and then kept, so the course page is not reloaded each time its tab is
		// shown.
		if (xWalkView == null) {
			xWalkView = new XWalkView(this);
		}
		return xWalkView;
	}

	/**
	 * 课程页面的网页控件，已从上一个页面移出
	 */
	public View getViewContent() {
		View view = getXWalkView();
		// A view can have only one parent, so it is detached from its last container before being
		// handed out; adding it while still attached throws.
		if (view.getParent() != null) {
			((ViewGroup) view.getParent()).removeView(view);
		}
		return view;
	}

	/**
	 * 显示或隐藏底部标签栏
	 */
	public void setControlGroupControlVisibility(int visibility) {
		// Takes View.VISIBLE, View.INVISIBLE or View.GONE.
		controlGroup.setVisibility(visibility);
	}
}

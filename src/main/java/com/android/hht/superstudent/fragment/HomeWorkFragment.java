/*
 * Hosts two homework lists, slot 0 for today and slot 1 for history, and swaps one of them into a
 * single FrameLayout whenever the radio group changes. Each list view is built on first use and
 * cached in a two-slot array. A slot set back to null is rebuilt on the next show. The cache is
 * cleared by a one-shot Session refresh flag, by a change of the "child_id" stored in "ChildInfo"
 * prefs between resumes, or by a "homeworkframe" broadcast. The receiver is registered in
 * onCreateView and unregistered in onDestroy.
 */
package com.android.hht.superstudent.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.android.hht.superstudent.R;
import com.android.hht.superstudent.utils.Session;
import com.android.hht.superstudent.utils.SharedPrefUtil;
import com.android.hht.superstudent.view.HomeWorkListView;

/**
 * 作业Fragment
 * 
 */
public class HomeWorkFragment extends Fragment implements
		RadioGroup.OnCheckedChangeListener {
	private static final String TAG = "HomeWorkFragment";
	private Context mContext;
	private FrameLayout mFlContainer;
	private static PopupWindow moreWindow;
	/**
	 * Indexed by selectType; a null slot means that list must be built again the next time it is
	 * shown.
	 */
	private View[] mHomeWorkListView = new View[2];
	/**
	 * 0 selects the today list and 1 the history list, and the same number is the index into
	 * mHomeWorkListView.
	 */
	private int selectType = 0;
	private RadioButton todayBtn, historyBtn;
	private boolean display;
	private static String HOMEWORKFRAME = "homeworkframe";
	/**
	 * The child id the cached lists were built for; onResume compares it with the stored id to
	 * detect a switch of child.
	 */
	private String childUid = null;

	@Override
	public void onAttach(Activity activity) {
		mContext = activity;
		super.onAttach(activity);
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mContext = getActivity();
		View layout = inflater.inflate(R.layout.activity_work, container, false);
		display = false;
		RadioGroup workGroup = (RadioGroup) layout.findViewById(R.id.radio_work);
		workGroup.setOnCheckedChangeListener(this);
		todayBtn = (RadioButton) layout.findViewById(R.id.radio_today);
		historyBtn = (RadioButton) layout.findViewById(R.id.radio_history);
		layout.findViewById(R.id.make_leave).setVisibility(View.GONE);
		mFlContainer = (FrameLayout) layout.findViewById(R.id.fl_container);
		registerBoradcastReceiver();
		// The empty-string default keeps childUid non-null, so the equals call in onResume cannot
		// throw even when no child is stored.
		childUid = new SharedPrefUtil(mContext, "ChildInfo").getString(
				"child_id", "");
		showHomeWorkList(0);
		return layout;
	}

	@Override
	public void onResume() {
		super.onResume();
		Boolean isRefresh = (Boolean) Session.getSession().get(
				"isRefreshHomeWorkList");
		if (null != isRefresh && isRefresh.booleanValue()) {
			// Removing the flag makes the refresh happen once per request instead of on every
			// resume.
			Session.getSession().remove("isRefreshHomeWorkList");
			// Only the visible tab is rebuilt here; the other tab keeps its cached view.
			mHomeWorkListView[selectType] = null;
			showHomeWorkList(selectType);
		} else {
			String uid = new SharedPrefUtil(mContext, "ChildInfo").getString(
					"child_id", "");
			// For example, if the stored id changes from one child to another while the fragment
			// is paused, both slots are cleared, because both lists belong to the old child.
			if (!childUid.equals(uid)) {
				for (int i = 0; i < mHomeWorkListView.length; i++) {
					mHomeWorkListView[i] = null;
				}
				childUid = uid;
				showHomeWorkList(selectType);
			}
		}
	}

	/*
	 * 切换作业
	 */
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		switch (checkedId) {
		case R.id.radio_today:
			selectType = 0;
			todayBtn.setTextColor(mContext.getResources().getColor(
					R.color.text_select));
			historyBtn.setTextColor(mContext.getResources().getColor(
					R.color.text_white));
			showHomeWorkList(selectType);
			break;
		case R.id.radio_history:
			selectType = 1;
			todayBtn.setTextColor(mContext.getResources().getColor(
					R.color.text_white));
			historyBtn.setTextColor(mContext.getResources().getColor(
					R.color.text_select));
			showHomeWorkList(selectType);
			break;
		default:
			break;
		}
	}

	/*
	 * 显示 list
	 */
	private void showHomeWorkList(int type) {
		// For example, going today → history → today builds the history view once and reuses the
		// cached today view on the way back.
		if (mHomeWorkListView[type] == null) {
			mHomeWorkListView[type] = new HomeWorkListView(mContext, type)
					.getView();
		}
		// Clearing first keeps exactly one list in the container, and it detaches the previous
		// list so that list can be added again later.
		mFlContainer.removeAllViews();
		mFlContainer.addView(mHomeWorkListView[type]);
	}

	/**
	 * 注册广播接收器。
	 */
	public void registerBoradcastReceiver() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(HOMEWORKFRAME);
		this.getActivity().registerReceiver(mBroadcastReceiver, intentFilter);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		this.getActivity().unregisterReceiver(mBroadcastReceiver);
	}

	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals(HOMEWORKFRAME)) {
				SharedPrefUtil sp = new SharedPrefUtil(context, "ChildInfo");
				String child_uid = sp.getString("child_id", "");
				// Unlike onResume, the broadcast path clears both lists even when the stored child
				// id has not changed.
				for (int i = 0; i < mHomeWorkListView.length; i++) {
					mHomeWorkListView[i] = null;
				}
				childUid = child_uid;
				showHomeWorkList(selectType);
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				// moreWindow is static and so is shared by all instances; it is closed only when
				// one exists.
				if (moreWindow != null) {
					moreWindow.dismiss();
				}
			}
		}
	};

}

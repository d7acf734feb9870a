/*
 * Shows a child's homework in two tabs: incompleted at index 0 and completed at index 1. Each tab
 * is a view built by HomeWorkNewListView for the chosen subject and cached in mHomeWorkListView.
 * showHomeWorkList builds a tab on first use and swaps it into mFlContainer, and clearing a slot
 * forces a rebuild. Slots are cleared when the subject changes, when the stored child id differs
 * on resume, when a Session flag asks for a refresh, or when one of three broadcast actions
 * arrives. Tapping the subject bar runs GetSubjectInfokAsyncAccessTask, which fills
 * mSubjectInfoList and opens moreWindow; a picked row comes back through onSubjectClick.
 */
package com.android.hht.superstudent.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.hht.superproject.a.SubjectAdapter;
import com.android.hht.superproject.a.SubjectClickListener;
import com.android.hht.superproject.c.SubjectInfo;
import com.android.hht.superstudent.R;
import com.android.hht.superstudent.utils.Session;
import com.android.hht.superstudent.utils.SharedPrefUtil;
import com.android.hht.superstudent.view.HomeWorkNewListView;
import com.android.hht.superstudent.utils.PublicUtils;

import java.util.ArrayList;

public class HomeWorkNewFragment extends Fragment implements
		View.OnClickListener,RadioGroup.OnCheckedChangeListener,SubjectClickListener {
	private static final String TAG = "HomeWorkNewFragment";
	static  String HOMEWORKFRAME = "homeworkframe";
	private static final String ACTION_ADD_CLASS = "add_class";
	private static final String EXIT_CLASS = "exit_class";
	private RadioButton incompletedBtn;
	private RadioButton completedBtn;
	private FrameLayout mFlContainer;
	/**
	 * Slot 0 holds the incompleted list view and slot 1 the completed one; null means not yet
	 * built.
	 */
	View[] mHomeWorkListView = new View[2];
	/**
	 * Index of the visible tab, used to pick the cache slot.
	 */
	int selectType = 0;
	/**
	 * Child id the cached views were built for, compared in onResume.
	 */
	String childUid = null;
	private TextView tvSubject;
	private RelativeLayout rlSubject;
	ImageView selectImage;
	RelativeLayout rlTitle;
	
	SubjectAdapter subjectAdapter;
	PopupWindow moreWindow;
	ListView classListView;
	
	/**
	 * Shared with GetSubjectInfokAsyncAccessTask; entry 0 is the "all" entry, and onSubjectClick
	 * indexes the list by adapter position.
	 */
	ArrayList<SubjectInfo> mSubjectInfoList = new ArrayList<SubjectInfo>();
	/**
	 * Name of the chosen subject; the subject task marks the matching row as selected.
	 */
	String selectSubject = null;
	/**
	 * Passed to HomeWorkNewListView; null at start and after "all" is picked.
	 */
	private String selectSubjectId=null;
	Context mContext;

	/**
	 * Builds a full-screen, focusable popup holding classListView; a tap on its background
	 * dismisses it, and any dismissal resets the arrow image.
	 */
	private void initPopuWindow() {
		LayoutInflater mLayoutInflater = LayoutInflater.from(mContext);
		View popView = mLayoutInflater.inflate(R.layout.subject_popupwindow,
				null);
		moreWindow = new PopupWindow(popView, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT, true);
		classListView = (ListView) popView.findViewById(R.id.lvSubjects);
		moreWindow.setBackgroundDrawable(new BitmapDrawable());

		moreWindow.setFocusable(true);
		moreWindow.setOutsideTouchable(true);
		popView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (moreWindow != null) {
					moreWindow.dismiss();
				}
			}
		});

		moreWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				selectImage.setImageResource(R.drawable.sj_xuanze_bn);
			}
		});
	}
	 
	/**
	 * type must be 0 or 1. A view is built with the current selectSubjectId and keeps that subject
	 * until its slot is cleared.
	 */
	final void showHomeWorkList(int type) {
		if (mHomeWorkListView[type] == null) {
			HomeWorkNewListView homeWorkListView = new HomeWorkNewListView(mContext, type,selectSubjectId);
			mHomeWorkListView[type] = homeWorkListView.getView();
		}
		mFlContainer.removeAllViews();
		mFlContainer.addView(mHomeWorkListView[type]);
	}

	@Override
	public void onAttach(Activity activity) {
		this.mContext = activity;
		super.onAttach(activity);
	}
	
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		switch (checkedId) {
		case R.id.rb_incompleted://未完成
			selectType = 0;
			// The checked tab gets the pressed colour and the other the normal colour before the
			// list is swapped.
			incompletedBtn.setTextColor(mContext.getResources().getColor(R.color.dinyue_btn_pressed));
			completedBtn.setTextColor(mContext.getResources().getColor(R.color.dinyue_btn_normal));
			showHomeWorkList(selectType);
			break;
		case R.id.rb_completed://已完成
			selectType = 1;
			completedBtn.setTextColor(mContext.getResources().getColor(R.color.dinyue_btn_pressed));
			incompletedBtn.setTextColor(mContext.getResources().getColor(R.color.dinyue_btn_normal));
			showHomeWorkList(selectType);
			break;
		default:
			break;
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_subject://点击学科
			if(PublicUtils.isNetWork(mContext)){
				// 广播处理后弹窗已被释放，需重新创建
				if (moreWindow == null) {
					initPopuWindow();
				}
				GetSubjectInfokAsyncAccessTask getSubjectInfokAsyncAccessTask = new GetSubjectInfokAsyncAccessTask(this);
				getSubjectInfokAsyncAccessTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			}else{
				// Without a network only a toast is shown; no task runs and the popup stays
				// closed.
				PublicUtils.showToastId(mContext, R.string.network_failed);
			}
			break;
		
		}

	}

	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mContext = getActivity();
		View view = inflater.inflate(R.layout.fragment_homework, container,
				false);
		RadioGroup radioGroup = (RadioGroup) view.findViewById(R.id.homework_rg_tab);
		radioGroup.setOnCheckedChangeListener(this);
		incompletedBtn = (RadioButton) view.findViewById(R.id.rb_incompleted);
		completedBtn = (RadioButton) view.findViewById(R.id.rb_completed);
		mFlContainer = (FrameLayout) view.findViewById(R.id.homework_framelayout);
		registerBoradcastReceiver();
		childUid = new SharedPrefUtil(mContext, "ChildInfo")
				.getString("child_id", "");
		// Builds the incompleted tab first, with selectSubjectId still null.
		showHomeWorkList(0);
		// Matches the "all" entry's name, so that row is marked the first time the popup opens.
		selectSubject = mContext.getString(R.string.all);
		rlTitle = (RelativeLayout) view.findViewById(R.id.top_bar);
		rlSubject = (RelativeLayout) view.findViewById(R.id.rl_subject);
		tvSubject = (TextView) view.findViewById(R.id.top_bar_tv_title);
		selectImage = (ImageView) view.findViewById(R.id.ivSelect);
		selectImage.setImageResource(R.drawable.sj_xuanze_bn);
		rlSubject.setOnClickListener(this);
		
		// Creates the popup up front; onClick recreates it if a broadcast has discarded it.
		initPopuWindow();
		return view;
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		getActivity().unregisterReceiver(mBroadcastReceiver);
	}

	@Override
	public void onResume() {
		super.onResume();
		// A one-shot flag; it is removed before rebuilding so the next resume does not rebuild
		// again.
		Boolean isRefreshHomeWorkList = (Boolean) Session.getSession().get(
				"isRefreshHomeWorkList");
		if (isRefreshHomeWorkList != null && isRefreshHomeWorkList) {
			Session.getSession().remove("isRefreshHomeWorkList");
			// Only the visible tab is rebuilt; the other slot keeps its cached view.
			mHomeWorkListView[selectType] = null;
			showHomeWorkList(selectType);
		} else {
			SharedPrefUtil sph = new SharedPrefUtil(mContext,
					"ChildInfo");
			String userUid = sph.getString("child_id", "");
			// A different stored child id clears both slots and rebuilds the visible tab for the
			// new child.
			if (!childUid.equals(userUid)) {
				for (int i = 0; i < mHomeWorkListView.length; i++) {
					mHomeWorkListView[i] = null;
				}
				childUid = userUid;
				showHomeWorkList(selectType);
			}
		}

	}

	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			// All three actions trigger the same full reset: both slots cleared, childUid re-read
			// and the visible tab rebuilt.
			if (action.equals(HOMEWORKFRAME) || action.equals(ACTION_ADD_CLASS)
					|| action.equals(EXIT_CLASS)) {
				String userUid = new SharedPrefUtil(context,
						"ChildInfo").getString(
						"child_id", "");
				for (int i = 0; i < mHomeWorkListView.length; i++) {
					mHomeWorkListView[i] = null;
				}
				childUid = userUid;
				showHomeWorkList(selectType);
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				// Dismisses and drops the popup, so the next subject tap recreates it.
				if(moreWindow != null){
					moreWindow.dismiss();
					moreWindow = null;
				}
			}
		}
	};
	
	@Override
	public void onSubjectClick(int position){
		if (moreWindow != null) {
			moreWindow.dismiss();
		}
		// Picking the name already selected does nothing. Otherwise both tabs are rebuilt for the
		// new subject id, the hidden one first, so the visible tab ends up in the container; on
		// tab 0, slot 1 is shown briefly and then slot 0 replaces it.
		if (!selectSubject.equals(mSubjectInfoList.get(position).subjectName)) {
			selectSubject = ((SubjectInfo) mSubjectInfoList.get(position)).subjectName;
			selectSubjectId = ((SubjectInfo) mSubjectInfoList.get(position)).subjectId;
			tvSubject.setText(selectSubject);
			
			if(selectType == 0){
				mHomeWorkListView[1] = null;
				showHomeWorkList(1);
				mHomeWorkListView[0] = null;
				showHomeWorkList(0);
			}else{
				mHomeWorkListView[0] = null;
				showHomeWorkList(0);
				mHomeWorkListView[1] = null;
				showHomeWorkList(1);
			}
		}
	}
	
	
	/**
	 * Registers against the hosting activity, so the receiver keeps running until onDestroy
	 * unregisters it.
	 */
	public void registerBoradcastReceiver() {
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction(HOMEWORKFRAME);
		myIntentFilter.addAction(ACTION_ADD_CLASS);
		myIntentFilter.addAction(EXIT_CLASS);
		getActivity().registerReceiver(mBroadcastReceiver, myIntentFilter);
	}

}

/*
 * Shows a child's leave messages in a frame container and switches between two lists through a
 * bottom radio group: index 0 for current leave and index 1 for history. Every switch builds a new
 * MyLeaveListView for the chosen index, keeps its view in the two-slot array and replaces whatever
 * the container held. Returning with RESULT_OK from the activity started with request code 0
 * restyles the tabs and reloads list 0.
 */
package com.android.hht.superstudent;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.android.hht.superstudent.utils.SharedPrefUtil;
import com.android.hht.superstudent.view.MyLeaveListView;

/**
 * 请假消息列表界面
 */
public class SickLeaveActivity extends RootActivity implements
		View.OnClickListener, RadioGroup.OnCheckedChangeListener {

	private Context mContext; // 保存上下文
	private static final int CONFIRM = 1; // 已确认标记
	private static final int UNCONFIRM = 0; // 未确认标记
	private RadioButton todayBtn; // 正在请假按钮
	private RadioButton historyBtn; // 请假历史按钮
	private Button silde; // 返回按钮
	private Button make_leave; // 请假按钮
	private FrameLayout mFlContainer; // 帧布局容器
	private String strChildUid = null; // 当前孩子UID
	private int isConfirm = UNCONFIRM; // 是否已确认标志
	private Intent mIntent = null; // 接收数据的Intent

	private View[] mHomeWorkListView = new View[2]; // 用于存放每个页面


	// 初始化界面
	private void initView() {
		// 设置一个Bundle保存标题名称
		Bundle b = new Bundle();
		b.putString("name", getString(R.string.ill_leave));
		RadioGroup radioGrp = (RadioGroup) findViewById(R.id.bottom_radiogroup);
		// The listener is registered before the first tab is chosen below, so checking the history
		// button there reaches onCheckedChanged and loads list 1.
		radioGrp.setOnCheckedChangeListener(this);

		// 初始化视图控件
		todayBtn = (RadioButton) findViewById(R.id.today_rbtn);
		historyBtn = (RadioButton) findViewById(R.id.history_rbtn);
		silde = (Button) findViewById(R.id.silde_menu_btn);
		make_leave = (Button) findViewById(R.id.homework_make_btn);
		mFlContainer = (FrameLayout) findViewById(R.id.fl_container);

		silde.setOnClickListener(this);
		make_leave.setBackgroundResource(R.drawable.leave_btn_bg);// 设置按钮背景
		make_leave.setOnClickListener(this);
		make_leave.setVisibility(View.GONE);//隐藏该按钮
		
		// An isConfirm extra of 1 opens on history by clicking its radio button. Any other value,
		// including the default 0, builds list 0 directly without going through the listener.
		if (isConfirm == CONFIRM) {
			historyBtn.performClick();
		} else {
			showLeaveMessageList(0);
		}
		initViewData();
	}

	private void initViewData() {
		todayBtn.setText(getResources().getString(R.string.makingLeave));
		historyBtn.setText(getResources().getString(R.string.leave_history));
		silde.setCompoundDrawablesWithIntrinsicBounds(R.drawable.menu, 0, 0, 0);
	}

	/**
	 * 显示请假消息列表
	 * 
	 * @param operateType 操作类型 0 正在请假 1 请假历史
	 */
	private void showLeaveMessageList(int operateType) {
		// operateType must be 0 or 1 to fit the two-slot array. The stored entry is overwritten on
		// each call rather than reused, so switching back to a tab builds its list again.
		mHomeWorkListView[operateType] = new MyLeaveListView(mContext,
				operateType, strChildUid).getView();
		// Clearing first keeps exactly one list in the container.
		mFlContainer.removeAllViews();
		mFlContainer.addView(mHomeWorkListView[operateType]);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		switch (requestCode) {
		// Request code 0 is the one onClick uses when starting RequestLeaveActivity.
		case 0:
			if (resultCode == RESULT_OK) {
				// On success the first tab is restyled and checked, then list 0 is rebuilt and
				// shown.
				todayBtn.setTextColor(mContext.getResources().getColor(
						R.color.black));
				historyBtn.setTextColor(mContext.getResources().getColor(
						R.color.cloed_gray));
				todayBtn.setBackgroundResource(R.drawable.bottom_btn_bg_left);
				historyBtn.setBackgroundResource(R.drawable.bottom_btn_bg_right);
				todayBtn.setChecked(true);
				showLeaveMessageList(0);
			}
			break;

		default:
			break;
		}
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		switch (checkedId) {
		case R.id.today_rbtn:
			todayBtn.setTextColor(mContext.getResources().getColor(R.color.black));
			historyBtn.setTextColor(mContext.getResources().getColor(
					R.color.cloed_gray));
			todayBtn.setBackgroundResource(R.drawable.select_left_btn);
			historyBtn.setBackgroundResource(R.drawable.selected_right_btn);
			showLeaveMessageList(0);
			break;
		case R.id.history_rbtn:
			todayBtn.setTextColor(mContext.getResources().getColor(
					R.color.cloed_gray));
			historyBtn.setTextColor(mContext.getResources().getColor(R.color.black));
			todayBtn.setBackgroundResource(R.drawable.select_left_btn);
			historyBtn.setBackgroundResource(R.drawable.selected_right_btn);
			showLeaveMessageList(1);
			break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.silde_menu_btn:
			this.finish();
			break;
		case R.id.homework_make_btn: // 创建请假单
			Intent it = new Intent(this, RequestLeaveActivity.class);
			// The child UID goes to RequestLeaveActivity under the key childID, and it may be null
			// if none was stored.
			it.putExtra("childID", strChildUid);
			startActivityForResult(it, 0);
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_top_bottom_tag);
		mContext = this;
		/* 获取当前孩子UID */
		SharedPrefUtil mSPHChild = new SharedPrefUtil(mContext, "ChildInfo");
		// This is null when ChildInfo has no child_id, and the value is handed unchanged to every
		// list and to the leave request.
		strChildUid = mSPHChild.getString("child_id", null);

		mIntent = getIntent();
		// 是否已经确认
		isConfirm = mIntent.getIntExtra("isConfirm", 0);
		// Runs after strChildUid and isConfirm are read, since initView chooses the first list
		// from isConfirm and builds it with the UID.
		initView();
	}
}

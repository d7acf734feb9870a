/*
 * Screen where a student's leave request is filled in and submitted. onCreate reads the uid and
 * class id from the "ChildInfo" preferences and childID from the intent. It then calls initView,
 * which binds the views, seeds default start and end times, and starts FriendListTask to load and
 * preselect a teacher. Helper classes share state with this screen through package-private fields:
 * DateTimeSetListener writes the times, InputTextWatcher handles the reason text, and
 * SelectClassActivity returns a chosen teacher through onActivityResult. Pressing commit checks
 * the time range and the reason before LeaveRequestTask sends the request.
 */
package com.android.hht.superstudent;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.hht.superproject.utils.CommonUtils;
import com.android.hht.superstudent.utils.SharedPrefUtil;
import com.android.hht.superstudent.entity.IMAddressEntity;
import com.android.hht.superstudent.entity.IMGroupEntity;
import com.android.hht.superstudent.net.HttpDao;
import com.android.hht.superstudent.utils.LogUtils;
import com.android.hht.superstudent.utils.PublicUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class RequestLeaveActivity extends RootActivity implements
		View.OnClickListener {
	public static final String TAG = RequestLeaveActivity.class.getName();// 输出标志

	/**
	 * Package-visible because DateTimeSetListener compares its mType against this value.
	 */
	static final int SELECT_STARTTIME = 0;
	private static final int SELECT_ENDTIME = 1;

	/**
	 * Matched in onActivityResult to pick up the teacher chosen in SelectClassActivity.
	 */
	private static final int RequestCode_SelectClass =1;

	/** 请假理由输入框 */
	EditText request_reason;
	/** 能输入的字数统计 */
	TextView leave_input_count;
	/** 选择请假教师 */
	private RelativeLayout choose_teacher_layout;
	TextView tv_choose_teacher;
	/** 请假开始时间 */
	private RelativeLayout start_time_layout;
	TextView tv_start_time;
	/** 请假结束时间 */
	private RelativeLayout stop_time_layout;
	TextView tv_stop_time;
	private Calendar calendar;

	// 用于保存老师列表数据
	ArrayList mFriendListEntity = null;

	Context mContext;

	/**
	 * Values the pickers open with and formatDate prints; the month is 0-based as in Calendar, so
	 * formatDate adds one.
	 */
	int my_year;
	int my_month;
	int my_day;
	int my_hour;
	int my_minute;

	/** 显示的开始时间 */
	String initStartDateTime = "";
	/** 显示的结束时间 */
	String initEndDateTime = "";
	/** 老师id */
	String mTeacherID = "";
	/** 请假事由 */
	String content = "";
	/** 请假开始时间 */
	String mStartTime = null;
	/** 请假结束时间 */
	String mEndTime = null;

	/** 用户ID */
	String uid = null;
	/** 儿童id */
	String childID = null;
	/** 班级id */
	String classId;

	/** 判断是否非空 */
	private boolean isNull = false;

	/**
	 * Selection range captured by InputTextWatcher when it trims over-limit text.
	 */
	int editStart;
	int editEnd;
	/**
	 * Maximum reason length; InputTextWatcher both enforces it and shows how many characters
	 * remain.
	 */
	int inputCharMaxNum = 100;

	CharSequence temp;

	/**
	 * Epoch milliseconds of the chosen start and end; onClick requires start to be before end and
	 * the gap to be at most 30 whole days.
	 */
	long tmpStartHour = 0;
	long tmpEndHour = 0;

	/** 临时存储群信息 */
	private IMGroupEntity mIMGroupEntity = new IMGroupEntity();

	/**
	 * Parses "yyyy-MM-dd HH:mm:ss" text into epoch milliseconds in the default time zone;
	 * showTimeChooseDialog uses it for the date picker's bounds.
	 */
	private long Date2Millisecond(String sDate) {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",
				Locale.CHINA);
		Date date = null;
		try {
			date = format.parse(sDate);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return date.getTime();
	}

	/**
	 * 计算日期差
	 * 
	 * @param dStart
	 *            开始时间(毫秒)
	 * @param dEnd
	 *            结束时间(毫秒)
	 */
	private int daysBetween(long dStart, long dEnd) {
		// Integer division drops partial days: a gap of 30 days and 20 hours gives 30 and passes
		// the check in onClick, while a gap of exactly 31 days gives 31 and is rejected.
		dEnd = dEnd - dStart;
		long nd = 1000 * 24 * 60 * 60;
		long difference = dEnd / nd;
		return Integer.parseInt(String.valueOf(difference));
	}

	/**
	 * 请求请假
	 */
	private void executTask() {
		// content is copied from the EditText in onClick just before this runs, so an empty reason
		// stops here with a toast.
		if (TextUtils.isEmpty(content)) {
			Toast.makeText(mContext, "理由不能为空", Toast.LENGTH_SHORT).show();
			return;
		}
		if (isNull) {
			Toast.makeText(mContext, "时间不能为空", Toast.LENGTH_SHORT).show();
			return;
		}

		LeaveRequestTask leaveRequestTask = new LeaveRequestTask(this);

		// Runs on the thread pool executor rather than the default serial executor, so the request
		// is not queued behind other AsyncTasks.
		leaveRequestTask
				.executeOnExecutor(android.os.AsyncTask.THREAD_POOL_EXECUTOR);
	}

	final String formatDate() {
		// Example: my_month 0, my_hour 9 and my_minute 5 produce "-01-" and "09:05:00"; callers
		// strip the final ":00" for display.
		return String.format("%02d-%02d-%02d %02d:%02d:00", my_year,
				my_month + 1, my_day, my_hour, my_minute);
	}

	private String formateTime() {
		// Reads the calendar field set in initView and returns that day at midnight, which becomes
		// the earliest date the picker allows.
		int year = calendar.get(Calendar.YEAR);
		int month = calendar.get(Calendar.MONTH);
		int day = calendar.get(Calendar.DAY_OF_MONTH);
		String time = String.format("%02d-%02d-%02d", year, month + 1, day);
		return time + " 00:00:00";
	}

	private void initTimeData() {
		// A local Calendar shadows the field; it becomes the default end time one hour from now.
		Calendar calendar = Calendar.getInstance();
		int hour = calendar.get(Calendar.HOUR_OF_DAY);
		// At hour 23 this sets 24, and because Calendar is lenient by default, the read below
		// rolls it to hour 0 of the next day.
		hour += 1;
		calendar.set(Calendar.HOUR_OF_DAY, hour);

		// Digits are not pattern letters, so "00" is copied literally and the strings show the
		// whole hour; tmpStartHour and tmpEndHour, however, keep the exact current time and the
		// exact time one hour later.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:00:00");
		// 开始时间
		Date curDate = new Date(System.currentTimeMillis());
		initStartDateTime = formatter.format(curDate);
		tmpStartHour = (curDate).getTime();

		// 结束时间
		initEndDateTime = formatter.format(calendar.getTime());
		tmpEndHour = calendar.getTime().getTime();

		// The display drops the trailing ":00" seconds, as DateTimeSetListener does.
		tv_start_time.setText(initStartDateTime.substring(0,
				initStartDateTime.length() - 3));
		tv_stop_time.setText(initEndDateTime.substring(0,
				initEndDateTime.length() - 3));

		if (initStartDateTime != null) {
			mStartTime = CommonUtils.convertTime(initStartDateTime);
		}
		if (initEndDateTime != null) {
			mEndTime = CommonUtils.convertTime(initEndDateTime);
		}
	}

	private void initView() {
		Button back = (Button) findViewById(R.id.title_left_imagbtn);
		TextView commit = (TextView) findViewById(R.id.menu_text);

		TextView title = (TextView) findViewById(R.id.title_text);
		title.setText(R.string.request_leave);

		commit.setText(R.string.commit);
		commit.setVisibility(View.VISIBLE);
		leave_input_count = (TextView) findViewById(R.id.leave_input_count);
		request_reason = (EditText) findViewById(R.id.request_reason);
		request_reason.addTextChangedListener(new InputTextWatcher(this));
		choose_teacher_layout = (RelativeLayout) findViewById(R.id.choose_teacher_layout);
		tv_choose_teacher = (TextView) findViewById(R.id.tv_choose_teacher);
		start_time_layout = (RelativeLayout) findViewById(R.id.start_time_layout);
		tv_start_time = (TextView) findViewById(R.id.tv_start_time);
		stop_time_layout = (RelativeLayout) findViewById(R.id.stop_time_layout);
		tv_stop_time = (TextView) findViewById(R.id.tv_stop_time);

		// Must run after tv_start_time and tv_stop_time are bound, because it writes to them.
		initTimeData();

		// 注册监听
		back.setOnClickListener(this);
		commit.setOnClickListener(this);
		choose_teacher_layout.setOnClickListener(this);
		start_time_layout.setOnClickListener(this);
		stop_time_layout.setOnClickListener(this);

		/** 加载老师列表 */
		FriendListTask friendListTask = new FriendListTask(this);
		friendListTask
				.executeOnExecutor(android.os.AsyncTask.THREAD_POOL_EXECUTOR);

		// This calendar field is read later by formateTime; together with the my_* values it seeds
		// the first picker at the current date and hour, with minute 0.
		calendar = Calendar.getInstance(Locale.CHINA);
		my_year = calendar.get(Calendar.YEAR);
		my_month = calendar.get(Calendar.MONTH);
		my_day = calendar.get(Calendar.DAY_OF_MONTH);
		my_hour = new Date().getHours();
		my_minute = 0;

	}

	/**
	 * The flag tells DateTimeSetListener whether to set the start or the end. The dialog opens at
	 * the last chosen my_* values, so reopening it shows the previous pick. The earliest
	 * selectable date is today at midnight; the latest comes from a fixed string.
	 */
	private void showTimeChooseDialog(int flag) {
		PickerDialog picker = new PickerDialog(this, this,
				new DateTimeSetListener(this, flag), my_year, my_month, my_day,
				my_hour, my_minute);

		DatePicker datePicker = picker.getDatePicker();
		datePicker.setMinDate(Date2Millisecond(formateTime()));
		datePicker.setMaxDate(Date2Millisecond("2037-12-31 23:59:59"));
		picker.show();
	}

	/**
	 * Runs on FriendListTask's background thread. Items are added only when "success" is true and
	 * "data" is an array, and null array entries are skipped. Any exception is caught and printed,
	 * and items already added are kept.
	 */
	public void getFriendList(String studentID) {
		try {
			// 从网络加载老师信息
			JSONObject jsonObject = null;
			jsonObject = HttpDao.teacherByStudent(studentID);
			LogUtils.e(TAG, "jdoe debug teacherByStudent result = " + jsonObject);
			if (Boolean.valueOf(jsonObject.optBoolean("success"))) {

				final JSONArray classItems = jsonObject.optJSONArray("data");
				if (null != classItems) {
					for (int i = 0; i < classItems.length(); i++) {
						JSONObject itemObject = classItems.optJSONObject(i);
						if (itemObject == null) {
							continue;
						}

						IMAddressEntity imAddressEntity = new IMAddressEntity();
						imAddressEntity.itemtype = 1;
						imAddressEntity.category = 0;
						imAddressEntity.bIsOpen = false;
						imAddressEntity.class_id = itemObject
								.optString("class_id");
						imAddressEntity.strGroupName = "";
						imAddressEntity.onlineCount = 0;
						imAddressEntity.total = 0;
						imAddressEntity.strNickName = itemObject
								.optString("class_nick");
						imAddressEntity.strIMSign = itemObject
								.optString("imsign");
						imAddressEntity.strRealName = itemObject
								.optString("realname");
						imAddressEntity.strPhoneNumber = itemObject
								.optString("mobile");
						imAddressEntity.uid = itemObject.optString("uid");
						try {
							imAddressEntity.url = itemObject
									.optString("avatar");
						} catch (Exception e) {
							e.printStackTrace();
							imAddressEntity.url = null;
						}

						mFriendListEntity.add(imAddressEntity);

						// Overwritten on each iteration, so only the last item's class id, group
						// id and class name remain.
						mIMGroupEntity.classID = imAddressEntity.class_id;
						mIMGroupEntity.groupID = itemObject
								.optString("groupid");
						mIMGroupEntity.groupName = itemObject
								.optString("class_name");

					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		switch (requestCode) {
		case RequestCode_SelectClass:// 选择班级返回数据
			if (resultCode == RESULT_OK) {
				// A missing or empty id keeps the previous teacher and only shows a toast.
				String selectedID = data.getStringExtra("SelectClassActivity.selectedID");
				if(selectedID==null|| selectedID.isEmpty()){
					PublicUtils.showToastId(this, R.string.select_teacher_first);
					return;
				}
				mTeacherID = selectedID;

				String name = data.getStringExtra("SelectClassActivity.selectedName");
				tv_choose_teacher.setText(name);
			}
			break;

		default:
			break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left_imagbtn:
			finish();
			break;
		case R.id.menu_text:
			// Read here so that executTask validates the text as it stands at commit time.
			content = request_reason.getText().toString();
			// Equal start and end times are rejected as well.
			if (tmpStartHour >= tmpEndHour) {
				Toast.makeText(getApplicationContext(),
						getResources().getString(R.string.tip_start_time),
						Toast.LENGTH_LONG).show(); // 提示开始时间必须比结束时间小
				return;
			} else if (daysBetween(tmpStartHour, tmpEndHour) > 30) {
				Toast.makeText(getApplicationContext(),
						getResources().getString(R.string.tip_leave_time_long),
						Toast.LENGTH_LONG).show(); // 提示请假时间过长
				return;
			}
			executTask();
			break;
		case R.id.choose_teacher_layout:
			Intent intent = new Intent(this, SelectClassActivity.class);
			// The list travels as a Serializable extra; the non-empty "which" value makes
			// SelectClassActivity use its teacher wording for the title and toasts.
			intent.putExtra("contact", mFriendListEntity);
			intent.putExtra("selectedId", mTeacherID);
			intent.putExtra("which", "sick");
			startActivityForResult(intent, RequestCode_SelectClass);
			break;
		case R.id.start_time_layout:
			showTimeChooseDialog(SELECT_STARTTIME);
			break;
		case R.id.stop_time_layout:
			showTimeChooseDialog(SELECT_ENDTIME);
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.volleyview);
		mContext = this;
		// Both values come from the same "ChildInfo" preferences and default to empty strings.
		uid = new SharedPrefUtil(mContext, "ChildInfo").getString("child_id", "");
		classId = new SharedPrefUtil(mContext, "ChildInfo").getString("child_class_id", "");
		// Created before initView starts FriendListTask, which fills this list.
		mFriendListEntity = new ArrayList();
		Intent temp = getIntent();
		childID = temp.getStringExtra("childID");
		initView();
	}
}

/*
 * Receives the date and time picked in a leave-request picker dialog and writes them back into the
 * owning RequestLeaveActivity. The picked values are first clamped so that a time on today's date
 * is not before the current hour. They are then copied into the activity's my_* fields, which
 * formatDate reads to build the time string. Depending on mType, it fills either the start set or
 * the end set: the millisecond value checked on commit, the label text, and the converted time
 * string sent with the request.
 */
package com.android.hht.superstudent;

import android.widget.DatePicker;
import android.widget.TimePicker;

import com.android.hht.superproject.utils.CommonUtils;
import com.android.hht.superstudent.dialog.DateTimePickerDialog;

import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * One instance per dialog. mType SELECT_STARTTIME sets the start; any other value sets the end.
 */
class DateTimeSetListener implements
		DateTimePickerDialog.OnDateTimeSetListener {
	final RequestLeaveActivity activity;
	int mType;

	public DateTimeSetListener(RequestLeaveActivity requestLeaveActivity,
			int type) {
		this.activity = requestLeaveActivity;
		this.mType = type;
	}

	@Override
	public void onDateTimeSet(DatePicker dp, TimePicker tp, int year,
			int monthOfYear, int dayOfMonth, int hourOfDay, int minute) {
		Calendar curc = Calendar.getInstance();
		// 获取当前天
		int nowDay = curc.get(Calendar.DATE);
		// 获取当前小时
		int nowHour = curc.get(Calendar.HOUR_OF_DAY);

		// On today's date an hour earlier than now is raised to the current hour, and minutes stay
		// untouched.
		if (nowDay == dayOfMonth && curc.get(Calendar.MONTH) == monthOfYear
				&& curc.get(Calendar.YEAR) == year) {		
			// 保证选择的小时不早于当前时间
			if (hourOfDay < nowHour) {	
				hourOfDay = nowHour;
			}
		}

		// These must be assigned before formatDate is called below, because formatDate builds its
		// string only from the my_* fields.
		this.activity.my_year = year;
		this.activity.my_month = monthOfYear;
		this.activity.my_day = dayOfMonth;
		this.activity.my_hour = hourOfDay;
		this.activity.my_minute = minute;

		// Epoch milliseconds in the default time zone; onClick compares the start value against
		// the end value and measures the gap between them in whole days.
		GregorianCalendar c = new GregorianCalendar(year, monthOfYear,
				dayOfMonth, hourOfDay, minute);
		if (this.mType == RequestLeaveActivity.SELECT_STARTTIME) {
			this.activity.initStartDateTime = this.activity.formatDate();
			this.activity.tmpStartHour = c.getTimeInMillis();
			// formatDate always ends in ":00" seconds, so cutting three characters leaves
			// "yyyy-MM-dd HH:mm" for display.
			this.activity.tv_start_time
					.setText(this.activity.initStartDateTime.substring(0,
							this.activity.initStartDateTime.length() - 3));
			this.activity.mStartTime = CommonUtils
					.convertTime(this.activity.initStartDateTime);
		} else {
			// Every other mType updates the end time.
			this.activity.tmpEndHour = c.getTimeInMillis();
			this.activity.initEndDateTime = this.activity.formatDate();
			this.activity.tv_stop_time
					.setText(this.activity.initEndDateTime.substring(0,
							this.activity.initEndDateTime.length() - 3));
			this.activity.mEndTime = CommonUtils
					.convertTime(this.activity.initEndDateTime);
		}
	}
}

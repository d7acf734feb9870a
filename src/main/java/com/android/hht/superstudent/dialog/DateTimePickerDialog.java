/*
 * Shows a date picker and a time picker together in an alert dialog, keeps the title in step with
 * the chosen values, and reports them to a listener only when OK is pressed. The constructor fills
 * both pickers and registers the dialog itself as the button, date and time listener. Each change
 * therefore flows back through onDateChanged or onTimeChanged into updateTitle. mCalendar is
 * shared scratch state used only to format the title. The picker values are written to a Bundle on
 * save and read back on restore.
 */
package com.android.hht.superstudent.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TimePicker;

import com.android.hht.superstudent.R;

import java.util.Calendar;

/**
 * 时间选择
 */
public class DateTimePickerDialog extends AlertDialog implements DialogInterface.OnClickListener, DatePicker.OnDateChangedListener, TimePicker.OnTimeChangedListener {

	private final DatePicker mDatePicker;
	private final TimePicker mTimePicker;
	private final OnDateTimeSetListener mCallBack;
	/**
	 * Only its year, month and day are ever set; its time-of-day fields keep the moment of
	 * creation, which the date-only title format ignores.
	 */
	private final Calendar mCalendar;
	/**
	 * Makes the fixed title be set only once per switch to calendar view: updateTitle clears the
	 * flag after setting that title, and sets it again whenever a date title is shown.
	 */
	private boolean mTitleNeedsUpdate = true;
	private static final String YEAR = "year";
	private static final String MONTH = "month";
	private static final String DAY = "day";
	private static final String HOUR = "hour";
	private static final String MINUTE = "minute";
	private static final String IS_24_HOUR = "is24hour";

	public interface OnDateTimeSetListener {
		/**
		 * monthOfYear is DatePicker's zero-based month, so March arrives as 2; hourOfDay runs from
		 * 0 to 23 whatever the display mode.
		 */
		void onDateTimeSet(DatePicker view,TimePicker view1, int year, int monthOfYear, int dayOfMonth,int hourOfDay,int minuteOfHour);
	}

	public DateTimePickerDialog(Context context, OnDateTimeSetListener callBack, int year, int monthOfYear, int dayOfMonth,int hourOfDay,int minuteOfHour, boolean is24HourView) {
		// Theme 0 leaves the dialog on AlertDialog's default theme.
		this(context, 0, callBack, year,monthOfYear,dayOfMonth,hourOfDay,minuteOfHour, is24HourView);
	}

	public DateTimePickerDialog(Context context, int theme, OnDateTimeSetListener callBack, int year, int monthOfYear, int dayOfMonth,int hourOfDay,int minuteOfHour,boolean is24HourView) {

		super(context, theme);
		mCallBack = callBack;
		mCalendar = Calendar.getInstance();
		Context themeContext = getContext();
		// Both buttons route to onClick, which acts only for the positive one, so the negative
		// button just lets the dialog close.
		setButton(DialogInterface.BUTTON_POSITIVE, themeContext.getText(R.string.dialog_ok), this);
		setButton(DialogInterface.BUTTON_NEGATIVE, themeContext.getText(R.string.dialog_cancel), this);
		setIcon(0);
		LayoutInflater inflater = (LayoutInflater)themeContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.date_time_dialog, null);
		setView(view);
		mDatePicker = (DatePicker) view.findViewById(R.id.datePicker);

		// init both sets the date and registers onDateChanged, so later user edits retitle the
		// dialog.
		mDatePicker.init(year, monthOfYear, dayOfMonth, this);

		mTimePicker=(TimePicker) view.findViewById(R.id.timePicker);
		
		// The mode is set before the hour, and the change listener is attached only after both
		// values, so these initial writes do not run onTimeChanged; the explicit updateTitle call
		// below builds the first title instead.
		mTimePicker.setIs24HourView(is24HourView);
		mTimePicker.setCurrentHour(hourOfDay);
		mTimePicker.setCurrentMinute(minuteOfHour);
		mTimePicker.setOnTimeChangedListener(this);
		updateTitle(year, monthOfYear, dayOfMonth, hourOfDay, minuteOfHour, is24HourView);
	}

	public void onClick(DialogInterface dialog, int which) {
		if (DialogInterface.BUTTON_POSITIVE == which) {
			tryNotifyDateTimeSet();
		}
	}
	
	/**
	 * 通知回调当前选择的日期时间
	 */
	private void tryNotifyDateTimeSet() {
		// With no callback nothing is reported. Only the OK button calls this.
		if (mCallBack != null) {
			// Clearing focus lets a value still being typed into a picker field be taken in before
			// the getters read it.
			mDatePicker.clearFocus();
			mCallBack.onDateTimeSet(mDatePicker, mTimePicker, mDatePicker.getYear(),mDatePicker.getMonth(), mDatePicker.getDayOfMonth(),mTimePicker.getCurrentHour(),mTimePicker.getCurrentMinute());
		}
	}

	public DatePicker getDatePicker() {
		return mDatePicker;
	}

	public TimePicker getTimePicker() {
		return mTimePicker;
	}

	public void updateDate(int year, int monthOfYear, int dayOfMonth) {
		mDatePicker.updateDate(year, monthOfYear, dayOfMonth);
	}
	
	/**
	 * Sets the hour from the first argument and the minute from the second, whatever their names
	 * say.
	 */
	public void updateTime(int year, int monthOfYear){
		mTimePicker.setCurrentHour(year);
		mTimePicker.setCurrentMinute(monthOfYear);
	}
	
	public void updateDateTime(int year, int monthOfYear, int dayOfMonth,int hourOfDay, int minuteOfDay) {
		
		mDatePicker.updateDate(year, monthOfYear, dayOfMonth);
		mTimePicker.setCurrentHour(hourOfDay);
		mTimePicker.setCurrentMinute(minuteOfDay);
	}
	
	public void onDateChanged(DatePicker view, int year, int month, int day) {
		// Re-initialising with the reported values keeps this dialog registered as listener; the
		// time part of the title comes from the time picker's current values.
		mDatePicker.init(year, month, day, this);
		updateTitle(year, month, day,mTimePicker.getCurrentHour(),mTimePicker.getCurrentMinute(),mTimePicker.is24HourView());
	}

	private void updateTitle(int year, int month, int day,
			int hour, int minute, boolean is24HourView) {
		if (!mDatePicker.getCalendarViewShown()) {
			mCalendar.set(Calendar.YEAR, year);
			mCalendar.set(Calendar.MONTH, month);
			mCalendar.set(Calendar.DAY_OF_MONTH, day);
			String title = DateUtils.formatDateTime(this.getContext(),mCalendar.getTimeInMillis(),  DateUtils.FORMAT_SHOW_DATE| DateUtils.FORMAT_SHOW_WEEKDAY| DateUtils.FORMAT_SHOW_YEAR|DateUtils.FORMAT_ABBREV_MONTH|DateUtils.FORMAT_ABBREV_WEEKDAY);
			// Hour and minute are padded to two digits, so 9 and 5 append " 09:05"; the
			// is24HourView argument does not change this text.
			setTitle(title+ String.format(" %02d:%02d", hour,minute));
			mTitleNeedsUpdate = true;
		} else {
			// While the calendar view is shown, the generic title is set only once, until a date
			// title has been shown again.
			if (mTitleNeedsUpdate) {
				mTitleNeedsUpdate = false;
				setTitle(R.string.date_time_select);
			}
		}
	}

	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Missing keys read as 0; as in the constructor, the 24-hour mode is applied before the
		// hour.
		int year = savedInstanceState.getInt(YEAR);
		int month = savedInstanceState.getInt(MONTH);
		int day = savedInstanceState.getInt(DAY);
		mDatePicker.init(year, month, day, this);
		
		int hour=savedInstanceState.getInt(HOUR);
		int minute=savedInstanceState.getInt(MINUTE);
		
		mTimePicker.setIs24HourView(savedInstanceState.getBoolean(IS_24_HOUR));
		mTimePicker.setCurrentHour(hour);
		mTimePicker.setCurrentMinute(minute);
	}

	@Override
	public Bundle onSaveInstanceState() {
		Bundle state = super.onSaveInstanceState();
		// These keys must match the ones onRestoreInstanceState reads; the month is stored
		// zero-based, as DatePicker returns it.
		state.putInt(YEAR, mDatePicker.getYear());
		state.putInt(MONTH, mDatePicker.getMonth());
		state.putInt(DAY, mDatePicker.getDayOfMonth());
		
		// getCurrentHour gives 0 to 23 even in 12-hour display, so restore gets the full hour
		// back.
		state.putInt(HOUR, mTimePicker.getCurrentHour());
		state.putInt(MINUTE, mTimePicker.getCurrentMinute());
		state.putBoolean(IS_24_HOUR, mTimePicker.is24HourView());
		return state;
	}

	public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
		// The date half comes from the date picker's current values, so the title always shows
		// both parts.
		updateTitle(mDatePicker.getYear(), mDatePicker.getMonth(), mDatePicker.getDayOfMonth(), hourOfDay, minute,view.is24HourView());	
	}

}

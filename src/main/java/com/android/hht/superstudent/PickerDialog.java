/*
 * Wraps DateTimePickerDialog with the light Holo theme for the leave form's start and end pickers,
 * passing the listener and initial values straight to the parent; its onStop override has an empty
 * body.
 */
package com.android.hht.superstudent;

import android.app.AlertDialog;
import android.content.Context;

import com.android.hht.superstudent.dialog.DateTimePickerDialog;

class PickerDialog extends
		DateTimePickerDialog {
	final RequestLeaveActivity activity;

	public PickerDialog(RequestLeaveActivity requestLeaveActivity, Context context,
			DateTimePickerDialog.OnDateTimeSetListener listener, int year,
			int monthOfYear, int dayOfMonth, int hourOfDay, int minute) {
		super(context, AlertDialog.THEME_HOLO_LIGHT, listener, year, monthOfYear, dayOfMonth, hourOfDay,
				minute, true);
		this.activity = requestLeaveActivity;
	}

	@Override
	protected void onStop() {
		// 不调用父类的 onStop
	}

}

/*
 * Caps the leave-reason text at the activity's inputCharMaxNum characters and keeps the
 * remaining-count label current. beforeTextChanged stores the incoming text in activity.temp.
 * onTextChanged writes the remaining count. afterTextChanged deletes the character before the
 * cursor when activity.temp is longer than the limit.
 */
package com.android.hht.superstudent;

import android.text.Editable;
import android.text.TextWatcher;

class InputTextWatcher implements TextWatcher {
	final RequestLeaveActivity activity;

	public void afterTextChanged(Editable editable) {
		activity.editStart = activity.request_reason.getSelectionStart();
		activity.editEnd = activity.request_reason.getSelectionEnd();
		if (activity.temp.length() > activity.inputCharMaxNum) {
			editable.delete(activity.editStart - 1, activity.editEnd);
			int tempSelection = activity.editStart;
			// setText with the trimmed text fires this watcher again, and the cursor position
			// saved just before it is put back afterwards.
			activity.request_reason.setText(editable);
			activity.request_reason.setSelection(tempSelection);
		}
	}

	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
		activity.temp = s;
	}

	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Remaining characters; for example, with the default limit of 100 and 37 characters
		// typed, the label shows 63.
		int current_count = activity.inputCharMaxNum - s.length();
		activity.leave_input_count.setText(String.format(
				activity.getResources().getString(R.string.config_input_limit),
				current_count));
	}

	InputTextWatcher(RequestLeaveActivity activity) {
		this.activity = activity;
	}
}

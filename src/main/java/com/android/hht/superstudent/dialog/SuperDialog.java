/*
 * Confirmation dialog. showSuperDialog sets the message and shows the dialog. Either button
 * dismisses it, and only confirm calls the callback set by initeCallBack.
 */
package com.android.hht.superstudent.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.android.hht.superstudent.R;

/**
 * 确认对话框：确定时回调 DialogCallBack.dialogConfrim
 */
public class SuperDialog extends Dialog implements View.OnClickListener {
	private DialogCallBack callBack;

	public interface DialogCallBack {
		void dialogConfrim();
	}

	public SuperDialog(Context context) {
		super(context, R.style.super_dialog);
		setContentView(R.layout.dialog_super);
		findViewById(R.id.dialog_cancel).setOnClickListener(this);
		findViewById(R.id.dialog_confrim).setOnClickListener(this);
	}

	/**
	 * message is a string resource id, not text.
	 */
	public void showSuperDialog(int message) {
		((TextView) findViewById(R.id.dialog_content)).setText(message);
		show();
	}

	public void initeCallBack(DialogCallBack callBack) {
		this.callBack = callBack;
	}

	@Override
	public void onClick(View v) {
		// Dismisses first, so the callback runs after the dialog has closed. With no callback set,
		// confirm only closes it.
		dismiss();
		if (v.getId() == R.id.dialog_confrim && callBack != null) {
			callBack.dialogConfrim();
		}
	}
}

package com.android.hht.superstudent.dialog;

import android.app.ProgressDialog;
import android.content.Context;
import android.widget.TextView;

import com.android.hht.superstudent.R;

/**
 * A single shared instance, built with the first Context passed in. Later contexts are ignored
 * while it shows; once it is dismissed, the next call builds it again.
 */
public class SuperProgressDialog extends ProgressDialog {
	private static volatile SuperProgressDialog progress;

	private static TextView msgText;

	private SuperProgressDialog(Context context, int theme) {
		super(context, theme);
	}

	/**
	 * Double-checked locking on the volatile field creates the instance only once.
	 */
	public static SuperProgressDialog getInstance(Context c) {
		if (null == progress || !progress.isShowing()) {
			synchronized (SuperProgressDialog.class) {
				if (null == progress || !progress.isShowing()) {
					progress = new SuperProgressDialog(c, R.style.progress_bar);
					progress.setIndeterminate(false);
					progress.setCancelable(true);
					progress.setCanceledOnTouchOutside(false);
				}
			}
		}
		return progress;
	}

	public void showProgressDialog() {
		progress.show();
		// The content view is set after show. msgText is valid only after this call, so
		// setShowMessage needs it first.
		progress.setContentView(R.layout.progress_layout);
		msgText = (TextView) progress.findViewById(R.id.tv_info);
	}

	public void cancelProgressDialog() {
		if(null!=progress){
			progress.dismiss();
			progress = null;
		}
	}

	public void setShowMessage(String msg) {
		msgText.setText(msg);
	}

}

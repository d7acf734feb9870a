/*
 * Submits the leave request built from the activity's fields and reports the outcome. onPreExecute
 * shows a progress indicator. doInBackground sends the uid, child id, reason, teacher id,
 * converted start and end times and class id through HttpDao; it counts a null response as failure
 * and otherwise relies on ResponseChecker. onPostExecute hides the indicator. On success it shows
 * a toast, returns RESULT_OK to the caller and closes the activity; on failure it only shows a
 * toast and leaves the form open.
 */
package com.android.hht.superstudent;

import android.app.Activity;
import android.os.AsyncTask;
import android.widget.Toast;

import com.android.hht.superproject.net.ResponseChecker;
import com.android.hht.superstudent.net.HttpDao;
import com.android.hht.superstudent.utils.PublicUtils;

import org.json.JSONObject;

class LeaveRequestTask extends
		android.os.AsyncTask<Void, Void, Boolean> {
	final RequestLeaveActivity activity;

	protected Boolean doInBackground(Void params[]) {
		JSONObject result = HttpDao.makeRequestForLeave(activity.uid,
				activity.childID, activity.content, activity.mTeacherID,
				activity.mStartTime, activity.mEndTime, activity.classId);
		if (null == result) {
			return false;
		} else {			
			return ResponseChecker.isSuccess(result);	
		}
	}

	protected void onPostExecute(Boolean result) {
		super.onPostExecute(result);
		PublicUtils.cancelProgress();
		if (result) {
			com.a.a.b.a(activity.mContext, "leave", "请假");
			Toast.makeText(
					activity.mContext,
					activity.mContext.getResources().getString(R.string.tip_success),
					Toast.LENGTH_SHORT).show();
			activity.setResult(Activity.RESULT_OK);
			activity.finish();
		} else {
			Toast.makeText(
					activity.mContext,
					activity.mContext.getResources().getString(R.string.tip_failed),
					Toast.LENGTH_SHORT).show();
		}
	}

	protected void onPreExecute() {
		super.onPreExecute();
		PublicUtils.showProgress(activity.mContext);
	}

	LeaveRequestTask(RequestLeaveActivity activity) {
		this.activity = activity;
	}
}

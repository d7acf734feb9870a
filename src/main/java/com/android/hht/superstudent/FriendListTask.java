/*
 * Loads the child's teacher list off the main thread and preselects its first entry.
 * doInBackground fills the activity's mFriendListEntity through getFriendList. onPostExecute runs
 * on the main thread: it hides the progress indicator, then shows the first teacher's nickname and
 * stores its uid, or clears both when the list is empty.
 */
package com.android.hht.superstudent;

import android.os.AsyncTask;

import com.android.hht.superstudent.entity.IMAddressEntity;
import com.android.hht.superstudent.utils.PublicUtils;

class FriendListTask extends
		android.os.AsyncTask<Void, Void, Void> {

	final RequestLeaveActivity activity;

	protected Void doInBackground(Void[] params) {
		activity.getFriendList(activity.childID);
		return null;
	}

	protected void onPostExecute(Void result) {
		PublicUtils.cancelProgress();
		if (activity.mFriendListEntity.isEmpty()) {
			activity.tv_choose_teacher.setText(null);
			activity.mTeacherID = "";
		} else {
			activity.tv_choose_teacher.setText(((IMAddressEntity) activity.mFriendListEntity
					.get(0)).strNickName);
			activity.mTeacherID = ((IMAddressEntity) activity.mFriendListEntity.get(0)).uid;
		}
		super.onPostExecute(result);
	}

	protected void onPreExecute() {
		PublicUtils.showProgress(activity.mContext);
		super.onPreExecute();
	}

	FriendListTask(RequestLeaveActivity activity) {
		this.activity = activity;
	}
}

/*
 * Submits the student's checked options with a progress dialog shown. The background step joins
 * the checked answer IDs, reads child_id from preferences and posts them with childID and the vote
 * ID. On success it re-fetches results through executeGetVote and sets clickVoteBtnFlag; on
 * failure it toasts the message.
 */
package com.android.hht.superstudent;

import android.os.AsyncTask;

import com.android.hht.superproject.net.ResponseChecker;
import com.android.hht.superstudent.utils.SharedPrefUtil;
import com.android.hht.superstudent.net.HttpDao;
import com.android.hht.superstudent.utils.PublicUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 投票
 * 
 */
class SubVoteTask extends AsyncTask<Void, Void, Map> {
	final CLassVoteDetailsActivity activity;

	SubVoteTask(CLassVoteDetailsActivity activity) {
		this.activity = activity;
	}

	@Override
	protected Map doInBackground(Void... params) {
		Map<String, String> result = new HashMap<String, String>();
		// Comma-joined IDs of the checked rows, read from the activity's row views.
		String answerId = activity.getAnswerID(activity.mClassVoteEntity
				.getClassVoterDetails());
		SharedPrefUtil mSharedPrefHelper = new SharedPrefUtil(activity,
				"ChildInfo");
		// This stored value is sent as a separate argument alongside activity.childID.
		String child_id = mSharedPrefHelper.getString("child_id", null);
		JSONObject mObj = HttpDao.subvote(activity.childID, answerId,
				activity.mClassVoteEntity.getVoteID(), "127.0.0.1", child_id);

		if (mObj != null) {
			boolean isSuccess = ResponseChecker.isSuccess(mObj);
			String reason = ResponseChecker.getMessage(mObj);
			result.put(String.valueOf(isSuccess), reason);
		} else {
			// Without a response the network error text is reported as a failure.
			result.put("false", activity.mContext.getResources()
					.getString(R.string.com_err_net_error));
		}
		return result;
	}

	@Override
	protected void onPostExecute(Map result) {
		PublicUtils.cancelProgress();
		if (result != null) {
			com.a.a.b.a(activity.mContext, "voting_response",
					"投票响应次数");
			if (result.containsKey("true")) {
				// Re-fetching locks the rows through setItemData with true and hides commit; the
				// flag makes either back path return RESULT_OK.
				activity.executeGetVote();
				activity.clickVoteBtnFlag = true;
			} else {
				PublicUtils.showToast(activity.mContext,
						(String) result.get("false"));
			}
		}
		super.onPostExecute(result);
	}

	@Override
	protected void onPreExecute() {
		PublicUtils.showProgress(activity.mContext);
		super.onPreExecute();
	}
}

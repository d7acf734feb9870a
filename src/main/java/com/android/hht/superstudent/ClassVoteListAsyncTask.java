/*
 * Fetches one page of up to 20 class votes for the calling activity and feeds it back into that
 * activity's list. onPreExecute shows a progress dialog. doInBackground reads classid, childID and
 * page from the activity, calls the vote-list service, and puts the parsed entities under "data"
 * and a message under "msg" in a map. onPostExecute closes the progress dialog and the indicator
 * for its load type, sets load-more and calls updateUI.
 */
package com.android.hht.superstudent;

import android.os.AsyncTask;
import android.view.View;

import com.android.hht.superproject.net.ResponseChecker;
import com.android.hht.superstudent.net.HttpDao;
import com.android.hht.superstudent.utils.JSON2EntityUtils;
import com.android.hht.superstudent.utils.LogUtils;
import com.android.hht.superstudent.utils.PublicUtils;

import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

class ClassVoteListAsyncTask extends AsyncTask<String, Void, HashMap> {

	final CLassVoteActivity activity;

	public ClassVoteListAsyncTask(CLassVoteActivity activity, int type) {
		super();
		this.activity = activity;
		this.type = type;
	}

	/**
	 * Load type from the constructor; the constructor always replaces the -1 default.
	 */
	int type = -1;

	
	@Override
	protected HashMap doInBackground(String... params) {
		LogUtils.e("PP", "classid==" + activity.classid);
		LogUtils.e("PP", "childID==" + activity.childID);
		// The page size of 20 here must match the threshold checked in onPostExecute.
		JSONObject response = HttpDao.getVoteListByClassID(activity.classid , activity.childID,
				"" + 20, "" + activity.page);
		HashMap map = new HashMap();
		String ret_msg = "";
		if (response != null) {
			JSONArray data = response.optJSONArray("data");
			ret_msg = ResponseChecker.getMessage(response);
			if (data != null) {
				map.put("data", JSON2EntityUtils
						.parserJSONObject2ClassVoteEntity(data));
			}
		} else {
			// With no response, the message becomes the network-error text and no "data" key is
			// put, so onPostExecute shows the empty state.
			ret_msg = activity.mContext.getResources().getString(
					R.string.net_error);
		}
		map.put("msg", ret_msg);
		return map;
	}

	@Override
	protected void onPostExecute(HashMap result) {
		PublicUtils.cancelProgress();
		// INITLOAD has no indicator to close.
		switch (type) {
		case CLassVoteActivity.REFRESH:
			activity.classVoteListview.onRefreshComplete();
			break;
		case CLassVoteActivity.LOADMORE:
			activity.classVoteListview.onLoadMoreComplete();
			break;
		default:
			break;
		}

		Object data = result.get("data");
		if (data != null && data instanceof List) {
			List votes = (List) data;

			if (votes != null) {

				// A short page means the server has nothing more: 13 items turn load-more off,
				// while exactly 20 keep it on even if the next page turns out empty.
				if (votes.size() < 20) {
					activity.classVoteListview.setCanLoadMore(false);
				} else {
					activity.classVoteListview.setCanLoadMore(true);
				}

				activity.updateUI(type, votes);
			}
		} else {
			// Reached when the response had no data array, whatever the load type, so a load-more
			// that returns nothing also hides the list.
			activity.activity_classvote_emptity_tv.setVisibility(View.VISIBLE);
			activity.classVoteListview.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onPreExecute() {
		PublicUtils.showProgress(activity.mContext);
		super.onPreExecute();
	}
}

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

/**
 * Fetches one page of 20 votes. The result map always holds "msg" and holds "data" only when the
 * response has a data array.
 */
class ClassVoteListAsyncTask extends AsyncTask<String, Void, HashMap> {

	final CLassVoteActivity activity;

	public ClassVoteListAsyncTask(CLassVoteActivity _Activity, int _Type) {
		super();
		activity = _Activity;
		type = _Type;
	}

	int type = -1;

	
	@Override
	protected HashMap doInBackground(String... params) {
		LogUtils.e("PP", "classid==" + activity.classid);
		LogUtils.e("PP", "childID==" + activity.childID);
		JSONObject _JSONObject = HttpDao.getVoteListByClassID(activity.classid , activity.childID,
				"" + 20, "" + activity.page);
		HashMap _HashMap = new HashMap();
		String ret_msg = "";
		if (_JSONObject != null) {
			JSONArray _JSONArray = _JSONObject.optJSONArray("data");
			ret_msg = ResponseChecker.getMessage(_JSONObject);
			if (_JSONArray != null) {
				_HashMap.put("data", JSON2EntityUtils
						.parserJSONObject2ClassVoteEntity(_JSONArray));
			}
		} else {
			// A null response means the request failed, so msg carries the network-error text.
			ret_msg = activity.mContext.getResources().getString(
					R.string.net_error);
		}
		_HashMap.put("msg", ret_msg);
		return _HashMap;
	}

	@Override
	protected void onPostExecute(HashMap result) {
		PublicUtils.cancelProgress();
		// Case 1 is REFRESH and case 2 is LOADMORE. INITLOAD (0) has no indicator to close.
		switch (type) {
		case 1:
			activity.classVoteListview.onRefreshComplete();
			break;
		case 2:
			activity.classVoteListview.onLoadMoreComplete();
			break;
		default:
			break;
		}

		Object _Object = result.get("data");
		if (_Object != null && _Object instanceof List) {
			List _ArrayList = (List) _Object;

			if (_ArrayList != null) {

				// A short page is treated as the last one. A full page of exactly 20 keeps
				// load-more enabled even when nothing follows.
				if (_ArrayList.size() < 20) {
					activity.classVoteListview.setCanLoadMore(false);
				} else {
					activity.classVoteListview.setCanLoadMore(true);
				}

				activity.updateUI(type, _ArrayList);
			}
		} else {
			// Without a data array the empty view is shown, even during load-more, which hides
			// rows already loaded.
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

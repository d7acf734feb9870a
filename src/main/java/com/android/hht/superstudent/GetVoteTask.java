/*
 * Fetches results for the current child and vote while a progress dialog shows. The background
 * step stores the parsed voter list and per-option data on the activity, and onPostExecute redraws
 * the rows in voted mode, fills the voter grid, updates the total and hides commit.
 */
package com.android.hht.superstudent;

import android.os.AsyncTask;
import android.view.View;

import com.android.hht.superproject.net.ResponseChecker;
import com.android.hht.superstudent.net.HttpDao;
import com.android.hht.superstudent.utils.JSON2EntityUtils;
import com.android.hht.superstudent.utils.PublicUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 获取投票是否投过票列表信息
 * 
 */
class GetVoteTask extends AsyncTask<Void, Void, Map> {
	final CLassVoteDetailsActivity activity;

	GetVoteTask(CLassVoteDetailsActivity activity) {
		this.activity = activity;
	}

	@Override
	protected Map doInBackground(Void... params) {
		// Keyed by the success flag as the string "true" or "false", valued with the server
		// message; onPostExecute checks only the key.
		Map<String, String> result = new HashMap<String, String>();
		JSONObject mObj = HttpDao.getvote(activity.childID,
				activity.mClassVoteEntity.getVoteID());
		if (mObj != null) {
			boolean isSuccess = ResponseChecker.isSuccess(mObj);
			String reason = ResponseChecker.getMessage(mObj);
			result.put(String.valueOf(isSuccess), reason);
			JSONObject dataJson;
			JSONArray array;
			if (isSuccess) {
				dataJson = mObj.optJSONObject("data");
				// The parsed lists are written onto the activity here and read back in
				// onPostExecute.
				activity.classVoteUsersDatas = JSON2EntityUtils
						.parserJSONObject2ClassVoteUsersEntity(dataJson);

				array = mObj.optJSONObject("data").optJSONArray(
						"selections");

				activity.datas = JSON2EntityUtils
						.parserJSONObject2ClassVoteDetailsEntity(array);
			}
		} else {
			// A null response counts as failure with the server-data error text.
			result.put(
					String.valueOf(false),
					activity.mContext.getResources().getString(
							R.string.com_err_server_data));
		}
		return result;
	}

	@Override
	protected void onPostExecute(Map result) {
		PublicUtils.cancelProgress();
		if (result != null) {
			if (result.containsKey("true")) {
				// Passing true draws every row as voted, using the fresh counts.
				activity.setItemData(activity.datas, true);
				activity.setGridView(activity.classVoteUsersDatas);

				// The total is taken from the first option in the fresh data.
				activity.classvote_totalvotecount.setText(String.format(
						activity.getResources().getString(
								R.string.classvote_list_content5),
						activity.datas.get(0).getAllSelectionsCount()));
				activity.commite.setVisibility(View.GONE);
			} else {
				PublicUtils.showToast(activity.mContext, (String) result.get("false"));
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

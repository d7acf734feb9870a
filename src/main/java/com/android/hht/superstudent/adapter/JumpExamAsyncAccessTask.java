/*
 * Fetches an exam access code for the current child in the background, then opens either the exam
 * analysis screen or the exam screen for one list item. isSubmit picks the screen, type is passed
 * on unchanged, and index is used after the fetch to read wkc_id from the adapter's list. The
 * progress dialog shown before the fetch is dismissed whatever the result, and nothing opens on
 * failure.
 */
package com.android.hht.superstudent.adapter;

import android.content.Intent;
import android.os.AsyncTask;

import com.android.hht.superstudent.ExamActivity;
import com.android.hht.superstudent.WorkanalysisActivity;
import com.android.hht.superstudent.entity.HomeWorkInfo;
import com.android.hht.superstudent.net.HttpDao;
import com.android.hht.superstudent.utils.SharedPrefUtil;
import com.android.hht.superstudent.utils.PublicUtils;

import org.json.JSONObject;

class JumpExamAsyncAccessTask extends AsyncTask<Void, Void, Boolean> {
	private boolean isSubmit = false;
	private int type = 0;
	private int index = 0;// 列表点击位置
	private String code = "";
	final HomeWorkNewListAdpter adapter;

	public JumpExamAsyncAccessTask(HomeWorkNewListAdpter adapter, boolean result, int types, int position) {
		super();
		this.adapter = adapter;
		isSubmit = result;
		type = types;
		index = position;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		PublicUtils.showProgress(adapter.mContext);
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		boolean result = false;
		try {
			SharedPrefUtil spf = new SharedPrefUtil(adapter.mContext, "ChildInfo");
			String childuid = spf.getString("child_id", "");
			JSONObject jobj = HttpDao.getHworkCode(childuid);
			if (jobj == null) {
				result = false;
			} else {
				// Success is read from the response's success flag, and the code is kept only when
				// that flag is true.
				result = jobj.optBoolean("success");
				if (result) {
					code = jobj.optString("data");
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	@Override
	protected void onPostExecute(Boolean result) {
		super.onPostExecute(result);
		PublicUtils.cancelProgress();
		if (result) {
			if (isSubmit) {
				SharedPrefUtil spf = new SharedPrefUtil(adapter.mContext, "ChildInfo");
				String childuid = spf.getString("child_id", "");
				Intent intentView = new Intent(adapter.mContext, WorkanalysisActivity.class);
				intentView.putExtra("type", type);
				intentView.putExtra("code", code);
				intentView.putExtra("childuid", childuid);
				// The item is looked up by index only here, so it reflects the list as it stands
				// after the fetch.
				intentView.putExtra("wkc_id", ((HomeWorkInfo) adapter.mDatas.get(index)).wkc_id);
				adapter.mContext.startActivity(intentView);
			} else {
				SharedPrefUtil spf = new SharedPrefUtil(adapter.mContext, "ChildInfo");
				String childuid = spf.getString("child_id", "");
				Intent intentView = new Intent(adapter.mContext, ExamActivity.class);
				intentView.putExtra("type", type);
				intentView.putExtra("code", code);
				intentView.putExtra("childuid", childuid);
				intentView.putExtra("wkc_id", ((HomeWorkInfo) adapter.mDatas.get(index)).wkc_id);
				adapter.mContext.startActivity(intentView);
			}

		}
	}
}

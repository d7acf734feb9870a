/*
 * Fetches the current child's code in the background, then either loads the course page with it or
 * passes it to the page's setCode function, depending on type. A progress indicator is shown
 * before the request and cancelled afterwards. On success it installs an XWalkUIClient, so later
 * page loads show and cancel the same indicator. It reads mContext and mXWalkView from the
 * fragment, so it must run after onCreateView has set them.
 */
package com.android.hht.superstudent.fragment;

import android.os.AsyncTask;

import com.android.hht.superstudent.net.HttpDao;
import com.android.hht.superstudent.utils.SharedPrefUtil;
import com.android.hht.superstudent.utils.PublicUtils;

import org.json.JSONObject;
import org.xwalk.core.XWalkUIClient;
import org.xwalk.core.XWalkView;

class GetCodeActivityTask extends AsyncTask<String, Void, Boolean> {
	final CourseFragment fragment;
	int type = 0; //0 创建视图时加载页面,1 H5调用 
	/**
	 * Filled by doInBackground and read in onPostExecute; stays empty when the request fails.
	 */
	String code = "";
	
	
	public GetCodeActivityTask(CourseFragment fragment,int type) {
		this.fragment = fragment;
		this.type = type;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		PublicUtils.showProgress(fragment.mContext);
	}

	@Override
	protected Boolean doInBackground(String... params) {
		// Returns false for a null response, a missing or false success field, or any exception.
		Boolean ret = false;
		try {
			SharedPrefUtil sph = new SharedPrefUtil(fragment.mContext, "ChildInfo");
			String userID = sph.getString("child_id", "");
			JSONObject result = HttpDao.getHworkCode(userID);
			if (result == null) {
				return ret;
			}
			ret = result.optBoolean("success");
			if (!ret) {
				return ret;
			}
			// optString gives an empty string when data is absent, so such a reply still counts as
			// success.
			code = result.optString("data");
		} catch (Exception e) {
			e.printStackTrace();
			ret = false;
		}
		return ret;
	}

	@Override
	protected void onPostExecute(final Boolean success) {
		super.onPostExecute(success);
		PublicUtils.cancelProgress();
		// On failure the indicator is only cancelled; the page is neither loaded nor updated.
		if (success) {
			if(type == 0){
				String url = "https://statics.example/distpar/index.html#/exam/minvideo?code="+code;
				fragment.mXWalkView.load(url, null);
			}else if(1 == type){
				if (fragment.mXWalkView != null) {
					// 转义后再放入 JS 字符串字面量
					String script = "javascript:setCode('"+code.replace("\\", "\\\\").replace("'", "\\'")+"')";
					fragment.mXWalkView.load(script, null);
				}
			}
			fragment.mXWalkView.setUIClient(new XWalkUIClient(fragment.mXWalkView) {
				@Override
				public void onPageLoadStarted(XWalkView view, String url) {
					PublicUtils.showProgress(fragment.mContext);
				}
				@Override
				public void onPageLoadStopped(XWalkView view, String url,
						XWalkUIClient.LoadStatus status) {
					PublicUtils.cancelProgress();
				}
			});
		}
	}
}

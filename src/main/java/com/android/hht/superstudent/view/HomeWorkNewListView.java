/*
 * Shows a pull-to-refresh list of work entries for the child whose id is saved under "ChildInfo",
 * filtered by the type and subject id given to the constructor. Each fetch runs a
 * GetHomeWorkListAsyncTask on the thread pool. Its doInBackground requests the current page and
 * parses it into the task's own list, and its onPostExecute appends that list to the shared
 * mHomeWorkInfoList and then binds or refreshes the adapter. Refresh resets page to 1 and clears
 * the list before fetching, while load more adds 1 to page. What appears on screen is the inflated
 * layout returned by getView, not this View object.
 */
package com.android.hht.superstudent.view;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.android.hht.superproject.net.ResponseChecker;
import com.android.hht.superstudent.view.SuperPullRefreshListView.OnLoadMoreListener;
import com.android.hht.superstudent.view.SuperPullRefreshListView.OnRefreshListener;
import com.android.hht.superstudent.view.SuperPullRefreshListView;
import com.android.hht.superstudent.R;
import com.android.hht.superstudent.adapter.HomeWorkNewListAdpter;
import com.android.hht.superstudent.entity.HomeWorkInfo;
import com.android.hht.superstudent.net.HttpDao;
import com.android.hht.superstudent.utils.SharedPrefUtil;
import com.android.hht.superstudent.utils.PublicUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class HomeWorkNewListView extends View {

	private static final String TAG = "HomeWorkNewListView";

	Context mContext = null;
	/**
	 * type is sent to the server and picks the empty-list text: 0 selects the unfinished text and
	 * any other value the finished one. Only type 0 parses the urge flag.
	 */
	int type = 0;
	private View mView = null;
	TextView mTvNullInfo = null;

	SuperPullRefreshListView workList;
	HomeWorkNewListAdpter mAdapter;
	String childUid = null;
	/**
	 * 1-based page requested by the next fetch.
	 */
	int page = 1;
	/**
	 * The adapter reads this list. onRefresh clears it and onPostExecute extends it.
	 */
	ArrayList mHomeWorkInfoList = new ArrayList();
	String selectSubjectId = null;

	/**
	 * Inflates the layout, wires the list listeners and starts the first fetch at once, without
	 * the network check that the listeners make.
	 */
	public HomeWorkNewListView(final Context context, int type,
			String subjectId) {
		super(context);
		mContext = context;
		this.type = type;
		selectSubjectId = subjectId;
		mView = LayoutInflater.from(context).inflate(
				R.layout.fragment_homework_list, null);
		mTvNullInfo = (TextView) mView.findViewById(R.id.id_null_info);
		if (type == 0) {
			mTvNullInfo.setText(R.string.work_unfinished_null_info);
		} else {
			mTvNullInfo.setText(R.string.work_finished_null_info);
		}
		workList = (SuperPullRefreshListView) mView
				.findViewById(R.id.id_work_list);

		mTvNullInfo.setVisibility(View.GONE);

		workList.setCanRefresh(true);
		workList.setOnRefreshListener(new OnRefreshListener() {
			@Override
			public void onRefresh() {
				if (PublicUtils.isNetWork(mContext)) {
					page = 1;
					// Clearing the list, notifying the old adapter and then dropping it makes
					// onPostExecute build a new adapter over the same list for the new page 1.
					mHomeWorkInfoList.clear();
					if (mAdapter != null) {
						mAdapter.notifyDataSetChanged();
					}
					mAdapter = null;
					executTask();
					// executTask returns as soon as the task starts, so the refresh indicator ends
					// before the data arrives.
					workList.onRefreshComplete();
				} else {
					workList.onRefreshComplete();
					PublicUtils.showToastId(mContext, R.string.net_work_problem);
				}
			}
		});
		workList.setOnLoadListener(new OnLoadMoreListener() {
			@Override
			public void onLoadMore() {
				if (PublicUtils.isNetWork(mContext)) {
					page += 1;
					executTask();
					workList.onLoadMoreComplete();
				} else {
					workList.onLoadMoreComplete();
					PublicUtils.showToastId(mContext, R.string.net_work_problem);
				}
			}
		});

		SharedPrefUtil sp = new SharedPrefUtil(mContext, "ChildInfo");
		// Falls back to an empty string when nothing is saved under child_id.
		childUid = sp.getString("child_id", "");

		executTask();
	}

	/**
	 * An AsyncTask runs only once, so each call makes a new one. THREAD_POOL_EXECUTOR lets fetches
	 * run side by side instead of queuing on the serial executor.
	 */
	final void executTask() {
		new GetHomeWorkListAsyncTask().executeOnExecutor(
				AsyncTask.THREAD_POOL_EXECUTOR);
	}

	public View getView() {
		return mView;
	}

	class GetHomeWorkListAsyncTask extends AsyncTask<Void, Void, Integer> {
		/** The page parsed in the background. */
		private ArrayList<HomeWorkInfo> pageList = new ArrayList<HomeWorkInfo>();

		@Override
		protected Integer doInBackground(Void... params) {
			// count is the number of entries the server sent, not the number parsed. onPostExecute
			// compares it with 20.
			int count = 0;
			JSONObject response = HttpDao.myWorksList(childUid,
					String.valueOf(type), String.valueOf(page),
					selectSubjectId);
			// A null response returns 0 and adds nothing to the list.
			if (response == null) {
				return count;
			}
			if (ResponseChecker.isSuccess(response)) {
				try {
					JSONArray array = (JSONArray) response.opt("data");
					if (array != null
							&& !TextUtils.isEmpty(array.toString())) {
						// count is set before the loop, so it keeps the full array length even if
						// an exception stops parsing part way.
						count = array.length();
						for (int i = 0; i < count; i++) {
							HomeWorkInfo info = new HomeWorkInfo();
							JSONObject obj = (JSONObject) array.opt(i);
							info.work_needmark = obj
									.optString("work_needmark");
							info.wkm_status = obj.optString("wkm_status");
							info.work_id = obj.optString("work_id");
							info.wkc_id = obj.optString("wkc_id");
							info.work_author = obj.optString("work_author");
							info.realname = obj.optString("class_nick");
							info.avatar = obj.optString("avatar");
							info.work_title = obj.optString("work_title");
							info.work_desc = obj.optString("work_desc");
							info.work_type = obj.optString("work_type");
							// Unlike the opt calls, getString throws when work_qnum is absent. The
							// catch below then ends the loop, and only the entries added before it
							// reach pageList.
							info.work_num = obj.getString("work_qnum");
							info.work_create = obj.optString("work_create");
							info.replied = obj.optBoolean("replied");
							info.strSendClassName = obj
									.optString("class_name");
							String date = obj
									.optString("wkc_date");
							// the server sends seconds, formatting expects milliseconds
							info.work_date = PublicUtils.formatTimeCommon(date
									+ "000");

							String expire = obj.optString("wkc_expire");
							// Entries without wkc_expire keep their default work_expire and
							// lExpiredTime. A non-numeric value makes parseLong throw into the
							// catch.
							if (!TextUtils.isEmpty(expire)) {
								info.work_expire = PublicUtils
										.getStrDate(expire);
								info.lExpiredTime = Long.parseLong(expire);
							}
							info.re_id = obj.optString("re_id");
							if (type == 0) {
								Object objAlarm = obj.opt("wkc_urge");
								// opt returns null for a missing key and the NULL object, whose
								// text is "null", for a JSON null, so both cases mean no alarm.
								if (objAlarm != null
										&& !("null".equals(objAlarm
												.toString()))) {
									info.isAlarm = true;
								} else {
									info.isAlarm = false;
								}
							}
							// strFilePath and recordTime are filled in step, so index j of one
							// matches index j of the other. For example, path "a" and url "b" give
							// "a_b", and hwf_length defaults to 0.
							JSONArray jsonPathArray = obj.optJSONArray("files");
							if (jsonPathArray != null && jsonPathArray.length() > 0) {
								info.recordTime = new ArrayList<Integer>();
								info.strFilePath = new ArrayList<String>();
								for (int j = 0; j < jsonPathArray.length(); j++) {
									JSONObject objPath = (JSONObject) jsonPathArray
											.opt(j);
									String strPath = objPath
											.optString("hwf_path")
											+ "_" + objPath.optString("hwf_url");
									info.strFilePath.add(strPath);
									info.recordTime.add(objPath
											.optInt("hwf_length"));
								}
							}
							pageList.add(info);

						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			return count;
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			PublicUtils.cancelProgress();
			// The page is added here, on the UI thread, so the list never changes under the adapter.
			mHomeWorkInfoList.addAll(pageList);
			// An adapter is built on the first fetch and after each refresh, because onRefresh
			// sets mAdapter to null.
			if (mAdapter == null) {
				mAdapter = new HomeWorkNewListAdpter(mContext, type,
						mHomeWorkInfoList);
				workList.setAdapter(mAdapter);
			}
			// The empty text appears only when nothing has been loaded at all, so an empty later
			// page leaves the list visible.
			if (mHomeWorkInfoList.size() == 0) {
				mTvNullInfo.setVisibility(View.VISIBLE);
				workList.setBackgroundColor(mContext.getResources().getColor(
						R.color.super_mstudent_stroke_color));
			} else {
				mTvNullInfo.setVisibility(View.GONE);
				workList.setBackgroundColor(mContext.getResources().getColor(
						R.color.bg_color));
				// Fewer than 20 entries marks the last page: 20 entries keep load more on, while 7
				// turn it off.
				if (result < 20) {
					workList.setCanLoadMore(false);
				} else {
					workList.setCanLoadMore(true);
				}
				mAdapter.notifyDataSetChanged();
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			PublicUtils.showProgress(mContext);
		}
	}
}

/*
 * Shows a pull-to-refresh list of leave entries for the given child id, fetched 20 at a time with
 * status untreated for type 0 and processed for any other type. Each fetch runs a
 * GetNoAnswerLeaveListAsyncTask. Its doInBackground parses the current page into a fresh list, and
 * its onPostExecute merges that list into mMyLeaveInfoList and binds the adapter on the first
 * non-empty result. Refresh resets page to 1, and load more adds 1 to it.
 */
package com.android.hht.superstudent.view;

import android.content.Context;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.android.hht.superproject.net.ResponseChecker;
import com.android.hht.superproject.util.FileUtils;
import com.android.hht.superstudent.view.SuperPullRefreshListView.OnLoadMoreListener;
import com.android.hht.superstudent.view.SuperPullRefreshListView.OnRefreshListener;
import com.android.hht.superstudent.view.SuperPullRefreshListView;
import com.android.hht.superstudent.R;
import com.android.hht.superstudent.adapter.LeaveListAdpter;
import com.android.hht.superstudent.entity.LeaveInfo;
import com.android.hht.superstudent.net.HttpDao;
import com.android.hht.superstudent.utils.PublicUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyLeaveListView extends View {

	public static final String TAG = MyLeaveListView.class.getName();

	Context mContext = null;
	private View mView = null;
	TextView mTvNullInfo = null;

	SuperPullRefreshListView workList;
	LeaveListAdpter mAdapter;
	/**
	 * 1-based page sent to the server. The page size is fixed at "20", the same number
	 * onPostExecute uses to stop load more.
	 */
	int page = 1;
	int mType = 1;// 0:未处理,1:已处理
	String strChildUid;
	String status = "untreated";// 处理情况：untreated（未处理）或 processed（已处理）
	private static final int UNCONFIRM = 0;

	/**
	 * The adapter reads this list, and only onPostExecute changes it, so a refresh keeps showing
	 * the old entries until page 1 arrives.
	 */
	ArrayList mMyLeaveInfoList = new ArrayList();

	public MyLeaveListView(final Context context, int type, String childUid) {
		super(context);
		mContext = context;
		mType = type;
		if (type == UNCONFIRM) {
			status = "untreated";
		} else {
			status = "processed";
		}
		strChildUid = childUid;
		mView = LayoutInflater.from(context).inflate(
				R.layout.view_leave_list, null);
		mTvNullInfo = (TextView) mView.findViewById(R.id.id_null_info);
		mTvNullInfo.setCompoundDrawablesWithIntrinsicBounds(0,
				R.drawable.leave_null, 0, 0);
		mTvNullInfo.setText(mContext.getResources().getString(
				R.string.leave_null_info));
		workList = (SuperPullRefreshListView) mView
				.findViewById(R.id.id_work_list);

		mTvNullInfo.setVisibility(View.GONE);

		workList.setCanRefresh(true);
		workList.setOnRefreshListener(new OnRefreshListener() {
			@Override
			public void onRefresh() {
				if (PublicUtils.isNetWork(mContext)) {
					page = 1;
					// No onRefreshComplete here, because onPostExecute calls it when the fetch
					// ends.
					executTask();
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
					// onPostExecute adds the fetched page after what is shown.
					page += 1;
					executTask();
					workList.onLoadMoreComplete();
				} else {
					workList.onLoadMoreComplete();
					PublicUtils.showToastId(mContext, R.string.net_work_problem);
				}
			}
		});

		// Unlike the listeners' retries, this first fetch is skipped with a toast when there is no
		// network. A later refresh can still load the list.
		if (PublicUtils.isNetWork(mContext)) {
			executTask();
		} else {
			PublicUtils.showToastId(mContext, R.string.net_work_problem);
		}
	}

	/**
	 * Each call makes a new task. On the thread pool executor, a refresh and a load more can run
	 * at the same time.
	 */
	public void executTask() {
		new GetNoAnswerLeaveListAsyncTask().executeOnExecutor(
				AsyncTask.THREAD_POOL_EXECUTOR);
	}

	public View getView() {
		return mView;
	}

	class GetNoAnswerLeaveListAsyncTask extends
			AsyncTask<Void, Void, ArrayList> {

		@Override
		protected ArrayList doInBackground(Void... params) {
			JSONObject response = HttpDao.getParentLeaveList(strChildUid,
					String.valueOf(page), "20", status);
			// A failed or unsuccessful response returns this empty list, which onPostExecute
			// treats as no data.
			ArrayList list = new ArrayList();
			if (ResponseChecker.isSuccess(response) == true) {
				try {
					JSONArray arr = response.getJSONArray("data");
					for (int i = 0; i < arr.length(); i++) {
						JSONObject leaveObj = arr.getJSONObject(i);
						LeaveInfo leaveInfo = new LeaveInfo();
						leaveInfo.n_id = leaveObj.optString("n_id");
						leaveInfo.n_uid = leaveObj.optString("n_uid");
						leaveInfo.n_receiver_uid = leaveObj
								.optString("n_receiver_uid");
						leaveInfo.realname = leaveObj.optString("realname");
						leaveInfo.n_date = PublicUtils.formatTimeCommon(
								String.valueOf((long) leaveObj.optLong("n_date") * 1000));
						leaveInfo.n_stime = "开始："
								+ FileUtils.formatTimeString(leaveObj
										.optString("n_stime"));
						leaveInfo.n_etime = "结束："
								+ FileUtils.formatTimeString(leaveObj
										.optString("n_etime"));
						// Appending "000" turns seconds into milliseconds, so "1500" becomes
						// 1500000. An empty value gives "000", which is 0, and a non-numeric one
						// throws NumberFormatException into the catch below.
						leaveInfo.countTime = FileUtils.getCountTime(
								Long.parseLong(leaveObj.optString("n_stime")
										+ "000"),
								Long.parseLong(leaveObj.optString("n_etime")
										+ "000"));
						leaveInfo.n_status = leaveObj.optString("n_status");
						leaveInfo.n_content = leaveObj.optString("n_content");
						leaveInfo.n_reply = leaveObj.optString("n_reply");
						leaveInfo.n_state = leaveObj.optString("n_state");
						list.add(leaveInfo);
					} 
					
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			return list;
		}

		@Override
		protected void onPostExecute(ArrayList result) {
			super.onPostExecute(result);
			// Ends the refresh indicator after every fetch, load more included.
			workList.onRefreshComplete();
			// An empty result, even for a later page, shows the empty text and the stroke
			// background and leaves mMyLeaveInfoList and the adapter unchanged.
			if (result == null || result.size() <= 0) {
				mTvNullInfo.setVisibility(View.VISIBLE);
				workList.setBackgroundColor(mContext.getResources().getColor(
						R.color.super_mstudent_stroke_color));
			} else {
				// Page 1 replaces the list and later pages are added after it.
				if (page == 1) {
					mMyLeaveInfoList.clear();
				}
				mMyLeaveInfoList.addAll(result);
				mTvNullInfo.setVisibility(View.GONE);
				workList.setBackgroundColor(mContext.getResources().getColor(
						R.color.bg_color));
				// A page of fewer than 20 entries is taken as the last one and turns load more
				// off.
				if (result.size() < 20) {
					workList.setCanLoadMore(false);
				} else {
					workList.setCanLoadMore(true);
				}

				// setAdapter displays the list on first use, so only later results need
				// notifyDataSetChanged.
				if (mAdapter == null) {
					mAdapter = new LeaveListAdpter(mType, mContext,
							mMyLeaveInfoList);
					workList.setAdapter(mAdapter);
				} else {
					mAdapter.notifyDataSetChanged();
				}
			}
		}
	}
}

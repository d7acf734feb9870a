/*
 * Shows the class-circle feed as a pull-to-refresh list with a header of shortcut buttons, loading
 * PAGE_SIZE posts at a time. Every load goes through loadPage, which starts a RoundListAsyncTask
 * only when a network is available. The task's result replaces the list for page 1 and is appended
 * for later pages, and the page field advances only after a successful load. onResume refetches
 * the unread count and reloads page 1 when another screen has left the isUpdateClassList flag in
 * Session. A successful return from the editor also reloads page 1.
 */
package com.android.hht.superstudent.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.hht.superstudent.CLassVoteActivity;
import com.android.hht.superstudent.ClassNoticeActivity;
import com.android.hht.superstudent.ClassRoundEditActivity;
import com.android.hht.superstudent.ClassRoundMessageActivity;
import com.android.hht.superstudent.R;
import com.android.hht.superstudent.SickLeaveActivity;
import com.android.hht.superstudent.adapter.CLassRoundAdapter;
import com.android.hht.superstudent.entity.ClassRoundEntity;
import com.android.hht.superstudent.net.HttpDao;
import com.android.hht.superstudent.net.HttpRequest;
import com.android.hht.superstudent.net.JsonParse;
import com.android.hht.superstudent.utils.PublicUtils;
import com.android.hht.superstudent.utils.Session;
import com.android.hht.superstudent.utils.SharedPrefUtil;
import com.android.hht.superstudent.view.SuperPullRefreshListView;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 班级圈：本班动态列表，以及发动态、消息、通知、投票、请假入口
 */
public class ClassRoundFragment extends Fragment implements View.OnClickListener {
	/**
	 * Page size sent to the server and also the test for more pages: a page with fewer items than
	 * this turns load-more off.
	 */
	private static final int PAGE_SIZE = 20;
	private static final int REQUEST_EDIT = 1;
	private Context mContext;
	private String uid;
	/**
	 * Last page loaded successfully; it starts at 1, and load-more asks for page + 1.
	 */
	private int page = 1;
	/**
	 * Backing list shared with the adapter; it is changed in place so the adapter keeps the same
	 * reference.
	 */
	private ArrayList<ClassRoundEntity> roundList = new ArrayList<ClassRoundEntity>();
	private CLassRoundAdapter adapter;
	private SuperPullRefreshListView listView;
	private View nullView;
	private TextView unreadNum;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mContext = getActivity();
		// The child id from the ChildInfo preferences is the uid for every request here; an empty
		// string is used when none is stored.
		uid = new SharedPrefUtil(mContext, "ChildInfo").getString("child_id", "");
		View view = inflater.inflate(R.layout.classround_layout, container, false);
		((TextView) view.findViewById(R.id.title_view)).setText(R.string.tab_class_round);
		view.findViewById(R.id.back_btn).setVisibility(View.GONE);
		TextView edit = (TextView) view.findViewById(R.id.title_text);
		edit.setVisibility(View.VISIBLE);
		edit.setText(R.string.class_round_edit);
		edit.setOnClickListener(this);
		nullView = view.findViewById(R.id.class_round_null);
		listView = (SuperPullRefreshListView) view.findViewById(R.id.class_round_list);
		// The header is inflated with the list as parent for its layout params but not attached,
		// then added as a non-selectable header before setAdapter, which older ListView versions
		// require.
		View head = inflater.inflate(R.layout.classround_head, listView, false);
		unreadNum = (TextView) head.findViewById(R.id.class_unread_num);
		head.findViewById(R.id.classround_msg).setOnClickListener(this);
		head.findViewById(R.id.class_round_notice).setOnClickListener(this);
		head.findViewById(R.id.class_round_vote).setOnClickListener(this);
		head.findViewById(R.id.class_round_leave).setOnClickListener(this);
		listView.addHeaderView(head, null, false);
		adapter = new CLassRoundAdapter(mContext, roundList, uid);
		listView.setAdapter(adapter);
		listView.setCanRefresh(true);
		listView.setOnRefreshListener(new SuperPullRefreshListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				loadPage(1);
			}
		});
		listView.setOnLoadListener(new SuperPullRefreshListView.OnLoadMoreListener() {
			@Override
			public void onLoadMore() {
				loadPage(page + 1);
			}
		});
		loadPage(1);
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// The unread count is refetched on every resume, not only on first display.
		new UnreadAsyncTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		// 动态详情中点赞、评论或删除后刷新列表
		if (Session.getSession().get("isUpdateClassList") != null) {
			// The flag is removed before reloading, so each change triggers one reload.
			Session.getSession().remove("isUpdateClassList");
			loadPage(1);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_text:
			startActivityForResult(new Intent(mContext, ClassRoundEditActivity.class), REQUEST_EDIT);
			break;
		case R.id.classround_msg:
			startActivity(new Intent(mContext, ClassRoundMessageActivity.class));
			break;
		case R.id.class_round_notice:
			startActivity(new Intent(mContext, ClassNoticeActivity.class));
			break;
		case R.id.class_round_vote:
			startActivity(new Intent(mContext, CLassVoteActivity.class));
			break;
		case R.id.class_round_leave:
			startActivity(new Intent(mContext, SickLeaveActivity.class));
			break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == REQUEST_EDIT && resultCode == Activity.RESULT_OK) {
			loadPage(1);
		}
	}

	private void loadPage(int page) {
		if (PublicUtils.isNetWork(mContext)) {
			new RoundListAsyncTask(page).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		} else {
			// Both indicators are stopped because this path can come from either a pull refresh or
			// a load-more.
			listView.onRefreshComplete();
			listView.onLoadMoreComplete();
			PublicUtils.showToastId(mContext, R.string.error_net);
		}
	}

	/**
	 * 取一页动态；第一页替换列表，之后的页追加
	 */
	private class RoundListAsyncTask extends AsyncTask<Void, Void, ArrayList<ClassRoundEntity>> {
		/**
		 * Page this task asked for; it is copied to page only on success, so a failed load-more
		 * retries the same page next time.
		 */
		private final int requestPage;

		RoundListAsyncTask(int requestPage) {
			this.requestPage = requestPage;
		}

		@Override
		protected ArrayList<ClassRoundEntity> doInBackground(Void... params) {
			JSONObject object = HttpDao.getClassRoundList(uid, requestPage, PAGE_SIZE);
			if (!HttpRequest.returnResult(object)) {
				return null;
			}
			ArrayList<ClassRoundEntity> pageList = new ArrayList<ClassRoundEntity>();
			JsonParse.roudnDataParse(object.optJSONObject("data"), pageList);
			return pageList;
		}

		@Override
		protected void onPostExecute(ArrayList<ClassRoundEntity> pageList) {
			listView.onRefreshComplete();
			listView.onLoadMoreComplete();
			// Null means the request failed; the list and page stay as they were.
			if (pageList == null) {
				PublicUtils.showToastId(mContext, R.string.bad_net);
				return;
			}
			page = requestPage;
			if (page == 1) {
				roundList.clear();
			}
			roundList.addAll(pageList);
			adapter.notifyDataSetChanged();
			// Example: a full page of 20 keeps load-more on, while a page of 7 turns it off.
			listView.setCanLoadMore(pageList.size() >= PAGE_SIZE);
			nullView.setVisibility(roundList.isEmpty() ? View.VISIBLE : View.GONE);
		}
	}

	/**
	 * 班级圈未读消息数
	 */
	private class UnreadAsyncTask extends AsyncTask<Void, Void, Integer> {
		@Override
		protected Integer doInBackground(Void... params) {
			JSONObject object = HttpDao.unreadMessagesNumForMobile(uid);
			// Any failed request gives 0, which hides the badge.
			return HttpRequest.returnResult(object) ? object.optInt("data") : 0;
		}

		@Override
		protected void onPostExecute(Integer num) {
			unreadNum.setText(String.valueOf(num));
			unreadNum.setVisibility(num > 0 ? View.VISIBLE : View.GONE);
		}
	}
}

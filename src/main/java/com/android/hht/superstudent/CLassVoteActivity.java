/*
 * Shows a paged, pull-to-refresh list of class votes for the child saved in the "ChildInfo"
 * preferences, and opens a vote's detail screen when one is tapped. onCreate reads the child and
 * class ids, builds the views and starts the first load. A refresh, a load-more or a RESULT_OK
 * return from the detail screen each set page and launch ClassVoteListAsyncTask with a load type.
 * The task reads page, classid and childID back from the activity and hands its list to updateUI,
 * which replaces or appends to mDatas.
 */
package com.android.hht.superstudent;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import com.android.hht.superstudent.utils.SharedPrefUtil;
import com.android.hht.superstudent.view.SuperPullRefreshListView.OnLoadMoreListener;
import com.android.hht.superstudent.view.SuperPullRefreshListView.OnRefreshListener;
import com.android.hht.superstudent.view.SuperPullRefreshListView;
import com.android.hht.superstudent.adapter.CLassVoteAdapter;
import com.android.hht.superstudent.entity.ClassVoteEntity;
import com.android.hht.superstudent.utils.PublicUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class CLassVoteActivity extends RootActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener, OnRefreshListener, OnLoadMoreListener {
	private Button back_btn;
	private TextView title_view;
	TextView activity_classvote_emptity_tv;
	/**
	 * The adapter is built on this same list object, so updateUI must change it in place rather
	 * than reassign it for notifyDataSetChanged to take effect.
	 */
	private List mDatas; // 数据源
	private CLassVoteAdapter cLassVoteAdapter;
	/**
	 * Load types passed to the task and back into updateUI: INITLOAD and REFRESH replace the list,
	 * LOADMORE appends to it.
	 */
	final static int INITLOAD = 0;
	final static int REFRESH = 1;
	final static int LOADMORE = 2;
	SuperPullRefreshListView classVoteListview;
	Context mContext;
	public static final String TAG = "CLassVoteActivity";
	String childID;
	String classid;
	/**
	 * One-based page number that the task reads when it builds its request; reset to 1 for initial
	 * loads and refreshes, and raised by one for each load-more.
	 */
	int page = 1;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The list reloads from its first page only when the detail screen reported RESULT_OK.
		if (resultCode == Activity.RESULT_OK) {
			// Reset so the request asks for the first page, which matches INITLOAD replacing the
			// whole list.
			page = 1;
			executeClassVoteListAsyncTask(INITLOAD);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * The task gets the load type so it can close the matching pull or load-more indicator and
	 * choose replace or append.
	 */
	private void executeClassVoteListAsyncTask(int type) {
		// Without a network no task starts, so only a toast appears and the list stays as it was.
		if (PublicUtils.isNetWork(mContext)) {
			new ClassVoteListAsyncTask(this, type)
					.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		} else {
			PublicUtils.showToastId(getApplicationContext(), R.string.net_error);
		}
	}

	private void initView() {
		back_btn = (Button) findViewById(R.id.header_title_back_tv);
		back_btn.setOnClickListener(this);
		title_view = (TextView) findViewById(R.id.header_title_tv);
		title_view.setText(R.string.home_classvote);
		classVoteListview = (SuperPullRefreshListView) findViewById(R.id.activity_classvote_listview);
		classVoteListview.setCanRefresh(true);
		classVoteListview.setOnRefreshListener(this);
		classVoteListview.setOnLoadListener(this);
		classVoteListview.setOnItemClickListener(this);
		activity_classvote_emptity_tv = (TextView) findViewById(R.id.activity_classvote_emptity_tv);
	}

	/**
	 * Called by the task on the UI thread. Example: after a first page of 20 items, a LOADMORE
	 * with 5 more leaves 25 in mDatas, while a REFRESH with 5 leaves 5.
	 */
	final void updateUI(int type, List datas) {
		switch (type) {
		case REFRESH:
			mDatas.clear();
			break;
		case INITLOAD:
			mDatas.clear();
			break;
		case LOADMORE:
			break;
		}
		mDatas.addAll(datas);
		if (mDatas.size() > 0) {
			if (activity_classvote_emptity_tv != null) {
				activity_classvote_emptity_tv.setVisibility(View.GONE);
				classVoteListview.setVisibility(View.VISIBLE);
			}
			// The adapter is created on the first non-empty result and only notified afterwards,
			// since it already holds mDatas.
			if (cLassVoteAdapter == null) {
				cLassVoteAdapter = new CLassVoteAdapter(this, mDatas);
				classVoteListview.setAdapter(cLassVoteAdapter);
			} else {
				cLassVoteAdapter.notifyDataSetChanged();
			}
		} else {
			// A result that leaves mDatas empty swaps in the empty-state text in place of the
			// list.
			activity_classvote_emptity_tv.setVisibility(View.VISIBLE);
			classVoteListview.setVisibility(View.GONE);
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.header_title_back_tv: // 返回按钮
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_classvote);
		mContext = this;

		Bundle mBundle = new Bundle();
		mBundle.putString("name", getString(R.string.home_classvote));

		SharedPrefUtil mSharedPrefHelper = new SharedPrefUtil(mContext,
				"ChildInfo");
		// child_id defaults to null and child_class_id to an empty string; both go unchanged into
		// the task's request.
		childID = mSharedPrefHelper.getString("child_id", null);

		classid = mSharedPrefHelper.getString("child_class_id", "");
		mDatas = new ArrayList();
		initView();
		executeClassVoteListAsyncTask(INITLOAD);
	}

	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id) {
		// positions are shifted by one for the list's header row
		Intent intent = new Intent(mContext, CLassVoteDetailsActivity.class);
		intent.putExtra("ClassVoteEntity", (Serializable) mDatas.get(position - 1));
		intent.putExtra("Maxselect", ((ClassVoteEntity) mDatas.get(position - 1)).getV_maxselect());
		intent.putExtra("type", "vote");
		// Request code 100 is not checked in onActivityResult, so any RESULT_OK return reloads the
		// list.
		startActivityForResult(intent, 100);
	}

	@Override
	public void onLoadMore() {
		// Raised before the task starts because the task reads page when it builds its request.
		page++;
		executeClassVoteListAsyncTask(LOADMORE);
	}

	@Override
	public void onRefresh() {
		page = 1;
		executeClassVoteListAsyncTask(REFRESH);
	}
}

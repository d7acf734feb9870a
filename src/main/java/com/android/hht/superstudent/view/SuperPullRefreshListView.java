package com.android.hht.superstudent.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.hht.superstudent.R;

/**
 * 下拉刷新、上拉（或点击底部）加载更多的列表。头部占列表的第一个位置。
 */
public class SuperPullRefreshListView extends ListView implements AbsListView.OnScrollListener {
	/** 拉动距离与头部位移之比 */
	private static final int RATIO = 2;

	public interface OnRefreshListener {
		void onRefresh();
	}

	public interface OnLoadMoreListener {
		void onLoadMore();
	}

	private final View header;
	private final TextView headerTips;
	private final ProgressBar headerProgress;
	private final View footer;
	private final TextView footerText;
	private final ProgressBar footerProgress;
	private int headerHeight;
	private float startY = -1;
	private boolean canRefresh;
	private boolean canLoadMore;
	private boolean refreshing;
	private boolean loading;
	private OnRefreshListener refreshListener;
	private OnLoadMoreListener loadListener;

	public SuperPullRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater inflater = LayoutInflater.from(context);
		header = inflater.inflate(R.layout.pull_to_refresh_head, this, false);
		headerTips = (TextView) header.findViewById(R.id.head_tipsTextView);
		headerProgress = (ProgressBar) header.findViewById(R.id.head_progressBar);
		header.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
		headerHeight = header.getMeasuredHeight();
		header.setPadding(0, -headerHeight, 0, 0);
		addHeaderView(header, null, false);
		footer = inflater.inflate(R.layout.pull_to_refresh_load_more, this, false);
		footerText = (TextView) footer.findViewById(R.id.load_more);
		footerProgress = (ProgressBar) footer.findViewById(R.id.pull_to_refresh_progress);
		footer.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				loadMore();
			}
		});
		addFooterView(footer, null, false);
		footer.setVisibility(View.GONE);
		setOnScrollListener(this);
	}

	public void setCanRefresh(boolean canRefresh) {
		this.canRefresh = canRefresh;
	}

	public void setCanLoadMore(boolean canLoadMore) {
		this.canLoadMore = canLoadMore;
		footer.setVisibility(canLoadMore ? View.VISIBLE : View.GONE);
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		this.refreshListener = listener;
	}

	public void setOnLoadListener(OnLoadMoreListener listener) {
		this.loadListener = listener;
	}

	public void onRefreshComplete() {
		refreshing = false;
		headerProgress.setVisibility(View.GONE);
		headerTips.setText(R.string.pull_to_refresh);
		header.setPadding(0, -headerHeight, 0, 0);
	}

	public void onLoadMoreComplete() {
		loading = false;
		footerProgress.setVisibility(View.GONE);
		footerText.setText(R.string.load_more);
	}

	private void loadMore() {
		if (canLoadMore && !loading && !refreshing && loadListener != null) {
			loading = true;
			footerProgress.setVisibility(View.VISIBLE);
			footerText.setText(R.string.loading);
			loadListener.onLoadMore();
		}
	}

	/**
	 * 在分发前观察手势，行内的可点击控件不影响下拉
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (canRefresh && !refreshing && refreshListener != null) {
			switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				startY = getFirstVisiblePosition() == 0 ? ev.getY() : -1;
				break;
			case MotionEvent.ACTION_MOVE:
				if (startY >= 0) {
					int pull = (int) (ev.getY() - startY) / RATIO;
					header.setPadding(0, Math.max(pull, 0) - headerHeight, 0, 0);
					headerTips.setText(pull > headerHeight ? R.string.release_to_refresh : R.string.pull_to_refresh);
				}
				break;
			case MotionEvent.ACTION_UP:
				if (startY >= 0 && (ev.getY() - startY) / RATIO > headerHeight) {
					refreshing = true;
					header.setPadding(0, 0, 0, 0);
					headerProgress.setVisibility(View.VISIBLE);
					headerTips.setText(R.string.refreshing);
					refreshListener.onRefresh();
				} else {
					header.setPadding(0, -headerHeight, 0, 0);
				}
				startY = -1;
				break;
			}
		}
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (scrollState == SCROLL_STATE_IDLE && getLastVisiblePosition() == getCount() - 1) {
			loadMore();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}
}

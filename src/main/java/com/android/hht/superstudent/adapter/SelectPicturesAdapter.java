/*
 * Shows a grid of picture paths in which the user toggles selections up to a cap, and reports the
 * chosen paths. Selection state lives in pictureSelectStatus, a list of flags parallel to the path
 * list, plus a running count. getView draws only a placeholder and the selection overlay. The
 * scroll listener set up in the constructor loads real thumbnails for the visible range when
 * scrolling stops, and once on the first scroll callback that has visible items. Each image view
 * is tagged with its position so that listener can find it through findViewWithTag.
 */
package com.android.hht.superstudent.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.android.hht.superstudent.R;
import com.android.hht.superstudent.thread.ImageDownloadThread;
import com.android.hht.superstudent.utils.LogUtils;
import com.android.hht.superstudent.utils.PublicUtils;

import java.util.ArrayList;
import java.util.List;

public class SelectPicturesAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private Context context;
	private ImageDownloadThread imageDownloadThread = null;
	private List<String> allPicturePathList = null;// 所有图片路径
	private List<Boolean> pictureSelectStatus = new ArrayList<Boolean>();// 放置选中状态
	private int maxSelectNum = 9;//允许最大的选择数量
	private int selectNum = 0;// 已经选中的数量
	private boolean isFirstShow = true;
	private static final int IMAGEWIDTHSIZE = 128;
	private GridView pictureGV;
	private int startPotision = -1;
	private int endPotisiton = -1;
	private int width = 250;
	private boolean mbIsWork = false;//是不是作业
	
	public SelectPicturesAdapter(Activity context, List<String> pictuePathList,
			int maxSelectNum, int selectNum, GridView pictureGridView, boolean bIsWork) {
		this.context = context;
		this.allPicturePathList = pictuePathList;
		inflater = LayoutInflater.from(context);
		this.maxSelectNum = maxSelectNum;
		// The count starts from the caller's number of pictures already chosen; for example,
		// maxSelectNum 9 with selectNum 7 leaves room for two more picks.
		this.selectNum = selectNum;
		this.pictureGV = pictureGridView;
		this.mbIsWork = bIsWork;
		imageDownloadThread = new ImageDownloadThread();
		// This needs pictureGV, assigned just above, because the listener is registered on it.
		initGridViewListener();
		int size = allPicturePathList.size();
		for (int i = 0; i < size; i++) {
			pictureSelectStatus.add(false);
		}
		// Three columns with 40 px of spacing removed; for example, a 1080 px wide screen gives
		// (1080 - 40) / 3 = 346 px square cells.
		width = (PublicUtils.getWidthPixels(context) - 40) /3 ;
	}

	/**
	 * 获取已经选择的图片的路径
	 */
	public boolean getSelectPicturesPath(List<String> pictrueList) {
		// A null list returns false and nothing is done; otherwise the list is cleared and
		// refilled with the selected paths in grid order.
		if (pictrueList != null) {
			pictrueList.clear();
			int size = pictureSelectStatus.size();
			for (int i = 0; i < size; i++) {
				if (pictureSelectStatus.get(i)) {
					pictrueList.add(allPicturePathList.get(i));
				}
			}
			return true;
		}
		return false;
	}

	@Override
	public View getView(final int position, View view, ViewGroup parent) {
		LogUtils.e("SelectPicturesAdapter", "getView position :" + position);
		final HoldView holdView;
		if (view == null) {
			view = inflater.inflate(R.layout.select_pictures_item, null);
			holdView = new HoldView();
			holdView.pictureIV = (ImageView) view.findViewById(R.id.select_pictures_image_iv);
			android.widget.FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width,width);
			holdView.pictureIV.setLayoutParams(params);
			holdView.selectedRL = (RelativeLayout) view.findViewById(R.id.select_pictures_check_rl);
			holdView.selectedRL.setLayoutParams(params);
			view.setTag(holdView);
		} else {
			holdView = (HoldView) view.getTag();
		}
		// The scroll listener's findViewWithTag matches this position tag, so it has to be
		// refreshed on every bind.
		holdView.pictureIV.setTag(position);
		if (pictureSelectStatus.get(position)) {
			holdView.selectedRL.setVisibility(View.VISIBLE);
		} else {
			holdView.selectedRL.setVisibility(View.INVISIBLE);
		}

		// Each bind replaces the listener, so the captured position always matches the row the
		// view now shows.
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				HoldView temHolderView = (HoldView) v.getTag();
				// The tap acts only when the stored flag and the overlay's shown state agree; if
				// they differ, it is ignored.
				if ((!pictureSelectStatus.get(position) && !temHolderView.selectedRL.isShown())
						|| (pictureSelectStatus.get(position) && temHolderView.selectedRL.isShown())) {
					if(pictureSelectStatus.get(position)){//已经选中则取消选择
						if(pictureSelectStatus.get(position) && temHolderView.selectedRL.isShown()){
							temHolderView.selectedRL.setVisibility(View.INVISIBLE);
							pictureSelectStatus.set(position, false);
							selectNum--;
						}
					}else{
						// At the cap a toast explains the limit and nothing changes; the work and
						// non-work cases differ only in the message wording.
						if(selectNum==maxSelectNum){
							if(mbIsWork){
								PublicUtils.showToast(
										context,
										context.getString(R.string.str_work_select_tips1)
												+ maxSelectNum
												+ context.getString(R.string.str_work_select_tips2));
							}else{
								PublicUtils
								.showToast(
										context,
										String.format(
												context.getResources().getString(R.string.class_dynamic_imageselect_tip),
												maxSelectNum) );
							}
							
						}else{
							temHolderView.selectedRL.setVisibility(View.VISIBLE);
							pictureSelectStatus.set(position, true);
							selectNum++;
						}
					}
				} 
			}
		});
		// Every bind shows the placeholder; the actual image arrives later from the scroll
		// listener.
		holdView.pictureIV.setImageResource(R.drawable.defaultpic);
		return view;
	}

	private void initGridViewListener() {
		pictureGV.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView arg0, int arg1) {

				if (arg1 == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {// 停止滑动
					for (int i = startPotision; i <= endPotisiton; i++) {
						LogUtils.e(
								"SelectPicturesAdapter",
								"getView imageDownloadThread position("
										+ i
										+ "):"
										+ allPicturePathList.get(i));
						imageDownloadThread.download(
								allPicturePathList.get(i),
								(ImageView) pictureGV.findViewWithTag(i),
								IMAGEWIDTHSIZE, IMAGEWIDTHSIZE, true);
					}
				}
			}

			@Override
			public void onScroll(AbsListView arg0, int firstItemIndex,
					int ItemNum, int totalItemNum) {
				startPotision = firstItemIndex;
				// Example: first item 6 with 9 visible in a 12-item grid gives 14, which is
				// clamped to 11.
				endPotisiton = firstItemIndex + ItemNum - 1;
				if (endPotisiton > (getCount() - 1)) {
					endPotisiton = (getCount() - 1);
				}
				// The first callback with visible items loads them right away, so the first screen
				// gets images without waiting for a scroll to end.
				if (isFirstShow && ItemNum > 0) {
					isFirstShow = false;
					for (int i = startPotision; i <= endPotisiton; i++) {
						LogUtils.e(
								"SelectPicturesAdapter",
								"getView imageDownloadThread position("
										+ i
										+ "):"
										+ allPicturePathList.get(i));
						imageDownloadThread.download(
								allPicturePathList.get(i),
								(ImageView) pictureGV.findViewWithTag(i),
								IMAGEWIDTHSIZE, IMAGEWIDTHSIZE, true);
					}
				}
			}
		});
	}

	@Override
	public int getCount() {
		return allPicturePathList.size();
	}

	@Override
	public Object getItem(int position) {
		return allPicturePathList.get(position);
	}

	@Override
	public long getItemId(int id) {
		return id;
	}

	class HoldView {
		ImageView pictureIV;// 图片
		RelativeLayout selectedRL;// 已选择
	}
}

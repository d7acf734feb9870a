/*
 * Feeds a three-column grid of chosen picture paths, where the entry
 * "ClassDynamicActivity.AddPictureButton" stands for an add-photo button rather than a file. Cell
 * size is worked out once from the screen width. A tap on a picture's delete control removes that
 * path, puts the add-button entry back when it is missing, and redraws.
 */
package com.android.hht.superstudent.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.hht.superstudent.R;
import com.android.hht.superstudent.thread.ImageDownloadThread;
import com.android.hht.superstudent.utils.PublicUtils;

import java.util.List;

public class ClassRoundPictureAdapter extends BaseAdapter {

	private List<String> mDatas;// 资源数据
	private LayoutInflater mInflater;// 填充视图用
	private Activity mcontext;
	private ImageDownloadThread mImageDownloadThread;
	private static final int GRIDVIEWSPACE = 48;
	private static final int GRIDVIEWCOUMLENUMBER = 3;
	/**
	 * The side length of each square cell in pixels, computed once in the constructor.
	 */
	private int itemsize = 0;

	public ClassRoundPictureAdapter(Activity context, List<String> datas) {
		mDatas = datas;
		mcontext = context;
		mInflater = LayoutInflater.from(mcontext);
		mImageDownloadThread = new ImageDownloadThread();
		itemsize = PublicUtils.getWidthPixels(context) - PublicUtils.dipTopx(context, GRIDVIEWSPACE); // 减去gridview的间距
		// Example: a 1080-pixel screen on which 48 dp converts to 144 pixels gives (1080 − 144) /
		// 3 − 1 = 311 pixels per cell.
		itemsize = itemsize / GRIDVIEWCOUMLENUMBER - 1; // gridview的列数3
		// 为了不越界，设置item的大小。
	}

	@Override
	public int getCount() {
		return mDatas.size();
	}

	@Override
	public Object getItem(int position) {
		return mDatas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final String filepath = mDatas.get(position);
		// A new view is inflated on every call; convertView is not reused.
		View view = mInflater.inflate(R.layout.select_pic_item, null);
		final TextView delete = (TextView) view
				.findViewById(R.id.select_pic_check_tv);
		delete.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Checked before removal, so the add-button entry is appended only when absent and
				// is never added a second time.
				boolean hasAdd = mDatas
						.contains("ClassDynamicActivity.AddPictureButton");
				// position is the one captured when this view was built; notifyDataSetChanged
				// rebuilds the views, so later taps use fresh positions.
				mDatas.remove(position); // 选中哪个，删除哪个
				if (!hasAdd)
					mDatas.add("ClassDynamicActivity.AddPictureButton"); // 如果有加号，那么不加
				notifyDataSetChanged();
			}

		});
		AbsListView.LayoutParams viewParams = new AbsListView.LayoutParams(
				itemsize, itemsize);
		view.setLayoutParams(viewParams);

		final ImageView iv = (ImageView) view
				.findViewById(R.id.select_pic_image_iv);
		// Content loads only when position equals the number of children the parent already holds;
		// calls for other positions return the cell without an image.
		if (parent.getChildCount() == position) { // 解决重复加载的问题
			// The add-button entry shows a fixed image with its delete control hidden; any other
			// entry is downloaded as a file path at 100 by 100.
			if ("ClassDynamicActivity.AddPictureButton".equals(filepath)) { // 添加图片的按钮
				iv.setImageResource(R.drawable.add_photo);
				delete.setVisibility(View.GONE);
			} else
				mImageDownloadThread.download(filepath, iv, 100, 100, true);
		}
		return view;
	}

}

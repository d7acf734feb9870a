/*
 * Shows FileEntity thumbnails in a grid and opens a full-screen picture viewer when one is tapped.
 * Each bind loads the entity's thumbnail path through BitmapUtils. A tap collects the full-size
 * path of every entity and passes that list, with the tapped index, to PictureShowOperateActivity.
 */
package com.android.hht.superstudent.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.android.hht.superstudent.PictureShowOperateActivity;
import com.android.hht.superstudent.R;
import com.android.hht.superstudent.entity.FileEntity;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;

import java.util.ArrayList;

public class SingleImgAdapter extends BaseAdapter{

	private LayoutInflater inflater;
	private ArrayList<FileEntity> mDatas = new ArrayList<FileEntity>();
	private BitmapUtils bitmapUtils;
	private Context context;
	/**
	 * One list is reused by every click and rebuilt from mDatas each time, so it reflects the
	 * list's contents at the moment of the tap.
	 */
	private ArrayList<String> dataspath = new ArrayList<String>();
	public SingleImgAdapter(Context context, ArrayList<FileEntity> datas) {
		mDatas = datas;
		this.context = context;
		inflater = LayoutInflater.from(context);
		bitmapUtils = new BitmapUtils(context);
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

		final String url = mDatas.get(position).getThumPath();
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.class_round_img_item,
					null);
			holder = new ViewHolder();
			holder.image = (ImageView) convertView
					.findViewById(R.id.classround_item_gv_item);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The listener is set again on each bind, so the captured position matches the item a
		// recycled view now shows.
		holder.image.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				//动态获取全尺寸图片地址
				dataspath.clear();
				for(FileEntity entity : mDatas){
					dataspath.add(entity.getPath());
				}
				Intent intent = new Intent(context, PictureShowOperateActivity.class);
				// The viewer reads the index, path list and delete flag under these exact keys,
				// prefixed with another activity's name, so they must stay in step with it.
				intent.putExtra("com.android.hht.superstudent.ClassDynamicActivity.CurrentPictureIndex", position);
				intent.putStringArrayListExtra("com.android.hht.superstudent.ClassDynamicActivity.PicturesPathList", dataspath);
				intent.putExtra("com.android.hht.superstudent.ClassDynamicActivity.NeedDelete", false);
				
				context.startActivity(intent);
			}
		});
		// The thumbnail is requested on every bind, so a recycled view shows its own item.
		displayImg(holder.image, url);
		return convertView;
	}

	private void displayImg(final ImageView image, final String url) {

		// The callback sets the decoded bitmap itself; on failure nothing is set, and the view is
		// left as it was.
		bitmapUtils.display(image, url,
				new BitmapLoadCallBack<View>() {

					@Override
					public void onLoadCompleted(View view,
							String url,
							Bitmap bitmap,
							BitmapDisplayConfig config,
							BitmapLoadFrom loadFrom) {

						((ImageView) view).setImageBitmap(bitmap);
					}

					@Override
					public void onLoadFailed(View view, String url,
							Drawable drawable) {
					}
				});
	}
	class ViewHolder {
		ImageView image;
	}
}

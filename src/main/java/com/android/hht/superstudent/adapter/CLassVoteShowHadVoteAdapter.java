/*
 * Binds each item of a raw list, cast to ClassVoteUsersEntity, to a grid cell showing the voter's
 * avatar and name. Cells reuse a ViewHodler kept in the view's tag. Avatars load through a
 * BitmapUtils created anew on every bind and are rounded when loading completes.
 */
package com.android.hht.superstudent.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.hht.superstudent.R;
import com.android.hht.superstudent.entity.ClassVoteUsersEntity;
import com.android.hht.superstudent.utils.PublicUtils;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;

import java.util.List;

public class CLassVoteShowHadVoteAdapter extends BaseAdapter {
	private LayoutInflater layout;
	private List mDatas;
	private Context mContext;

	public CLassVoteShowHadVoteAdapter(Context context, List mData) {
		layout = LayoutInflater.from(context);
		this.mDatas = mData;
		this.mContext = context;
	}

	@Override
	public int getCount() {
		// A null list yields zero cells.
		return mDatas != null ? mDatas.size() : 0;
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
		ViewHodler hodler = null;
		if (convertView == null) {
			hodler = new ViewHodler();
			convertView = layout.inflate(R.layout.act_class_voting_details_grid_item, null);
			hodler.avatar = (ImageView) convertView.findViewById(R.id.iv_item_classvote_had_select_avatar);
			hodler.name = (TextView) convertView.findViewById(R.id.tv_item_classvote_had_select_name);
			convertView.setTag(hodler);

		} else {
			hodler = (ViewHodler) convertView.getTag();
		}

		BitmapUtils bu = new BitmapUtils(mContext);
		// An empty or null avatar URL shows the default header. Setting it explicitly keeps a
		// recycled cell from showing the previous voter's picture.
		if (!TextUtils.isEmpty(((ClassVoteUsersEntity) mDatas.get(position)).getAvatar())) {
			bu.display(hodler.avatar, ((ClassVoteUsersEntity) mDatas.get(position)).getAvatar(), new BitmapLoadCallBack<View>() {

				@Override
				public void onLoadCompleted(View container, String uri,
						Bitmap bitmap, BitmapDisplayConfig config,
						BitmapLoadFrom from) {
					int bitmapWidth = bitmap.getWidth();
					int bitmapHeight = bitmap.getHeight();
					int roundPx = 0;

					// The rounding radius is half the shorter side, for example 64x100 gives 32.
					roundPx = bitmapWidth < bitmapHeight ? bitmapWidth / 2 : bitmapHeight / 2;

					bitmap = PublicUtils.getCroppedRoundBitmap(bitmap, roundPx);
					((ImageView) container).setImageBitmap(bitmap);

				}

				// On failure the cell's image is left unchanged.
				@Override
				public void onLoadFailed(View container, String uri,
						Drawable drawable) {

				}
			});
		} else {
			hodler.avatar.setImageResource(R.drawable.normal_header);
		}

		// Set on every bind, so a recycled cell shows this item's name.
		hodler.name.setText(((ClassVoteUsersEntity) mDatas.get(position)).getVoterName());
		return convertView;

	}

	/**
	 * Caches the cell's avatar and name views for reuse.
	 */
	class ViewHodler {
		ImageView avatar;
		TextView name;
	}

}

/*
 * Binds each item of a raw list, cast to ClassVoteEntity, to a vote card row showing avatar, voter
 * name, time, class, a state badge, title, total vote count and a nested list of at most three
 * options. Rows reuse a ViewHolder kept in the view's tag. The card's button starts
 * CLassVoteDetailsActivity for result with request code 100 through the Activity passed in. It
 * hands over the entity, its maximum selection count and type vote, so each item must also be
 * Serializable.
 */
package com.android.hht.superstudent.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.hht.superstudent.CLassVoteDetailsActivity;
import com.android.hht.superstudent.R;
import com.android.hht.superstudent.entity.ClassVoteDetailsEntity;
import com.android.hht.superstudent.entity.ClassVoteEntity;
import com.android.hht.superstudent.utils.PublicUtils;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;

import java.io.Serializable;
import java.util.List;

public class CLassVoteAdapter extends BaseAdapter {

	private LayoutInflater layout;
	List mDatas;
	Activity mContext;

	/**
	 * An Activity rather than a plain Context is needed because the row button calls
	 * startActivityForResult on it.
	 */
	public CLassVoteAdapter(Activity context, List mData) {
		layout = LayoutInflater.from(context);
		this.mDatas = mData;
		this.mContext = context;
	}

	@Override
	public int getCount() {
		// A null list yields zero rows, so getItem and getView are not asked for any position.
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
		ViewHolder hodler = null;
		if (convertView == null) {
			hodler = new ViewHolder();
			convertView = layout.inflate(R.layout.act_class_voting_item, null);
			hodler.avatar = (ImageView) convertView.findViewById(R.id.iv_item_class_vote_home_photo_icon);
			hodler.addTime = (TextView) convertView.findViewById(R.id.tv_item_class_vote_time);
			hodler.classname = (TextView) convertView.findViewById(R.id.tv_item_class_vote_name);
			hodler.state = (TextView) convertView.findViewById(R.id.btn_item_class_vote_state);
			hodler.voteTitle = (TextView) convertView.findViewById(R.id.tv_item_class_vote_title);
			hodler.totalVoteCount = (TextView) convertView.findViewById(R.id.tv_item_classvote_all_voter);
			hodler.voterName = (TextView) convertView.findViewById(R.id.tv_item_class_vote_weixin_name);

			hodler.detailsItemLayout = (ListView) convertView.findViewById(R.id.lv_item_voting_details);
			hodler.commite = (Button) convertView.findViewById(R.id.btn_item_class_vote_commit);
			convertView.setTag(hodler);
		} else {
			hodler = (ViewHolder) convertView.getTag();
		}

		BitmapUtils bu = new BitmapUtils(mContext);
		// A null or empty avatar URL falls back to the default header image. Setting it explicitly
		// matters because a recycled row would otherwise keep the previous item's picture.
		if (!TextUtils.isEmpty(((ClassVoteEntity) mDatas.get(position)).getAvatar())) {
			bu.display(hodler.avatar, ((ClassVoteEntity) mDatas.get(position)).getAvatar(), new BitmapLoadCallBack<View>() {

				@Override
				public void onLoadCompleted(View container, String uri,
						Bitmap bitmap, BitmapDisplayConfig config,
						BitmapLoadFrom from) {
					int bitmapWidth = bitmap.getWidth();
					int bitmapHeight = bitmap.getHeight();
					int roundPx = 0;

					// The rounding radius is half the shorter side, for example a 120x80 bitmap
					// gives 40.
					roundPx = bitmapWidth < bitmapHeight ? bitmapWidth / 2 : bitmapHeight / 2;

					bitmap = PublicUtils.getCroppedRoundBitmap(bitmap, roundPx);
					((ImageView) container).setImageBitmap(bitmap);

				}

				// A failed load leaves the ImageView as it was.
				@Override
				public void onLoadFailed(View container, String uri,
						Drawable drawable) {

				}
			});
		} else {
			hodler.avatar.setImageResource(R.drawable.normal_header);
		}
		// The listener is replaced on every bind and captures this position, so a recycled row
		// opens the item it currently shows.
		hodler.commite.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, CLassVoteDetailsActivity.class);
				intent.putExtra("ClassVoteEntity", (Serializable) mDatas.get(position));
				intent.putExtra("Maxselect", ((ClassVoteEntity) mDatas.get(position)).getV_maxselect());
				intent.putExtra("type", "vote");
				mContext.startActivityForResult(intent, 100);

			}
		});

		hodler.voterName.setText(((ClassVoteEntity) mDatas.get(position)).getVoterName());

		hodler.addTime.setText(((ClassVoteEntity) mDatas.get(position)).getAddTime());
		hodler.classname.setText(((ClassVoteEntity) mDatas.get(position)).getClassName());
		// Only the exact string "0" counts as a vote that has ended. null or any other value falls
		// to the open branch, which shows the have_away text only if this user has voted.
		if ("0".equals(((ClassVoteEntity) mDatas.get(position)).getVoteState())) {

			// For a "0" state the button always shows the have_away text and color, whatever
			// isVote returns.
			hodler.state.setText(R.string.not_away);
			hodler.state.setBackgroundResource(R.drawable.class_vote_receive_red_bg);
			hodler.commite.setText(R.string.have_away);
			hodler.commite.setTextColor(mContext.getResources().getColor(R.color.class_vote_have_away));
		} else {
			hodler.state.setText(R.string.has_away);
			hodler.state.setBackgroundResource(R.drawable.class_vote_has_away_gray_bg);

			if (((ClassVoteEntity) mDatas.get(position)).isVote()) {
				hodler.commite.setText(R.string.have_away);
				hodler.commite.setTextColor(mContext.getResources().getColor(R.color.class_vote_have_away));
			} else {
				hodler.commite.setText(R.string.have_away_non);
				hodler.commite.setTextColor(mContext.getResources().getColor(R.color.class_vote_have_away_non));
			}
		}

		hodler.voteTitle.setText(((ClassVoteEntity) mDatas.get(position)).getVoteTitle());
		// The total comes from the first option entry, so getClassVoterDetails must hold at least
		// one ClassVoteDetailsEntity or get(0) throws.
		String str = ((ClassVoteDetailsEntity) ((ClassVoteEntity) mDatas.get(position)).getClassVoterDetails().get(0)).getAllSelectionsCount();
		// The count string is inserted into the str_vote_total_count format as it is.
		hodler.totalVoteCount.setText(String.format(mContext.getResources().getString(R.string.str_vote_total_count), str));
		// 设置adapter
		CLassVotetDetailsAdapter cLassVotetDetailsAdapter = new CLassVotetDetailsAdapter(mContext, ((ClassVoteEntity) mDatas.get(position))
				.getClassVoterDetails(), true);
		// Passing true makes the nested adapter show at most three options, with checkboxes driven
		// by each option's selection. A new adapter is made on each bind.
		hodler.detailsItemLayout.setAdapter(cLassVotetDetailsAdapter);
		return convertView;

	}

	/**
	 * Holds the row's child views so a recycled row skips findViewById.
	 */
	class ViewHolder {
		ImageView avatar;
		TextView addTime;
		TextView classname;
		TextView state;
		TextView voteTitle;
		TextView totalVoteCount;
		TextView voterName;
		ListView detailsItemLayout;
		Button commite;
	}

}

/*
 * Lists the entries of a class-circle detail view, each with avatar, name, time and text; a reply
 * prefixes its text with the answered person's name, HTML-escaped and coloured. Long text is
 * collapsed to seven ellipsized lines. After each bind, a TextLineTask checks the line count on
 * the UI thread and shows or hides a toggle, and a ContentClickListener for that row switches
 * between the full and the collapsed text.
 */
package com.android.hht.superstudent.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.hht.superstudent.R;
import com.android.hht.superstudent.entity.ClassRoundEntity;
import com.android.hht.superstudent.utils.PublicUtils;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;

import java.util.ArrayList;

public class ClassRoundDetailAdapter extends BaseAdapter implements
		View.OnClickListener {

	private LayoutInflater inflater;
	private ArrayList<ClassRoundEntity> lists;
	private BitmapUtils bitmapUtils;
	@SuppressWarnings("unused")
	private boolean isGoneSchool;
	private Context mContext;

	public ClassRoundDetailAdapter(Context context,
			ArrayList<ClassRoundEntity> list) {

		mContext = context;

		inflater = LayoutInflater.from(context);

		this.lists = list;

		bitmapUtils = new BitmapUtils(context);
	}

	public void setIsGoneSchool(boolean isGone) {
		isGoneSchool = isGone;
	}

	@Override
	public int getCount() {
		return lists.size();
	}

	@Override
	public Object getItem(int position) {
		return lists.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.class_round_detail_item,
					null);

			holder = new ViewHolder();
			holder.icon = (ImageView) convertView
					.findViewById(R.id.round_detail_icon);
			holder.name = (TextView) convertView
					.findViewById(R.id.round_detail_name);
			holder.time = (TextView) convertView
					.findViewById(R.id.round_detail_time);
			holder.content = (TextView) convertView
					.findViewById(R.id.round_detail_content);
			holder.moreContent = (TextView) convertView
					.findViewById(R.id.round_content_more);
			convertView.setTag(holder);
			holder.icon.setTag(holder);
			holder.icon.setOnClickListener(this);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		ClassRoundEntity entity = lists.get(position);

		holder.position = position;

		holder.name.setText(entity.name);
		holder.time.setText(entity.time);

		// Null or empty content hides both the text and its toggle.
		if (entity.content == null || "".equals(entity.content)) {
			holder.content.setVisibility(View.GONE);
			holder.moreContent.setVisibility(View.GONE);
		} else {

			holder.content.setVisibility(View.VISIBLE);

			holder.moreContent.setVisibility(View.VISIBLE);

			// The literal text "null" counts as a missing name, so such entries show plain
			// content.
			if (entity.parentName != null && !"".equals(entity.parentName)
					&& !"null".equals(entity.parentName)) {

				// Name and content are both HTML-escaped before Html.fromHtml, so markup
				// characters inside them show as text and only the font tag colours the name.
				Spanned text = Html.fromHtml(mContext
						.getString(R.string.class_recomment)
						+ "<font color=#4497df>"
						+ TextUtils.htmlEncode(entity.parentName)
						+ "</font>"
						+ "： "
						+ TextUtils.htmlEncode(entity.content));
				holder.content.setText(text);
			} else {
				holder.content.setText(entity.content);
			}

			// Each bind gets a fresh listener with clickMore true, so the first tap on a rebound
			// row always expands it.
			holder.moreContent
					.setOnClickListener(new ContentClickListener(holder));

			// The task's background step does no work; it only moves the line-count check to a
			// later main-thread message, after the text set above has had a chance to be laid out.
			new TextLineTask(holder.content, holder.moreContent).execute();
		}

		if (!TextUtils.isEmpty(entity.iconPath)) {
			bitmapUtils.display(holder.icon, entity.iconPath,
					new BitmapLoadCallBack<View>() {

						@Override
						public void onLoadCompleted(View view, String arg1,
								Bitmap bitmap, BitmapDisplayConfig arg3,
								BitmapLoadFrom arg4) {

							int defaultWidth = bitmap.getWidth();

							int defaultHeight = bitmap.getHeight();

							if (defaultWidth >= defaultHeight) {
								defaultWidth = defaultHeight;
							}

							// Half the shorter side becomes the crop radius, e.g. 120×160 gives
							// 60.
							int radius = defaultWidth / 2;

							((ImageView) view).setImageBitmap(PublicUtils
									.getCroppedRoundBitmap(bitmap, radius));
						}

						@Override
						public void onLoadFailed(View view, String arg1,
								Drawable arg2) {

						}
					});
		}

		return convertView;
	}

	@Override
	public void onClick(View v) {
	}

	private class ContentClickListener implements View.OnClickListener {

		private boolean clickMore = true;

		private ViewHolder holder;

		public ContentClickListener(ViewHolder h) {
			holder = h;
		}

		@Override
		public void onClick(View v) {

			// The first tap expands the text: ellipsizing is cleared and setSingleLine(false)
			// lifts the line limit. The next tap restores seven lines ending in an ellipsis.
			if (clickMore) {
				clickMore = false;
				holder.content.setEllipsize(null);
				holder.content.setSingleLine(clickMore);

				holder.moreContent.setText(mContext.getResources().getString(
						R.string.content_close));

			} else {

				clickMore = true;

				holder.content.setEllipsize(TextUtils.TruncateAt.END);
				holder.content.setMaxLines(7);

				holder.moreContent.setText(mContext.getResources().getString(
						R.string.content_open));
			}

		}

	}

	public class ViewHolder {

		ImageView icon;// 头像
		TextView name;// 人
		TextView school;// 学校
		TextView content;// 内容
		TextView moreContent;// 更多
		TextView time;// 时间

		/**
		 * Stays -1 until getView binds the holder.
		 */
		int position = -1;
	}

	private class TextLineTask extends AsyncTask<Void, Integer, Integer> {

		private TextView content;
		private TextView moreContent;

		public TextLineTask(TextView c, TextView more) {
			content = c;
			moreContent = more;
		}

		@Override
		protected Integer doInBackground(Void... params) {

			return 1;
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);

			// getLineCount is 0 before the TextView has been laid out, which is why this check
			// runs from a posted task.
			int linecount = content.getLineCount();

			TextUtils.TruncateAt where = content.getEllipsize();

			// Exactly seven lines counts only when END ellipsizing is already on, as it is for a
			// row collapsed on an earlier bind. For example, 9 lines collapses the text, while 7
			// lines with no ellipsizing hides the toggle.
			if (linecount > 7
					|| (TextUtils.TruncateAt.END == where && 7 == linecount)) {
				moreContent.setVisibility(View.VISIBLE);

				content.setEllipsize(TextUtils.TruncateAt.END);
				content.setMaxLines(7);

				moreContent.setText(mContext.getResources().getString(
						R.string.content_open));

			} else {
				moreContent.setVisibility(View.GONE);
			}
		}

	}
}

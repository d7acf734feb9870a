/*
 * Drives the class-circle feed: each ClassRoundEntity becomes a row with avatar, name, text, time,
 * comment and praise counters and an optional image grid. Rows reuse a ViewHolder that is stored
 * in the row tag and also in the tags of the clickable children. This lets one listener class find
 * the bound position and open ClassRoundDetailActivity with a flag naming the tapped area. A
 * praise toggle runs as an AsyncTask that calls the praise or unpraise request, then changes the
 * same entity object the list holds and redraws through notifyDataSetChanged.
 */
package com.android.hht.superstudent.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.hht.superstudent.ClassRoundDetailActivity;
import com.android.hht.superstudent.R;
import com.android.hht.superstudent.entity.ClassRoundEntity;
import com.android.hht.superstudent.net.HttpDao;
import com.android.hht.superstudent.net.HttpRequest;
import com.android.hht.superstudent.utils.PublicUtils;
import com.android.hht.superstudent.view.DrawableCenterTextView;
import com.android.hht.superstudent.view.NoScroolGridView;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * 班级圈的适配器
 * 
 */
public class CLassRoundAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private ArrayList<ClassRoundEntity> lists;
	private BitmapUtils bitmapUtils;
	@SuppressWarnings("unused")
	private PopupWindow moreWindow;
	private String uid;
	private Context mContext;

	public CLassRoundAdapter(Context context,
			ArrayList<ClassRoundEntity> list, String uid) {
		mContext = context;
		inflater = LayoutInflater.from(context);
		this.lists = list;
		this.uid = uid;
		// One instance is built per adapter and serves avatar loading for every row.
		bitmapUtils = new BitmapUtils(context);
	}

	/**
	 * Keeps the caller's list reference rather than a copy, so later edits to that list show after
	 * the next redraw.
	 */
	public void updateData(ArrayList<ClassRoundEntity> list) {
		this.lists = list;
		notifyDataSetChanged();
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
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.class_round_item, parent,
					false);

			holder = new ViewHolder();

			holder.icon = (ImageView) convertView
					.findViewById(R.id.class_round_icon);
			holder.name = (TextView) convertView
					.findViewById(R.id.class_round_name);
			holder.content = (TextView) convertView
					.findViewById(R.id.class_round_content);
			holder.time = (TextView) convertView
					.findViewById(R.id.class_round_time);
			holder.classround_item_gv = (NoScroolGridView) convertView
					.findViewById(R.id.classround_item_gv);
			holder.classLayout = (RelativeLayout) convertView
					.findViewById(R.id.class_round_layout);
			holder.comment = (DrawableCenterTextView) convertView
					.findViewById(R.id.class_round_comment);
			holder.praise = (DrawableCenterTextView) convertView
					.findViewById(R.id.class_round_praise);

			convertView.setTag(holder);

			// Tagging the holder on each clickable child lets ClassOnClickListener read the bound
			// position straight from the clicked view.
			holder.comment.setTag(holder);
			holder.praise.setTag(holder);
			holder.icon.setTag(holder);

			// Listeners are attached once per inflated row; because they read holder.position at
			// click time, they stay correct when the row is recycled for another item.
			holder.classLayout.setOnClickListener(new ClassOnClickListener());
			holder.comment.setOnClickListener(new ClassOnClickListener());
			holder.praise.setOnClickListener(new ClassOnClickListener());
			holder.icon.setOnClickListener(new ClassOnClickListener());

		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Updated on every bind, including binds of recycled rows, so clicks resolve to the item
		// currently shown.
		holder.position = position;

		ClassRoundEntity entity = lists.get(position);

		holder.name.setText(entity.name);
		// The text may hold line breaks as the two-character sequences backslash-r and
		// backslash-n; these become real carriage returns and newlines.
		holder.content.setText(entity.content.replace("\\r", "\r").replace(
				"\\n", "\n"));
		holder.time.setText(entity.time);

		// Counts are kept as strings: a positive value shows the number, while zero or less shows
		// the generic label, e.g. "0" gives the class_comment text. A non-numeric string makes
		// Integer.valueOf throw NumberFormatException.
		if (Integer.valueOf(entity.comment) > 0) {
			holder.comment.setText(entity.comment);
		} else {
			holder.comment.setText(R.string.class_comment);
		}

		if (Integer.valueOf(entity.praise) > 0) {
			holder.praise.setText(entity.praise);
		} else {
			holder.praise.setText(R.string.class_praise);
		}

		// Both branches set the icon and the colour, so a recycled row never keeps the previous
		// item's praise look.
		if (entity.isPraise) {
			Drawable drawable = mContext.getResources().getDrawable(
					R.drawable.class_praised);
			holder.praise.setCompoundDrawablesWithIntrinsicBounds(drawable,
					null, null, null);
			holder.praise.setTextColor(mContext.getResources().getColor(
					R.color.green));
		} else {
			Drawable drawable = mContext.getResources().getDrawable(
					R.drawable.class_praise);
			holder.praise.setCompoundDrawablesWithIntrinsicBounds(drawable,
					null, null, null);
			holder.praise.setTextColor(mContext.getResources().getColor(
					R.color.text_grey));
		}

		if (!TextUtils.isEmpty(entity.iconPath)) {
			bitmapUtils.display(holder.icon, entity.iconPath,
					new BitmapLoadCallBack<View>() {

						@Override
						public void onLoadCompleted(View view, String arg1,
								Bitmap bitmap, BitmapDisplayConfig arg3,
								BitmapLoadFrom arg4) {

							// The circular crop uses half the shorter side as its radius, e.g. a
							// 200×150 bitmap gives radius 75.
							int defaultWidth = bitmap.getWidth();

							int defaultHeight = bitmap.getHeight();

							if (defaultWidth >= defaultHeight) {
								defaultWidth = defaultHeight;
							}

							int radius = defaultWidth / 2;

							((ImageView) view).setImageBitmap(PublicUtils
									.getCroppedRoundBitmap(bitmap, radius));
						}

						@Override
						public void onLoadFailed(View view, String arg1,
								Drawable arg2) {

						}
					});
		} else {
			holder.icon.setImageResource(R.drawable.normal_header);
		}

		// A new SingleImgAdapter is built on each bind; only a null fileList hides the grid.
		if (entity.fileList != null) {
			SingleImgAdapter adapter = new SingleImgAdapter(mContext,
					entity.fileList);
			holder.classround_item_gv.setAdapter(adapter);
			holder.classround_item_gv.setVisibility(View.VISIBLE);
		} else {
			holder.classround_item_gv.setVisibility(View.GONE);
		}

		return convertView;
	}

	private class ClassOnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			ViewHolder vh = (ViewHolder) v.getTag();
			int index = vh.position;

			ClassRoundEntity entity = lists.get(index);

			// Each tapped area maps to a flag for the detail screen: 0 for the whole card, 1 for
			// comment and 2 for praise; any other id starts nothing.
			switch (v.getId()) {
			case R.id.class_round_layout:
				intentToDetail(entity, 0);
				break;
			case R.id.class_round_comment:
				intentToDetail(entity, 1);
				break;
			case R.id.class_round_praise:
				intentToDetail(entity, 2);
				break;
			default:
				break;
			}
		}

	}

	/**
	 * The entity itself goes in as an extra, so ClassRoundEntity must be Serializable or
	 * Parcelable for putExtra to accept it.
	 */
	private void intentToDetail(ClassRoundEntity entity, int flage) {
		Intent intent = new Intent(mContext, ClassRoundDetailActivity.class);
		intent.putExtra("classRound_entity", entity);
		intent.putExtra("flage", flage);
		mContext.startActivity(intent);
	}

	/**
	 * Connectivity is checked first so that no task starts offline; the shared thread pool keeps
	 * the request from queuing behind other AsyncTasks on the default serial executor.
	 */
	private void executePraiTask(ClassRoundEntity entity) {

		boolean isConnet = PublicUtils.isNetWork(mContext);

		if (isConnet) {
			new ClassPraiAsyncTask().executeOnExecutor(
					AsyncTask.THREAD_POOL_EXECUTOR, entity);
		} else {
			PublicUtils.showToastId(mContext, R.string.error_net);
		}

	}

	private class ClassPraiAsyncTask extends
			AsyncTask<ClassRoundEntity, Void, HashMap<String, String>> {

		/**
		 * Set in doInBackground and read in onPostExecute; AsyncTask makes the write visible on
		 * the UI thread.
		 */
		private ClassRoundEntity entity;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			PublicUtils.showProgress(mContext);
		}

		@Override
		protected HashMap<String, String> doInBackground(
				ClassRoundEntity... params) {

			HashMap<String, String> result = null;

			entity = params[0];

			JSONObject object = null;

			// The current isPraise state picks the request: a praised item is unpraised and an
			// unpraised one is praised.
			if (entity.isPraise) {
				object = HttpDao.classUnPraise(uid, entity.id);
			} else {
				object = HttpDao.classPraise(uid, entity.id);
			}

			if (object != null) {
				// A null response leaves result null, which onPostExecute reports as a network
				// error.
				result = HttpRequest.returnNetResult(object);
			}

			return result;
		}

		@Override
		protected void onPostExecute(HashMap<String, String> result) {
			super.onPostExecute(result);

			PublicUtils.cancelProgress();
			if (result != null) {
				String success = result.get("success");
				String message = result.get("message");
				// The server's message is toasted whether or not the request succeeded.
				PublicUtils.showToast(mContext, message);

				if ("true".equals(success)) {
					// On success the flag flips and the count moves by one, e.g. praise "3" with
					// isPraise false becomes "4" with isPraise true. The entity is the object the
					// list holds, so notifyDataSetChanged shows the change.
					if (entity.isPraise) {
						entity.isPraise = false;
						entity.praise = String.valueOf(Integer
								.valueOf(entity.praise) - 1);
					} else {
						entity.isPraise = true;
						entity.praise = String.valueOf(Integer
								.valueOf(entity.praise) + 1);
					}

					notifyDataSetChanged();
				}

			} else {
				PublicUtils.showToastId(mContext, R.string.error_net);
			}

		}

	}

	public class ViewHolder {

		ImageView icon;// 头像
		TextView name;// 人
		TextView content;// 内容
		TextView time;// 时间
		DrawableCenterTextView comment;// 评论
		DrawableCenterTextView praise;// 赞
		ImageView more;
		LinearLayout forwardFileLayout;
		LinearLayout fileLayout;
		NoScroolGridView classround_item_gv;
		RelativeLayout classLayout;

		/**
		 * Stays -1 until getView binds the holder to a row.
		 */
		int position = -1;
	}

}

/*
 * Lists vote options, each with answer text, a formatted poll count, a progress bar filled to its
 * share of all selections and a checkbox marking whether it was selected. The flag given to the
 * constructor switches between a summary of at most three rows, as CLassVoteAdapter uses, and the
 * full list.
 */
package com.android.hht.superstudent.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.hht.superstudent.R;
import com.android.hht.superstudent.entity.ClassVoteDetailsEntity;

import java.util.List;

public class CLassVotetDetailsAdapter extends BaseAdapter {
	private boolean mFlag = false;
	private LayoutInflater layout;
	private List mDatas;
	private Context mContext;

	public CLassVotetDetailsAdapter(Context context, List mData, boolean flag) {
		layout = LayoutInflater.from(context);
		this.mDatas = mData;
		this.mFlag = flag;
		this.mContext = context;
	}

	@Override
	public int getCount() {
		int size = 0;
		if (mFlag) {
			if (mDatas != null) {
				// In summary mode the count is capped, for example 5 options give 3 rows and 2
				// options give 2. A null list gives 0 in both modes.
				size = mDatas.size() > 3 ? 3 : mDatas.size();
			} else {
				return 0;
			}
		} else {
			size = mDatas != null ? mDatas.size() : 0;
		}

		return size;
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
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHodler hodler = null;
		if (convertView == null) {
			hodler = new ViewHodler();
			convertView = layout.inflate(R.layout.act_class_voting_details_item, null);
			hodler.checkbox = (CheckBox) convertView.findViewById(R.id.cb_item_class_vote_bottom_select);
			hodler.checkbox.setSingleLine(false);
			hodler.count = (TextView) convertView.findViewById(R.id.tv_item_class_vote_count);
			hodler.content = (TextView) convertView.findViewById(R.id.tv_item_class_vote_content);
			hodler.progressbar = (ProgressBar) convertView.findViewById(R.id.pgb_item_class_vote_progress);
			convertView.setTag(hodler);
		} else {
			hodler = (ViewHodler) convertView.getTag();
		}

		if (mFlag) {
			hodler.checkbox.setVisibility(View.GONE);
		} else {
			hodler.checkbox.setVisibility(View.VISIBLE);
		}

		// This check sets visibility again in both branches, so the final state follows
		// isSelected. Selected options show the selected drawable, and the others are INVISIBLE,
		// keeping their space, and not clickable.
		if (((ClassVoteDetailsEntity) mDatas.get(position)).isSelected()) {
			hodler.checkbox.setVisibility(View.VISIBLE);
			hodler.checkbox.setButtonDrawable(R.drawable.abc_selected);
		} else {
			hodler.checkbox.setVisibility(View.INVISIBLE);
			hodler.checkbox.setClickable(false);
			hodler.checkbox.setButtonDrawable(R.drawable.abc_unselected);
		}
		hodler.content.setText(((ClassVoteDetailsEntity) mDatas.get(position)).getAnswer());
		hodler.count.setText(String.format(mContext.getResources().getString(R.string.count), ((ClassVoteDetailsEntity) mDatas.get(position)).getPollCount()));
		// Both counts are parsed as ints, so a null or non-numeric string throws
		// NumberFormatException. The max is set before the progress so the progress is not clamped
		// to an older max; for example, total 20 and poll 5 fill a quarter of the bar.
		hodler.progressbar.setMax(Integer.parseInt(((ClassVoteDetailsEntity) mDatas.get(position)).getAllSelectionsCount()));
		hodler.progressbar.setProgress(Integer.parseInt(((ClassVoteDetailsEntity) mDatas.get(position)).getPollCount()));
		return convertView;

	}

	class ViewHodler {
		CheckBox checkbox;
		TextView count;
		TextView content;
		ProgressBar progressbar;
	}

}

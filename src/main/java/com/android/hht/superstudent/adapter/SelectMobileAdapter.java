/*
 * Shows child mobile numbers, each with a check box, for choosing numbers when accounts are
 * merged.
 */
package com.android.hht.superstudent.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.android.hht.superstudent.R;
import com.android.hht.superstudent.entity.MessageEntity;

import java.util.List;

/**
 * @describe 合并账号时选择手机号
 */
public class SelectMobileAdapter extends BaseAdapter {
	private List<MessageEntity> lists;
	private LayoutInflater layoutInflater;

	public SelectMobileAdapter(Context context, List<MessageEntity> lists) {
		this.lists = lists;
		layoutInflater = LayoutInflater.from(context);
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

	/**
	 * Rows are recycled, and the number and check mark are reset from the entity on every bind, so
	 * a reused row matches its position.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = layoutInflater.inflate(R.layout.dialog_select_mobile_item, null);
		}
		TextView mobile = (TextView) convertView.findViewById(R.id.item_tv);
		CheckBox check = (CheckBox) convertView.findViewById(R.id.item_cb);
		MessageEntity info = lists.get(position);
		mobile.setText(info.getChild_mobile());
		// The box only displays isSelect. The adapter writes nothing back to the entity, so the
		// mark follows the entity whenever the list is redrawn.
		check.setChecked(info.isSelect());
		return convertView;
	}
}

/*
 * Lists class circle messages, one row per ClassMessageEntity, showing its time and introduction
 * text.
 */
package com.android.hht.superstudent.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.hht.superstudent.R;
import com.android.hht.superstudent.entity.ClassMessageEntity;

import java.util.ArrayList;

/**
 * 班级圈消息列表
 */
public class ClassMessageAdapter extends BaseAdapter {
	private final LayoutInflater inflater;
	private final ArrayList<ClassMessageEntity> data;

	public ClassMessageAdapter(Context context, ArrayList<ClassMessageEntity> data) {
		this.inflater = LayoutInflater.from(context);
		this.data = data;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so ids shift whenever the list changes.
		return position;
	}

	/**
	 * Reuses convertView when one is given. Both text fields are looked up and reset on every
	 * bind, so a recycled row never keeps the previous message's text.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.class_message_item, parent, false);
		}
		ClassMessageEntity entity = data.get(position);
		((TextView) convertView.findViewById(R.id.time_tv)).setText(entity.getTime());
		((TextView) convertView.findViewById(R.id.content_tv)).setText(entity.getContent_introduction());
		return convertView;
	}
}

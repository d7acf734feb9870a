/*
 * Caches one list row's views so getView skips repeated lookups, and records which list position
 * the row shows; position stays -1 until the row is first bound.
 */
package com.android.hht.superstudent.adapter;

import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

class ViewHolder {
	RelativeLayout rlItem;
	ImageView ivHeader;
	ImageView ivLabel;
	TextView tvRealname;
	TextView tvTime;
	Button btnSubmit;
	TextView tvTitle;
	TextView tvStopTime;
	TextView tvWorkDateEnd;
	TextView tvType;
	TextView numText;
	TextView statusText;
	TextView line;
	TextView classText;
	
	int position;
	final HomeWorkNewListAdpter adapter;

	ViewHolder(HomeWorkNewListAdpter adapter) {
		super();
		this.adapter = adapter;
		position = -1;
	}

}

/*
 * Holds a class row's views and current position for SelectClassAdapter's click handler.
 */
package com.android.hht.superstudent.adapter;

import android.widget.TextView;

class SelectClassViewHolder {
	int index;
	TextView name;
	TextView check;
	final SelectClassAdapter adapter;
	
	SelectClassViewHolder(SelectClassAdapter adapter){
		this.adapter = adapter;
	}
}

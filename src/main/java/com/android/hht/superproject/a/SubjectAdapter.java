/*
 * Lists subjects as single-text rows whose selected look follows each SubjectInfo's flag, and
 * passes taps to SubjectClickListener by position. The adapter never changes the flags itself. The
 * highlight moves only after the owner updates them and redraws the list.
 */
package com.android.hht.superproject.a;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.hht.superproject.c.SubjectInfo;
import com.android.hht.superstudent.R;

import java.util.ArrayList;

/**
 * 学科筛选列表，选中的学科突出显示
 */
public class SubjectAdapter extends BaseAdapter {
	private final LayoutInflater inflater;
	private final ArrayList<SubjectInfo> subjects;
	private final SubjectClickListener listener;

	public SubjectAdapter(Context context, ArrayList<SubjectInfo> subjects, SubjectClickListener listener) {
		this.inflater = LayoutInflater.from(context);
		this.subjects = subjects;
		this.listener = listener;
	}

	@Override
	public int getCount() {
		return subjects.size();
	}

	@Override
	public Object getItem(int position) {
		return subjects.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// The row layout's root must be a TextView, because new and recycled views alike are cast
		// to it.
		TextView name = (TextView) (convertView == null ? inflater.inflate(R.layout.subject_item, parent, false) : convertView);
		SubjectInfo subject = subjects.get(position);
		name.setText(subject.subjectName);
		// setSelected lets the row's selector drawables show the highlighted look.
		name.setSelected(subject.selected);
		// The listener is reset on every bind, so a recycled row reports its current position, not
		// the one it was first built for.
		name.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onSubjectClick(position);
			}
		});
		return name;
	}
}

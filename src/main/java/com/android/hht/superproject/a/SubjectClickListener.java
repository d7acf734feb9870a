/*
 * Receives the tapped row's position from SubjectAdapter, an index into its list.
 */
package com.android.hht.superproject.a;

/**
 * 选中学科列表中的一项
 */
public interface SubjectClickListener {
	void onSubjectClick(int position);
}

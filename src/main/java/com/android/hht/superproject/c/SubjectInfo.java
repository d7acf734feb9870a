/*
 * A plain subject record; SubjectAdapter shows subjectName and highlights rows whose selected is
 * true.
 */
package com.android.hht.superproject.c;

/**
 * 作业的学科
 */
public class SubjectInfo {
	public String subjectId;
	public String subjectName;
	public boolean selected;
}

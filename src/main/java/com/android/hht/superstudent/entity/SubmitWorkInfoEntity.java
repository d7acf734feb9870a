/*
 * Serializable public-field record of one student's submission and the teacher's marking of it.
 * teacherFilePath follows the order of strFilePath, so code that adds or removes an answer file
 * must keep the teacher's list at the same index.
 */
package com.android.hht.superstudent.entity;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 学生提交的答案与老师的批改
 */
public class SubmitWorkInfoEntity implements Serializable {
	public boolean isSubmit;
	public String wkc_id;
	public String class_id;
	public String re_id;
	public String studentUid;
	public String strAvatar;
	public String strRealname;
	public String strSubmitTime;
	public boolean isRecommend;
	public boolean isCorrect;
	public int score;
	public boolean isExpired;
	public ArrayList<String> hwf_id;
	/** 学生答案，每项为 "路径_地址" */
	public ArrayList<String> strFilePath;
	public ArrayList<Integer> recordTime;
	/** 老师批改后的答案，与 strFilePath 同序 */
	public ArrayList<String> teacherFilePath;
	/** 老师的语音点评 */
	public ArrayList<String> teacherRecordId;
	public ArrayList<String> teacherRecordPath;
	public ArrayList<Integer> teacherRecordTime;
}

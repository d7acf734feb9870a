/*
 * Serializable record of a homework answer being submitted, whose strFilePath and recordTime lists
 * stay index-aligned.
 */
package com.android.hht.superstudent.entity;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 提交作业的答案
 */
public class HomeWorkSubmitInfo implements Serializable {
	public String re_work;
	public String re_desc;
	public String re_author;
	public String re_student;
	public String re_wcid;
	/** 答案文件 */
	public ArrayList<String> strFilePath;
	/** 录音时长，秒，与 strFilePath 同序 */
	public ArrayList<Integer> recordTime;
}

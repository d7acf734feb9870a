/*
 * Serializable public-field record of one assignment in the homework list. Times arrive as strings
 * except lExpiredTime, which holds seconds; strFilePath and recordTime are parallel lists, so
 * index i of one matches index i of the other.
 */
package com.android.hht.superstudent.entity;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 作业列表中的一项作业
 */
public class HomeWorkInfo implements Serializable {
	public String work_id;
	public String wkc_id;
	public String work_author;
	public String avatar;
	/** 布置作业的老师 */
	public String realname;
	public String work_title;
	public String work_desc;
	public String work_type;
	public String work_create;
	public String work_date;
	public String work_expire;
	/** 截止时间，秒 */
	public long lExpiredTime;
	public boolean replied;
	public String re_id;
	public String strSendClassName;
	/** 题目数量 */
	public String work_num;
	public String work_needmark;
	public String wkm_status;
	/** 老师已催交 */
	public boolean isAlarm;
	/** 附件，每项为 "路径_地址" */
	public ArrayList<String> strFilePath;
	/** 附件时长，秒，与 strFilePath 同序 */
	public ArrayList<Integer> recordTime;
}

/*
 * Serializable public-field record for a class-circle post, also reused for comments and likers;
 * fileList holds its attachments, and Serializable lets it go into an Intent or Bundle.
 */
package com.android.hht.superstudent.entity;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 班级圈动态，也用于评论与点赞人
 */
public class ClassRoundEntity implements Serializable {
	public String uid;
	public String id;
	public String time;
	public String content;
	public String comment;
	public String praise;
	public String name;
	public String realname;
	public String iconPath;
	public String parentName;
	public boolean isPraise;
	public ArrayList<FileEntity> fileList;
}

/*
 * Student profile record filled through setters from the server's fields. Most setters store the
 * value unchanged. The Context is kept only so setGender can turn the gender code into display
 * text from string resources.
 */
package com.android.hht.superstudent.entity;

import android.content.Context;

import com.android.hht.superstudent.R;

/**
 * 学生详细信息，性别保存为显示用的文字
 */
public class ClassInfo {
	/**
	 * Used only by setGender, to read the three gender strings.
	 */
	private final Context context;
	private String avatar;
	private String class_name;
	private String creditid;
	private String gender;
	private String phonenumber;
	private String nfckey;
	private String class_id;
	private String realname;
	private String s_name;
	private String school_name;
	private String uid;

	public ClassInfo(Context context) {
		this.context = context;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public String getClass_name() {
		return class_name;
	}

	public void setClass_name(String class_name) {
		this.class_name = class_name;
	}

	public String getCreditid() {
		return creditid;
	}

	public void setCreditid(String creditid) {
		this.creditid = creditid;
	}

	/**
	 * Returns the display text that setGender chose, not the code.
	 */
	public String getGender() {
		return gender;
	}

	/**
	 * 0 保密，1 男，2 女
	 */
	public void setGender(String gender) {
		// The code is compared as a string: "1" gives the male text and "2" the female text, while
		// "0", null or any other value gives the privacy text.
		if ("1".equals(gender)) {
			this.gender = context.getString(R.string.sex_man);
		} else if ("2".equals(gender)) {
			this.gender = context.getString(R.string.sex_woman);
		} else {
			this.gender = context.getString(R.string.privary);
		}
	}

	public void setPhonenumber(String phonenumber) {
		this.phonenumber = phonenumber;
	}

	public String getNfckey() {
		return nfckey;
	}

	public void setNfckey(String nfckey) {
		this.nfckey = nfckey;
	}

	public void setClass_id(String class_id) {
		this.class_id = class_id;
	}

	public String getRealname() {
		return realname;
	}

	public void setRealname(String realname) {
		this.realname = realname;
	}

	public void setS_name(String s_name) {
		this.s_name = s_name;
	}

	public String getSchool_name() {
		return school_name;
	}

	public void setSchool_name(String school_name) {
		this.school_name = school_name;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}
}

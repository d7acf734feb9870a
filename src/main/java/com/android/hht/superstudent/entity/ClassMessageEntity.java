/*
 * Holds one class-circle message as two strings, a time and a content introduction, read and
 * written only through getters and setters with no parsing or checking.
 */
package com.android.hht.superstudent.entity;

/**
 * 班级圈消息
 */
public class ClassMessageEntity {
	private String time;
	private String content_introduction;

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getContent_introduction() {
		return content_introduction;
	}

	public void setContent_introduction(String content_introduction) {
		this.content_introduction = content_introduction;
	}
}

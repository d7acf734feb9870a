/*
 * Holds one class notice as a serializable bean: identifiers for the notice, its deletion, the
 * class and the publisher, plus title, content, time text, reply flags and reply count. Every
 * value except the reply count is kept as a String. Instances are filled either through the
 * twelve-argument constructor or through the setters, and are read back through plain getters. No
 * method checks or converts a value.
 */
package com.android.hht.superstudent.entity;

import java.io.Serializable;

public class ClassNoticeInfo implements Serializable {

	/**
	 * Fixed serial version; changing it makes notices serialized under the old value fail to
	 * deserialize.
	 */
	private static final long serialVersionUID = -7917496738788664700L;
	// 消息ID
	private String cnID;
	// 消息删除ID
	private String cn_Delete_ID;
	// 消息标题
	private String cnTitle;
	// 消息内容
	private String cnContent;
	// 发布消息的时间
	private String cnTime;
	// 班级名称
	private String cnClassName;
	// 班级ID
	private String cnClassID;
	// 发布人员的名称
	private String cnPersonName;
	// 发布人员的ID
	private String cnPersonID;
	// 是否有回执
	private String isReply;
	// 是否已回执
	private String isReplied;
	// 消息的回执数量
	private int replyNum;

	public ClassNoticeInfo() {
		super();
	}

	/**
	 * Argument order differs from field order: class ID comes before class name, person ID before
	 * person name, and replyNum sits between isReply and isReplied.
	 */
	public ClassNoticeInfo(String cnID, String cn_Delete_ID, String cnTitle,
			String cnContent, String cnTime, String cnClassID,
			String cnClassName, String cnPersonID, String cnPersonName,
		  String isReply, int replyNum,String isReplied) {
		super();
		// Only cnID goes through its setter; the other fields are assigned directly, with the same
		// effect, since setCnID only stores the value.
		this.setCnID(cnID);
		this.cn_Delete_ID = cn_Delete_ID;
		this.cnTitle = cnTitle;
		this.cnContent = cnContent;
		this.cnTime = cnTime;
		this.cnClassName = cnClassName;
		this.cnClassID = cnClassID;
		this.cnPersonName = cnPersonName;
		this.cnPersonID = cnPersonID;
		this.isReply = isReply;
		this.replyNum = replyNum;
		this.isReplied = isReplied;

	}

	public String getCnClassID() {
		return cnClassID;
	}

	public String getCnClassName() {
		return cnClassName;
	}

	public String getCnContent() {
		return cnContent;
	}

	public String getCnID() {
		return cnID;
	}

	public String getCnPersonID() {
		return cnPersonID;
	}

	public String getCnPersonName() {
		return cnPersonName;
	}

	public String getCnTime() {
		return cnTime;
	}

	public String getCnTitle() {
		return cnTitle;
	}

	public String getCn_Delete_ID() {
		return cn_Delete_ID;
	}

	public String getIsReplied() {
		return isReplied;
	}

	public String getIsReply() {
		return isReply;
	}

	public int getReplyNum() {
		return replyNum;
	}

	public void setCnClassID(String cnClassID) {
		this.cnClassID = cnClassID;
	}

	public void setCnClassName(String cnClassName) {
		this.cnClassName = cnClassName;
	}

	public void setCnContent(String cnContent) {
		this.cnContent = cnContent;
	}

	public void setCnID(String cnID) {
		this.cnID = cnID;
	}

	public void setCnPersonID(String cnPersonID) {
		this.cnPersonID = cnPersonID;
	}

	public void setCnPersonName(String cnPersonName) {
		this.cnPersonName = cnPersonName;
	}

	public void setCnTime(String cnTime) {
		this.cnTime = cnTime;
	}

	public void setCnTitle(String cnTitle) {
		this.cnTitle = cnTitle;
	}

	public void setCn_Delete_ID(String cn_Delete_ID) {
		this.cn_Delete_ID = cn_Delete_ID;
	}

	public void setIsReplied(String isReplied) {
		this.isReplied = isReplied;
	}

	public void setIsReply(String isReply) {
		this.isReply = isReply;
	}

	public void setReplyNum(int replyNum) {
		this.replyNum = replyNum;
	}

	@Override
	public String toString() {
		// Leaves out cn_Delete_ID, so two notices that differ only in it print the same.
		return "ClassNoticeInfo [cnID=" + cnID + ", cnTitle=" + cnTitle
				+ ", cnContent=" + cnContent + ", cnTime=" + cnTime
				+ ", cnClassName=" + cnClassName + ", cnClassID=" + cnClassID
				+ ", cnPersonName=" + cnPersonName + ", cnPersonID="
				+ cnPersonID + ", isReply=" + isReply + ", isReplied="
				+ isReplied + ", replyNum=" + replyNum + "]";
	}
}

/*
 * Serializable bean for a class vote. It holds the publisher's name, avatar URL and uid, the title
 * and state, the begin, end and publish times, the class, the type, whether the user has voted,
 * the totals, the allowed number of choices and the per-answer results. classVoterDetails is a raw
 * ArrayList, so its element type is not checked, and Java serialization needs its elements to be
 * serializable too. Values are stored exactly as given; nothing is parsed.
 */
package com.android.hht.superstudent.entity;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 班级投票的实体类
 *
 */
public class ClassVoteEntity implements Serializable{

	/**
	 * Same value as ClassVoteUsersEntity's; the two classes are still told apart by class name in
	 * serialized form.
	 */
	private static final long serialVersionUID = -7895610004663549951L;

	// 投票ID
	private String voteID;
	// 用户ID
	private String uid;
	// 发布人头像 URL
	private String avatar;
	// 发布人
	private String voterName;
	// 投票内容
	private String voteTitle;
	// 发布，暂停，结束
	private String voteState;
	// 开始投票的时间
	private String beginTime;
	// 结束投票的时间
	private String endTime;
	// 班级名称
	private String className;
	// 投票类型，单选，还是多选
	private String voteType;
	// 是否投过票
	private boolean isVote;
	// 发布时间
	private String addTime;
	// 所有投票的总票数
	private String voteTotal;
	// 班级id
	private String classID;
	//部分（多选）允许的选项数量
	private String v_maxselect;
	
	// 存放投票结决的数组集合
	private ArrayList classVoterDetails;
	
	/**
	 * Set only through its setter; neither constructor nor toString touches it.
	 */
	private String group_voteanswer;

	public ClassVoteEntity() {
		super();
	}

	/**
	 * Leaves uid, v_maxselect and group_voteanswer unset; they must be filled through setters.
	 */
	public ClassVoteEntity(String voteID, String avatar, String voterName, String addTime, String classID,
			String voteTitle, String voteState, String beginTime, String endTime, String className, String voteType,
			boolean isVote, ArrayList classVoterDetails, String voteTotal) {
		super();
		this.voteID = voteID;
		this.avatar = avatar;
		this.voterName = voterName;
		this.addTime = addTime;
		this.classID = classID;
		this.voteTitle = voteTitle;
		this.voteState = voteState;
		this.beginTime = beginTime;
		this.endTime = endTime;
		this.className = className;
		this.voteType = voteType;
		this.isVote = isVote;
		// Stores the caller's list itself, so later changes to that list show up here.
		this.classVoterDetails = classVoterDetails;
		this.voteTotal = voteTotal;
	}

	public String getAddTime() {
		return addTime;
	}

	public String getAvatar() {
		return avatar;
	}

	public String getBeginTime() {
		return beginTime;
	}

	public String getClassID() {
		return classID;
	}

	public String getClassName() {
		return className;
	}

	/**
	 * Returns the stored list, not a copy; callers that modify it modify this entity.
	 */
	public ArrayList getClassVoterDetails() {
		return classVoterDetails;
	}

	public String getEndTime() {
		return endTime;
	}

	public String getGroup_voteanswer() {
		return group_voteanswer;
	}

	public String getUid() {
		return uid;
	}

	public String getV_maxselect() {
		return v_maxselect;
	}

	public String getVoteID() {
		return voteID;
	}

	public String getVoteState() {
		return voteState;
	}

	public String getVoteTitle() {
		return voteTitle;
	}

	public String getVoteTotal() {
		return voteTotal;
	}

	public String getVoteType() {
		return voteType;
	}

	public String getVoterName() {
		return voterName;
	}

	/**
	 * isVote() and setVote() are the bean accessor pair for the isVote field.
	 */
	public boolean isVote() {
		return isVote;
	}

	public void setAddTime(String addTime) {
		this.addTime = addTime;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public void setBeginTime(String beginTime) {
		this.beginTime = beginTime;
	}

	public void setClassID(String classID) {
		this.classID = classID;
	}

	public void setClassName(String className) {
		this.className = className;
	}

	public void setClassVoterDetails(ArrayList classVoterDetails) {
		this.classVoterDetails = classVoterDetails;
	}

	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}

	public void setGroup_voteanswer(String group_voteanswer) {
		this.group_voteanswer = group_voteanswer;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public void setV_maxselect(String v_maxselect) {
		this.v_maxselect = v_maxselect;
	}

	public void setVote(boolean isVote) {
		this.isVote = isVote;
	}

	public void setVoteID(String voteID) {
		this.voteID = voteID;
	}

	public void setVoteState(String voteState) {
		this.voteState = voteState;
	}

	public void setVoteTitle(String voteTitle) {
		this.voteTitle = voteTitle;
	}

	public void setVoteTotal(String voteTotal) {
		this.voteTotal = voteTotal;
	}

	public void setVoteType(String voteType) {
		this.voteType = voteType;
	}

	public void setVoterName(String voterName) {
		this.voterName = voterName;
	}

	@Override
	public String toString() {
		// Omits uid, voterName, addTime, voteTotal, v_maxselect and group_voteanswer, and prints
		// classVoterDetails through the list's own toString, which calls each element's toString.
		return "ClassVoteEntity [voteID=" + voteID + ", avatar=" + avatar + 
				", classID=" + classID + ", voteTitle=" + voteTitle + ", voteState=" + voteState + ", beginTime=" + beginTime + 
				", endTime=" + endTime + ", className=" + className + ", voteType=" + voteType + 
				", isVote=" + isVote + ", classVoterDetails=" + classVoterDetails + "]";
	}

	
}

/*
 * Serializable bean for one voter of a class vote: uid, avatar and name, set through the
 * constructor or the setters.
 */
package com.android.hht.superstudent.entity;

import java.io.Serializable;

/**
 * 班级投票的用户实体类
 *
 */
public class ClassVoteUsersEntity implements Serializable{

	/**
	 * Shares its value with ClassVoteEntity's serialVersionUID; each class is still versioned
	 * separately.
	 */
	private static final long serialVersionUID = -7895610004663549951L;

	// 用户ID 唯一
	private String uid;
	// 用户头像
	private String avatar;
	// 用户姓名
	private String voterName;
	


	public ClassVoteUsersEntity() {
		super();
	}

	public ClassVoteUsersEntity(String uid, String avatar, String voterName) {
		super();
		this.uid = uid;
		this.avatar = avatar;
		this.voterName = voterName;
	}

	public String getAvatar() {
		return avatar;
	}

	public String getUid() {
		return uid;
	}
	
	public String getVoterName() {
		return voterName;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}
	
	public void setVoterName(String voterName) {
		this.voterName = voterName;
	}

	@Override
	public String toString() {
		return "ClassVoteUsersEntity [uid=" + uid + ", avatar=" + avatar + ", voterName=" + voterName + "]";
	}

	
}

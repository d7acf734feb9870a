/*
 * Serializable bean for one answer option of a class vote. It holds its own ID, the owning vote
 * ID, the answer text, the vote count, the answer time, whether it is selected, and the total
 * across all answers. Counts are held as Strings, so any arithmetic, such as a percentage, needs
 * pollCount and allSelectionsCount parsed first.
 */
package com.android.hht.superstudent.entity;

import java.io.Serializable;

/**
 * 班级投票的实体类
 *
 */
public class ClassVoteDetailsEntity implements Serializable{

	private static final long serialVersionUID = 9010666907324860935L;

	// 答案ID
	private String answerID;
	// 投票ID
	private String voteID;
	// 答案
	private String answer;
	// 投票数
	private String pollCount;
	// 投票时间
	private String answerTime;
	// 是否被投票
	private boolean selected;
	// 所有答案的总票数
	private String allSelectionsCount;

	public ClassVoteDetailsEntity() {
		super();
	}

	/**
	 * Arguments follow field order; nothing is validated or parsed.
	 */
	public ClassVoteDetailsEntity(String answerID, String voteID, String answer, String pollCount, String answerTime , boolean selected ,String allSelectionsCount) {
		super();
		this.answerID = answerID;
		this.voteID = voteID;
		this.answer = answer;
		this.pollCount = pollCount;
		this.answerTime = answerTime;
		this.selected = selected;
		this.allSelectionsCount = allSelectionsCount;

	}

	public String getAllSelectionsCount() {
		return allSelectionsCount;
	}

	public String getAnswer() {
		return answer;
	}

	public String getAnswerID() {
		return answerID;
	}

	public String getAnswerTime() {
		return answerTime;
	}

	public String getPollCount() {
		return pollCount;
	}

	public String getVoteID() {
		return voteID;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setAllSelectionsCount(String allSelectionsCount) {
		this.allSelectionsCount = allSelectionsCount;
	}

	public void setAnswer(String answer) {
		this.answer = answer;
	}

	public void setAnswerID(String answerID) {
		this.answerID = answerID;
	}

	public void setAnswerTime(String answerTime) {
		this.answerTime = answerTime;
	}

	public void setPollCount(String pollCount) {
		this.pollCount = pollCount;
	}

	/**
	 * Only the flag changes here; pollCount and allSelectionsCount are not adjusted.
	 */
	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	public void setVoteID(String voteID) {
		this.voteID = voteID;
	}

	@Override
	public String toString() {
		return "ClassVoterEntity [answerID=" + answerID + ", voteID=" + voteID + ", answer=" + answer + ", pollCount=" + pollCount + ", answerTime=" + answerTime + ", selected=" + selected + ", allSelectionsCount="
				+ allSelectionsCount + "]";
	}

	
}

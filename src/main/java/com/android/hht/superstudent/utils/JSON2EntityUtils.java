/*
 * Converts vote JSON from the server into vote entities: a vote list maps each element to a vote
 * entity, and each vote's "selections" array becomes option-detail entities whose first element
 * also supplies the vote total. A separate method turns a "votedUsers" array into voter entities.
 * Vote and voter parsing both prefer the class nickname and fall back to the real name.
 */
package com.android.hht.superstudent.utils;

import com.android.hht.superstudent.entity.ClassVoteDetailsEntity;
import com.android.hht.superstudent.entity.ClassVoteEntity;
import com.android.hht.superstudent.entity.ClassVoteUsersEntity;
import com.android.hht.superstudent.utils.PublicUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class JSON2EntityUtils {

	/**
	 * Flag values the server uses for "selected" and "isVote"; any other value leaves the entity's
	 * flag unset, so it keeps its default.
	 */
	private static final String VOTED = "1";
	private static final String NOVOTED = "0";

	/**
	 * 投票选项详情
	 */
	public static ArrayList parserJSONObject2ClassVoteDetailsEntity(
			JSONArray array) {
		ArrayList list = new ArrayList();
		// Fields are read with optString, so a missing key becomes an empty string rather than an
		// exception.
		for (int i = 0; i < array.length(); i++) {
			JSONObject object = array.optJSONObject(i);
			ClassVoteDetailsEntity entity = new ClassVoteDetailsEntity();

			String answer = object.optString("answer");
			String poll = object.optString("poll");
			String allSelectionsCount = object.optString("allSelectionsCount");
			String vote_id = object.optString("vote_id");
			String answer_id = object.optString("answer_id");
			String selected = object.optString("selected");

			entity.setAnswer(answer);
			entity.setPollCount(poll);
			entity.setAllSelectionsCount(allSelectionsCount);
			entity.setVoteID(vote_id);
			entity.setAnswerID(answer_id);
			if (VOTED.equals(selected)) {
				entity.setSelected(true);
			} else if (NOVOTED.equals(selected)) {
				entity.setSelected(false);
			}

			list.add(entity);

		}
		return list;

	}

	/**
	 * 单个投票信息
	 */
	public static ClassVoteEntity parserJSONObject2ClassVoteEntity(
			JSONObject object) {

		ClassVoteEntity entity = new ClassVoteEntity();

		String class_nick = object.optString("class_nick");
		String realName = object.optString("realname");
		// A nickname that is empty or the literal text "null" is replaced by the real name, so the
		// voter is always shown with some name.
		if ("null".equals(class_nick) || "".equals(class_nick)) {
			class_nick = realName;
		}
		String avatar = object.optString("avatar");
		String uid = object.optString("uid");
		// Appending "000" scales the timestamp by 1000 as text before formatting, e.g.
		// "1400000000" becomes "1400000000000"; a missing addtime yields just "000".
		String addTime = object.optString("addtime") + "000";
		String time = PublicUtils.formatTimeCommon(addTime);
		String class_name = object.optString("class_name");
		String v_title = object.optString("v_title");
		String isOnGoing = object.optString("isOnGoing");
		String end_time = object.optString("end_time");
		String vote_id = object.optString("vote_id");
		String v_maxselect = object.optString("v_maxselect");
		String isVote = object.optString("isVote");
		
		entity.setAvatar(avatar);
		entity.setUid(uid);
		entity.setVoterName(class_nick);
		entity.setAddTime(time);
		entity.setClassName(class_name);
		entity.setVoteTitle(v_title);
		entity.setVoteState(isOnGoing);
		entity.setEndTime(end_time);
		entity.setVoteID(vote_id);
		entity.setV_maxselect(v_maxselect);
		if (VOTED.equals(isVote)) {
			entity.setVote(true);
		} else if (NOVOTED.equals(isVote)) {
			entity.setVote(false);
		}
		
		// 参与人数
		JSONArray selections = object.optJSONArray("selections");
		// The vote total comes from the first option's allSelectionsCount only; with no options
		// the total is "0" and no option details are set.
		if (selections != null && selections.length() > 0) {
			// 投票详情
			ArrayList voters = parserJSONObject2ClassVoteDetailsEntity(selections);
			entity.setVoteTotal(((ClassVoteDetailsEntity) voters.get(0))
					.getAllSelectionsCount());
			entity.setClassVoterDetails(voters);
		} else {
			entity.setVoteTotal("0");
		}

		return entity;

	}

	/**
	 * 投票列表
	 */
	public static List parserJSONObject2ClassVoteEntity(JSONArray array) {
		List list = new ArrayList();
		for (int i = 0; i < array.length(); i++) {
			JSONObject object = array.optJSONObject(i);
			// Each element goes through the single-vote parser, so the list order matches the
			// array order.
			list.add(parserJSONObject2ClassVoteEntity(object));
		}
		return list;
	}

	/**
	 * 已投票人
	 */
	public static List parserJSONObject2ClassVoteUsersEntity(JSONObject object) {
		List list = new ArrayList();
		JSONArray array = object.optJSONArray("votedUsers");
		for (int i = 0; i < array.length(); i++) {
			ClassVoteUsersEntity entity = new ClassVoteUsersEntity();

			JSONObject jsonObject = array.optJSONObject(i);
			String name = jsonObject.optString("class_nick");
			String realName = jsonObject.optString("realname");
			// Same nickname fallback as in the single-vote parser.
			if ("null".equals(name) || "".equals(name)) {
				name = realName;
			}
			String uid = jsonObject.optString("uid");
			String avatar = jsonObject.optString("avatar");

			entity.setUid(uid);
			entity.setVoterName(name);
			entity.setAvatar(avatar);

			list.add(entity);
		}
		return list;

	}

}

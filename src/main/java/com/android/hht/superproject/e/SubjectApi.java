/*
 * Fetches the subjects of a student's homework by uid and returns the reply JSON from HttpRequest.
 */
package com.android.hht.superproject.e;

import com.android.hht.superstudent.net.HttpRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 学科接口
 */
public class SubjectApi {

	/**
	 * 学生作业涉及的学科
	 */
	public static JSONObject getSubjects(String uid) {
		Map<String, String[]> param = new HashMap<String, String[]>();
		// Each parameter maps to an array of values; here uid is the only one.
		param.put("uid", new String[] { uid });
		return HttpRequest.get(param, "api/hwork/subjects");
	}
}

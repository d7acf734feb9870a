/*
 * Runnable that fetches a user's details and posts them to a Handler, sending the parsed result as
 * what 0 on success, otherwise the result-and-message map as what 1.
 */
package com.android.hht.superstudent.thread;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.android.hht.superstudent.net.HttpDao;
import com.android.hht.superstudent.net.HttpRequest;
import com.android.hht.superstudent.net.JsonParse;

import org.json.JSONObject;

/**
 * 获取学生详细信息：成功 what 0 与 ClassInfo，失败 what 1 与提示
 */
public class GetUserDetailsThread implements Runnable {
	private final Context mContext;
	private final Handler mHandler;
	private final String uid;

	public GetUserDetailsThread(Context context, Handler handler, String uid) {
		this.mContext = context;
		this.mHandler = handler;
		this.uid = uid;
	}

	@Override
	public void run() {
		JSONObject json = HttpDao.getUserInfo(uid);
		Message msg;
		// The json is parsed only after returnResult accepts it; the failure branch passes the
		// same json to returnResultAndMsg to get the message.
		if (HttpRequest.returnResult(json)) {
			msg = mHandler.obtainMessage(0, JsonParse.studentInfo2Parse(mContext, json));
		} else {
			msg = mHandler.obtainMessage(1, HttpRequest.returnResultAndMsg(json));
		}
		mHandler.sendMessage(msg);
	}
}

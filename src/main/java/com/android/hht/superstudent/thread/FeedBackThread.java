/*
 * Runnable that sends a feedback text and phone number for a user and posts the outcome to the
 * given Handler, so the caller must run it off the main thread.
 */
package com.android.hht.superstudent.thread;

import android.os.Handler;
import android.os.Message;

import com.android.hht.superstudent.net.HttpDao;
import com.android.hht.superstudent.net.HttpRequest;

import java.util.HashMap;

/**
 * 提交用户反馈：成功 what 0，失败 what 1，obj 为结果与提示
 */
public class FeedBackThread implements Runnable {
	private final Handler mHandler;
	private final String uid;
	private final String content;
	private final String phone;

	public FeedBackThread(Handler handler, String uid, String content, String phone) {
		this.mHandler = handler;
		this.uid = uid;
		this.content = content;
		this.phone = phone;
	}

	@Override
	public void run() {
		// The result map is keyed by success: a true key selects what 0, anything else what 1, and
		// the whole map goes in obj.
		HashMap<Boolean, String> map = HttpRequest.returnResultAndMsg(HttpDao.userreport(uid, null, content, phone));
		Message msg = mHandler.obtainMessage(map.containsKey(true) ? 0 : 1, map);
		mHandler.sendMessage(msg);
	}
}

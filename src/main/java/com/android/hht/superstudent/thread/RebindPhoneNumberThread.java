/*
 * Runnable that sends a new mobile number and its code for a user and reports to the Handler, so
 * it belongs on a background thread.
 */
package com.android.hht.superstudent.thread;

import android.os.Handler;
import android.os.Message;

import com.android.hht.superstudent.net.HttpDao;
import com.android.hht.superstudent.net.HttpRequest;

import java.util.HashMap;

/**
 * 重新绑定手机号：成功 what 0，失败 what 1，obj 为结果与提示
 */
public class RebindPhoneNumberThread implements Runnable {
	private final Handler mHandler;
	private final String uid;
	private final String mobile;
	private final String code;

	public RebindPhoneNumberThread(Handler handler, String uid, String mobile, String code) {
		this.mHandler = handler;
		this.uid = uid;
		this.mobile = mobile;
		this.code = code;
	}

	@Override
	public void run() {
		// A true key in the result map means success and gives what 0; otherwise what 1, with the
		// map as obj.
		HashMap<Boolean, String> map = HttpRequest.returnResultAndMsg(HttpDao.reBindmobile(uid, mobile, code));
		Message msg = mHandler.obtainMessage(map.containsKey(true) ? 0 : 1, map);
		mHandler.sendMessage(msg);
	}
}

/*
 * Runnable that asks the server to change a user's password from the old value to the new one and
 * reports the outcome through the Handler; run it on a background thread.
 */
package com.android.hht.superstudent.thread;

import android.os.Handler;
import android.os.Message;

import com.android.hht.superstudent.net.HttpDao;
import com.android.hht.superstudent.net.HttpRequest;

import java.util.HashMap;

/**
 * 修改密码：成功 what 0，失败 what 1，obj 为结果与提示
 */
public class ResetPasswordThread implements Runnable {
	private final Handler mHandler;
	private final String uid;
	private final String oldPassword;
	private final String newPassword;

	public ResetPasswordThread(Handler handler, String uid, String oldPassword, String newPassword) {
		this.mHandler = handler;
		this.uid = uid;
		this.oldPassword = oldPassword;
		this.newPassword = newPassword;
	}

	@Override
	public void run() {
		// what is 0 only when the map holds a true key; the map itself goes as obj so the caller
		// can show its message.
		HashMap<Boolean, String> map = HttpRequest.returnResultAndMsg(HttpDao.updateUserPassword(uid, oldPassword, newPassword));
		Message msg = mHandler.obtainMessage(map.containsKey(true) ? 0 : 1, map);
		mHandler.sendMessage(msg);
	}
}

/*
 * Sends one student-profile update through HttpDao on whichever thread runs it, then reports the
 * outcome to a Handler. Fields passed as null are not being changed, and the non-null ones decide
 * the message code; msg.obj carries the result/message map from HttpRequest.returnResultAndMsg.
 */
package com.android.hht.superstudent.thread;

import android.os.Handler;
import android.os.Message;

import com.android.hht.superstudent.net.HttpDao;
import com.android.hht.superstudent.net.HttpRequest;
import com.android.hht.superstudent.utils.Session;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 描述： 异步更新用户信息
 * 
 */
public class UpdateUserInfoThread implements Runnable {

	private static final int REQUSET_UPDATE_USERINFO_AVATAR_SUCCESS = 2;
	private static final int REQUSET_UPDATE_USERINFO_GENDER_SUCCESS = 3;
	private static final int REQUSET_UPDATE_USERINFO_REALNAME_SUCCESS = 5;
	private static final int REQUSET_UPDATE_USERINFO_FAIL = 4;
	private static final int REQUSET_UPDATE_USERINFO_CREDITID_SUCCESS = 6;
	private static final int REQUSET_UPDATE_USERINFO_NFCKEY_SUCCESS = 7;
	private static final int REQUSET_UPDATE_NFCKEY_FAIL = 8;
	
	private Handler mHandler;
	private String realname;
	private String avatar;
	private String gender;
	private String uid;
	private String creditid;
	private String nfckey;

	/**
	 * 构造函数,不想更新的数据用null占位，不能全部为null
	 * 
	 * @param handler
	 * @param uid
	 * @param realname
	 * @param avatar
	 * @param gender
	 * @param creditid
	 * @param nfckey
	 */
	public UpdateUserInfoThread(Handler handler, String uid, String realname,
			String avatar, String gender, String creditid,String nfckey) {
		this.mHandler = handler;
		this.realname = realname;
		this.avatar = avatar;
		this.gender = gender;
		this.creditid = creditid;
		this.nfckey = nfckey;
		this.uid = uid;
	}

	@Override
	public void run() {
		JSONObject jsonObj = HttpDao.updateStudentInfo(uid, realname, avatar,
				gender, creditid,nfckey);

		HashMap<Boolean, String> map = HttpRequest.returnResultAndMsg(jsonObj);

		Message msg = new Message();
		// A true key marks a successful request.
		if (map.containsKey(true)) {
			// Checked in order, so the last non-null field wins: realname and gender both set
			// gives 3. Only realname is written to Session; with every field null, what stays 0.
			if (realname != null) {
				msg.what = REQUSET_UPDATE_USERINFO_REALNAME_SUCCESS;
				Session.getSession().put("realname", realname);
			}
			if (avatar != null) {
				msg.what = REQUSET_UPDATE_USERINFO_AVATAR_SUCCESS;
			}
			if (gender != null) {
				msg.what = REQUSET_UPDATE_USERINFO_GENDER_SUCCESS;
			}
			if (creditid != null) {
				msg.what = REQUSET_UPDATE_USERINFO_CREDITID_SUCCESS;
			}
			if(nfckey != null){
				msg.what = REQUSET_UPDATE_USERINFO_NFCKEY_SUCCESS;
			}
		}else{
			// On failure only nfckey gets its own code; every other failure reports 4.
			if(nfckey != null){
				msg.what = REQUSET_UPDATE_NFCKEY_FAIL;
			}else{
				msg.what = REQUSET_UPDATE_USERINFO_FAIL;
			}
		}
		msg.obj = map;
		// mHandler must not be null; the message is delivered on the handler's thread.
		mHandler.sendMessage(msg);
	}
}

package com.android.hht.superstudent.thread;

import android.os.Handler;
import android.os.Message;

import com.android.hht.superstudent.net.HttpDao;

import org.json.JSONObject;

/**
 * Runs HttpDao.announceReply off the UI thread and reports to the handler: what 0 means success,
 * what 1 means any other reply.
 */
public class AnnounceReplyThread extends Thread {

	private String uid;
	private String ann_id;
	private String annju_id;
	private String parent_uid;
	private Handler mHandler;

	private JSONObject object;

	public AnnounceReplyThread(Handler handler, String uid, String ann_id, String annju_id, String parent_uid) {
		this.mHandler = handler;
		this.uid = uid;
		this.ann_id = ann_id;
		this.annju_id = annju_id;
		this.parent_uid = parent_uid;
	}

	/**
	 * This constructor sets no handler, so the reply is sent and nothing is reported.
	 */
	public AnnounceReplyThread(String uid, String ann_id, String annju_id, String parent_uid) {
		this.uid = uid;
		this.ann_id = ann_id;
		this.annju_id = annju_id;
		this.parent_uid = parent_uid;
	}

	@Override
	public void run() {
		object = HttpDao.announceReply(uid, ann_id, annju_id, parent_uid);

		boolean is_success = false;
		Message msg;

		// A null response sends no message, so the handler hears nothing when the request fails
		// outright; without a handler nothing is reported.
		if (object != null && mHandler != null) {
			is_success = object.optBoolean("success");

			msg = new Message();
			// A missing or non-boolean "success" reads as false through optBoolean and is reported
			// as 1.
			msg.what = is_success ? 0 : 1;
			mHandler.sendMessage(msg);
		}
	}

}

package com.android.hht.superstudent;

import android.os.Handler;
import android.os.Message;

/**
 * Message 0 carries the child ID in obj. It is stored before initView builds the screen.
 */
class MessageHandler extends Handler {
	final CLassVoteDetailsActivity activity;

	MessageHandler(CLassVoteDetailsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {

		switch (msg.what) {
		case 0:
			activity.childID = (String) msg.obj;
			activity.initView();
			break;

		default:
			break;
		}
	}
}

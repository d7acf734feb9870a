package com.android.hht.superstudent;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * 附件信息vh
 * 
 */
class AttachmentViewHolder {
	/** 视图 */
	View v;
	/** 图片 */
	ImageView ivPhoto;
	/** 文件名称 */
	TextView tvName;
	/** 删除 */
	ImageView ivDel;
	/** 附件类型 */
	int type;
	/** 附件文件名 */
	String path;

	/** 录音时长 */
	TextView tvTime;
	/**
	 * Recording length in seconds. It is used only for TYPE_RECORD attachments, which are kept as
	 * view tags so clicks can recover them.
	 */
	int second;
}

/*
 * Holds the activity's header views: the title, the content and the horizontal strip whose
 * LinearLayout receives the attachment items added by addAttachmentView.
 */
package com.android.hht.superstudent;

import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

class ViewHolder {
	final HomeWorkNewAnswerActivity activity;
	ViewHolder(HomeWorkNewAnswerActivity activity){
		this.activity= activity;
	}

	/** 标题 */
	TextView titleText;
	/** 内容 */
	TextView contentText;
	/** 滚动View */
	HorizontalScrollView hsv;
	/** 附件容器 */
	LinearLayout mLlFiles;
}

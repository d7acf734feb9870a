/*
 * Serializable public-field record of an assignment's title, content, target class, deadline in
 * seconds and attachments, whose recordTime list runs parallel to strAttachmentFilePath.
 */
package com.android.hht.superstudent.entity;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 作业内容与附件，在作业各界面与上传下载对话框间传递
 */
public class WorkInfoEntity implements Serializable {
	public String wkc_id;
	public String work_type;
	public String strWorkTitle;
	public String strWorkContent;
	public String strSendClassId;
	/** 截止时间，秒 */
	public long lExpiredTime;
	/** 附件，每项为 "路径_地址"（上传时为本地文件路径） */
	public ArrayList<String> strAttachmentFilePath;
	/** 附件时长，秒，与 strAttachmentFilePath 同序 */
	public ArrayList<Integer> recordTime;
}

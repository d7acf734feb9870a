package com.android.hht.superstudent.entity;

/**
 * Event kinds a callback can be tied to. If ordinal() values are stored anywhere, reordering or
 * inserting constants changes them.
 */
public enum CallbackBundleType {
	CALLBACK_SHAKE_TRANSFER_ANSENTRY  ,
	CALLBACK_REQUEST_CONNECTION_ANSENTRY,    // 请求连接
	CALLBACK_TRANSFER_LIST  ,                //传输文件
	CALLBACK_FILE_MOVE  ,                    //文件移动
	CALLBACK_CONNECTIVITY_CHANGE , 			//网络状态变化
	CALLBACK_NEW_CHAT_MSG , 				//新消息
	CALLBACK_EXIST_UPDATE , 				//跟新
	CALLBACK_FORCE_OFFLINE ,				//强制下线
	CALLBACK_UNREAD_MSG,				// 未读消息
	CALLBACK_UPDATE_FILEMANAGER_DELETE, //删除更新
	CALLBACK_REFRESH_DOWNLOADING_LIST, //刷新下载列表
	CALLBACK_FILEMANAGER_SWITCH, //FileManagerActivity开关
	
	CALLBACK_GROUP_PHONE_AGREE_INVITE , //允许对方进入群组电话
	CALLBACK_GROUP_PHONE_REFUSE_INVITE ,//不允许对方进入群组电话
	CALLBACK_GROUP_PHONE_CLOSE ,//结束群组电话
	CALLBACK_MODIFY_GROUP_NICKNAME ,//修改群组
}

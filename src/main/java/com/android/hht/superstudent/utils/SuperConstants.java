/*
 * Shared string and int constants: relative server API paths, SharedPreferences file names and
 * keys, JSON field names, intent extra and broadcast action keys, request codes, image size limits
 * and local storage paths. The directory paths are built once, when the class is first loaded,
 * from the external storage directory plus fixed folder names, so they keep that first value even
 * if storage changes later. The CHILD_ keys are read and written by UserSharedPrefUtils inside the
 * preferences file named by CHILD_INFO.
 */
package com.android.hht.superstudent.utils;

import android.os.Environment;

public class SuperConstants {
	
	/**
	 * user SharePre Key config
	 */
	public static final String LOGIN_URL = "api/login/login";
	/**
	 * API paths are relative, with no leading slash and no host, so they only form a full address
	 * once joined to a base URL.
	 */
	public static final String REGISTER_URL = "api/loginapp/reg";
	public static final String MYCLASS_URL = "api/group/myclass";
	public static final String CHOSEUSER_URL = "api/group/choseuser";
	/**
	 * USER_INFOS and CHILD_INFO are preference file names rather than keys; UserSharedPrefUtils
	 * opens CHILD_INFO and stores the CHILD_ values there.
	 */
	public static final String USER_INFOS = "userinfos";
	public static final String CHILD_INFO = "ChildInfo";
	public static final String USER_ACCOUNT_TYPE = "2";
	/**
	 * UserSharedPrefUtils reads CHILD_ID, CHILD_MOBILE, CHILD_AVATAR, CHILD_USERNAME,
	 * CHILD_REALNAME, CHILD_CLASS_NAME, CHILD_SCHOOL_NAME and CHILD_NFCKEY back with "" as the
	 * default, so a key never written reads as an empty string.
	 */
	public static final String CHILD_ID = "child_id";
	public static final String CHILD_USERNAME = "child_username";
	public static final String CHILD_USERTOKEN = "child_usertoken";
	public static final String CHILD_REALNAME = "child_realname";
	public static final String CHILD_GENDER = "child_gender";
	public static final String CHILD_GRADE = "child_grade";
	public static final String CHILD_GRADESUB = "child_gradesub";
	public static final String CHILD_SUBJECT = "child_subject";
	// avatar path
	public static final String CHILD_AVATAR = "child_avatar";
	public static final String CHILD_CREDITID = "child_creditid";
	public static final String CHILD_PASSWORD = "child_password";
	public static final String CHILD_MOBILE = "child_mobile";
	public static final String CHILD_CLASS_NAME = "child_class_name";
	public static final String CHILD_CLASS_ID = "child_class_id";
	public static final String CHILD_CLASS_STU = "child_class_stu";
	public static final String CHILD_PARENTS_NAME = "child_parents_name";
	// school name
	public static final String CHILD_SCHOOL_NAME = "child_school_name";
	public static final String CHILD_NFCKEY = "child_nfckey";

	
	//the constant of cache file directory
	public static final String LOCAL_FILE = "SuperFile";
	/**
	 * Folder names joined under the external storage root to form CACHE_DATA_PATH and
	 * LOG_DATA_PATH below, e.g. root + "/SuperFile/log/".
	 */
	public static final String CACHE_FILE = "cache";
	public static final String LOG_FILE = "log";
	
	/**
	 * msg data key config
	 */
	public static final String NET_SUCCESS = "success";
	/**
	 * NET_MESSAGE and NET_MESSAGES differ by one letter and are distinct field names, so each must
	 * be read with its own constant.
	 */
	public static final String NET_MESSAGE = "message";
	public static final String NET_MESSAGES = "messages";
	public static final String NET_LENGTH = "length";
	
	
	/**
	 * the directory path of local cache data
	 */
	public static final String CACHE_DATA_PATH = Environment.getExternalStorageDirectory().getPath() + "/" +
												 LOCAL_FILE + "/" +
												 CACHE_FILE + "/";
	
	/**
	 * With an external storage root of "/sdcard", CACHE_DATA_PATH is "/sdcard/SuperFile/cache/"
	 * and this becomes "/sdcard/SuperFile/cache/apk/"; every derived path ends in "/", so a file
	 * name can be appended directly.
	 */
	public static final String DOWNLOAD_APK_PATH =  CACHE_DATA_PATH + "apk/";//local download apk path
	public static final String DOWNLOAD_IMAGE_PATH =  CACHE_DATA_PATH + "image/";//local download image path
	/**
	 * Nested inside DOWNLOAD_IMAGE_PATH, giving ".../cache/image/tempup/".
	 */
	public static final String TEMP_UPLOAD_IMAGE_PATH =  DOWNLOAD_IMAGE_PATH + "tempup/";
	/**
	 * The same string as CACHE_DATA_PATH, so work files share the cache folder with other cached
	 * data.
	 */
	public static final String WORK_DATA_PATH = CACHE_DATA_PATH;
	/**
	 * the directory(path) of local log files
	 */
	public static final String LOG_DATA_PATH = Environment.getExternalStorageDirectory().getPath() + "/" +
			 LOCAL_FILE + "/" +
			 LOG_FILE + "/";
	
	public static final String UNREAD_MSG_NUM_URL = "api/messagecenter/unreadMessagesNumForMobile";
	public static final String MESSAGES_URL = "api/messagecenter/messages";
	public static final String DELETE_MESSAGES_URL = "api/messagecenter/deleteMessages";
	public static final String MYWORKS_URL = "api/hwork/myworks";
	public static final String REPLYDETAIL_URL = "api/hwork/replyDetail";
	public static final String CODE_TAG = "code_tag";

	//improve user info
	public static final String	IMPROVEINFO_URL = "api/user/improveInfo";
	public static final String HOMEWORK = "homework";
	public static final String HOMEWORKID = "homeworkid";
	public static final String SENDCODE_URL = "api/loginapp/sendcode";
	public static final String SENDMCODE_URL = "api/loginapp/sendmcode";
	
	//Update Student Info 
	public static final String UPDATESTUDENTINFO_URL = "api/user/studentInfo";
	public static final String STUDENTSBYNAME_URL = "api/group/studentsByName";
	public static final String MYINFO_URL = "api/user/studentInfos";
	public static final String BINDMOBILE_URL = "api/user/bindmobile";
	
	public static final String BABY_INFO = "baby_info";
	//Update UserAvatar
	public static final String UPDATEUSERAVATAR_URL = "api/user/cutavatar";
	//Update User Password
	public static final String UPDATEUSERPASSWORD_URL = "api/user/updatepass";
    //check current user
	public static final String CHECKUSER_URL = "api/loginapp/checkuser";
	//Reset User Password
	public static final String RESETPWD_URL = "api/loginapp/resetpwd";
	
	/**
	 * 上传到云朵的资源桶Type
	 */
	public static final String BUCKET_TYPE_RESOURCE = "resource";
	/**
	 * BUCKET_TYPE_CLASS holds "classicle", the same word used in the "api/classicle/..." paths
	 * below, not "class".
	 */
	public static final String BUCKET_TYPE_AVATAR = "avatar";
	public static final String BUCKET_TYPE_CLASS = "classicle";
	public static final String BUCKET_TYPE_ACTIVE = "active";
	public static final String BUCKET_TYPE_WORK = "work";
	
	public static final String BUCKET_URL = "api/bucket/bucket";
	public static final String COSSIGN_URL = "api/bucket/sign";
	
	public static final String CLOUD_RESOURCES = "resources";
	public static final String CLOUD_DATA = "data";
	//云朵班级圈
	public static final String CLASS_ROUND_LIST_URL = "api/classicle/studentResources";
	public static final String CLASS_ROUND_PRAISE_LIST_URL = "api/classicle/likes";
	public static final String CLASS_ROUND_COMMENT_LIST_URL = "api/classicle/comments";
	public static final String CLASS_ROUND_LIKE_URL = "api/classicle/likeResource";
	
	public static final String CREATEHOMEWORK_URL = "api/hwork/createHomework";
	public static final String CREATEREPLY_URL = "api/hwork/createReply";
	
	public static final String CLASS_ROUND_CREART_URL = "api/classicle/createResource";
	
	public static final String CLASS_ROUND_DELETE_URL = "api/classicle/deleteResource";
	
	public static final String CLASS_ROUND_COMMENT_URL = "api/classicle/commentResource";
	
	public static final String CLASS_ROUND_CANCEL_LIKE_URL = "api/classicle/dislikeResource";
	
	//云朵Resource资源得分
	public static final String STUDETAILRES_URL = "api/lele/studetailres";
	
	//云朵 Resourse 资源要求得分
	//LELE 需求跳转到云朵 资源要求得分
	public static final String LEDETAILRES_URL = "api/lele/ledetailres";
	
	
	//云朵 User Report
	public static final String USERREPORT_URL = "api/appnew/userreport";
	
	/**
	 * Extra keys are plain strings, so a sender and the receiving activity must both use these
	 * constants for the values to be found.
	 */
	public static final String MAX_FILENUM = "SelectFileActivity.MaxFileNumber";
	public static final String SELECTED_FILENUM = "SelectFileActivity.selectedFileNumber";
	public static final String SELECTED_FILEPATH = "SelectFileActivity.selectedFilePath";
	public static final String CHILD_LOGIN_NAME = "child_login_name";
	/**
	 * The value "logintime" does not follow the "child_" prefix of the neighbouring keys, so
	 * callers should use the constant rather than rebuild the string.
	 */
	public static final String CHILD_LOGIN_TIME = "logintime";
	public static final String CHILD_LOGIN_INFO = "child_login_info";
	public static final String PLOGIN_INFO = "plogin_info";
	public static final String PLOGIN_NAME = "plogin_name";
	
	public static final String MOBILE_PHONE = "mobile_phone";
	public static final String PHONE_NUM = "phone_num";
	
	//消息推送开关
	public static final String PUSH_MESSAGE = "pull_message";
	/**
	 * Like PUSH_MESSAGE, whose stored key is "pull_message", these are keys for separate on/off
	 * values.
	 */
	public static final String WIFI_PLAYER = "wifi_player";
	public static final String WIFI_DOWNLOAD_NEWAPK = "wifi_download_apk";
	
	public static final String NEW_APK_IN_DOWNLOAD = "new_apk_in_download";
	public static final String HAS_NEW_VERSION = "has_new_version";
	
	
	/**
	 * the constant of UpCard 
	 */
	public static final int CALL_SYSTEM_CAMERA = 1;
	/**
	 * Codes 1 to 8, each distinct, so one value identifies one action; a new code needs a number
	 * not already used here.
	 */
	public static final int CALL_SYSTEM_ALBUMS = 2;
	public static final int CALL_SYSTEM_FILE = 3;
	public static final int CALL_SELECT_CLASS = 4;
	public static final int CALL_WORK_UPLOAD = 5;
	public static final int CALL_SYSTEM_RECORD = 6;
	public static final int CALL_WORK_DOWNLOAD = 7;
	public static final int CALL_WORK_DOWNLOAD_SUBMIT = 8;
	
	/**
	 * 课堂互动
	 */
	public static final String IM_SHARED = "IMAccounts";
	
	public static final String IM_HXM = "im_hxm";
	public static final String IM_NOTICE = "im_notice";
	public static final String IM_CLASSNAME = "im_classname";
	public static final String IM_HOMEWORK = "im_homework";
	public static final String IM_LEAVE = "im_leave";
	
	
	//推送指定学生绑定 手机号码
	public static final String USERSTEP_SENDMCODE_URL = "api/userstep/sendmcode";
	public static final String USERSTEP_CHECKMOBILE_URL = "api/userstep/checkmobile";
	
	public static final String IS_UPDATE_CLASS_LIST="isUpdateClassList";

	public static final String SENDSMSCAPTCHA_URL = "api/user/SendSMSCaptcha";

	
	//默认最大图片 宽高
	// 添加班级圈源时候 压缩图片的宽度和高度
	public static final int COMMON_IMAGE_HEIGHT = 768;
	/**
	 * The compression target is 1024 wide by 768 high, a 4:3 box, while the MAX_IMAGE limits are a
	 * 1024 square and thumbnails an 80 square.
	 */
	public static final int COMMON_IMAGE_WIDTH = 1024;
	
	public static final int MAX_THUMBNAIL_HEIGHT = 80;
	public static final int MAX_THUMBNAIL_WIDTH = 80;
	
	public static final int MAX_IMAGE_HEIGHT = 1024;
	public static final int MAX_IMAGE_WIDTH = 1024;
	
	public static final String SETTINGS = "Settings";
	/**
	 * SETTINGS and SHARED_SETTINGS differ only in capitalisation and are distinct strings, since
	 * string comparison is case-sensitive.
	 */
	public static final String SHARED_SETTINGS = "settings";

	public static final String UPLOAD_TEACHER_RESULT = "UploadTeacherDialog.uploadTeacherResult";
	public static final String UPLOAD_TEACHER_THUMBNAIL_RESULT = "UploadTeacherDialog.uploadTeacherThumbnailResult";

	//自定义删除广播
	public static final String DELETE_NEEDDELETE_TRANSLATE = "com.android.hht.superstudent.ClassDynamicActivity.NeedDelete";
	/**
	 * Broadcast action names are the package path plus the activity name plus a suffix; a receiver
	 * must register for exactly the same string to get the broadcast.
	 */
	public static final String DELETE_NEEDDELETETIP_TRANSLATE = "com.android.hht.superstudent.ClassDynamicActivity.NeedDeleteTip";
	public static final String DELETE_CURRENTPICTUREINDEX_TRANSLATE = "com.android.hht.superstudent.ClassDynamicActivity.CurrentPictureIndex";
	public static final String DELETE_PICTUREPATH_TRANSLATE = "com.android.hht.superstudent.ClassDynamicActivity.PicturesPathList";
	public static final String ADD_PICTURE_BUTTONPATH = "ClassDynamicActivity.AddPictureButton";
	
	//自定义 作业上传 广播
	public static final String UPLOAD_WORK_RESULT = "UploadWorkDialog.uploadWorkResult";
	
	public static final String MAX_PICTURENUM = "SelectPicturesActivity.MaxPictureNumber";
	public static final String SELECTED_PICTURENUM = "SelectPicturesActivity.selectedPictureNumber";
	public static final String SELECTED_PICTUREPATH = "SelectPicturesActivity.selectedPicturePath";
	
	/**
	 * Page size for paged loading: 20 entries per page.
	 */
	public static final int MAX_PAGE_ITEM_NUM = 20;//分页加载每页的数据条数

	
}

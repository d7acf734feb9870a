/*
 * Names and values for an update check: login credentials and scope, the update host and endpoint,
 * JSON field names in the update reply, a local folder, and the SharedPreferences names and keys
 * for download state. Fields declared in an interface are implicitly public, static and final.
 */
package com.android.hht.superstudent.utils;

/**
 * constant
 */
public interface UpdateConstantList {
	
	//user user / pwd to update
	static final String USERNAME_CREDENTIALS       = "cclient";
	static final String PASSWORD_CREDENTIALS       = "YOUR_PASSWORD_CREDENTIALS";
	static final String AUTH_SCOPE		           = "fireware.example";
	
	//All json News segment
	static final String API_HOST_URL   			   = "http://ota.example";

	static final String API_UPDATE_URL 			   = "/api/firewares/upware";
	
	static final String HAS_UPDATE     			   = "hasupdate";
	static final String CUR_VERSION    			   = "curVersion";
	static final String FORCE_UPDATE   			   = "forceupdate";
	

	static final String UPDATE_VERSION 			   = "version";
	/**
	 * UPDATE_VERSION and VERSION hold the same string, so either one reads the same JSON field.
	 */
	static final String VERSION        			   = "version";
	static final String FIREWARE_URL   			   = "firewareurl";
	static final String FIREWARE_LOG   			   = "firewarelog";
	static final String UPDATE_LOG     			   = "log";
	/**
	 * UPDATE_STATE is the text "true", not a boolean, so it must be compared as a string.
	 */
	static final String UPDATE_STATE   			   = "true";
	static final String UPDATEING				   = "updateing";
	
	//local file name
	static final String FILE_NAME      			   = "/mnt/sdcard/SuperFile";
	//setting
	static final String SPNAME         			   = "updateApk";
	
	/**
	 * DOWNLOAD_STATE is a key, and DOWNLOAD_SUCCESS and DOWNLOAD_FAIL are the two values defined
	 * here for it.
	 */
	static final String DOWNLOAD_STATE 			   = "downloadState";
	static final String DOWNLOAD_SUCCESS		   = "success";
	static final String DOWNLOAD_FAIL  			   = "fail";
	
	/**
	 * SP_NAME ("downloadTask") and SPNAME ("updateApk") name two different preference files
	 * despite their near-identical names.
	 */
	static final String SP_NAME 	   			   = "downloadTask";
}

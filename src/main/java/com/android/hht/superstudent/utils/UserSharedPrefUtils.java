package com.android.hht.superstudent.utils;

import static com.android.hht.superstudent.utils.SuperConstants.*;

import android.content.Context;

/**
 * Wrapper class for personal information stored in Shared
 * Preferences
 */
public class UserSharedPrefUtils extends SharedPrefUtil {
	
	/**
	 * Every instance reads and writes the CHILD_INFO preferences file. The private constructor
	 * keeps any other file name from being passed in.
	 */
	public UserSharedPrefUtils(Context context) {
		this(context, CHILD_INFO);
	}

	private UserSharedPrefUtils(Context context, String sharePrefName) {
		super(context, sharePrefName);
	}

	/**
	 * Set uid, the unique identifier for the current user
	 *
	 * @param uid
	 */
	public void setUid(String uid) {
		mEditor.putString( CHILD_ID, uid);
		// Each setter commits straight after putting its value.
		commit();
	}

	/**
	 * Get uid, the unique identifier for the current user
	 *
	 * @return the current user's uid
	 */
	public String getUid() {
		// Every getter here returns "" when the key is absent, so callers test for empty rather
		// than null.
		return mSharedPreferences.getString( CHILD_ID, "");
	}

	/**
	 * Set mobile
	 * @param user_mobile
	 */
	public void setPhoneNumber(String user_mobile) {
		mEditor.putString( CHILD_MOBILE, user_mobile);
		commit();
	}

	/**
	 * Get mobile 
	 * @return
	 */
	public String getPhoneNumber() {
		return mSharedPreferences.getString( CHILD_MOBILE, "");
	}

	/**
	 * Set avatarUrl
	 *
	 * @param child_avatar
	 */
	public void setAvatarPath(String child_avatar) {
		mEditor.putString( CHILD_AVATAR, child_avatar);
		commit();
	}

	/**
	 * Get avatarUrl
	 *
	 */
	public String getAvatarPath() {
		return mSharedPreferences.getString( CHILD_AVATAR, "");
	}
	/**
	 * user name
	 * @return
	 */
	public String getUserName(){
		return mSharedPreferences.getString( CHILD_USERNAME, "");
	}

	/**
	 * set real name
	 * @param child_realname
	 */
	public void setRealName(String child_realname) {
		mEditor.putString( CHILD_REALNAME, child_realname);
		commit();
	}
	/**
	 * get real name
	 *
	 */
	public String getRealName() {
		return mSharedPreferences.getString( CHILD_REALNAME, "");
	}
	

	public String getClassName() {
		return mSharedPreferences.getString( CHILD_CLASS_NAME, "");
	}
	
	public String getSchoolName() {
		return mSharedPreferences.getString( CHILD_SCHOOL_NAME, "");		
	}

	public void setNfcKey(String child_nfckey) {
		mEditor.putString( CHILD_NFCKEY, child_nfckey);
		commit();
		
	}

	public String getNfcKey() {
	    return mSharedPreferences.getString( CHILD_NFCKEY, "");
	}
}

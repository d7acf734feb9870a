/*
 * Serializable entry for the IM address list, with public fields for user, group and class
 * identity, counts and display strings; selected starts false and has bean accessors.
 */
package com.android.hht.superstudent.entity;

import java.io.Serializable;

public class IMAddressEntity implements Serializable {

	private static final long serialVersionUID = -2824474493870867387L;

	/**
	 * The explicit false matches the default; it changes through setSelected or by direct field
	 * access.
	 */
	public boolean selected = false ;

	public String uid;
	public String usertype;
	public String url;
	public String group_id;
	public String class_id;
	public int category;
	public int itemtype;
	public String   strNickName;
	public int onlineCount ;
	public int total ;
	public boolean bIsOpen;
	public String strUserType;
	public String strIMSign;
	public String strPhoneNumber;
	public String strGroupName ;
	public String strRealName ;
	
	public boolean isSelected() {
		return selected;
	}
	
	public void setSelected(boolean selected) {
		this.selected = selected;
	}
}

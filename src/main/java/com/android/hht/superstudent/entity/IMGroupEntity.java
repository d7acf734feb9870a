/*
 * Serializable holder of a group's class ID, name, class nickname and group ID as public fields.
 */
package com.android.hht.superstudent.entity;

import java.io.Serializable;

public class IMGroupEntity implements Serializable{

	private static final long serialVersionUID = 6846630981124718853L;

	public String  classID ;
	public String  groupName ;
	public String  classNick ;
	public String  groupID ;
}

/*
 * Serializable holder of one homework attachment's content, type, path and second values as public
 * fields.
 */
package com.android.hht.superstudent.entity;

import java.io.Serializable;

public class HomeWorkAttachmentEntity implements Serializable {

	private static final long serialVersionUID = 6975590073086656807L;
	
	public int content;
	public int type;
	public String  path;
	public int  second;
}

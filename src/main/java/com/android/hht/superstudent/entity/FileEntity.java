/*
 * Serializable attachment of a class-circle post: name, size, thumbnail path and full path, all
 * kept as strings, plus a checked flag.
 */
package com.android.hht.superstudent.entity;

import java.io.Serializable;

/**
 * 班级圈动态的附件
 */
public class FileEntity implements Serializable {
	/**
	 * Selection state kept beside the file data; it starts false and changes only through
	 * setChecked.
	 */
	private boolean checked;
	private String name;
	private String size;
	private String thumPath;
	private String path;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getSize() {
		return size;
	}

	public void setSize(String size) {
		this.size = size;
	}

	public String getThumPath() {
		return thumPath;
	}

	public void setThumPath(String thumPath) {
		this.thumPath = thumPath;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}
}

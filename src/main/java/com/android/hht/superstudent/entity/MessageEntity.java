/*
 * Bean for a student record with the same name as one joining a class, holding fields for the
 * class, the child, the parent and an avatar path. Every value is a string except the select flag,
 * and each setter stores its argument as given, so nulls and empty strings pass through unchanged
 * and no field is checked against another.
 */
package com.android.hht.superstudent.entity;

/**
 * 同名学生信息（加入班级时审核）
 */
public class MessageEntity {
	/**
	 * Selection flag for a list of these records; it is the only non-string field, starts false
	 * and changes only through setSelect.
	 */
	private boolean select;
	private String class_id;
	private String child_cnfckey;
	private String child_name;
	private String cellphone;
	private String child_mobile;
	private String child_gender;
	private String parent_name;
	private String pid;
	private String child_ccreditid;
	private String class_validkey;
	private String class_name;
	private String avatarPath;
	private String cid;

	public String getClass_id() {
		return class_id;
	}

	public void setClass_id(String class_id) {
		this.class_id = class_id;
	}

	public String getChild_cnfckey() {
		return child_cnfckey;
	}

	public void setChild_cnfckey(String child_cnfckey) {
		this.child_cnfckey = child_cnfckey;
	}

	public String getChild_name() {
		return child_name;
	}

	public void setChild_name(String child_name) {
		this.child_name = child_name;
	}

	public String getCellphone() {
		return cellphone;
	}

	public void setCellphone(String cellphone) {
		this.cellphone = cellphone;
	}

	public String getChild_mobile() {
		return child_mobile;
	}

	public void setChild_mobile(String child_mobile) {
		this.child_mobile = child_mobile;
	}

	public String getChild_gender() {
		return child_gender;
	}

	public void setChild_gender(String child_gender) {
		this.child_gender = child_gender;
	}

	public String getParent_name() {
		return parent_name;
	}

	public void setParent_name(String parent_name) {
		this.parent_name = parent_name;
	}

	public String getPid() {
		return pid;
	}

	public void setPid(String pid) {
		this.pid = pid;
	}

	public String getChild_ccreditid() {
		return child_ccreditid;
	}

	public void setChild_ccreditid(String child_ccreditid) {
		this.child_ccreditid = child_ccreditid;
	}

	public String getClass_validkey() {
		return class_validkey;
	}

	public void setClass_validkey(String class_validkey) {
		this.class_validkey = class_validkey;
	}

	public String getClass_name() {
		return class_name;
	}

	public void setClass_name(String class_name) {
		this.class_name = class_name;
	}

	public String getAvatarPath() {
		return avatarPath;
	}

	public void setAvatarPath(String avatarPath) {
		this.avatarPath = avatarPath;
	}

	public String getCid() {
		return cid;
	}

	public void setCid(String cid) {
		this.cid = cid;
	}

	public boolean isSelect() {
		return select;
	}

	public void setSelect(boolean select) {
		this.select = select;
	}
}

/*
 * Bean for an update check result: version, download address and change log as strings,
 * forceupdate as an int and hasupdate as a string, each stored exactly as set.
 */
package com.android.hht.superstudent.entity;

/**
 * 版本更新信息
 */
public class UpdateDataInfo {
	private String version;
	private String firewareurl;
	private String firewarelog;
	/**
	 * Kept as a raw int; this class gives its values no meaning, so the code that reads it decides
	 * how a value maps to a forced update.
	 */
	private int forceupdate;
	private String hasupdate;

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getFirewareurl() {
		return firewareurl;
	}

	public void setFirewareurl(String firewareurl) {
		this.firewareurl = firewareurl;
	}

	public String getFirewarelog() {
		return firewarelog;
	}

	public void setFirewarelog(String firewarelog) {
		this.firewarelog = firewarelog;
	}

	public int getForceupdate() {
		return forceupdate;
	}

	public void setForceupdate(int forceupdate) {
		this.forceupdate = forceupdate;
	}

	public void setHasupdate(String hasupdate) {
		this.hasupdate = hasupdate;
	}
}

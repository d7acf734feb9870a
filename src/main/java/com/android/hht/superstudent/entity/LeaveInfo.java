package com.android.hht.superstudent.entity;

import java.io.Serializable;

/**
 * 群发离校请假实体
 */
public class LeaveInfo implements Serializable{

	private static final long serialVersionUID = 4829794574983536171L;

	public  String n_id ;      //请假表主键
	public  String  type;      //请假类型
	public  String   n_uid;    //请假学生ID(原始用户ID)
	public  String   realname; //学生姓名
	public  String   n_receiver_uid;//老师UID
	public  String   n_reply;      //老师回执
	public  String   n_status;    //老师查看状态
	public  String   n_content;  //请假原因
	public  String   n_stime;    //请假开始时间
	public  String   n_etime;    //请假结束时间
	/**
	 * The state is a String, so compare it with "0", "1" or "2", not with ints.
	 */
	public  String   n_state;    //0：已请假；1：修改; 2：删除
	public  String   n_updatetime; //上次修改时间，有些请假记录是没有更改记录时间的。
	public String countTime;
	public String n_date;
	
}

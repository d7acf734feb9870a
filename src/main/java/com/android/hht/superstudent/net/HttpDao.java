/*
 * Builds request parameters for a set of server endpoints and returns the parsed JSON reply, so
 * callers never touch HttpRequest directly. Each public method creates a fresh HashMap from field
 * names to single-element String arrays. It adds the caller's values under the server's field
 * names and hands the map, with a relative endpoint path, to HttpRequest.get, post, put or
 * postUpload. Optional fields are added only when TextUtils.isEmpty reports them non-empty, while
 * required fields are added as given. The three *Result helpers reduce a reply to a boolean
 * through HttpRequest.returnResult, and every method is static with no state shared between calls.
 */
package com.android.hht.superstudent.net;

import android.text.TextUtils;

import com.android.hht.superstudent.utils.LogUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/*******************************************************************************
 * Description : 网络通信数据存取层
 ********************************************************************************/
public class HttpDao {
	
	/**
	 * 验证请求解析
	 */
	public static boolean getResult(String suffixUrl,Map<String, String[]> param) throws JSONException {
		// Starts as false, so a null reply from HttpRequest.get reads the same as a rejected
		// request; callers cannot tell the two apart.
		boolean returnValue = false;
		// Note the argument order: HttpRequest takes the parameter map first and the suffix path
		// second, the reverse of this method's own signature.
		JSONObject object= HttpRequest.get(param,suffixUrl);
		// The result of returnResult goes through Boolean.valueOf; if it is a String, only "true"
		// in any letter case becomes true, and anything else gives false.
		if(object != null)
			returnValue = Boolean.valueOf(HttpRequest.returnResult(object));
		return returnValue;
	}
	
	/**
	 * 验证请求解析
	 */
	public static boolean postResult(String suffixUrl,Map<String, String[]> param) {
		// Same shape as getResult but over POST; unlike the GET and PUT variants, it declares no
		// JSONException.
		boolean returnValue = false;
		JSONObject object = HttpRequest.post(param,suffixUrl);
		if(object != null)
			returnValue = Boolean.valueOf(HttpRequest.returnResult(object));
		return returnValue;
	}
	
	/**
	 * 验证请求解析
	 */
	public static boolean putResult(String suffixUrl,Map<String, String[]> param) throws JSONException {
		// PUT variant of the same pattern; the suffix may end in a path segment such as a uid, as
		// updateUserPassword builds below.
		boolean returnValue = false;
		JSONObject object= HttpRequest.put(param,suffixUrl);
		if(object != null)
			returnValue = Boolean.valueOf(HttpRequest.returnResult(object));
		return returnValue;
	}
	
	/**********************************************START***********************************************
	 * 公有请求模块
	 **************************************************************************************************/
	
	/**
	 * 根据手机号查询用户接口
	 */
	public static JSONObject checkmobile(String mobile) {	
		JSONObject object;
		// A fresh map per call keeps requests independent; each key maps to a one-element array,
		// the shape every HttpRequest call here receives.
		Map<String, String[]> param = new HashMap<String, String[]>();
		param.put("mobile", new String[] { mobile });
			// A null mobile is still put in as a one-element array holding null; what happens to
			// it from there is up to HttpRequest.
			object=HttpRequest.get(param, "api/userstep/checkmobile");

		return object;
	}
	
		
	/**
	 * 发送验证码
	 */
	public static JSONObject sendmcode(String mobile,String type,String sendway,String uid ) {	
		JSONObject object;
		Map<String, String[]> param = new HashMap<String, String[]>();
		param.put("mobile", new String[] { mobile });
		param.put("type", new String[] { type });
		param.put("sendway", new String[] { sendway });
		param.put("uid", new String[] { uid });
			// All four fields are sent even when empty; type, sendway and uid are passed through
			// unchanged, so the caller supplies whatever values the endpoint expects.
			object=HttpRequest.post(param, "api/userstep/sendmcode");

		return object;
	}
	
	/**
	 * 通用登录接口
	 */
	public static JSONObject commonLogin(String username, String password,
			String rememberMe, String issign, String issignios,
			String issignavpc, String usertype) throws JSONException {
		JSONObject object;
		// All seven fields are required; the flags such as rememberMe and issign are strings, not
		// booleans, and are sent exactly as passed.
		Map<String, String[]> map = new HashMap<String, String[]>();
		map.put("username", new String[] { username });
		map.put("password", new String[] { password });
		map.put("rememberMe", new String[] { rememberMe });
		map.put("issign", new String[] { issign });
		map.put("issignios", new String[] { issignios });
		map.put("issignavpc", new String[] { issignavpc });
		map.put("usertype", new String[] { usertype });
			// Returns the raw reply without checking it; judging success is left to the caller,
			// for example through HttpRequest.returnResult as the *Result helpers do.
			object=HttpRequest.post(map, "api/login/login");
		return object;
	}
	
	/**
	 * 获取本人所属班级
	 */
	public static JSONObject myclass(String uid) throws JSONException {
		JSONObject object;
		Map<String, String[]> param = new HashMap<String, String[]>();
		param.put("uid", new String[] { uid });
		// The uid is the only field; the reply is returned as is, or null if HttpRequest.get gives
		// null.
		object=HttpRequest.get(param, "api/group/myclass");
		return object;
	}
	
	
	/**
	 * 用户反馈接口
	 */
	public static JSONObject userreport(String uid, String typeid, String content, String userinfo){
		JSONObject object;
		Map<String, String[]> map = new HashMap<String, String[]>();
		// uid is optional here: null or "" leaves the key out of the map entirely rather than
		// sending an empty value.
		if(!TextUtils.isEmpty(uid)){
			map.put("uid", new String[] { uid });
		}
		map.put("typeid", new String[] { typeid });
		map.put("content", new String[] { content });
		// userinfo follows the same rule, while typeid and content are put in on every call.
		if(!TextUtils.isEmpty(userinfo)){
			map.put("userinfo", new String[] { userinfo });
		}
			object=HttpRequest.post(map, "api/appnew/userreport");
		return object;
	}
	
	
	/**
	 * 作业中心我的作业和我的辅导列表
	 */
	public static JSONObject myWorks(String uid, String flag, String page) {
		JSONObject object;
		Map<String, String[]> param = new HashMap<String, String[]>();
		param.put("uid", new String[] { uid });
		param.put("flag", new String[] { flag });
		// page is optional here, unlike myWorksList, which sends it on every call; a null or empty
		// page omits the key.
		if (!TextUtils.isEmpty(page)) {
			param.put("page", new String[] { page });
		}
			object=HttpRequest.get(param, "api/hwork/myworks");
			return object;
	}
	
	/**
	 * 作业列表：flag 0 未完成、1 已完成，subjectid 为空时不分学科
	 */
	public static JSONObject myWorksList(String uid, String flag, String page, String subjectid) {
		JSONObject object;
		Map<String, String[]> param = new HashMap<String, String[]>();
		param.put("uid", new String[] { uid });
		param.put("flag", new String[] { flag });
		param.put("page", new String[] { page });
		// Unlike the optional fields elsewhere in this class, subjectid is not checked with
		// TextUtils.isEmpty, so "" is sent under the key and null becomes a one-element array
		// holding null.
		param.put("subjectid", new String[] { subjectid });
			object=HttpRequest.get(param, "api/hwork/myWorksList");
		return object;
	}
	
	/**
	 * 创建作业
	 */
	public static JSONObject createHomework(String work_title, String work_desc,
			String work_expire, String work_author, String classes,
			String files) {
		JSONObject object;
		Map<String, String[]> param = new HashMap<String, String[]>();
		param.put("work_title", new String[] { work_title });
		// work_desc and files are dropped when null or empty; title, expiry, author and classes
		// are put in the map on every call.
		if (!TextUtils.isEmpty(work_desc)) {
			param.put("work_desc", new String[] { work_desc });
		}
		param.put("work_expire", new String[] { work_expire });
		param.put("work_author", new String[] { work_author });
		// classes is a single string, so any list of classes has to be encoded by the caller
		// before it reaches this point.
		param.put("classes", new String[] { classes });
		if (!TextUtils.isEmpty(files)) {
			param.put("files", new String[] { files });
		}
			object=HttpRequest.post(param, "api/hwork/createHomework");
		return object;
	}
	
	/**
	 * 获得作业点评详情
	 */
	public static JSONObject replyDetail(String replyid) {
		JSONObject object;
		Map<String, String[]> param = new HashMap<String, String[]>();
		// Looks up one reply by its id through a GET; the map holds a single key.
		param.put("replyid", new String[] { replyid });
			object=HttpRequest.get(param, "api/hwork/replyDetail");
		return object;
	}
	
	/**
	 * 创建作业点评
	 */
	public static JSONObject createReply(String re_work, String re_desc,
			String re_author, String re_student, String re_wcid,
			String files) {
		JSONObject object;
		Map<String, String[]> param = new HashMap<String, String[]>();
		param.put("re_work", new String[] { re_work });
		param.put("re_desc", new String[] { re_desc });
		param.put("re_author", new String[] { re_author });
		param.put("re_student", new String[] { re_student });
		param.put("re_wcid", new String[] { re_wcid });
		// Unlike createHomework, files is sent here on every call, even when null or empty.
		param.put("files", new String[] { files });
			object=HttpRequest.post(param, "api/hwork/createReply");
		return object;
	}
	
	/**
	 * 学生的班级通知
	 */
	public static JSONObject getClassNoticeInfo(String uid, String limit, String page) {
		JSONObject object;
		Map<String, String[]> param = new HashMap<String, String[]>();
		param.put("uid", new String[] { uid });
		// limit and page are strings, so callers convert numbers themselves; compare
		// getClassRoundList, which takes ints and converts them with String.valueOf.
		param.put("limit", new String[] { limit });
		param.put("page", new String[] { page });
			object=HttpRequest.get(param, "api/announce/studentAnnounces");
		return object;
	}
	
	/**
	 * 确认收到班级通知
	 */
	public static JSONObject announceReply(String uid, String ann_id, String annju_id, String parent_uid) {
		JSONObject object;
		Map<String, String[]> param = new HashMap<String, String[]>();
		param.put("uid", new String[] { uid });
		param.put("ann_id", new String[] { ann_id });
		param.put("annju_id", new String[] { annju_id });
		param.put("parent_uid", new String[] { parent_uid });
			// POST with four fields added unconditionally; ann_id and annju_id are passed through
			// without any checks.
			object=HttpRequest.post(param, "api/announce/announceReply");
		return object;
	}
	
	/**
	 * 班级投票列表
	 */
	public static JSONObject getVoteListByClassID(String classid, String uid, String limit, String page) {
		JSONObject object;
		Map<String, String[]> param = new HashMap<String, String[]>();
		// The classid argument goes out under the key class_id; the Java name and the field name
		// also differ in several methods below.
		param.put("class_id", new String[] { classid });
		param.put("uid", new String[] { uid });
		param.put("limit", new String[] { limit });
		param.put("page", new String[] { page });
			object=HttpRequest.get(param, "api/vote/votes");
		return object;
	}
	
	/**
	 * 投票结果与已投票的人
	 */
	public static JSONObject getvote(String uid, String voteid) {
		JSONObject object;
		Map<String, String[]> param = new HashMap<String, String[]>();
		param.put("uid", new String[] { uid });
		// The voteid argument becomes vote_id in the request.
		param.put("vote_id", new String[] { voteid });
			object=HttpRequest.get(param, "api/vote/getvote");
		return object;
	}
	
	/**
	 * 投票
	 */
	public static JSONObject subvote(String uid, String answerids, String voteid, String ip, String childid) {
		JSONObject object;
		Map<String, String[]> param = new HashMap<String, String[]>();
		param.put("uid", new String[] { uid });
		// answerids is one string under answer_ids, so several chosen answers must already be
		// joined by the caller; ip and child_id are sent as given.
		param.put("answer_ids", new String[] { answerids });
		param.put("vote_id", new String[] { voteid });
		param.put("ip", new String[] { ip });
		param.put("child_id", new String[] { childid });
			object=HttpRequest.post(param, "api/vote/subvote");
		return object;
	}
	
	/**
	 * 学生的任课老师
	 */
	public static JSONObject teacherByStudent(String studentid) {
		JSONObject object;
		Map<String, String[]> param = new HashMap<String, String[]>();
		// The studentid argument is sent under the key uid.
		param.put("uid", new String[] { studentid });
			object=HttpRequest.get(param, "api/group/teacherByStudent");
		return object;
	}
	
	/**
	 * 请假
	 */
	public static JSONObject makeRequestForLeave(String uid, String childid, String content, String teacherid, String stime, String etime, String classid) {
		JSONObject object;
		Map<String, String[]> param = new HashMap<String, String[]>();
		param.put("uid", new String[] { uid });
		param.put("child_id", new String[] { childid });
		param.put("content", new String[] { content });
		// teacherid is sent as receiver_uid; stime and etime are passed as strings with no format
		// check here.
		param.put("receiver_uid", new String[] { teacherid });
		param.put("stime", new String[] { stime });
		param.put("etime", new String[] { etime });
		param.put("class_id", new String[] { classid });
			object=HttpRequest.post(param, "api/leave/makeRequestForLeave");
		return object;
	}
	
	/**
	 * 请假记录，status 为 untreated（待处理）或 processed（已处理）
	 */
	public static JSONObject getParentLeaveList(String uid, String page, String limit, String status) {
		JSONObject object;
		Map<String, String[]> param = new HashMap<String, String[]>();
		param.put("uid", new String[] { uid });
		param.put("page", new String[] { page });
		param.put("limit", new String[] { limit });
		// status is not validated here; any value, including one outside those named in the doc
		// comment, reaches the server unchanged.
		param.put("status", new String[] { status });
			object=HttpRequest.get(param, "api/leave/parentLeaveList");
		return object;
	}
	
	/**
	 * 获取学生进入在线作业、课程页面的访问码
	 */
	public static JSONObject getHworkCode(String uid) {
		JSONObject object;
		Map<String, String[]> param = new HashMap<String, String[]>();
		param.put("uid", new String[] { uid });
			// GET with the uid alone; the reply object, or null, is returned unchanged.
			object=HttpRequest.get(param, "api/hwork/hworkCode");
		return object;
	}
	
	/**
	 * 作业中心取签名
	 */
	public static JSONObject sign(String rootname) {
		JSONObject object;
		Map<String, String[]> param = new HashMap<String, String[]>();
		// The key is rootName with a capital N, while the Java parameter is lower case; this
		// overload sends no expired field.
		param.put("rootName", new String[] { rootname });
			object=HttpRequest.get(param,"api/bucket/sign");
		return object;
	}
	
	/**
	 * 作业中心取签名
	 */
	public static JSONObject sign(String rootname,String expired) {
		JSONObject object;
		Map<String, String[]> param = new HashMap<String, String[]>();
		param.put("rootName", new String[] { rootname });
		// Same endpoint as the one-argument sign, with expired added; the overloads build separate
		// maps rather than one delegating to the other.
		param.put("expired", new String[] { expired });
			object=HttpRequest.get(param,"api/bucket/sign");
		return object;
	}
	
		
	/**
	 * 获取验证码
	 */
	public static JSONObject checkMcode(String mobile) {		
		JSONObject object;
		Map<String, String[]> param = new HashMap<String, String[]>();
		param.put("mobile", new String[] { mobile });
		
			// This POSTs only the mobile field to the loginapp sendmcode path, which differs from
			// sendmcode above, where four fields go to the userstep path.
			object=HttpRequest.post(param, "api/loginapp/sendmcode");
		return object;
	}
	
	/**
	 * 检查手机号
	 */
	public static JSONObject checkuser(String mobile) {		
		JSONObject object;
		Map<String, String[]> param = new HashMap<String, String[]>();
		param.put("mobile", new String[] { mobile });
			object=HttpRequest.get(param, "api/loginapp/checkuser");
			// Logs the reply's message field at error level. The null check avoids a
			// NullPointerException when no reply came back, and opt returns null for a missing key
			// instead of throwing.
			LogUtils.e("手机号检查的返回状态"+"  ===  "+(object != null ? object.opt("message") : null));
		return object;
	}
	
	/**
	 * 注册接口
	 */
	public static JSONObject registerNewUser(String username, String password, String usertype, String realname,
			String nickname, String mobile_code,String acd_key, String subject, String grade, String subjectid,
			String gradeid, String schoolid, String schoolname, String areaid ) throws JSONException {
		JSONObject object;
		Map<String, String[]> map = new HashMap<String, String[]>();
		map.put("username", new String[] { username });
		// The password argument is sent under the key userpassword, not password as in
		// commonLogin.
		map.put("userpassword", new String[] { password });
		map.put("usertype", new String[] { usertype });
		map.put("realname", new String[] { realname });
		map.put("nickname", new String[] { nickname });
		map.put("mobile_code", new String[] { mobile_code });
		map.put("acd_key", new String[] { acd_key });
		map.put("subject", new String[] { subject });
		map.put("grade", new String[] { grade });
		map.put("subjectid", new String[] { subjectid });
		map.put("gradeid", new String[] { gradeid });
		map.put("schoolid", new String[] { schoolid });
		map.put("schoolname", new String[] { schoolname });
		map.put("areaid", new String[] { areaid });
		// All fourteen fields are added unconditionally, so empty values such as acd_key still
		// appear in the request.
		object=HttpRequest.post(map, "api/loginapp/reg");
		return object;
	}
	
	/**
	 * 重新绑定的手机号的接口
	 */
	public static JSONObject reBindmobile(String uid,String mobile,String code){
		JSONObject object;
		Map<String, String[]> param = new HashMap<String, String[]>();
		param.put("uid", new String[] {uid});
		param.put("mobile", new String[] {mobile});
		// The verification code goes under the key code; sendCode below requests a code for the
		// same uid and mobile pair.
		param.put("code", new String[] {code});
			object=HttpRequest.post(param, "api/user/bindmobile");
		return object;
	}
	
	/**
	 * 发送验证码  
	 */
	public static JSONObject sendCode(String uid,String mobile) {
		JSONObject object;
		Map<String, String[]> param = new HashMap<String, String[]>();
		param.put("uid", new String[] {uid});
		param.put("mobile", new String[] {mobile});
			// POST carrying uid and mobile; the path keeps its mixed case exactly as written.
			object=HttpRequest.post(param, "api/user/SendSMSCaptcha");
		return object;
	}
	
			
     /**
      * 修改密码
      */
	public static JSONObject updateUserPassword(String uid, String oldpassword, String newpassword) {
		JSONObject object;
		Map<String, String[]> param = new HashMap<String, String[]>();
		param.put("oldpassword", new String[] {oldpassword});
		param.put("userpassword", new String[] {newpassword});
			// uid is not in the map but is appended to the path, so a uid of 42 gives
			// api/user/updatepass/42, and a null uid yields the literal segment null through
			// string concatenation.
			object=HttpRequest.put(param, "api/user/updatepass/" + uid);
		return object;
	}
	
	
	/**
	 * 获取验证码
	 */
	public static JSONObject sendcode(String mobileOrEmail) {
		JSONObject object;
		Map<String, String[]> param = new HashMap<String, String[]>();
		// The argument may hold a mobile number or an email, but it is always sent under the key
		// mobile.
		param.put("mobile", new String[] { mobileOrEmail });
		
			object=HttpRequest.post(param, "api/loginapp/sendcode");
		return object;
	}
	
		
	/**
	 * 重置密码
	 */
	public static JSONObject resetpwd(String uid, String emailormobile, String code, String newpassword) {
		JSONObject object;
		Map<String, String[]> map = new HashMap<String, String[]>();
		// uid is dropped when null or empty; the other three fields are sent on every call.
		if(!TextUtils.isEmpty(uid)){
		    map.put("uid", new String[] { uid });
		}
		map.put("emailormobile", new String[] { emailormobile });
		map.put("code", new String[] { code });
		map.put("newpassword", new String[] { newpassword });
			object=HttpRequest.post(map, "api/loginapp/resetpwd");
		return object;
	}
	

	/**
	 * 完善成长档案信息
	 */
	public static JSONObject improveInfo(String uid,String classcode,String gender,String creditid,String nfckey,String Filedata){
		JSONObject object;
		Map<String, String[]> param = new HashMap<String, String[]>();
		param.put("uid", new String[] {uid});
		param.put("classcode", new String[] {classcode});
		// gender, creditid, nfckey and Filedata are each added only when non-empty; uid and
		// classcode are always present.
		if(!TextUtils.isEmpty(gender)){
			param.put("gender",new String[] {gender});
		}
		if(!TextUtils.isEmpty(creditid)){
			param.put("creditid",new String[] {creditid});
		}
		if(!TextUtils.isEmpty(nfckey)){
			param.put("nfckey",new String[] {nfckey});
		}
		
		if(!TextUtils.isEmpty(Filedata)){
			param.put("Filedata",new String[] {Filedata});
		}
		
			// This is the only method in the class routed through HttpRequest.postUpload rather
			// than get, post or put.
			object=HttpRequest.postUpload(param,"api/user/improveInfo");
		return object;
	}
	
	/**
	 * 学生资料完善
	 */
	public static JSONObject updateStudentInfo(String uid,String realname,String avatar,String gender,String creditid,String nfckey ) {
		JSONObject object;
		Map<String, String[]> param = new HashMap<String, String[]>();
		// Every field is optional, so with all five empty the map is empty and only the uid in the
		// path identifies the target.
		if(!TextUtils.isEmpty(realname)){
			param.put("realname", new String[] {realname});
		}
		if(!TextUtils.isEmpty(avatar)){
			param.put("avatar", new String[] { avatar });
			}
		if(!TextUtils.isEmpty(gender)){
			param.put("gender", new String[] { gender });
			}
		if(!TextUtils.isEmpty(creditid)){
			param.put("creditid", new String[] {creditid});
			}
		if(!TextUtils.isEmpty(nfckey)){
			param.put("nfckey", new String[] { nfckey });
			}

			// As in updateUserPassword, uid travels in the path and never enters the map.
			object=HttpRequest.put(param,"api/user/studentInfo/" + uid);
		return object;
	}
	
	/**
	 * 获取用户基本信息
	 */
	public static JSONObject getUserInfo(String uid){
		JSONObject object;
		Map<String, String[]> param = new HashMap<String, String[]>();
		param.put("uid", new String[] {uid});
			// Uses the key uid and the plural studentInfos path, distinct from the studentInfo/uid
			// path used for updates.
			object=HttpRequest.get(param,"api/user/studentInfos");
		return object;
	}
	
		
	/**
	 * 获取导学详细日志
	 */
	public static JSONObject ledetailres(String uid,String wkc_id) {
		JSONObject object;
		Map<String, String[]> param = new HashMap<String, String[]>();
		// The wkc_id argument is sent under the key wcid and is the only field in this request.
		param.put("wcid", new String[] { wkc_id });
			object=HttpRequest.get(param, "api/lele/ledetailres");
		return object;
	}
	
		
	/**
	 * 获取学习表现详细日志
	 */
	public static JSONObject studetailres(String uid, String wkc_id) {
		JSONObject object;
		Map<String, String[]> param = new HashMap<String, String[]>();
		param.put("wcid", new String[] { wkc_id });
		// Sends both wcid and uid, whereas ledetailres sends wcid alone.
		param.put("uid", new String[] { uid });
		
			object=HttpRequest.get(param, "api/lele/studetailres");
		return object;
	}
	
	
	/**
	 * 修改用户头像(上传后裁剪)
	 */
	public static JSONObject updateUserAvatar(String uid,String url,int width,int height){
		JSONObject object;
		Map<String, String[]> param = new HashMap<String, String[]>();
		param.put("url",new String[] {url});
		// The ints become decimal strings, so width 200 and height 150 are sent as "200" and
		// "150"; negative values pass through as, for example, "-1".
		param.put("width",new String[] {String.valueOf(width)});
		param.put("height",new String[] {String.valueOf(height)});
		
			// uid again goes in the path, as api/user/cutavatar/ followed by the uid.
			object=HttpRequest.put(param,"api/user/cutavatar/"+uid);
		
			return object;
	}
	
	/**
	 * 可以按照姓名搜索班级里的学生
	 */
	public static JSONObject studentsByName(String classcode, String uid, String ch_name) {
		JSONObject object;
		Map<String, String[]> param = new HashMap<String, String[]>();
		param.put("classcode",new String[] {classcode});
		param.put("uid", new String[] { uid });
		// ch_name is sent as given; an empty string still goes in under the key.
		param.put("ch_name", new String[] { ch_name });
		
			object=HttpRequest.get(param, "api/group/studentsByName");
		
		return object;
	}
	
	
	/**
	 * 关联学生
	 */
	public static JSONObject choseuser(String srcuid,String targetuid,String mobile) {
		JSONObject object;
		Map<String, String[]> param = new HashMap<String, String[]>();
		// Three fields, all sent unconditionally; srcuid and targetuid travel as separate keys.
		param.put("srcuid", new String[] { srcuid });
		param.put("targetuid", new String[] { targetuid });
		param.put("mobile", new String[] { mobile });
			object=HttpRequest.post(param, "api/group/choseuser");
		return object;
	}

		
	/**
	 * 学生班级圈列表
	 */
	public static JSONObject getClassRoundList(String uid,int page,int limit) {
		JSONObject object;
		Map<String, String[]> param = new HashMap<String, String[]>();
		param.put("uid", new String[] { uid });
		// page and limit arrive as ints; for example, page 1 and limit 10 are sent as "1" and
		// "10".
		param.put("page", new String[] { String.valueOf(page) });
		param.put("limit", new String[] { String.valueOf(limit) });
			object=HttpRequest.get(param, "api/classicle/studentResources");
			
		return object;
	}
	
	/**
	 * 消息中心未读消息数量
	 */
	public static JSONObject unreadMessagesNumForMobile(String uid) {
		JSONObject object;
		Map<String, String[]> param = new HashMap<String, String[]>();
		param.put("uid", new String[] { uid });
		// usertype is the fixed literal "2" rather than a parameter, so every call sends the same
		// value; the like, unlike, comment and create requests below do the same.
		param.put("usertype", new String[] { "2" });
		
			object=HttpRequest.get(param, "api/messagecenter/unreadMessagesNumForMobile");
		
		return object;
	}
	
	/**
	 * 班级圈列表点赞
	 */
	public static JSONObject classPraise(String uid,String rId) {
		JSONObject object;
		Map<String, String[]> param = new HashMap<String, String[]>();
		param.put("uid", new String[] { uid });
		// rId is sent as r_id, alongside the same fixed usertype used for the unread-count
		// request.
		param.put("r_id", new String[] { rId });
		param.put("usertype", new String[] { "2" });
			object=HttpRequest.post(param, "api/classicle/likeResource");
			
		return object;
	}
	
	/**
	 * 班级圈列表取消点赞
	 */
	public static JSONObject classUnPraise(String uid,String rId) {
		JSONObject object;
		Map<String, String[]> param = new HashMap<String, String[]>();
		param.put("uid", new String[] { uid });
		param.put("r_id", new String[] { rId });
		param.put("usertype", new String[] { "2" });
			// Mirror of classPraise against the dislikeResource path, with identical fields.
			object=HttpRequest.post(param, "api/classicle/dislikeResource");
			
		return object;
	}
	
	/**
	 * 班级圈列表评论
	 */
	public static JSONObject classComment(String uid,String rId,String comment,String cId) {
		JSONObject object;
		Map<String, String[]> param = new HashMap<String, String[]>();
		param.put("uid", new String[] { uid });
		param.put("r_id", new String[] { rId });
		param.put("comment", new String[] { comment });
		// cId is sent under c_id without an emptiness check, so a null or empty value still adds
		// the key.
		param.put("c_id", new String[] { cId });
		param.put("usertype", new String[] { "2" });
			object=HttpRequest.post(param, "api/classicle/commentResource");
			
		return object;
	}
	
	/**
	 * 班级圈列表评论内容
	 */
	public static JSONObject getClassComment(String rId,int page,int limit) {
		JSONObject object;
		Map<String, String[]> param = new HashMap<String, String[]>();
		param.put("r_id", new String[] { rId });
		param.put("page", new String[] { String.valueOf(page) });
		param.put("limit", new String[] { String.valueOf(limit) });
			// No uid or usertype is sent here; comments are paged by the resource id alone.
			object=HttpRequest.get(param, "api/classicle/comments");
		return object;
	}
	
	/**
	 * 班级圈列表点赞人列表
	 */
	public static JSONObject getClassPraise(String rId,int page,int limit) {
		JSONObject object;
		Map<String, String[]> param = new HashMap<String, String[]>();
		param.put("r_id", new String[] { rId });
		param.put("page", new String[] { String.valueOf(page) });
		param.put("limit", new String[] { String.valueOf(limit) });
			// Same three-key shape as getClassComment, but against the likes path.
			object=HttpRequest.get(param, "api/classicle/likes");
			
		return object;
	}
	
	
	/**
	 * 班级圈删除某条
	 */
	public static JSONObject classDelete(String rId) {
		JSONObject object;
		Map<String, String[]> param = new HashMap<String, String[]>();
		param.put("r_id", new String[] { rId });
			// Deletion is a POST carrying only r_id; this method sends no uid.
			object=HttpRequest.post(param, "api/classicle/deleteResource");
			
		return object;
	}
	
	/**
	 * 班级圈动态发表
	 */
	public static JSONObject creatClassRound(String uid,String classid,String content,String imgPath) {
		JSONObject object;
		Map<String, String[]> param = new HashMap<String, String[]>();
		param.put("uid", new String[] { uid });
		param.put("class_id", new String[] { classid });
		param.put("content", new String[] { content });
		// imgPath is sent under the key files as one string, present even when empty, together
		// with the fixed usertype.
		param.put("files", new String[] { imgPath });
		param.put("usertype", new String[] { "2" });
			object=HttpRequest.post(param, "api/classicle/createResource");
			
		return object;
	}
	/**
	 * 消息中心获取列表
	 */
	public static JSONObject messages(String uid,String moduletype,String functiontype,int limit,int page) {
		JSONObject object;
		Map<String, String[]> param = new HashMap<String, String[]>();
		param.put("uid", new String[] { uid });
		// moduletype and functiontype become module_type and function_type; limit and page are
		// converted from ints with String.valueOf.
		param.put("module_type", new String[] { moduletype });
		param.put("function_type", new String[] { functiontype });
		param.put("limit", new String[] { String.valueOf(limit) });
		param.put("page", new String[] { String.valueOf(page) });
			object=HttpRequest.get(param, "api/messagecenter/messages");
			
		return object;
	}
	
	/**
	 * 消息中心删除消息
	 */
	public static JSONObject deleteMessages(String uid,String moduletype,String functiontype) {
		JSONObject object;
		Map<String, String[]> param = new HashMap<String, String[]>();
		param.put("uid", new String[] { uid });
		param.put("module_type", new String[] { moduletype });
		param.put("function_type", new String[] { functiontype });
			// Takes the same uid, module and function keys as messages, without paging, and sends
			// them by POST.
			object=HttpRequest.post(param, "api/messagecenter/deleteMessages");
			
		return object;
	}

	/**********************************************END***********************************************
	 * 公有请求模块END
	 **************************************************************************************************/
	
}

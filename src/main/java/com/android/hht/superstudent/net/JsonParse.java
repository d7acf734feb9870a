/*
 * Turns server JSON into app entities: feed entries with their attachments are appended to a
 * caller's list, a student profile becomes a ClassInfo, and a background class-membership check
 * reports back through a Handler. Fields are read with optX calls, so missing values become "" or
 * 0. Only structural lookups throw: roudnDataParse catches those itself, while studentInfo2Parse
 * lets them reach its caller.
 */
package com.android.hht.superstudent.net;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.android.hht.superstudent.entity.ClassInfo;
import com.android.hht.superstudent.entity.ClassRoundEntity;
import com.android.hht.superstudent.entity.FileEntity;
import com.android.hht.superstudent.utils.PublicUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonParse {

	/**
	 * Results are appended to mLists, not replacing what is there. A missing "resources" array
	 * leaves the list unchanged, and an error partway through keeps the entries already added.
	 */
	public static void roudnDataParse(JSONObject object, final ArrayList<ClassRoundEntity> mLists) {
		try {
			JSONArray jArr = object.getJSONArray("resources");
			int length = jArr.length();
			for (int i = 0; i < length; i++) {
				JSONObject obj = jArr.getJSONObject(i);
				ClassRoundEntity entity = new ClassRoundEntity();
				
				entity.uid = obj.optString("r_uid");
				entity.id =  obj.optString("r_id");
				// Appending "000" to the digits multiplies the value by 1000 as text, e.g.
				// "1500000000" becomes "1500000000000", before formatting.
				entity.time = PublicUtils.formatTimeCommon(obj.optString("r_time") + "000");
				entity.content = obj.optString("r_content");
				entity.comment = obj.optString("r_comment");
				entity.praise = obj.optString("r_like");
				entity.name =  obj.optString("class_nick");
				// optString returns "null" for a JSON null and "" for a missing key, so both cases
				// fall back to realname.
				if("null".equals(entity.name) ||"".equals(entity.name)){	
					entity.name = obj.optString("realname");
				}
				entity.iconPath = obj.optString("avatar");
				// A missing "like" reads as 0 and so as not praised.
				entity.isPraise = (obj.optInt("like") == 1);
				
				JSONArray files = obj.optJSONArray("files");
				// fileList is only assigned when at least one attachment exists, so entries
				// without files leave it at whatever ClassRoundEntity starts with.
				if (files != null && files.length() > 0) {
					entity.fileList = new ArrayList<FileEntity>();
					for (int j = 0; j < files.length(); j++) { // 解析每条动态的附件。
						FileEntity info = new FileEntity();
						JSONObject fileObject = files.getJSONObject(j);
						info.setName(fileObject.optString("f_name"));
						info.setSize(fileObject.optString("f_size"));
						info.setThumPath(fileObject.optString("f_thumbnail"));
						info.setChecked(true);
						// Domain and path are joined with one slash, e.g. "host" and "dir/f.jpg"
						// give "host/dir/f.jpg".
						info.setPath(fileObject.optString("f_domain") + "/"
								+ fileObject.optString("f_path"));

						entity.fileList.add(info);
					}
				}
				mLists.add(entity);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * If "data" is missing, childinfo is null and the first optString throws a
	 * NullPointerException, which is not caught here.
	 */
	public static ClassInfo studentInfo2Parse(Context context, JSONObject object){
		JSONObject childinfo = (JSONObject) object.opt("data");
		String uid = childinfo.optString("uid");
		String s_name = childinfo.optString("s_name");
		String creditid = childinfo.optString("creditid");
		String nfckey = childinfo.optString("nfckey");
		String gender = childinfo.optString("gender");
		String mobile = childinfo.optString("mobile");
		String realname = childinfo.optString("realname");
		String class_name = childinfo.optString("class_name");
		String school_name= childinfo.optString("school_name");
		String avatar = childinfo.optString("avatar");
		String class_id = childinfo.optString("class_id");
		
		ClassInfo classinfo = new ClassInfo(context);
		classinfo.setAvatar(avatar);
		classinfo.setClass_name(class_name);

		// creditid and nfckey are set only when they are non-empty and not the text "null";
		// otherwise ClassInfo keeps its own value for them.
		if (!TextUtils.isEmpty(creditid) && !"null".equals(creditid))
			classinfo.setCreditid(creditid);

		classinfo.setGender(gender);
		classinfo.setPhonenumber(mobile);
		 if(!TextUtils.isEmpty(nfckey) &&!"null".equals(nfckey) ){
		 classinfo.setNfckey(nfckey);
		 }

		classinfo.setClass_id(class_id);

		classinfo.setRealname(realname);
		classinfo.setS_name(s_name);
		classinfo.setSchool_name(school_name);

		classinfo.setUid(uid);
		
		return classinfo;
	}
	
	/**
	 * 查找该用户在班级中的学生，以 what 把学生的 uid 发给 handler；不在该班时 obj 为 null
	 */
	public static void todoByChild(Context context, final String uid, final String classId,
			final Handler handler, final int what) {
		// The network call runs on a new thread, and the Handler carries the result back to
		// whichever thread owns it.
		new Thread(new Runnable() {
			@Override
			public void run() {
				String childId = null;
				try {
					JSONObject object = HttpDao.myclass(uid);
					// A null response or a missing "data" array skips the loop, so the message
					// carries null.
					JSONArray classes = object == null ? null : object.optJSONArray("data");
					for (int i = 0; classes != null && i < classes.length(); i++) {
						// The loop does not stop at the first match. Any class whose id matches
						// sets childId to the given uid itself.
						if (classes.getJSONObject(i).optString("class_id").equals(classId)) {
							childId = uid;
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// A message is always sent, with obj either the uid or null. A JSONException
				// caught above still reaches this line.
				handler.sendMessage(handler.obtainMessage(what, childId));
			}
		}).start();
	}
}

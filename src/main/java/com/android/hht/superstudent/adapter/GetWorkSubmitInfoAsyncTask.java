/*
 * Loads the details of one submitted homework reply in the background, then opens the answer
 * screen with them. The constructor copies the tapped item's homework fields into a work entity.
 * onPreExecute shows a progress dialog. doInBackground fetches the reply by re_id and sorts its
 * files between that entity and a submission entity. onPostExecute dismisses the progress and
 * starts HomeWorkNewAnswerActivity only when parsing returned true. Both entities are filled on
 * the worker thread and read on the UI thread only after doInBackground has returned.
 */
package com.android.hht.superstudent.adapter;

import android.content.Intent;
import android.os.AsyncTask;

import com.android.hht.superproject.net.ResponseChecker;
import com.android.hht.superstudent.HomeWorkNewAnswerActivity;
import com.android.hht.superstudent.entity.HomeWorkInfo;
import com.android.hht.superstudent.entity.SubmitWorkInfoEntity;
import com.android.hht.superstudent.entity.WorkInfoEntity;
import com.android.hht.superstudent.net.HttpDao;
import com.android.hht.superstudent.utils.PublicUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class GetWorkSubmitInfoAsyncTask extends AsyncTask<Void, Void, Boolean> {
	private WorkInfoEntity mWorkInfoEntity = new WorkInfoEntity();
	private SubmitWorkInfoEntity mSubmitWorkInfoEntity = new SubmitWorkInfoEntity();
	private String re_id = "";
	final HomeWorkNewListAdpter adapter;

	public GetWorkSubmitInfoAsyncTask(HomeWorkNewListAdpter adapter, HomeWorkInfo info) {
		super();
		this.adapter = adapter;
		mWorkInfoEntity.strWorkTitle = info.work_title;
		mWorkInfoEntity.strWorkContent = info.work_desc;
		// The lists are copies, so type 1 files below are added to this screen's entity only.
		mWorkInfoEntity.strAttachmentFilePath = info.strFilePath == null ? new ArrayList<String>()
				: new ArrayList<String>(info.strFilePath);
		mWorkInfoEntity.recordTime = info.recordTime == null ? new ArrayList<Integer>()
				: new ArrayList<Integer>(info.recordTime);
		mWorkInfoEntity.work_type = info.work_type;
		mWorkInfoEntity.wkc_id = info.wkc_id;
		mWorkInfoEntity.lExpiredTime = info.lExpiredTime;
		// re_id is the only value doInBackground sends to the server.
		re_id = info.re_id;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		PublicUtils.showProgress(adapter.mContext);
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		JSONObject jobj;

		// A null response, or one that ResponseChecker does not accept, ends the task with false,
		// so no screen opens.
		jobj = HttpDao.replyDetail(re_id);
		if (jobj == null) {
			return false;
		}
		if (!ResponseChecker.isSuccess(jobj)) {
			return false;
		}
		try {
			JSONObject jdata = jobj.getJSONObject("data");
			if (jdata == null) {
				return false;
			}
			// isSubmit is set before any field is parsed; if parsing later throws, the task
			// returns false and neither entity is sent anywhere.
			mSubmitWorkInfoEntity.isSubmit = true;

			mSubmitWorkInfoEntity.wkc_id = mWorkInfoEntity.wkc_id;
			mSubmitWorkInfoEntity.class_id = mWorkInfoEntity.strSendClassId;
			mSubmitWorkInfoEntity.re_id = jdata.optString("re_id");
			mSubmitWorkInfoEntity.studentUid = jdata.optString("uid");
			mSubmitWorkInfoEntity.strAvatar = jdata.optString("avatar");
			mSubmitWorkInfoEntity.strRealname = jdata.optString("realname");
			mSubmitWorkInfoEntity.strSubmitTime = jdata.optString("re_create");
			// Any nonzero re_recommend counts as recommended; a missing key reads as 0 and gives
			// false. Example: 2 gives true.
			mSubmitWorkInfoEntity.isRecommend = jdata.optInt("re_recommend") == 0 ? false : true;
			mSubmitWorkInfoEntity.isCorrect = jdata.optBoolean("re_resstatus", false);
			// The score is read only for a corrected reply; otherwise score keeps the entity's
			// default.
			if(mSubmitWorkInfoEntity.isCorrect){
				mSubmitWorkInfoEntity.score = jdata.optInt("re_res");
			}
			// re_create is parsed as a long and compared directly with lExpiredTime, so both must
			// use the same unit; a submit time equal to the deadline is not expired.
			if (Long.parseLong(mSubmitWorkInfoEntity.strSubmitTime) > mWorkInfoEntity.lExpiredTime) {
				mSubmitWorkInfoEntity.isExpired = true;
			} else {
				mSubmitWorkInfoEntity.isExpired = false;
			}

			// The lists are created fresh on every run, so each run appends files to empty lists.
			mSubmitWorkInfoEntity.hwf_id = new ArrayList<String>();
			mSubmitWorkInfoEntity.teacherFilePath = new ArrayList<String>();
			
			mSubmitWorkInfoEntity.recordTime = new ArrayList<Integer>();
			mSubmitWorkInfoEntity.strFilePath = new ArrayList<String>();
			
			mSubmitWorkInfoEntity.teacherRecordTime = new ArrayList<Integer>();
			mSubmitWorkInfoEntity.teacherRecordPath = new ArrayList<String>();
			mSubmitWorkInfoEntity.teacherRecordId = new ArrayList<String>();

			JSONArray jarray = jdata.getJSONArray("files");
			if (jarray != null) {
				for (int i = 0; i < jarray.length(); i++) {
					JSONObject jobjfile = jarray.getJSONObject(i);
					
					// Path and URL are joined by an underscore. Example: path "a" and URL "b" give
					// "a_b", and missing keys give just "_".
					String strFilePath = jobjfile.optString("hwf_path") + "_" + jobjfile.optString("hwf_url");
					String id = jobjfile.optString("hwf_id");
					int recordTime = jobjfile.optInt("hwf_length");
					
					// Type 1 files go to the assignment, type 2 to the student's answer, and type
					// 3 to the teacher's voice remarks; any other type is skipped.
					switch (jobjfile.optInt("hwf_type")) {
					case 1:
						mWorkInfoEntity.recordTime.add(recordTime);
						mWorkInfoEntity.strAttachmentFilePath.add(strFilePath);
						break;
					case 2:
						mSubmitWorkInfoEntity.hwf_id.add(id);
						mSubmitWorkInfoEntity.recordTime.add(recordTime);
						mSubmitWorkInfoEntity.strFilePath.add(strFilePath);
						
						JSONArray jarrayMark = jobjfile.optJSONArray("mark");
						// Every answer file adds exactly one teacherFilePath entry, either the
						// first mark's path or the answer's own path, so teacherFilePath stays
						// index-aligned with strFilePath and hwf_id.
						if (jarrayMark != null && jarrayMark.length() > 0) {
							JSONObject mark = jarrayMark.optJSONObject(0);
							String strTeacherFilePath = mark.optString("hwf_path") + "_" + mark.optString("hwf_url");
							mSubmitWorkInfoEntity.teacherFilePath.add(strTeacherFilePath);
						} else {
							mSubmitWorkInfoEntity.teacherFilePath.add(strFilePath);
						}
						break;
					case 3:
						mSubmitWorkInfoEntity.teacherRecordId.add(id);
						mSubmitWorkInfoEntity.teacherRecordTime.add(recordTime);
						mSubmitWorkInfoEntity.teacherRecordPath.add(strFilePath);
						break;
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}

	@Override
	protected void onPostExecute(Boolean result) {
		super.onPostExecute(result);
		// The progress is dismissed on both outcomes; on failure nothing else is shown.
		PublicUtils.cancelProgress();
		if (result) {
			Intent intentView = new Intent(adapter.mContext, HomeWorkNewAnswerActivity.class);
			intentView.putExtra("WorkInfoEntity", mWorkInfoEntity);
			intentView.putExtra("SubmitWorkInfoEntity", mSubmitWorkInfoEntity);
			// A fixed -1 is sent here, not a list position.
			intentView.putExtra("position", -1);
			adapter.mContext.startActivity(intentView);
		}
	}
}

/*
 * Loads the current child's subjects and shows them in the fragment's subject popup. onPreExecute
 * resets mSubjectInfoList to a single "all" entry with a null id. doInBackground appends one
 * SubjectInfo for each item in the response's data array. onPostExecute marks the entry whose name
 * matches selectSubject, binds a new SubjectAdapter to classListView and drops moreWindow below
 * rlTitle. All of this state lives on HomeWorkNewFragment, so the popup and its list must exist
 * before the task runs.
 */
package com.android.hht.superstudent.fragment;

import android.os.AsyncTask;

import com.android.hht.superproject.a.SubjectAdapter;
import com.android.hht.superproject.c.SubjectInfo;
import com.android.hht.superproject.net.ResponseChecker;
import com.android.hht.superproject.e.SubjectApi;
import com.android.hht.superstudent.R;
import com.android.hht.superstudent.utils.SharedPrefUtil;
import com.android.hht.superstudent.utils.PublicUtils;

import org.json.JSONArray;
import org.json.JSONObject;

class GetSubjectInfokAsyncAccessTask extends AsyncTask<Void, Void, Boolean> {
	final HomeWorkNewFragment fragment;

	GetSubjectInfokAsyncAccessTask(HomeWorkNewFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		PublicUtils.showProgress(fragment.mContext);
		// Reset on every run so that repeated taps do not duplicate entries.
		fragment.mSubjectInfoList.clear();
		SubjectInfo allSubject = new SubjectInfo();
		allSubject.subjectName = fragment.mContext.getString(R.string.all);
		// onSubjectClick copies this null into selectSubjectId when "all" is picked.
		allSubject.subjectId = null;
		allSubject.selected = false;
		fragment.mSubjectInfoList.add(allSubject);
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		SharedPrefUtil sph = new SharedPrefUtil(fragment.mContext,"ChildInfo");
		// Defaults to null here, whereas the other readers of child_id default to an empty string.
		String userId = sph.getString("child_id",null);
		try {
			JSONObject result = SubjectApi.getSubjects(userId);
			if (result == null) {
				return false;
			}
			if (!ResponseChecker.isSuccess(result)) {
				return false;
			}else{
				JSONArray subjectEntity = result.getJSONArray("data");
				if (subjectEntity == null) {
					return false;
				}
				for (int i = 0; i < subjectEntity.length(); i++) {
					JSONObject aSubject = subjectEntity.getJSONObject(i);
					SubjectInfo infoItem = new SubjectInfo();
					// optString leaves an empty id or name when a field is missing; the item is
					// still added.
					infoItem.subjectId = aSubject.optString("work_subjectid");
					infoItem.subjectName = aSubject.optString("work_subjectname");
					fragment.mSubjectInfoList.add(infoItem);
				}
				
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The "all" entry added in onPreExecute keeps the size at least 1, so a run that ends in
		// an exception still returns true here.
		if (fragment.mSubjectInfoList.size() == 0) {
			return false;
		}
		return true;
	}

	@Override
	protected void onPostExecute(final Boolean success) {
		super.onPostExecute(success);
		PublicUtils.cancelProgress();
		// Runs whatever the result, so the popup opens with at least the "all" entry; only the
		// first entry whose name matches is marked.
		for (int i = 0; i < fragment.mSubjectInfoList.size(); i++) {
			if (fragment.mSubjectInfoList.get(i).subjectName.equals(fragment.selectSubject)) {
				fragment.mSubjectInfoList.get(i).selected = true;
				break;
			}
		}
		fragment.subjectAdapter = new SubjectAdapter(
				fragment.mContext, fragment.mSubjectInfoList, fragment);
		fragment.classListView.setAdapter(fragment.subjectAdapter);
		// The selected arrow image; the fragment's dismiss listener restores the other one.
		fragment.selectImage.setImageResource(R.drawable.sj_xuanzhong_bn);
		fragment.moreWindow.showAsDropDown(fragment.rlTitle);
	}

}

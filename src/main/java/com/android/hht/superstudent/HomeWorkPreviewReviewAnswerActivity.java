/*
 * Shows an assignment's result summary for the child whose id is stored in preferences. initView
 * reads wkc_id and, if the network is available, starts the fetch task; otherwise it shows a toast
 * and closes. The task parses the correct rate, video status, mastery and performance text in the
 * background. onPostExecute writes only the values it got and picks a badge image by matching the
 * performance text.
 */
package com.android.hht.superstudent;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.hht.superstudent.net.HttpDao;
import com.android.hht.superstudent.utils.PublicUtils;
import com.android.hht.superstudent.utils.SharedPrefUtil;

import org.json.JSONObject;

public class HomeWorkPreviewReviewAnswerActivity extends RootActivity
		implements View.OnClickListener {
	private static final String TAG = "HomeWorkAnswerActivity";
	private Context mContext;
	private String wkc_id = null;
	private ImageView mIvAchievement = null;
	private TextView mTvWorkCorrectRate = null;
	private TextView mTvWorkVedioProgress = null;
	private TextView mTvWorkKnowledgeMastery = null;
	private TextView mTvWorkPerformance = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_work_preview_review_answer_detail);
		initView();
	}

	private void initView() {
		mContext = this;
		wkc_id = getIntent().getStringExtra("wkc_id");
		TextView titleText = (TextView) findViewById(R.id.title_view);
		titleText.setText(getString(R.string.work_answer_detail));
		findViewById(R.id.back_btn).setOnClickListener(this);

		mIvAchievement = (ImageView) findViewById(R.id.iv_achievement);
		mTvWorkCorrectRate = (TextView) findViewById(R.id.work_correct_rate);
		mTvWorkVedioProgress = (TextView) findViewById(R.id.work_vedio_progress);
		mTvWorkKnowledgeMastery = (TextView) findViewById(R.id.work_knowledge_mastery);
		mTvWorkPerformance = (TextView) findViewById(R.id.work_performance);

		if (PublicUtils.isNetWork(this)) {
			// Reads child_id from the "ChildInfo" preferences, "" if it was never stored.
			String childUid = new SharedPrefUtil(mContext, "ChildInfo")
					.getString("child_id", "");
			new GetLeleWorkAnswerDetailAsyncAccessTask(childUid, wkc_id)
					.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
							new Void[] {});
		} else {
			PublicUtils.showToastId(this, R.string.error_net);
			finish();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn:
			finish();
			break;
		default:
			break;
		}
	}

	private class GetLeleWorkAnswerDetailAsyncAccessTask extends
			AsyncTask<Void, Void, Boolean> {
		private String sUid = null;
		private String wkc_id = null;
		private String work_correct_rate = null;
		private String work_vedio_progress = null;
		private String work_knowledge_mastery = null;
		private String work_performance = null;

		public GetLeleWorkAnswerDetailAsyncAccessTask(String sUid,
				String wkc_id) {
			this.sUid = sUid;
			this.wkc_id = wkc_id;
		}

		@Override
		protected Boolean doInBackground(Void... arg0) {
			JSONObject result = HttpDao.studetailres(sUid, wkc_id);
			if (result == null) {
				return false;
			}

			// A missing or false success flag returns early, so every label keeps its layout text.
			boolean isSuccess = result.optBoolean("success");
			if (!isSuccess) {
				return false;
			}

			try {
				JSONObject jObjData = result.optJSONObject("data");
				if (jObjData == null) {
					return false;
				}
				// Formats the percentage, e.g. 85 becomes "85%"; a missing value gives "0%".
				work_correct_rate = String.valueOf(jObjData.optInt("percent"))
						+ "%";
				work_knowledge_mastery = jObjData.optString("compdesc");
				work_performance = jObjData.optString("desc");
				int video = jObjData.optInt("video");
				// Any nonzero video value counts as completed.
				if (video == 0) {
					work_vedio_progress = mContext
							.getString(R.string.work_vedio_incomplete);
				} else {
					work_vedio_progress = mContext
							.getString(R.string.work_vedio_completed);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Returns true even after a caught exception; onPostExecute ignores the result and
			// relies on which fields were set.
			return isSuccess;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			PublicUtils.showProgress(mContext);
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			PublicUtils.cancelProgress();
			// Only non-empty values overwrite the layout's default text.
			if (!TextUtils.isEmpty(work_correct_rate)) {
				mTvWorkCorrectRate.setText(work_correct_rate);
			}
			if (!TextUtils.isEmpty(work_vedio_progress)) {
				mTvWorkVedioProgress.setText(work_vedio_progress);
			}
			if (!TextUtils.isEmpty(work_knowledge_mastery)) {
				mTvWorkKnowledgeMastery.setText(work_knowledge_mastery);
			}
			if (!TextUtils.isEmpty(work_performance)) {
				mTvWorkPerformance.setText(work_performance);
			}

			// The badge needs an exact match with one of four localized strings; a null or other
			// value matches none and the background is cleared.
			if (mContext.getString(R.string.work_excellent).equals(
					work_performance)) {
				mIvAchievement.setBackgroundResource(R.drawable.excellent);
			} else if (mContext.getString(R.string.work_good).equals(
					work_performance)) {
				mIvAchievement.setBackgroundResource(R.drawable.good);
			} else if (mContext.getString(R.string.work_medium).equals(
					work_performance)) {
				mIvAchievement.setBackgroundResource(R.drawable.medium);
			} else if (mContext.getString(R.string.work_bad).equals(
					work_performance)) {
				mIvAchievement.setBackgroundResource(R.drawable.bad);
			} else {
				mIvAchievement.setBackground(null);
			}
		}
	}
}

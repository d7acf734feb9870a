/*
 * Edits the child's roll number: the screen opens with the current value from the launching
 * intent, and tapping save sends it to the server in a background task along with the name and
 * gender it was given. The child id comes from the "ChildInfo" preferences. On a successful reply
 * it returns the new value to the caller as a result; on a failed reply it just closes.
 */
package com.android.hht.superstudent;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.android.hht.superstudent.net.HttpDao;
import com.android.hht.superstudent.net.HttpRequest;
import com.android.hht.superstudent.utils.PublicUtils;
import com.android.hht.superstudent.utils.SharedPrefUtil;

import java.util.HashMap;

import org.json.JSONObject;

public class AlertRollNumFinishActivity extends RootActivity implements View.OnClickListener {

    private Context mContext = null;
    private EditText et_name;
    /**
     * Result code the caller receives, with the new value under the "creditid" extra; it is set
     * only after the server reports success.
     */
    private static final int CODE_RESULT = 600;
    private String rollNum, creditid, realname, gender, child_uid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	setContentView(R.layout.activity_update_single_item_info);
	mContext = this;
	Intent intent = getIntent();
	// Realname and gender are kept only so the update call can send them back unchanged beside the
	// new roll number.
	rollNum = intent.getStringExtra("rollNum");
	realname = intent.getStringExtra("realname");
	gender = intent.getStringExtra("gender");
	initView();
    }

    private void initView() {
	SharedPrefUtil sp = new SharedPrefUtil(mContext, "ChildInfo");
	// Empty string when no child has been saved yet; AuthCodeActivity.saveChildInfo writes this
	// key after registration.
	child_uid = sp.getString("child_id", "");
	Button back_btn = (Button) findViewById(R.id.back_btn);
	TextView title_view = (TextView) findViewById(R.id.title_view);
	title_view.setText(R.string.personal_info_update_roll_title);
	TextView title_text = (TextView) findViewById(R.id.title_text);
	title_text.setVisibility(View.VISIBLE);
	title_text.setText(R.string.save);
	et_name = (EditText) findViewById(R.id.input_update_info_et);
	et_name.setText(rollNum);
	back_btn.setOnClickListener(this);
	title_text.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
	switch (v.getId()) {
	case R.id.back_btn:
	    finish();
	    break;

	case R.id.title_text:
	    // The text is sent as typed, so an empty field is submitted too; there is no check here.
	    creditid = et_name.getText().toString();
	    creditidTask();
	    break;
	default:
	    break;
	}
    }

    private void creditidTask() {
	if (PublicUtils.isNetWork(mContext)) {
	    // Runs on the shared thread pool rather than the default serial executor, so a queued task
	    // elsewhere does not delay the save.
	    new CreditidAsyncTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	} else {
	    PublicUtils.showToastId(mContext, R.string.isnetwork);
	}
    }

    private void returnInfo() {
	Intent i = new Intent();
	i.putExtra("creditid", creditid);
	setResult(CODE_RESULT, i);
	finish();
    }

    class CreditidAsyncTask extends AsyncTask<Void, Void, HashMap<String, String>> {

	@Override
	protected void onPreExecute() {

	}

	@Override
	protected HashMap<String, String> doInBackground(Void... params) {
	    HashMap<String, String> result = null;
	    // The two null arguments leave those fields out of this update call.
	    JSONObject checkMcode = HttpDao.updateStudentInfo(child_uid, realname, null, gender, creditid, null);
	    if (checkMcode != null) {
		result = HttpRequest.returnNetResult(checkMcode);
	    }
	    return result;
	}

	@Override
	protected void onPostExecute(HashMap<String, String> result) {
	    // A null result means there was no server response; the screen then stays open and shows
	    // nothing.
	    if (result != null) {
		String success = result.get("success");
		String message = result.get("message");
		if ("true".equals(success)) {
		    PublicUtils.showToast(mContext, message);
		    returnInfo();
		} else {
		    PublicUtils.showToast(mContext, message);
		    // On a rejected update the screen closes without setting a result, so the caller keeps
		    // its old value.
		    finish();
		}
	    }
	}

    }
}

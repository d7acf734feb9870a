/*
 * Collects a phone number, password and real name for a new account, checks them locally, then
 * runs two network steps in turn. CheckAsyncTask calls HttpDao.checkmobile for the number and,
 * only when "success" is "true", starts RegisterAsyncTask, which calls HttpDao.sendmcode. When
 * that succeeds, the three entered values go to AuthCodeActivity and this screen closes. The
 * username, password and realname fields are filled in registerValidate and read later by both
 * tasks and by the final intent.
 */
package com.android.hht.superstudent;

import android.app.Activity;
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

import java.util.HashMap;

import org.json.JSONObject;

public class RegisterActivity extends Activity implements android.view.View.OnClickListener {

    private Context mContext = null;
    private EditText regist_user;
    private EditText regist_pwd;
    private EditText regist_name;
    /**
     * Set in registerValidate before any task starts, then read by the tasks on worker threads.
     */
    private String username;
    private String password;
    private String realname;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        mContext = this;
        initView();
    }

    private void initView() {
        TextView title_view = (TextView) findViewById(R.id.title_view);
        title_view.setText(R.string.register_effect);
        Button back_btn = (Button) findViewById(R.id.back_btn);
        regist_user = (EditText) findViewById(R.id.regist_user);
        regist_pwd = (EditText) findViewById(R.id.regist_pwd);
        regist_name = (EditText) findViewById(R.id.regist_name);
        Button regist_btn = (Button) findViewById(R.id.regist_btn);

        back_btn.setOnClickListener(this);
        regist_btn.setOnClickListener(this);
        
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.regist_btn:
            	registerValidate();
                break;

            case R.id.back_btn:
                finish();
                break;
        }
    }
    /**
     * Stops at the first failing rule with a toast, in this order: empty number, number rejected
     * by isPhone, empty password, password length outside 6 to 16 as measured by getStrLength,
     * empty name, name shorter than 2.
     */
    private void registerValidate() {
    	username = regist_user.getText().toString();
    	realname = regist_name.getText().toString();
		password =regist_pwd.getText().toString();
		
    	if(PublicUtils.isEmpty(username)){
    		 PublicUtils.showToastId(mContext,R.string.enter_phone_number);  
    	} else if(!PublicUtils.isPhone(username)){
    		PublicUtils.showToastId(mContext,R.string.correct_phone_number);  
    	} else if(PublicUtils.isEmpty(password)){
    		PublicUtils.showToastId(mContext,R.string.password);
    	} else if(PublicUtils.getStrLength(password) < 6 || PublicUtils.getStrLength(password) > 16){
    		PublicUtils.showToastId(mContext,R.string.pwdastrict);
    	} else if(PublicUtils.isEmpty(realname)){
    		PublicUtils.showToastId(mContext,R.string.realnamenull);
    	} else if(PublicUtils.getStrLength(realname) < 2){
    		PublicUtils.showToastId(mContext,R.string.realnameastrict);    		
    	} else {
    		checkTask();
		}
    }
    /**
     * First step: checks the number with the server. No progress dialog is shown during it.
     */
    class CheckAsyncTask extends AsyncTask<Void, Void, HashMap<String, String>> {

        @Override
        protected void onPreExecute() {
           
        }

        @Override
        protected HashMap<String, String> doInBackground(Void... param) {
        	HashMap<String, String> hashMap = null;
        	JSONObject registerNewUser = HttpDao.checkmobile(username);
        	// A null response leaves the map null, and onPostExecute then does nothing at all,
        	// with no message shown.
        	if (registerNewUser != null) {

        		hashMap = HttpRequest.returnNetResult(
        				registerNewUser);
        	}
        	return hashMap;
        }
        
        @Override
        protected void onPostExecute(HashMap<String, String> result) {
        	if (result != null) {
        		String success = result.get("success");
        		String message = result
        				.get("message");
        		// Only the exact string "true" moves on. The second task is started from the UI
        		// thread here.
        		if ("true".equals(success)) {
        			registerTask();
        		} else {
        			 PublicUtils.showToast(mContext,message);
        		}
        	}
        }
    }
    class RegisterAsyncTask extends AsyncTask<Void, Void, HashMap<String, String>> {

        @Override
        protected void onPreExecute() {
            // The progress dialog covers the second step and is cancelled in onPostExecute
            // whatever the result.
            PublicUtils.showProgress(mContext);
        }

        @Override
        protected HashMap<String, String> doInBackground(Void... param) {
            HashMap<String, String> hashMap = null;
            // Asks the server to send a code for the entered number.
            JSONObject registerNewUser = HttpDao.sendmcode(username,"reg","1",null);
            if (registerNewUser != null) {

                hashMap = HttpRequest.returnNetResult(
                		registerNewUser);
            }
            return hashMap;
        }
        
        @Override
		protected void onPostExecute(HashMap<String, String> result) {
        	PublicUtils.cancelProgress();
			if (result != null) {
				String success = result.get("success");
				String message = result
						.get("message");
				if ("true".equals(success)) {
					// 成功
					Intent intent = new Intent(mContext,
							AuthCodeActivity.class);
					// Passes everything entered on this screen to the next one.
					intent.putExtra("username", username);
					intent.putExtra("password", password);
					intent.putExtra("realname", realname);
					startActivity(intent);
					// Finishing removes this screen, so going back from the code screen does not
					// return here.
					finish();
				} else {
				    PublicUtils.showToast(mContext,message);
				}
			}
		}
    }

    private void checkTask() {
        if (PublicUtils.isNetWork(mContext)) {
            // The thread-pool executor runs the task on the shared pool rather than the default
            // serial queue.
            new CheckAsyncTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
        	PublicUtils.showToastId(mContext,R.string.isnetwork);
        }
    }
    
    private void registerTask() {
        if (PublicUtils.isNetWork(mContext)) {
            new RegisterAsyncTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
        	// The offline message differs from the one used in checkTask.
        	PublicUtils.showToastId(mContext,R.string.error_net);
        }
    }
    
}

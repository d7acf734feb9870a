/*
 * Hosts a course page inside the XWalkView owned by the hosting SuperActivity, and moves the
 * activity's content view into this fragment's layout. On creation it exposes a JavaScript bridge
 * named NativeInterface. If the network is up, it also starts GetCodeActivityTask with type 0,
 * which fetches a code and loads the page. Bridge calls that change views are moved to the main
 * thread: visibility changes go through mHandler as message 1, and getCode posts its task start.
 * exitTime is the shared state behind the two-press exit check in finish.
 */
package com.android.hht.superstudent.fragment;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.android.hht.superstudent.LoginActivity;
import com.android.hht.superstudent.R;
import com.android.hht.superstudent.SuperActivity;
import com.android.hht.superstudent.utils.SharedPrefUtil;
import com.android.hht.superstudent.utils.PublicUtils;

import org.xwalk.core.JavascriptInterface;
import org.xwalk.core.XWalkView;

public class CourseFragment extends Fragment{
	/**
	 * Set in onCreateView; every cast below assumes it is a SuperActivity.
	 */
	Context mContext = null;
	XWalkView mXWalkView = null;
	/**
	 * Time in ms of the last first press seen by finish; with 0 the next call always shows the
	 * hint, since currentTimeMillis minus 0 exceeds 2000.
	 */
	long exitTime = 0;

	/**
	 * Runs the page's closePicView function; does nothing until onCreateView has obtained the
	 * view.
	 */
	public void closePicView() {
		if (mXWalkView != null) {
			mXWalkView.load("javascript:closePicView()",null);
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_course, container,false);
		mContext = getActivity();
		// Throws ClassCastException if the fragment is hosted by any other activity.
		SuperActivity superActivity = (SuperActivity) mContext;
		View contentView = superActivity.getViewContent();
		
		if (contentView != null) {
			LinearLayout contentLayout = (LinearLayout)view.findViewById(R.id.ll_course_content);
			// Clears the layout's existing children so only the activity's content view shows.
			contentLayout.removeAllViews();
			contentLayout.addView(contentView);
		}
		
		mXWalkView = superActivity.getXWalkView();
		if (mXWalkView != null) {
			// The bridge is registered before the load task starts, so the page can call it as
			// soon as it loads.
			mXWalkView.addJavascriptInterface(new JsCallbakInterface(), "NativeInterface");
			
			if(PublicUtils.isNetWork(mContext)){
				// Type 0 makes onPostExecute load the page URL rather than call setCode.
				GetCodeActivityTask getCodeActivityTask = new GetCodeActivityTask(CourseFragment.this,0);
				getCodeActivityTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			}

		}
		
		return view;
	}

	// 供网页通过 NativeInterface 调用的方法
	public class JsCallbakInterface {
		@JavascriptInterface  
		public String getuserinfo() {  
			// Returns the stored child id, or an empty string when none is stored.
			SharedPrefUtil sph = new SharedPrefUtil(getActivity(), "ChildInfo");
			String userid = sph.getString("child_id", "");
			return userid;  
		} 
		
		@JavascriptInterface  
		public void userlogin() {  
			SharedPrefUtil sph = new SharedPrefUtil(getActivity(), "ChildInfo");
			String userid = sph.getString("child_id", "");
			// Opens the login screen only when no child id is stored; otherwise nothing happens.
			if (TextUtils.isEmpty(userid)) {
				Intent intent = new Intent(getActivity(), LoginActivity.class);
				startActivity(intent);  
			}
		} 
		
		@JavascriptInterface  
		public void showToast(String msg) {  
			Toast.makeText(getActivity(), msg, Toast.LENGTH_LONG).show();  
		}

		@JavascriptInterface
		public void setControlGroupControlVisibility(String isShow) {
			// Empty values are ignored; the change is handed to mHandler so the activity's views
			// are updated on the thread that created it.
			if (!TextUtils.isEmpty(isShow) && mContext != null) {
				Bundle bd = new Bundle();
				bd.putString("isShow", isShow);
				Message msg = mHandler.obtainMessage(1);
				msg.setData(bd);
				msg.sendToTarget();
			}
		}
		
		@JavascriptInterface
		public void playvedio(String key) {
			if (!PublicUtils.callSystemHints(mContext, "wifi_player")) {
			}
		}
		
		@JavascriptInterface
		public void cancelProgress() {
			PublicUtils.cancelProgress();
		}
		
		@JavascriptInterface
		public void finish(){
			// Two calls within 2000 ms close the activity: calls at t=10000 and t=11500 show the
			// hint, then finish; a second call at t=12500 instead shows the hint again and resets
			// exitTime.
			if (System.currentTimeMillis() - exitTime > 2000) {
				PublicUtils.showToast(mContext, mContext.getString(R.string.double_press_quit_app));
				exitTime = System.currentTimeMillis();
			} else {
				SuperActivity ac = (SuperActivity) mContext;
				ac.finish();
			}
		}
		
		@JavascriptInterface
		public void getCode() {
			// 网页在脚本线程调用，任务须从主线程启动
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					if(PublicUtils.isNetWork(mContext)){
						// Type 1 makes the task pass the code to the loaded page through setCode
						// instead of reloading.
						GetCodeActivityTask getCodeActivityTask = new GetCodeActivityTask(CourseFragment.this, 1);
						getCodeActivityTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
					}
				}
			});
		}
	}


	/**
	 * Built with the no-argument constructor, so it is bound to the looper of the thread that
	 * constructs the fragment.
	 */
	Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			Bundle bd = msg.getData();
			switch (msg.what) {
			case 1:
				String isShow = bd.getString("isShow");
				SuperActivity superActivity = (SuperActivity) mContext;
				// Only the exact string "true" shows the control group; any other non-empty value
				// hides it with GONE.
				if (isShow.equals("true")) {
					superActivity.setControlGroupControlVisibility(View.VISIBLE);
				} else {
					superActivity.setControlGroupControlVisibility(View.GONE);
				}
				break;
			}
		}

	};
}

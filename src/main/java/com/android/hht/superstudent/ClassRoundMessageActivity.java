/*
 * Shows the child's class-circle messages in a pull-to-refresh list loaded in pages of 20, and can
 * clear them all on the server. Pulling to refresh resets page to 1, and load-more increments it;
 * both then run MessageAsyncTask. That task replaces the list and adapter for page 1 and appends
 * for later pages. The title button opens a confirmation dialog, and confirming runs
 * ClearMessageAsyncTask, which deletes the messages and empties the list. The tasks and listeners
 * share page, circleList and msgAdapter.
 */
package com.android.hht.superstudent;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.android.hht.superstudent.adapter.ClassMessageAdapter;
import com.android.hht.superstudent.dialog.SuperDialog;
import com.android.hht.superstudent.entity.ClassMessageEntity;
import com.android.hht.superstudent.net.HttpDao;
import com.android.hht.superstudent.net.HttpRequest;
import com.android.hht.superstudent.utils.PublicUtils;
import com.android.hht.superstudent.utils.SharedPrefUtil;
import com.android.hht.superstudent.view.SuperPullRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 我的信息
 */
public class ClassRoundMessageActivity extends Activity implements View.OnClickListener,SuperDialog.DialogCallBack{

	private SuperPullRefreshListView listviewMessage;
	private ArrayList<ClassMessageEntity> circleList =null;
	private ClassMessageAdapter msgAdapter;
	private TextView title_text;
	private String uid;
	/**
	 * Message type sent to both the list query and the delete request.
	 */
	private String function_type="class_classicle";
	private Context mContext =null;
	/**
	 * One-based page number, changed by the refresh and load-more listeners before each fetch.
	 */
	private int page =1 ;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_class_message);
		mContext =this;
		SharedPrefUtil pref = new SharedPrefUtil(mContext,"ChildInfo");
		uid = pref.getString("child_id", null);
		initView();
		messageTask();
	}
	
	private void initView(){
		TextView title_view = (TextView)this.findViewById(R.id.title_view);
		title_view.setText(R.string.class_message);
		title_text =(TextView)this.findViewById(R.id.title_text);
		title_text.setText(R.string.clear_message);
		title_text.setOnClickListener(this);
		Button back_btn =(Button)this.findViewById(R.id.back_btn);
		back_btn.setOnClickListener(this);
		listviewMessage = (SuperPullRefreshListView)this.findViewById(R.id.teach_message_listview);
		listVilewLoad(listviewMessage);
	}
	private void listVilewLoad(final SuperPullRefreshListView listView){
		listView.setCanRefresh(true);
		listView.setOnRefreshListener(new SuperPullRefreshListView.OnRefreshListener() {
			
			@Override
			public void onRefresh() {
				// onRefreshComplete runs right after the task starts, so the refresh indicator
				// ends before the data arrives.
				page =1;
				messageTask();
				listView.onRefreshComplete();			
			}
		});
		listView.setOnLoadListener(new SuperPullRefreshListView.OnLoadMoreListener() {
			
			@Override
			public void onLoadMore() {
				// The page advances before the fetch and stays advanced even when the fetch fails.
				page +=1;
				messageTask();
			}
		});
	}
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.back_btn :
			finish();
			break;
		case R.id.title_text:
			// The title button clears messages, but only after the dialog is confirmed.
			SuperDialog exitDialog = new SuperDialog(this);
			exitDialog.showSuperDialog(R.string.dialog_clear_message);
			exitDialog.initeCallBack(this);
			break;
		}
	}
	/***
	 * 查询消息列表
	 */
	private void messageTask(){
		if(PublicUtils.isNetWork(this)){
			MessageAsyncTask messageAsyncTask = new MessageAsyncTask();
			messageAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}else{
			PublicUtils.showToastId(mContext, R.string.error_net);
		}
		
	}
	/**
	 * 清空消息列表
	 */
	private void clearMessageTask(){
		if(PublicUtils.isNetWork(mContext)){
			// Nothing is sent when the list is empty or not loaded yet.
			if(circleList != null && circleList.size()>0){
				ClearMessageAsyncTask clearMessageAsyncTask = new ClearMessageAsyncTask();
				clearMessageAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			}
		}else{
			PublicUtils.showToastId(mContext, R.string.error_net);
		}
		
	}
	
	private class ClearMessageAsyncTask extends AsyncTask<Void, Void, HashMap<String, String>>{
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			PublicUtils.showProgress(mContext);
		}

		@Override
		protected HashMap<String, String> doInBackground(Void... params) {
			HashMap<String, String> result =null;
			// Deletes the messages of this child and type.
			JSONObject search= HttpDao.deleteMessages(uid, null, function_type);
			if(search !=null){
				result =HttpRequest.returnNetResult(search);
			}
			return result;
		}

		@Override
		protected void onPostExecute(HashMap<String, String> result) {
			super.onPostExecute(result);
			PublicUtils.cancelProgress();
			if(result != null){
				String success = result.get("success");
				String message = result.get("message");
				// On success the list is emptied and both load-more and the clear button are
				// turned off; a reply without success shows nothing.
				if("true".equals(success)){
					listviewMessage.setCanLoadMore(false);
					circleList.clear();
					msgAdapter.notifyDataSetChanged();
					title_text.setVisibility(View.GONE);
					PublicUtils.showToast(mContext, message);
				}
				
			}else {
				PublicUtils.showToastId(mContext, R.string.bad_net);
			}
		}
		
	}
	
	/**
	 *  获取消息列表数据
	 *
	 */
	private class MessageAsyncTask extends AsyncTask<Void, Void, Integer>{
		// The page's messages are read here and added to the adapter's list on the UI thread.
		private final ArrayList<ClassMessageEntity> rows = new ArrayList<ClassMessageEntity>();

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			PublicUtils.showProgress(mContext);
		}

		@Override
		protected Integer doInBackground(Void... params) {
			int length =0;
			// Asks for 20 messages of the current page.
			JSONObject search= HttpDao.messages(uid,null, function_type, 20, page);
			if(search ==null){
				return length;
			}
			// An unsuccessful reply returns 0, which later turns load-more off.
			boolean returnResult = HttpRequest.returnResult(search);
			if(returnResult){
				try {
					JSONObject data = search.optJSONObject("data");
					
					JSONArray jsonArray = data.optJSONArray("messages");
				    length = jsonArray.length();
					for(int i=0;i<length;i++){
						JSONObject jsonMessages = jsonArray.optJSONObject(i);
					
						String time =jsonMessages.optString("mc_date");
						String content =jsonMessages.optString("mc_content");
						
						ClassMessageEntity circleEntity =new ClassMessageEntity();
						// Appending "000" scales the stamp by 1000 before formatting, so
						// 1500000000 becomes 1500000000000.
						String setTime = PublicUtils.formatTimeCommon(time+"000");
						circleEntity.setTime(setTime);
						circleEntity.setContent_introduction(content);
						rows.add(circleEntity);									
					}
				
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			return length;
		}
		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			PublicUtils.cancelProgress();
			listviewMessage.onLoadMoreComplete();
			// Page 1 starts a fresh list with a new adapter, and later pages append to it.
			if(1==page){
				// Page 1 also builds a new adapter, so data from an earlier refresh is dropped.
				circleList = rows;
				msgAdapter = new ClassMessageAdapter(mContext, circleList);
				listviewMessage.setAdapter(msgAdapter);
			}else{
				circleList.addAll(rows);
				msgAdapter.notifyDataSetChanged();
			}
			// The clear button is shown only while there are messages.
			if(circleList.size()>0){
				title_text.setVisibility(View.VISIBLE);
			}else{
				 title_text.setVisibility(View.GONE);
				 PublicUtils.showToastId(mContext, R.string.class_round_message_null);
			}
			// Fewer than 20 rows marks the last page; for example 20 rows keeps load-more on,
			// while 7 or a failed fetch (0) turns it off.
			if(result <20){
				listviewMessage.setCanLoadMore(false);
			}else{
				listviewMessage.setCanLoadMore(true);
			}
			
		}
		
	}

	@Override
	public void dialogConfrim() {
		// Confirming the dialog starts the clear, which checks the network and the list first.
		clearMessageTask();
	}

}

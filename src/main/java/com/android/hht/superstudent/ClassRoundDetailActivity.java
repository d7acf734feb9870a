/*
 * Shows one class-circle post with its author, text and images in a list header, and pages its
 * comments or praises below it, switching between the two with a sliding cursor tab. onCreate
 * reads the post entity and a start tab from the intent, builds the header, then calls
 * executeDetailTask. That method clears or keeps entityList according to refreshType and starts
 * ClassDetailAsyncTask, which fetches 20 rows per page for the tab in flage and appends them to
 * the shared entityList on the UI thread. Praise, comment and delete actions each run their own
 * AsyncTask, update the entity's counters in place and put isUpdateClassList into the Session.
 */
package com.android.hht.superstudent;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.hht.superstudent.adapter.ClassRoundDetailAdapter;
import com.android.hht.superstudent.adapter.SingleImgAdapter;
import com.android.hht.superstudent.entity.ClassRoundEntity;
import com.android.hht.superstudent.net.HttpDao;
import com.android.hht.superstudent.net.HttpRequest;
import com.android.hht.superstudent.utils.PublicUtils;
import com.android.hht.superstudent.utils.Session;
import com.android.hht.superstudent.utils.SharedPrefUtil;
import com.android.hht.superstudent.view.BottomMoreView;
import com.android.hht.superstudent.view.DrawableCenterTextView;
import com.android.hht.superstudent.view.SuperPullRefreshListView;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class ClassRoundDetailActivity extends RootActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener, BottomMoreView.MoreClickListener {

	private final static int COMMENT_RESULT = 10;

	private TextView headComment, headPraise, textNull;
	private SuperPullRefreshListView dataListView;
	private ClassRoundDetailAdapter adapter;
	private ClassRoundEntity entity;
	private ImageView cursor;
	/**
	 * Left margin in pixels that centres the cursor bitmap within one half of the screen; set by
	 * initCursorView and used by changeTab.
	 */
	private int offset = 0;
	/**
	 * Tab the cursor currently sits on, 0 for comments and 1 for praises, so changeTab can animate
	 * from it.
	 */
	private int curIndex = 0;
	private int bmpWidth = 0;
	private BitmapUtils bitmapUtils;
	private String uid;
	/**
	 * flage selects the listed tab (0 comments, 1 praises) and decides which request
	 * ClassDetailAsyncTask makes; refreshType is 0 for a full reload with progress dialog, 1 for
	 * pull-to-refresh and 2 for appending the next page.
	 */
	private int flage, refreshType;
	private PopupWindow moreWindow, reCommentWindow;
	private ArrayList<ClassRoundEntity> entityList;
	DrawableCenterTextView praise;
	/**
	 * Page requested from the server, starting at 1; reset to 1 before every reload and
	 * incremented for load-more.
	 */
	private int pageNum = 1;
	/**
	 * True until an adapter has been attached on an offline or failed load, so those paths attach
	 * one only once.
	 */
	private boolean isFrist = true;
	/**
	 * Id of the comment being replied to, or null for a comment on the post itself; sent with the
	 * comment request.
	 */
	private String cid;
	private EditText inputEdit;
	private boolean isSelection;// 判断点赞到评论流转
	private Handler handler = new Handler();

	/**
	 * The flage extra is 0 for opening on comments; any other value n opens tab n - 1 and sets
	 * isSelection so the list scrolls to the first loaded row, e.g. extra 2 gives the praise tab.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_classround_detail);
		uid = new SharedPrefUtil(this, "ChildInfo").getString(
				"child_id", null);
		entity = (ClassRoundEntity) getIntent().getSerializableExtra(
				"classRound_entity");
		flage = getIntent().getIntExtra("flage", 0);
		bitmapUtils = new BitmapUtils(this);
		entityList = new ArrayList<ClassRoundEntity>();
		initView();
		addHeadView();
		if (flage == 0) {
			executeDetailTask(0);
		} else {
			isSelection = true;
			flage -= 1;
			// changeTab runs after addHeadView because it needs the cursor and header views that
			// addHeadView creates.
			changeTab(flage);
			executeDetailTask(0);
		}
	}

	private void initView() {
		Button backBtn = (Button) findViewById(R.id.back_btn);
		TextView moreText = (TextView) findViewById(R.id.title_text);
		TextView titleText = (TextView) findViewById(R.id.title_view);
		DrawableCenterTextView comment = (DrawableCenterTextView) findViewById(R.id.class_detail_comment);
		praise = (DrawableCenterTextView) findViewById(R.id.class_detail_praise);

		titleText.setText(R.string.class_detail_title);
		if (uid.equals(entity.uid)) {// 只有是自己发的才能删除
			moreText.setBackgroundResource(R.drawable.btn_more);
			moreText.setVisibility(View.VISIBLE);
			moreText.setOnClickListener(this);
		}

		backBtn.setOnClickListener(this);
		comment.setOnClickListener(this);
		praise.setOnClickListener(this);

		// updatePraise needs the praise view assigned just above.
		updatePraise();
	}

	private void addHeadView() {
		dataListView = (SuperPullRefreshListView) findViewById(R.id.classround_detail_list);
		View headView = LayoutInflater.from(this).inflate(
				R.layout.classround_detail_head, null);
		ImageView icon = (ImageView) headView.findViewById(R.id.classround_icon);
		TextView name = (TextView) headView.findViewById(R.id.classround_name);
		TextView time = (TextView) headView.findViewById(R.id.classround_time);
		TextView content = (TextView) headView
				.findViewById(R.id.classround_detail_content);
		GridView gridImg = (GridView) headView
				.findViewById(R.id.classround_detail_gv);

		textNull = (TextView) headView.findViewById(R.id.class_detail_null);
		headComment = (TextView) headView
				.findViewById(R.id.classround_head_comment);
		headPraise = (TextView) headView
				.findViewById(R.id.classround_head_praise);
		headComment.setText(String.format(getResources().getString(
				R.string.class_comment_num), entity.comment));
		headPraise.setText(String.format(getResources().getString(
				R.string.class_praise_num), entity.praise));
		icon.setOnClickListener(this);
		headComment.setOnClickListener(this);
		headPraise.setOnClickListener(this);
		initCursorView(headView);

		// The string "null" is treated like a missing nickname, so the real name shows instead.
		if (entity.name != null && !"null".equals(entity.name)) {
			name.setText(entity.name);
		} else {
			name.setText(entity.realname);
		}
		time.setText(entity.time);
		// The stored text holds literal backslash-r and backslash-n pairs; they are turned into
		// real carriage returns and line feeds for display.
		content.setText(entity.content.replace("\\r", "\r").replace("\\n", "\n"));
		if (entity.fileList != null) {
			SingleImgAdapter adapter = new SingleImgAdapter(this,
					entity.fileList);
			gridImg.setAdapter(adapter);
			gridImg.setVisibility(View.VISIBLE);
		} else {
			gridImg.setVisibility(View.GONE);
		}

		dataListView.addHeaderView(headView);
		dataListView.setOnItemClickListener(this);
		dataListView.setCanRefresh(true);
		dataListView
				.setOnRefreshListener(new SuperPullRefreshListView.OnRefreshListener() {
					@Override
					public void onRefresh() {
						// Pull-to-refresh restarts from page 1 with type 1, which clears
						// entityList without showing the progress dialog.
						pageNum = 1;
						executeDetailTask(1);
						dataListView.onRefreshComplete();
					}
				});
		dataListView
				.setOnLoadListener(new SuperPullRefreshListView.OnLoadMoreListener() {
					@Override
					public void onLoadMore() {
						// Load-more asks for the next page with type 2, so existing rows stay and
						// the new ones are appended.
						pageNum += 1;
						executeDetailTask(2);
					}
				});

		if (!TextUtils.isEmpty(entity.iconPath)) {
			bitmapUtils.display(icon, entity.iconPath,
					new BitmapLoadCallBack<View>() {
						@Override
						public void onLoadCompleted(View container,
								String uri, Bitmap bitmap,
								BitmapDisplayConfig config, BitmapLoadFrom from) {
							int defaultWidth = bitmap.getWidth();
							int defaultHeight = bitmap.getHeight();
							// The avatar is cropped to a circle whose radius is half the shorter
							// side, e.g. 200 by 150 pixels gives a radius of 75.
							int radiu = (defaultWidth < defaultHeight) ? defaultWidth
									: defaultHeight;
							int bitmapRadiu = radiu / 2;
							((ImageView) container)
									.setImageBitmap(PublicUtils
											.getCroppedRoundBitmap(bitmap,
													bitmapRadiu));
						}

						@Override
						public void onLoadFailed(View container, String uri,
								Drawable drawable) {

						}
					});
		}
	}

	private void initCursorView(View headView) {
		cursor = (ImageView) headView.findViewById(R.id.classround_cursor);

		bmpWidth = BitmapFactory.decodeResource(getResources(),
				R.drawable.tab_cursor).getWidth();

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenW = dm.widthPixels;
		// Centres the cursor in the left half: on a 720-pixel screen with a 60-pixel cursor,
		// offset is (360 - 60) / 2 = 150.
		offset = (screenW / 2 - bmpWidth) / 2;
		Matrix matrix = new Matrix();
		matrix.postTranslate(offset, 0); 
		cursor.setImageMatrix(matrix);
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.class_detail_comment:
			// Clearing cid makes the next send a comment on the post rather than a reply.
			cid = null;
			initCommentPopu(v,null);
			popupInputMethodWindow();
			break;
		case R.id.class_detail_praise:
			executePaiseTask();
			break;
		case R.id.classround_head_comment:
			// Header tabs reset to page 1 and reload from scratch for the chosen list.
			pageNum = 1;
			flage = 0;
			changeTab(0);
			executeDetailTask(0);
			break;
		case R.id.classround_head_praise:
			pageNum = 1;
			flage = 1;
			changeTab(flage);
			executeDetailTask(0);
			break;
		case R.id.back_btn:
			finish();
			break;
		case R.id.title_text:
			initBottomPopu(v);
			break;
		// The send button lives in the comment popup and is wired to this listener in
		// initCommentPopu.
		case R.id.message_send:
			executeCommentTask();
			break;
		}
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any OK result, whatever the request code, is treated as a new comment.
		if (resultCode == RESULT_OK) {
			updateComment();
		}
	}

	private void changeTab(int pos) {
		// One tab step is offset + cursor width + offset, about half the screen; with the numbers
		// above, 150 * 2 + 60 = 360 pixels, so moving from tab 0 to 1 slides from 0 to 360.
		int one = offset * 2 + bmpWidth;
		Animation animation = new TranslateAnimation(curIndex * one, pos * one,
				0, 0);
		curIndex = pos;
		// setFillAfter keeps the cursor at its end position, because the image matrix itself is
		// never moved; the next animation therefore starts from curIndex * one.
		animation.setFillAfter(true);
		animation.setDuration(300);
		cursor.startAnimation(animation);

		switch (pos) {
		case 0:
			headComment.setTextColor(getResources().getColor(
					R.color.title_green));
			headPraise
					.setTextColor(getResources().getColor(R.color.text_grey));
			break;
		case 1:
			headComment
					.setTextColor(getResources().getColor(R.color.text_grey));
			headPraise.setTextColor(getResources()
					.getColor(R.color.title_green));
			break;
		}
	}

	private void initBottomPopu(View v) {
		BottomMoreView moreLayout = new BottomMoreView(this);
		moreWindow = new PopupWindow(moreLayout.getView(),
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, true);
		moreLayout.setMoreClickListener(this);
		moreLayout.setMoreCenter(getResources().getString(R.string.title_delete));
		moreWindow.showAtLocation(v, Gravity.CENTER, 0, 0);// 在中间显示
	}

	/* 点赞 */
	private void executePaiseTask() {
		if (PublicUtils.isNetWork(this)) {
			new ClassPraiAsyncTask().executeOnExecutor(
					AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
		} else {
			PublicUtils.showToastId(this, R.string.error_net);
		}
	}

	/* 发表评论 */
	private void executeCommentTask() {
		// Whitespace-only input trims to empty and gets the empty-comment toast instead of a
		// request.
		String comment = inputEdit.getText().toString().trim();
		if (comment != null && !"".equals(comment)) {
			if (PublicUtils.isNetWork(this)) {
				new CommnetAsyncTask().executeOnExecutor(
						AsyncTask.THREAD_POOL_EXECUTOR, comment);
			} else {
				PublicUtils.showToastId(this, R.string.error_net);
			}
		}else{
			PublicUtils.showToastId(this, R.string.class_recomment_null);
		}
	}

	/* 删除说说 */
	private void executeDeleteTask() {
		if (PublicUtils.isNetWork(this)) {
			new ClassDeleteAsyncTask().executeOnExecutor(
					AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
		} else {
			PublicUtils.showToastId(this, R.string.error_net);
		}
	}

	/* 根据条目获取相关信息 */
	private void executeDetailTask(int type) {
		refreshType = type;
		if (2 != refreshType) {// 如果是加载（分页）刷新就不清空数据
			// Types 0 and 1 clear the shared list before fetching, so the result replaces rather
			// than extends what is shown.
			entityList.clear();
			if (adapter != null) {
				adapter.notifyDataSetInvalidated();// 清空数据
			}
		}
		if (PublicUtils.isNetWork(this)) {
			new ClassDetailAsyncTask().executeOnExecutor(
					AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
		} else {
			// Offline, an adapter is attached once so the cleared list shows empty, then the
			// network error toast appears.
			if (isFrist) {
				isFrist = false;
				adapter = new ClassRoundDetailAdapter(this, entityList);
				dataListView.setAdapter(adapter);// 第一次加载适配器
			}
			adapter.notifyDataSetChanged();
			PublicUtils.showToastId(this, R.string.error_net);
		}

	}

	/* 填充数据 */
	private void setHeadData(String total) {
		// strNull stays null if flage is neither 0 nor 1.
		String strNull = null;
		switch (flage) {
		case 0:
			headComment.setText(String.format(getResources().getString(
					R.string.class_comment_num), total));
			strNull = getString(R.string.class_comm_null);
			break;
		case 1:
			headPraise.setText(String.format(getResources().getString(
					R.string.class_praise_num), total));
			strNull = getString(R.string.class_pra_null);
			break;
		}
		// The empty hint is decided after the detail task has appended its rows.
		if (entityList.size() == 0) {
			textNull.setText(strNull);
			textNull.setVisibility(View.VISIBLE);
		} else {
			textNull.setVisibility(View.GONE);
		}
	}

	/* 更新说说评论数 */
	private void updateComment() {
		// On the comments tab the list is reloaded, which also refreshes the count from the server
		// total; on the praise tab only the header count is bumped locally, e.g. "4" becomes "5".
		if (flage == 0) {
			pageNum = 1;
			executeDetailTask(0);
		} else {
			entity.comment = String.valueOf(Integer.valueOf(entity.comment) + 1);
			headComment.setText(String.format(
					getResources().getString(R.string.class_comment_num),
					entity.comment));
		}
	}

	/* 更新说说点赞状态 */
	private void updatePraise() {
		if (entity.isPraise) {
			Drawable drawable = getResources().getDrawable(
					R.drawable.class_praised);
			praise.setCompoundDrawablesWithIntrinsicBounds(drawable, null,
					null, null);
			praise.setTextColor(getResources().getColor(R.color.green));
		} else {
			Drawable drawable = getResources().getDrawable(
					R.drawable.class_praise);
			praise.setCompoundDrawablesWithIntrinsicBounds(drawable, null,
					null, null);
			praise.setTextColor(getResources().getColor(R.color.text_grey));
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Replies are only offered on the comments tab. Positions 0 and 1 are skipped and position
		// 2 maps to entityList index 0, the same offset setSelection(2) uses to reach the first
		// row.
		if (flage == 0 &&  1 < position) {
			ClassRoundEntity entityItem = entityList.get(position - 2);
			cid = entityItem.id;
			String name = entityItem.name;
			initCommentPopu(view, name);
			popupInputMethodWindow();
		}
	}

	private void initCommentPopu(View v,String name){
		// The popup and its EditText are built once and reused; later calls only change the hint
		// and show it again.
		if (null == reCommentWindow) {
			View commentView = LayoutInflater.from(this).inflate(
					R.layout.public_message_input, null);
			reCommentWindow = new PopupWindow(commentView,
					LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, true);
			reCommentWindow.setFocusable(true);
			reCommentWindow.setOutsideTouchable(true);
			reCommentWindow
					.setBackgroundDrawable(new BitmapDrawable());
			reCommentWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
			inputEdit = (EditText) commentView.findViewById(R.id.input_edit);
			Button send = (Button) commentView.findViewById(R.id.message_send);
			send.setOnClickListener(this);
			reCommentWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
				@Override
				public void onDismiss() {
					// Dismissing the popup discards any unsent text.
					inputEdit.setText("");
				}
			});
		}
		if (name == null) {
			inputEdit.setHint(getString(R.string.class_comment) + ":");
		} else {
			inputEdit.setHint(getString(R.string.class_recomment) + name + ":");
		}
		
		reCommentWindow.showAtLocation(v, Gravity.BOTTOM, 0, 0);
	}

	private void popupInputMethodWindow() {
		// Posting, even with no delay, runs the keyboard toggle after the current UI work, once
		// the popup has been shown.
		handler.postDelayed(new Runnable() {
			public void run() {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}, 0);
	}

	@Override
	public void moreClickListener(int viewId) {
		switch (viewId) {
		// The centre entry carries the delete label set in initBottomPopu.
		case R.id.more_centre:
			executeDeleteTask();
			break;
		case R.id.more_down:
			moreWindow.dismiss();
			break;
		case R.id.more_cancel:
			moreWindow.dismiss();
			break;
		}
	}

	/* 点赞 */
	private class ClassPraiAsyncTask extends
			AsyncTask<Void, Void, HashMap<String, String>> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			PublicUtils.showProgress(ClassRoundDetailActivity.this);
		}

		@Override
		protected HashMap<String, String> doInBackground(Void... params) {
			HashMap<String, String> result = null;
			JSONObject object;
			// The request follows the current state: an already praised post is unpraised,
			// otherwise praised.
			if (entity.isPraise) {
				object = HttpDao.classUnPraise(uid, entity.id);
			} else {
				object = HttpDao.classPraise(uid, entity.id);
			}
			if (object != null) {
				result = HttpRequest.returnNetResult(object);
			}
			return result;
		}

		@Override
		protected void onPostExecute(HashMap<String, String> result) {
			super.onPostExecute(result);
			PublicUtils.cancelProgress();
			if (result != null) {
				String success = result.get("success");
				String message = result.get("message");
				PublicUtils.showToast(ClassRoundDetailActivity.this, message);
				// Only a true success flips isPraise and moves the count by one, e.g. "3" becomes
				// "4" on praise or "2" on unpraise.
				if ("true".equals(success)) {
					if (entity.isPraise) {
						entity.isPraise = false;
						entity.praise = String.valueOf(Integer
								.valueOf(entity.praise) - 1);
					} else {
						entity.isPraise = true;
						entity.praise = String.valueOf(Integer
								.valueOf(entity.praise) + 1);
					}
					headPraise.setText(String.format(
							getResources()
									.getString(R.string.class_praise_num),
							entity.praise));
					updatePraise();
					if (1 == flage) {// 如果当前页面在点赞模块，添加点赞之后刷新数据
						pageNum = 1;
						executeDetailTask(0);
					}
				}
				// The session flag is set whenever the server answered, even when success is not
				// true.
				Session.getSession().put("isUpdateClassList", true);
			} else {
				PublicUtils.showToastId(ClassRoundDetailActivity.this,
						R.string.bad_net);
			}

		}
	}

	/* 说说评论 */
	private class CommnetAsyncTask extends
			AsyncTask<String, Void, HashMap<String, String>> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			PublicUtils.showProgress(ClassRoundDetailActivity.this);
		}

		@Override
		protected HashMap<String, String> doInBackground(String... params) {
			HashMap<String, String> result = null;
			// cid carries the reply target, or null for a top-level comment.
			JSONObject object = HttpDao.classComment(uid, entity.id,
					params[0], cid);
			if (object != null) {
				result = HttpRequest.returnNetResult(object);
			}
			return result;
		}

		@Override
		protected void onPostExecute(HashMap<String, String> result) {
			super.onPostExecute(result);
			PublicUtils.cancelProgress();
			if (result != null) {
				String success = result.get("success");
				String message = result.get("message");
				PublicUtils.showToast(ClassRoundDetailActivity.this, message);
				if ("true".equals(success)) {
					// The popup is closed only on success, so a failed send keeps the typed text.
					if(reCommentWindow != null && reCommentWindow.isShowing()){
						reCommentWindow.dismiss();
					}
					updateComment();
					Session.getSession().put("isUpdateClassList", true);
				}
			} else {
				PublicUtils.showToastId(ClassRoundDetailActivity.this,
						R.string.bad_net);
			}
		}
	}

	private class ClassDetailAsyncTask extends
			AsyncTask<Void, Void, HashMap<String, String>> {
		// Rows are read here and added to the adapter's list on the UI thread.
		private final ArrayList<ClassRoundEntity> rows = new ArrayList<ClassRoundEntity>();

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Only full loads (type 0) show the progress dialog; refresh and load-more run without
			// it.
			if (refreshType == 0) {
				PublicUtils.showProgress(ClassRoundDetailActivity.this);
			}
		}

		@Override
		protected HashMap<String, String> doInBackground(Void... params) {
			HashMap<String, String> result = null;
			JSONObject object = null;
			// flage is read at run time, so the request matches the tab selected when the task
			// runs.
			switch (flage) {
			case 0:// 评论
				// Page size 20 here pairs with the 20 checked in onPostExecute to decide whether
				// more pages exist.
				object = HttpDao.getClassComment(entity.id, pageNum, 20);
				break;
			case 1:
				object = HttpDao.getClassPraise(entity.id, pageNum, 20);
				break;
			}
			if (object != null) {
				result = HttpRequest.returnNetResult(object);
				String success = result.get("success");
				if ("true".equals(success)) {
					try {
						JSONObject json = object.getJSONObject("data");
						JSONArray jArr = json.getJSONArray("resources");
						// total and the row count travel back to the UI thread inside the result
						// map.
						String total = json.optString("total");
						int length = jArr.length();
						result.put("total", total);
						result.put("length", String.valueOf(length));
						for (int i = 0; i < length; i++) {
							JSONObject obj = jArr.getJSONObject(i);
							ClassRoundEntity entity = new ClassRoundEntity();
							switch (flage) {
							case 0:
								entity.uid = obj.optString("c_uid");
								entity.id = obj.optString("c_id");
								// Appending "000" scales the numeric date string by 1000 before
								// formatting, e.g. "1500" becomes "1500000".
								entity.time = PublicUtils.formatTimeCommon(obj.optString("c_date") + "000");
								entity.content = obj.optString("c_comment");
								entity.parentName = obj.optString("parent_realname");
								break;
							case 1:
								entity.uid = obj.optString("ua_uid");
								entity.id = obj.optString("ua_id");
								entity.time = PublicUtils.formatTimeCommon(obj.optString("ua_time") + "000");
								break;
							}
							// The display name prefers class_nick and falls back to realname when
							// the nickname is empty or the string "null".
							entity.name = obj.optString("class_nick");
							if ("null".equals(entity.name)
									|| "".equals(entity.name)) {
								entity.name = obj.optString("realname");
							}
							entity.iconPath = obj.optString("avatar");
							rows.add(entity);
						}
						// If parsing throws partway, rows read so far still reach entityList and the
						// load is reported as failed.
						return result;
					} catch (Exception e) {
						e.printStackTrace();
						result = null;
					}
				}
			}
			return result;
		}

		@Override
		protected void onPostExecute(HashMap<String, String> result) {
			super.onPostExecute(result);
			// entityList changes only here, on the UI thread, so the adapter never sees it altered
			// from the worker thread.
			entityList.addAll(rows);
			dataListView.onLoadMoreComplete();
			if (refreshType == 0) {
				PublicUtils.cancelProgress();
			}
			if (result != null) {
				String success = result.get("success");
				String message = result.get("message");
				if ("true".equals(success)) {
					String total = result.get("total");
					String length = result.get("length");
					setHeadData(total);
					// A page shorter than 20 rows is treated as the last, e.g. 12 rows turns
					// load-more off, while exactly 20 leaves it on even if no further rows exist.
					if (20 > Integer.valueOf(length)) {
						dataListView.setCanLoadMore(false);// 当数据不足加载页数量的时候，提示没有更多数据
					} else {
						dataListView.setCanLoadMore(true);
					}
					// The first successful load creates the adapter with the school hidden; later
					// loads only notify it of the appended or replaced rows.
					if (adapter == null) {
						adapter = new ClassRoundDetailAdapter(
								ClassRoundDetailActivity.this, entityList);
						adapter.setIsGoneSchool(true);
						dataListView.setAdapter(adapter);
					} else {
						adapter.notifyDataSetChanged();
					}
					// isSelection, set in onCreate, scrolls once to the first row after the first
					// successful load.
					if (isSelection) {
						isSelection = false;
						dataListView.setSelection(2);
						adapter.notifyDataSetChanged();
					}

				} else {
					PublicUtils.showToast(ClassRoundDetailActivity.this,
							message);
				}
			} else {
				// A failed load still attaches an adapter once, so the emptied list is shown.
				if (isFrist) {
					isFrist = false;
					adapter = new ClassRoundDetailAdapter(
							ClassRoundDetailActivity.this, entityList);
					dataListView.setAdapter(adapter);// 第一次加载适配器
				}
				PublicUtils
						.showToastId(ClassRoundDetailActivity.this, R.string.bad_net);
			}
		}

	}

	/* 删除说说 */
	private class ClassDeleteAsyncTask extends
			AsyncTask<Void, Void, HashMap<String, String>> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			PublicUtils.showProgress(ClassRoundDetailActivity.this);
		}

		@Override
		protected HashMap<String, String> doInBackground(Void... params) {
			HashMap<String, String> result = null;
			JSONObject object = HttpDao.classDelete(entity.id);
			if (object != null) {
				result = HttpRequest.returnNetResult(object);
			}
			return result;
		}

		@Override
		protected void onPostExecute(HashMap<String, String> result) {
			super.onPostExecute(result);
			PublicUtils.cancelProgress();
			if (result != null) {
				String success = result.get("success");
				String message = result.get("message");
				PublicUtils.showToast(ClassRoundDetailActivity.this, message);
				// Only on success is the session flag set and the screen closed; on failure the
				// server's message toast is the only feedback.
				if ("true".equals(success)) {
					Session.getSession().put("isUpdateClassList", true);
					finish();
				}
			} else {
				PublicUtils.showToastId(ClassRoundDetailActivity.this,
						R.string.bad_net);
			}
		}
	}
}

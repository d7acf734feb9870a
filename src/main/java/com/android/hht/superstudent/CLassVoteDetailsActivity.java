package com.android.hht.superstudent;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.hht.superstudent.utils.SharedPrefUtil;
import com.android.hht.superstudent.adapter.CLassVoteShowHadVoteAdapter;
import com.android.hht.superstudent.entity.ClassVoteDetailsEntity;
import com.android.hht.superstudent.entity.ClassVoteEntity;
import com.android.hht.superstudent.net.JsonParse;
import com.android.hht.superstudent.view.NoScroolGridView;
import com.android.hht.superstudent.utils.PublicUtils;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;

import java.util.ArrayList;
import java.util.List;

public class CLassVoteDetailsActivity extends RootActivity implements
		OnClickListener {

	/**
	 * Read by initView for the "isEmpty" extra, so onCreate must assign it before any initView
	 * call.
	 */
	private Intent mIntent = null;
	Context mContext;
	ClassVoteEntity mClassVoteEntity = new ClassVoteEntity();
	Button commite;
	TextView classvote_totalvotecount;
	private TextView classvote_details_hadvote;
	private NoScroolGridView classvote_show_had_vote;
	/**
	 * Set true by SubVoteTask after a successful submit and read by both back paths to report
	 * RESULT_OK.
	 */
	boolean clickVoteBtnFlag = false;
	/**
	 * Comes from preferences in the normal path or from the handler message in the to-do path;
	 * GetVoteTask and SubVoteTask send it with their requests.
	 */
	String childID;
	/**
	 * Kept as the intent's string; the check listener and setCliclkable run Integer.parseInt on
	 * it, so it must hold an integer once option rows exist.
	 */
	String maxSelect;
	private Handler mHandler = new MessageHandler(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_class_vote_details);
		mContext = this;
		mIntent = getIntent();
		mClassVoteEntity = (ClassVoteEntity) mIntent
				.getSerializableExtra("ClassVoteEntity");
		maxSelect = mIntent.getStringExtra("Maxselect");
		// A non-empty "type" extra means childID is read straight from preferences and the view is
		// built immediately.
		if (!TextUtils.isEmpty(mIntent.getStringExtra("type"))) {// 正常情况下获取child_id
			SharedPrefUtil mSharedPrefHelper = new SharedPrefUtil(mContext,
					"ChildInfo");
			childID = mSharedPrefHelper.getString("child_id", null);
			initView();
		} else {// 待办事项进入的情况
			SharedPrefUtil mSharedPrefHelper = new SharedPrefUtil(this,
					"ChildInfo");
			// In the to-do path this stored ID only goes into the request; childID itself is
			// assigned when the handler message arrives.
			String todochild_id = mSharedPrefHelper.getString("child_id", null);
			if (mIntent.getBooleanExtra("isEmpty", false)) {// 无数据的情况直接显示无数据
				initView();
			} else {// 有数据的情况
				if (PublicUtils.isNetWork(this)) {// 获取网络状态
					if (mClassVoteEntity != null
							&& !TextUtils.isEmpty(maxSelect)) {
						// initView is deferred here until MessageHandler receives the reply with
						// what 0.
						JsonParse.todoByChild(this, todochild_id,
								mClassVoteEntity.getClassID(), mHandler, 0);
					} else {
						initView();
					}
				} else {
					// Offline in this branch only a toast appears; initView is not called, so no
					// views are bound.
					PublicUtils.showToastId(getApplicationContext(), R.string.com_err_net_error);
				}
			}
		}
	}

	final void initView() {
		((TextView) findViewById(R.id.layout_title_tv_title))
				.setText(R.string.class_vote);
		ScrollView classVoteDetailslayout = (ScrollView) findViewById(R.id.classVoteDetailslayout);
		commite = (Button) findViewById(R.id.commite_btn);
		commite.setOnClickListener(this);

		// 返回按钮
		Button back = (Button) findViewById(R.id.layout_title_iv_back);
		back.setOnClickListener(this);

		TextView nodata = (TextView) findViewById(R.id.nodata);
		boolean isEmpty = mIntent.getBooleanExtra("isEmpty", false);

		if (isEmpty) {// 投票没有数据
			classVoteDetailslayout.setVisibility(View.GONE);
			commite.setVisibility(View.GONE);
			nodata.setVisibility(View.VISIBLE);
		} else {// 投票有数据
			classVoteDetailslayout.setVisibility(View.VISIBLE);
			commite.setVisibility(View.VISIBLE);
			nodata.setVisibility(View.GONE);

			// Without an entity or maxSelect the data layout is shown but nothing in it is filled
			// or bound.
			if (mClassVoteEntity != null && !TextUtils.isEmpty(maxSelect)) {
				ImageView avatar = (ImageView) findViewById(R.id.classvote_list_item_avatar);
				setAvatar(avatar);

				TextView classvote_details_time = (TextView) findViewById(R.id.classvote_details_time);
				TextView classvote_details_list_item_content = (TextView) findViewById(R.id.classvote_details_list_item_content);
				TextView classvote_details_list_item_begintime = (TextView) findViewById(R.id.classvote_details_list_item_begintime);
				TextView classvote_details_list_item_endtime = (TextView) findViewById(R.id.classvote_details_list_item_endtime);
				TextView classvote_details_list_item_category = (TextView) findViewById(R.id.classvote_details_list_item_category);
				classvote_details_list_item_category
						.setText(mClassVoteEntity.getClassName());
				classvote_details_list_item_begintime.setText(mClassVoteEntity
						.getAddTime());
				classvote_details_time.setText(mClassVoteEntity
						.getVoteTitle());
				TextView classvote_details_list_item_username = (TextView) findViewById(R.id.classvote_details_list_item_username);
				classvote_totalvotecount = (TextView) findViewById(R.id.classvote_details_list_item_totalvotecount);
				// A maxSelect of "1" adds the single-choice label; any other value, e.g. "3", is
				// substituted into the multi-choice format.
				if ("1".equals(maxSelect)) {
					classvote_details_time.setText(mClassVoteEntity.getVoteTitle() + "  ["+getString(R.string.classvote_single)+"]");
				} else {
					classvote_details_time.setText(mClassVoteEntity.getVoteTitle() + "  "+String.format(getResources().getString(R.string.classvote_multi), maxSelect));
				}
				// The total is read from the first option, so the option list must hold at least
				// one entry here.
				classvote_totalvotecount.setText(String.format(
						getResources().getString(
								R.string.classvote_list_content5),
						((ClassVoteDetailsEntity) mClassVoteEntity.getClassVoterDetails().get(0))
								.getAllSelectionsCount()));// 总投票人数
				classvote_details_hadvote = (TextView) findViewById(R.id.classvote_details_hadvote);
				classvote_details_list_item_username
						.setText(mClassVoteEntity.getVoterName());

				classvote_details_list_item_endtime.setText(String.format(
						getResources().getString(
								R.string.classvote_list_content2),
						PublicUtils.getStrDate(mClassVoteEntity
								.getEndTime())));

				// Must be bound before addItemView runs, because each call appends a row here; row
				// i therefore belongs to option i.
				classvote_details_item_lv = (LinearLayout) findViewById(R.id.classvote_details_item_lv);
				ArrayList<ClassVoteDetailsEntity> detailsVoterDetails = mClassVoteEntity
						.getClassVoterDetails();

				for (int i = 0; i < detailsVoterDetails.size(); i++) {
					addItemView();
				}

				// With false, only the entity's own isVote decides whether rows are drawn as
				// already voted.
				setItemData(detailsVoterDetails, false);// 选项数据
				// Bound before isVoted, because it may start GetVoteTask, whose setGridView uses
				// this view and classvote_details_hadvote.
				classvote_show_had_vote = (NoScroolGridView) findViewById(R.id.classvote_show_had_vote);
				isVoted(classvote_details_list_item_content);
			}
		}
	}

	/**
	 * 点击checkbox改变提交按钮颜色
	 */
	private class VoteCheckListener implements OnCheckedChangeListener {

		/**
		 * The row this listener belongs to, used to revert its box when the limit is exceeded.
		 */
		private final ViewHolder hodler;

		public VoteCheckListener(ViewHolder hodler) {
			this.hodler = hodler;
		}

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			hodler.checkbox.setButtonDrawable(R.drawable.classvote_select);

			int count = getIsChecked(mClassVoteEntity.getClassVoterDetails());

			// Example with maxSelect "2": checking a third box gives count 3, so the box is
			// unchecked; that setChecked(false) re-enters this listener with count 2, and then
			// this call resets the drawable and shows the limit toast.
			if (count <=Integer.parseInt(maxSelect)) {
				
				setCliclkable(mClassVoteEntity.getClassVoterDetails(), count, true);
				
			} else {
				hodler.checkbox.setChecked(false);
				PublicUtils.showToast(mContext,String.format(getString(R.string.classvote_tips),maxSelect));
				hodler.checkbox.setButtonDrawable(R.drawable.classvote_select_unchecked);
			}
			// In the over-limit case count is still the value from before the uncheck, which is
			// above zero, so the orange color applies.
			if (count > 0) {
				commite.setTextColor(mContext.getResources().getColor(
						R.color.com_orange));
			} else {
				commite.setTextColor(mContext.getResources().getColor(
						R.color.com_no_buy));
			}

		}

	}

	/**
	 * Holds one inflated row per option, each tagged with its ViewHolder; every index-based loop
	 * below reads it.
	 */
	private LinearLayout classvote_details_item_lv;

	/**
	 * 添加选项布局
	 * 
	 */
	private void addItemView() {
		ViewHolder hodler = new ViewHolder();
		// Inflated without a parent and then added, so rows appear in call order.
		View view = LayoutInflater.from(mContext).inflate(
				R.layout.classvote_item, null);
		hodler.checkbox = (CheckBox) view.findViewById(R.id.checkBox1);
		hodler.checkbox.setOnCheckedChangeListener(new VoteCheckListener(hodler));
		hodler.count = (TextView) view.findViewById(R.id.count);
		hodler.content = (TextView) view
				.findViewById(R.id.classvote_list_item_content_item);
		hodler.content.setSingleLine(false);
		hodler.progressbar = (ProgressBar) view.findViewById(R.id.progressBar);
		classvote_details_item_lv.addView(view);
		// The tag is how setItemData, setCliclkable, getAnswerID and getIsChecked reach a row's
		// widgets.
		view.setTag(hodler);
	}

	/**
	 * hodler储存选项所有内容
	 * 
	 */
	class ViewHolder {
		public CheckBox checkbox;
		public TextView count;
		public TextView content;
		public ProgressBar progressbar;
	}

	/**
	 * 设置选项内容
	 * 
	 * @param mlist
	 * @param isVote
	 */
	final void setItemData(ArrayList<ClassVoteDetailsEntity> mlist,
			boolean isVote) {

		// Walks options by index and skips any index with no matching row.
		for (int i = 0; i < mlist.size(); i++) {
			View view = classvote_details_item_lv.getChildAt(i);
			if (view != null) {
				ViewHolder hodler = (ViewHolder) view.getTag();
				hodler.count.setText(String.format(
						mContext.getResources().getString(
								R.string.classvote_list_answer_selectioncount),
						mlist.get(i).getPollCount()));
				hodler.content.setText(mlist.get(i).getAnswer());
				// Both counts are parsed as integers; for example 3 polls out of 10 fills the bar
				// to 30 percent.
				hodler.progressbar.setMax(Integer.parseInt(mlist.get(i)
						.getAllSelectionsCount()));
				hodler.progressbar.setProgress(Integer.parseInt(mlist.get(i)
						.getPollCount()));

				// Forced to true when GetVoteTask calls this with isVote true after fetching
				// results.
				boolean state = mClassVoteEntity.isVote();
				if (isVote) {
					state = true;
				}
				String voteState = mClassVoteEntity.getVoteState();

				Log.e("vote", "------state--:" + voteState + "----isvote--:"
						+ state);

				// For a vote state of "0" boxes are never clickable; a voter sees a checked mark
				// only on chosen options, and all other boxes are hidden.
				if ("0".equals(voteState)) {
					hodler.checkbox.setClickable(false);
					if (state) {
						if (mlist.get(i).isSelected()) {
							hodler.checkbox
									.setButtonDrawable(R.drawable.class_vote_radio_checked);
						} else {
							hodler.checkbox.setVisibility(View.INVISIBLE);
						}
					} else {
						hodler.checkbox.setVisibility(View.INVISIBLE);
					}
				} else {
					// For an open vote, a voter gets locked rows showing only the chosen options;
					// otherwise every box is visible and clickable.
					hodler.checkbox.setVisibility(View.VISIBLE);
					hodler.checkbox.setClickable(true);
					if (state) {
						hodler.checkbox.setClickable(false);
						if (mlist.get(i).isSelected()) {
							hodler.checkbox
									.setButtonDrawable(R.drawable.class_vote_radio_checked);
						} else {
							hodler.checkbox.setVisibility(View.INVISIBLE);
						}
					} else {
						hodler.checkbox.setVisibility(View.VISIBLE);
					}
				}
			}
		}
	}

	/**
	 * 选项不可点击事件
	 */ 
	final void setCliclkable(ArrayList<ClassVoteDetailsEntity> mlist,int count,boolean isChecked) {
		
		// At the limit only checked boxes are set clickable and unchecked ones keep their current
		// state; below the limit every box is set clickable.
		if(isChecked){
			for (int i = 0; i < mlist.size(); i++) {
				View view = classvote_details_item_lv.getChildAt(i);
				if (view != null) {
					ViewHolder hodler = (ViewHolder) view.getTag();
					if (hodler != null && count == Integer.parseInt(maxSelect)) {// 最多选择数校验
						if (hodler.checkbox.isChecked()) {
							hodler.checkbox.setClickable(true);
						}
					} else {
						hodler.checkbox.setClickable(true);
					}
				}
			}
		}else{
			// Locks every row; isVoted uses this for closed votes and for votes already cast.
			for (int i = 0; i < mlist.size(); i++) {
				View view = classvote_details_item_lv.getChildAt(i);
				if (view != null) {
					ViewHolder hodler = (ViewHolder) view.getTag();
					hodler.checkbox.setClickable(false);
				}
			}
		}
	}

	/**
	 * 设置gridview列表显示布局
	 * 
	 * @param classVoteUsersDatas
	 */
	final void setGridView(List classVoteUsersDatas) {
		classvote_details_hadvote.setVisibility(View.VISIBLE);

		int count = classVoteUsersDatas.size();
		// Offset of the first "(" in the raw string; the span starts one character after it and
		// covers the digits of count, e.g. with 4 characters before "(" and count 12 the span is
		// [5, 7).
		int index = getString(R.string.classvote_list_voteHadDone).split("\\(")[0]
				.length();
		SpannableString msp = getForegroundColorSpan(
				mContext,
				String.format(getString(R.string.classvote_list_voteHadDone),
						count),
				index + 1,
				index + 1 + String.valueOf(count).length(),
				getResources().getColor(R.color.com_light_red));

		classvote_details_hadvote.setText(msp);

		classvote_show_had_vote.setVisibility(View.VISIBLE);
		CLassVoteShowHadVoteAdapter adapter = new CLassVoteShowHadVoteAdapter(
				this, classVoteUsersDatas);
		// The adapter receives the voter list exactly as GetVoteTask parsed it.
		classvote_show_had_vote.setAdapter(adapter);
	}

	/**
	 * 获取投票是否投过票状态
	 * 
	 * @param classvote_details_list_item_content
	 */
	private void isVoted(
			TextView classvote_details_list_item_content) {

		// A closed vote hides commit, locks all rows and fetches results for display.
		if ("0".equals(mClassVoteEntity.getVoteState())) {// 如果投票已经过期
			classvote_details_list_item_content
					.setText(R.string.classvote_list_voteOver);
			classvote_details_list_item_content
					.setBackgroundResource(R.drawable.sign_bg2);
			classvote_details_list_item_content
					.setTextColor(getResources().getColor(R.color.com_black));
			commite.setVisibility(View.GONE);
			setCliclkable(mClassVoteEntity.getClassVoterDetails(), 0, false);
			executeGetVote();
		} else {
			classvote_details_list_item_content
					.setText(R.string.classvote_list_voteDoing);
			classvote_details_list_item_content
					.setBackgroundResource(R.drawable.sign_bg);
			classvote_details_list_item_content
					.setTextColor(getResources().getColor(R.color.com_orange));
			// Already voted on an open vote: same locking, and the results are fetched.
			if (mClassVoteEntity.isVote()) {// 投票过
				commite.setVisibility(View.GONE);
				setCliclkable(mClassVoteEntity.getClassVoterDetails(), 0, false);
				executeGetVote();
			} else {// 没投过票
				// Only a student who has not voted sees the commit button; its color changes only
				// through the check listener.
				commite.setText(R.string.classvote_list_commit);
				commite.setVisibility(View.VISIBLE);
			}

		}
	}

	/**
	 * 设置头像布局
	 * 
	 * @param avatar
	 */
	private void setAvatar(ImageView avatar) {
		// A new loader is created on each call.
		BitmapUtils imageLoader = new BitmapUtils(mContext);

		// Offline only a toast shows; an empty avatar URL leaves the image view untouched.
		if (PublicUtils.isNetWork(mContext)) {
			if (!TextUtils.isEmpty(mClassVoteEntity.getAvatar())) {
				imageLoader.display(avatar, mClassVoteEntity.getAvatar(),
						new AvatarLoadCallback());
			}
		} else {
			PublicUtils.showToastId(getApplicationContext(), R.string.classvote_net_tips);
		}
	}

	/**
	 * 更改头像背景为圆型
	 * 
	 */
	private class AvatarLoadCallback extends BitmapLoadCallBack {
		@Override
		public void onLoadCompleted(View container, String uri, Bitmap bitmap,
				BitmapDisplayConfig config, BitmapLoadFrom from) {
			int w = bitmap.getWidth();
			int h = bitmap.getHeight();
			// Half the shorter side, e.g. a 120x80 bitmap gives a radius of 40.
			int radius = (w >= h ? h : w) / 2;
			((ImageView) container).setImageBitmap(PublicUtils.getCroppedRoundBitmap(bitmap, radius));
		}

		/**
		 * On failure the image view keeps whatever it already showed.
		 */
		@Override
		public void onLoadFailed(View container, String uri, Drawable drawable) {

		}

	}

	/**
	 * Both are filled by GetVoteTask.doInBackground and read in its onPostExecute.
	 */
	List classVoteUsersDatas = null;
	ArrayList<ClassVoteDetailsEntity> datas = null;

	/**
	 * 获取投票是否投过票列表信息
	 */
	final void executeGetVote() {
		if (PublicUtils.isNetWork(mContext)) {
			// The thread-pool executor lets this task run alongside other AsyncTasks instead of
			// queueing on the serial default.
			new GetVoteTask(this).executeOnExecutor(
					AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
		} else {
			PublicUtils.showToastId(getApplicationContext(), R.string.com_err_net_error);
		}

	}

	/**
	 * 投票
	 */
	private void executeSubVote() {
		// onClick reaches this only when at least one box is checked.
		if (PublicUtils.isNetWork(mContext)) {
			new SubVoteTask(this).executeOnExecutor(
					AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
		} else {
			PublicUtils.showToastId(getApplicationContext(), R.string.com_err_net_error);
		}

	}

	/**
	 * Joins the answer IDs of checked rows in option order, e.g. options with IDs 7 and 9 checked
	 * give "7,9"; no checked rows give "".
	 */
	final String getAnswerID(ArrayList<ClassVoteDetailsEntity> mlist) {
		// The buffer is shared, so it is cleared before each call to keep earlier IDs out.
		strBuffer.setLength(0);
		for (int i = 0; i < mlist.size(); i++) {
			View view = classvote_details_item_lv.getChildAt(i);
			if (view != null) {
				ViewHolder hodler = (ViewHolder) view.getTag();
				if (hodler != null) {
					if (hodler.checkbox.isChecked()) {
						String answerId = mlist.get(i).getAnswerID();
						if (strBuffer.length() > 0) {
							strBuffer.append(",");
						}
						strBuffer.append(answerId);
					}

				}
			}
		}
		return strBuffer.toString();
	}

	/**
	 * Counts checked boxes over rows that have a tag; used for the limit check and for the commit
	 * guard.
	 */
	final int getIsChecked(ArrayList<ClassVoteDetailsEntity> mlist) {
		int count = 0;
		for (int i = 0; i < mlist.size(); i++) {
			View view = classvote_details_item_lv.getChildAt(i);
			if (view != null) {
				ViewHolder hodler = (ViewHolder) view.getTag();
				if (hodler != null) {
					if (hodler.checkbox.isChecked()) {
						count++;
					}

				}
			}
		}
		return count;
	}

	/**
	 * Reused buffer for getAnswerID only.
	 */
	private StringBuffer strBuffer = new StringBuffer();

	public SpannableString getForegroundColorSpan(Context context,
			String content, int start, int end, int color) {
		SpannableString msp = new SpannableString(content);
		// start and end are character offsets with end exclusive; EXCLUSIVE_EXCLUSIVE keeps text
		// inserted at either edge uncolored.
		msp.setSpan(new ForegroundColorSpan(color), start, end,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		return msp;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// The launching activity gets RESULT_OK only after a successful submit, and super then
			// handles the key as usual.
			if (clickVoteBtnFlag) {
				setResult(RESULT_OK);
			}
			break;
		default:
			break;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_title_iv_back:
			if (clickVoteBtnFlag) {
				setResult(RESULT_OK);
			}
			finish();
			break;
		case R.id.commite_btn:
			// A commit with no checked box does nothing.
			if (getIsChecked(mClassVoteEntity.getClassVoterDetails()) > 0) {
				executeSubVote();
			}
			break;
		default:
			break;
		}

	}
}

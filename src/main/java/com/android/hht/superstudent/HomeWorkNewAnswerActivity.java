/*
 * Shows the detail of one homework answer. It reads the work and submission entities from the
 * launching intent, fills in the title, content, correction result and the teacher's voice
 * records, then downloads attachments through DownloadWorkDialog. If the work has attachments, the
 * CALL_WORK_DOWNLOAD result builds a horizontal strip of work attachments and then starts
 * CALL_WORK_ANSWER_DOWNLOAD; otherwise the answer download starts at once and its result fills the
 * student list. Voice playback in the strip uses the shared fields mPlayer, mIsVoicePalying and
 * currentPalyingIV, and both list adapters' playback is stopped before a strip recording starts.
 */
package com.android.hht.superstudent;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.hht.superstudent.adapter.HomeWorkAnswerListAdapter;
import com.android.hht.superstudent.adapter.HomeWorkTeacherRecordListAdapter;
import com.android.hht.superstudent.dialog.DownloadWorkDialog;
import com.android.hht.superstudent.entity.HomeWorkAttachmentEntity;
import com.android.hht.superstudent.entity.SubmitWorkInfoEntity;
import com.android.hht.superstudent.entity.WorkInfoEntity;
import com.android.hht.superstudent.utils.LogUtils;
import com.android.hht.superstudent.utils.SuperConstants;
import com.android.hht.superstudent.view.NoScroolGridView;
import com.android.hht.superstudent.view.NoScroolListView;
import com.android.hht.superstudent.utils.PublicUtils;
import com.android.hht.superstudent.utils.FileOperateUtils;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

/**
 * 新作业列表详情页面
 * 
 */
public class HomeWorkNewAnswerActivity extends RootActivity implements
		View.OnClickListener {

	/** 日志标识 */
	private static final String TAG = "HomeWorkNewAnswerActivity";

	private NoScroolListView mLvStudent;
	private NoScroolGridView mGvTeacher;
	private LinearLayout mLlTeacher;
	private LinearLayout mLlStudent;
	/** 作业信息 */
	WorkInfoEntity mWorkInfoEntity = null;
	/** 提交作业信息 */
	SubmitWorkInfoEntity mSubmitWorkInfoEntity = null;
	/** 媒体播放器 */
	MediaPlayer mPlayer=null;
	/** 语音开关是否打开 */
	boolean mIsVoicePalying=false;
	/** 语音播放图标 */
	ImageView currentPalyingIV=null;
	
	/** 附件类型：图片 */
	private static final int TYPE_IMAGE = 0;
	/** 附件类型：语音 */
	private static final int TYPE_RECORD = 1;
	/** 附件类型：文档或WORD */
	private static final int TYPE_DOC = 2;
	/** 附件类型：文档或WORD */
	private static final int TYPE_TXT = 3;
	/** 布局容器 */
	private ScrollView mSvContent;
	/** 附件宽度 */
	private int mIntImageWidth = 0;
	/** 文字显示宽度 */
	private float mfTextWidth = 70F;
	/**
	 * 显示数据
	 */
	HomeWorkAnswerListAdapter mHomeWorkAnswerListAdapter =null;
	/**
	 * 教师回复显示数据
	 */
	HomeWorkTeacherRecordListAdapter mHomeWorkTeacherRecordListAdapter =null;

	Context mContext;
	
	
	/*
	 * 是否推荐作业
	 */
	private boolean isRecommendHwork = false;
	
	/** 下载作业 */
	private static final int CALL_WORK_DOWNLOAD = 1;

	/** 下载作业答案 */
	private static final int CALL_WORK_ANSWER_DOWNLOAD = 2;
	
	private TextView mTvStudent;
	private TextView mTvCorrectRate;
	
	private View placeholder=null;
	
	/** 显示作业老师回复的录音 */
	private ArrayList mHomeWorkAttachmentEntityList = new ArrayList();
	
	ViewHolder holder;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 作业信息
		mWorkInfoEntity = (WorkInfoEntity) getIntent().getSerializableExtra(
				"WorkInfoEntity");
	//作业提交信息	
		mSubmitWorkInfoEntity = (SubmitWorkInfoEntity) getIntent()
				.getSerializableExtra("SubmitWorkInfoEntity");

		isRecommendHwork = Boolean.valueOf(getIntent().getBooleanExtra(
				"isRecommendHwork", false));
		
		// The recommended layout is the one that holds the student avatar and name views that
		// initView looks up when isRecommendHwork is true.
		if (isRecommendHwork) {
			this.setContentView(R.layout.activity_recommend_answer_detail_list);
		} else {
			this.setContentView(R.layout.activity_answer_detail_list);
		}

		initView();
	}

	/**
	 * 初始化视图
	 */
	private void initView() {
		mContext=this;
		placeholder=findViewById(R.id.ll_placeholder);
	//获取屏幕宽度	
		DisplayMetrics display = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(display);
		
		// Converts 48 dp to pixels for the square attachment thumbnails, for example 96 px at
		// density 2.0.
		mIntImageWidth = (int) (48.0f * display.density);
		// Scales the 70 dp initial value to pixels, for example 140 px at density 2.0; this
		// multiplies the field in place, so it is correct only if initView runs once.
		mfTextWidth = mfTextWidth * display.density;

		TextView classText = (TextView) findViewById(R.id.tv_class);
		if(isRecommendHwork){
			classText.setText(R.string.recommend_work);
			ImageView stuImgView=(ImageView)findViewById(R.id.iv_recommend_hw_stu);
			TextView stuName=(TextView)findViewById(R.id.tv_recommend_hw_stu);
			stuName.setText(mSubmitWorkInfoEntity.strRealname);
			BitmapUtils bit=new BitmapUtils(this);
			//下载头像
			if(!TextUtils.isEmpty(mSubmitWorkInfoEntity.strAvatar)){
				// The avatar is drawn round only after a successful load; on failure the view
				// keeps its layout image.
				bit.display(stuImgView, mSubmitWorkInfoEntity.strAvatar,new BitmapLoadCallBack<ImageView>() {

					@Override
					public void onLoadCompleted(ImageView container,
							String uri, Bitmap bitmap,
							BitmapDisplayConfig config, BitmapLoadFrom from) {
						// 裁剪Bitmap
						int width=bitmap.getWidth();
						int height=bitmap.getHeight();
						// The radius is half the shorter side, so a 120x80 bitmap gives a radius
						// of 40 and the crop fits inside the image.
						int radius=width;
						if(width >=height){
							radius=height;
						}
						radius=radius/2;
						container.setImageBitmap(PublicUtils.getCroppedRoundBitmap(
								bitmap, radius));						
					}

					@Override
					public void onLoadFailed(ImageView container,
							String uri, Drawable drawable) {}
				});
			}
			
		}else{
			classText.setText(getString(R.string.assign_new_work));
		}

		// 返回按钮
		View backBtn = findViewById(R.id.my_work_btn_back);
		backBtn.setOnClickListener(HomeWorkNewAnswerActivity.this);
		//内容
		mSvContent=(ScrollView)findViewById(R.id.sv_content_for_home_work);
		holder=new ViewHolder(HomeWorkNewAnswerActivity.this);
		holder.titleText = (TextView) findViewById(R.id.home_work_answer_item_title);
		holder.contentText = (TextView) findViewById(R.id.home_work_answer_item_content);
		holder.hsv = (HorizontalScrollView) findViewById(R.id.root_scroview_for_home_work);
      	holder.mLlFiles = (LinearLayout) findViewById(R.id.ll_detail_timeline_ratio_files);
		
      	// An empty or null title is shown as an empty string rather than left at the layout's
      	// text.
      	if (TextUtils.isEmpty(mWorkInfoEntity.strWorkTitle)) {
      		holder.titleText.setText("");
		} else {
			holder.titleText.setText(mWorkInfoEntity.strWorkTitle);
		}
		
		if (TextUtils.isEmpty(mWorkInfoEntity.strWorkContent)) {
			holder.contentText.setText("");
		} else {
			holder.contentText.setText(mWorkInfoEntity.strWorkContent);
			// The content view is made visible only when there is content; with empty content it
			// keeps its layout visibility.
			holder.contentText.setVisibility(View.VISIBLE);
		}
		// The attachment strip stays hidden until the work download result or addAttachmentView
		// shows it.
		holder.hsv.setVisibility(View.GONE);
		//老师回复内容
		mLlTeacher=(LinearLayout)findViewById(R.id.ll_answer_detail_teacher);

		//学生作答内容
		mLlStudent=(LinearLayout)findViewById(R.id.ll_answer_detail_student);
		mTvStudent=(TextView)findViewById(R.id.tv_answer_detail_student);
		mLvStudent=(NoScroolListView)findViewById(R.id.lv_answer_detail_student);
		//批改结果
		mTvCorrectRate=(TextView)findViewById(R.id.tv_correct_rate);
		mGvTeacher=(NoScroolGridView)findViewById(R.id.gv_answer_detail_teacher);
		
		// 如果是推荐作业
		if (isRecommendHwork) {
			mTvStudent.setText(mSubmitWorkInfoEntity.strRealname
					+ getString(R.string.answer_detail_work));
		}
		
		// The rating is shown only for corrected work; it is hidden otherwise.
		if(!mSubmitWorkInfoEntity.isCorrect){
			mTvCorrectRate.setVisibility(View.GONE);
		}
		else{
			// A score of exactly 100 shows the good-work label, exactly 0 shows the waiting label,
			// and any other score, for example 60, shows the continue-working label.
			switch (mSubmitWorkInfoEntity.score) {
			case 100:
				mTvCorrectRate.setText(R.string.answer_goodwork);
				mTvCorrectRate.setTextColor(0xffed5765);
				mTvCorrectRate.setCompoundDrawablesWithIntrinsicBounds(R.drawable.tip_icon_35hao,
						0, 0, 0);
				break;
			case 0:
				mTvCorrectRate.setText(R.string.answer_waiting);
				mTvCorrectRate.setTextColor(0xff52c0e8);
				mTvCorrectRate.setCompoundDrawablesWithIntrinsicBounds(R.drawable.tip_image_dd,
						0, 0, 0);
				break;
			default: //待完善
				mTvCorrectRate.setText(R.string.answer_contiuneworker);
				mTvCorrectRate.setTextColor(0xffffce57);
				mTvCorrectRate.setCompoundDrawablesWithIntrinsicBounds(R.drawable.tip_image_jr,
						0, 0, 0);
				break;
			}
			
			mTvCorrectRate.setVisibility(View.VISIBLE);
		}

	//批改结果	
		int recordCount = mSubmitWorkInfoEntity.teacherRecordPath.size();
		// teacherRecordPath and teacherRecordTime are read by the same index, so the time list
		// needs at least as many entries as the path list; teacherRecordPath itself must be
		// non-null because its size is read above.
		if (recordCount > 0) {

			ArrayList ar = new ArrayList();
			for (int i = 0; i < recordCount; i++) {
				HomeWorkAttachmentEntity map = new HomeWorkAttachmentEntity();
				map.type = TYPE_RECORD;
				// URL entries are turned into the local path that the download writes to, and
				// other entries are kept as given.
				map.path = getRecordFilePath(mSubmitWorkInfoEntity.teacherRecordPath
						.get(i));
				map.second = mSubmitWorkInfoEntity.teacherRecordTime.get(i);
				ar.add(map);
			}
			
			// The teacher record grid is filled from the record paths before any download, using
			// the local paths computed here.
			mHomeWorkTeacherRecordListAdapter=new HomeWorkTeacherRecordListAdapter(this, ar,
					null);
			mGvTeacher.setAdapter(mHomeWorkTeacherRecordListAdapter);

			mLlTeacher.setVisibility(View.VISIBLE);
		}else{
			mLlTeacher.setVisibility(View.GONE);
		}



		// 作业附件如果有的话下载作业附件
		if (mWorkInfoEntity.strAttachmentFilePath != null
				&& mWorkInfoEntity.strAttachmentFilePath.size() > 0) {
			// The placeholder is hidden while work attachments exist and shown otherwise.
			placeholder.setVisibility(View.GONE);
			// Called from onCreate on the UI thread, runOnUiThread runs the Runnable at once.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// 显示Loading画面
					Intent intent = new Intent(HomeWorkNewAnswerActivity.this,
							DownloadWorkDialog.class);
					intent.putExtra("work",
							mWorkInfoEntity);
					startActivityForResult(intent, CALL_WORK_DOWNLOAD);
				}
			});


		} else {
			// With no work attachments the CALL_WORK_DOWNLOAD step is skipped and the answer
			// download starts directly.
			placeholder.setVisibility(View.VISIBLE);
			dowanloadWorkSubmitInfo();
		}

	}

	/**
	 * 获取录音文件路径或文件的下载地址
	 * 
	 * @param recordFilePath
	 *            录音文件名
	 * @return 录音文件路径或文件的下载地址
	 */
	private String getRecordFilePath(String recordFilePath) {
		if (recordFilePath.contains("http://")) {
			int i = recordFilePath.indexOf("_");
			String classId = recordFilePath.substring(0, i);
			recordFilePath = SuperConstants.WORK_DATA_PATH
					+ classId
					+ PublicUtils.getFileName(PublicUtils.decode(recordFilePath
							.substring(i + 1)));
		}
		return recordFilePath;
	}

	/**
	 * 作业提交信息
	 */
	private void dowanloadWorkSubmitInfo() {
		// 作业回答的附件如果有的话下载作业附件
		if (mSubmitWorkInfoEntity.teacherFilePath != null
				&& mSubmitWorkInfoEntity.teacherFilePath.size() > 0) {
			// The answer files and the teacher record files are merged into one temporary
			// WorkInfoEntity so that a single dialog downloads both. Nothing starts when
			// teacherFilePath is empty, even if records exist.
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					WorkInfoEntity w = new WorkInfoEntity();
					w.strAttachmentFilePath = new ArrayList<String>();
					w.strAttachmentFilePath
							.addAll(mSubmitWorkInfoEntity.teacherFilePath);
					w.strAttachmentFilePath
							.addAll(mSubmitWorkInfoEntity.teacherRecordPath);
					// 显示Loading画面
					Intent intent = new Intent(HomeWorkNewAnswerActivity.this,
							DownloadWorkDialog.class);
					intent.putExtra(
							"work",
							w);
					startActivityForResult(intent,
							CALL_WORK_ANSWER_DOWNLOAD);
				}
			});
		}
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// A back key press is routed to the back button's click so it goes through the same
		// playback cleanup as onClick; other key events go to the default dispatch.
		boolean b;
		/*
		 * 后退键
		 */
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			((Button) findViewById(R.id.my_work_btn_back)).performClick();
			b = true;
		} else {
			b = super.dispatchKeyEvent(event);
		}

		return b;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// resultCode and data are not read; the attachments shown depend only on which expected
		// files exist on disk after the dialog returns.
		switch (requestCode) {
		case CALL_WORK_DOWNLOAD:
			// 显示作业附件
			if (mWorkInfoEntity.strAttachmentFilePath != null
					&& mWorkInfoEntity.strAttachmentFilePath.size() > 0) {
				for (int j = 0; j < mWorkInfoEntity.strAttachmentFilePath
						.size(); j++) {
					// Each entry is parsed in the same way as in getRecordFilePath, with the class
					// id before the first underscore and the encoded URL after it, to find the
					// downloaded file.
					int i = mWorkInfoEntity.strAttachmentFilePath.get(j)
							.indexOf("_");
					String classID = mWorkInfoEntity.strAttachmentFilePath.get(
							j).substring(0, i);
					String photoPath = PublicUtils.getFileName(PublicUtils.decode(mWorkInfoEntity.strAttachmentFilePath
									.get(j).substring(i + 1)));
					String attachmentFilePath = SuperConstants.WORK_DATA_PATH
							+ classID + photoPath;
					// Files that are not on disk are skipped without any message.
					if (new File(attachmentFilePath).exists()) {
						int type;
						if (FileOperateUtils.getIsImageFile(attachmentFilePath)) {
							type = TYPE_IMAGE;
						} else if (FileOperateUtils.getIsAudioFile(attachmentFilePath)) {
							type = TYPE_RECORD;
						} else {
							// Anything that is neither an image nor audio opens as a document
							// through PublicUtils.openFile.
							type = TYPE_DOC;
						}
						// recordTime is read by the same index j, so it must be aligned with
						// strAttachmentFilePath.
						addAttachmentView(attachmentFilePath, type,
								mWorkInfoEntity.recordTime.get(j));
					}
				}

				// The strip is shown even when none of the files existed, and the answer download
				// is chained from here.
				holder.hsv.setVisibility(View.VISIBLE);
				// 下载作业答案的附件
				dowanloadWorkSubmitInfo();
			}
			break;
		case CALL_WORK_ANSWER_DOWNLOAD:
			// 显示作业答案的附件
			if (mSubmitWorkInfoEntity.teacherFilePath != null
					&& mSubmitWorkInfoEntity.teacherFilePath.size() > 0) {
				for (int j = 0; j < mSubmitWorkInfoEntity.teacherFilePath
						.size(); j++) {
					int i = mSubmitWorkInfoEntity.teacherFilePath.get(j)
							.indexOf("_");
					String classID = mSubmitWorkInfoEntity.teacherFilePath
							.get(j).substring(0, i);
					String photoPath = PublicUtils.getFileName(PublicUtils
									.decode(mSubmitWorkInfoEntity.teacherFilePath
											.get(j).substring(i + 1)));
					String attachmentFilePath = SuperConstants.WORK_DATA_PATH
							+ classID + photoPath;
					// As for work attachments, only files present on disk are listed.
					if (new File(attachmentFilePath).exists()) {
						int type;
						if (FileOperateUtils.getIsImageFile(attachmentFilePath)) {
							type = TYPE_IMAGE;
						} else if (FileOperateUtils.getIsAudioFile(attachmentFilePath)) {
							type = TYPE_RECORD;
						} else {
							// Answer files that are neither images nor audio are tagged TYPE_TXT
							// and are handled by HomeWorkAnswerListAdapter, not by
							// addAttachmentView.
							type = TYPE_TXT;
						}
						HomeWorkAttachmentEntity map = new HomeWorkAttachmentEntity();
						map.path = attachmentFilePath;
						map.type = type;
						// The duration comes from recordTime at the same index as teacherFilePath.
						map.second = mSubmitWorkInfoEntity.recordTime.get(j);
						mHomeWorkAttachmentEntityList.add(map);
						// A new adapter over the growing shared list is built and set for each
						// file found, so the last one set shows every entry added so far.
						mHomeWorkAnswerListAdapter = new HomeWorkAnswerListAdapter(
								HomeWorkNewAnswerActivity.this,
								mHomeWorkAttachmentEntityList);
						mLvStudent.setAdapter(mHomeWorkAnswerListAdapter);
					}
				}
			}
			break;

		default:
			break;
		}
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		// 返回键
		case R.id.my_work_btn_back:
			// The activity's own player and both adapters' players are stopped before finishing,
			// so no audio outlives the page.
			stopCurrentPttMedia();  //销毁当前播放的音频控件
			if(mHomeWorkTeacherRecordListAdapter!=null)
				mHomeWorkTeacherRecordListAdapter.stopCurrentPttMedia();
			if(mHomeWorkAnswerListAdapter!=null)
				mHomeWorkAnswerListAdapter.stopCurrentPttMedia();
			finish();
			break;

		default:
			break;
		}
	}

	/**
	 * 添加附件视图
	 * 
	 * @param path
	 *            附件文件路径
	 * @param type
	 *            附件类型
	 * @param second
	 *            录音时长
	 */
	private void addAttachmentView(final String path, final int type,
			final int second) {
		// The holder is stored as the view's tag so that the click handler can recover the path
		// and type from any child of the strip.
		final View v = LayoutInflater.from(mContext).inflate(
				R.layout.attachment_item, null);
		final AttachmentViewHolder vh = new AttachmentViewHolder();
		vh.v = v;
		vh.ivPhoto = (ImageView) v.findViewById(R.id.iv_attachment_photo);
		vh.tvName = (TextView) v.findViewById(R.id.tv_attachment_name);
		vh.ivDel = (ImageView) v
				.findViewById(R.id.iv_attachment_photo_delete);
		vh.tvTime = (TextView) v.findViewById(R.id.tv_attachment_time);
		vh.path = path;
		vh.type = type;
		vh.second = second;
		v.setTag(vh);

		// Attachments on this page are read-only, so the delete icon is hidden.
		vh.ivDel.setVisibility(View.GONE);
		Bitmap bm = null;
		// Images get a thumbnail bounded to 1024x1024, recordings get the play icon and a duration
		// label such as 15" for 15 seconds, and documents get an icon chosen by FileOperateUtils
		// for the path.
		switch (type) {
		case TYPE_IMAGE:
			bm = PublicUtils.getFileThumbnail(path, 1024, 1024);
			break;
		case TYPE_RECORD:
			bm = BitmapFactory.decodeResource(mContext.getResources(),
					R.drawable.student_image_play);
			vh.tvTime.setText(second + "\"");
			vh.tvTime.setVisibility(View.VISIBLE);
			break;
		case TYPE_DOC:
			int result = FileOperateUtils.getFileResId(path, true);
			bm = BitmapFactory.decodeResource(mContext.getResources(), result);
			break;
		default:
			break;
		}
		// Every icon or thumbnail is scaled to the same square of mIntImageWidth pixels.
		Bitmap newBitmap = ThumbnailUtils.extractThumbnail(bm, mIntImageWidth,
				mIntImageWidth);
		vh.ivPhoto.setImageBitmap(newBitmap);

		String fileName = PublicUtils.getFileName(path);
		// The file name is fitted into mfTextWidth pixels by PublicUtils.setText.
		PublicUtils.setText(vh.tvName, mfTextWidth, fileName);
		holder.mLlFiles.addView(v);
		if (holder.hsv.getVisibility() == View.GONE) {
			holder.hsv.setVisibility(View.VISIBLE);
		}
		// 处理附件点击事件
		v.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The strip's children are scanned to find the holder whose view is the one
				// clicked.
				int count = holder.mLlFiles.getChildCount();
				for (int i = 0; i < count; i++) {
					View childV = holder.mLlFiles.getChildAt(i);
					final AttachmentViewHolder childVH = (AttachmentViewHolder) childV
							.getTag();
					if (childVH != null && childVH.v == arg0) {

						switch (childVH.type) {
						case TYPE_IMAGE:
							// 打开图片浏览器
							ArrayList<String> imageFilePathList = new ArrayList<String>();
							// All image paths are collected in strip order and the index of the
							// clicked image is found among them. For example, with strip [image A,
							// voice, image B], clicking B gives the list [A, B] and current 1.
							for (int j = 0; j < count; j++) {
								View childV1 = holder.mLlFiles.getChildAt(j);
								AttachmentViewHolder childVH1 = (AttachmentViewHolder) childV1
										.getTag();
								if (childVH1 != null
										&& childVH1.type == TYPE_IMAGE) {
									imageFilePathList.add(childVH1.path);
								}
							}
							int current = 0;
							for (int j = 0; j < imageFilePathList.size(); j++) {
								if (childVH.path.equals(imageFilePathList.get(j))) {
									current = j;
									break;
								}
							}
							Intent intent = new Intent(mContext,
									PictureShowOperateActivity.class);
							intent.putExtra("com.android.hht.superstudent.ClassDynamicActivity.CurrentPictureIndex", current);
							intent.putStringArrayListExtra("com.android.hht.superstudent.ClassDynamicActivity.PicturesPathList",
									imageFilePathList);
							// The viewer is opened with deletion turned off.
							intent.putExtra("com.android.hht.superstudent.ClassDynamicActivity.NeedDelete", false);
							mContext.startActivity(intent);
							break;
						case TYPE_RECORD:
							
							//如果有答案列表在播放录音，则停止，保证同时只能播放一个录音
							if(mHomeWorkTeacherRecordListAdapter!=null)
								mHomeWorkTeacherRecordListAdapter.stopCurrentPttMedia();
							if(mHomeWorkAnswerListAdapter!=null)
								mHomeWorkAnswerListAdapter.stopCurrentPttMedia();
							
							//按现有需求 点击时停止播放并释放资源 如果播放的是同一段则不重新播放
							if(mIsVoicePalying){
								// Clicking the recording that is already playing stops it and
								// returns, which acts as a toggle. Clicking a different recording
								// stops the current one and then starts the new one.
								boolean isSameVoice=(currentPalyingIV==childVH.ivPhoto);
								
								stopCurrentPttMedia();
								
								if(isSameVoice){
									break;  
								}
							}
							
							// 路径不为空并且通过路径取得录音文件
							if (!TextUtils.isEmpty(childVH.path)) {
					    					    
							    // Already on the UI thread, so this runs at once, and prepare()
							    // blocks until the file is ready.
							    runOnUiThread(new Runnable() {
									@Override
									public void run() {
										 // 文件存在并播放
										 if (new File(childVH.path).exists()) 
										 {
										  try 
										  {
										  // 播放媒体文件
											 LogUtils.d(TAG, "voice status:"+mIsVoicePalying);
										     // The new player is kept in mPlayer so that
										     // stopCurrentPttMedia and the completion listener can
										     // release it.
										     mPlayer = new MediaPlayer();
										     mPlayer.setDataSource(childVH.path);
										     mPlayer.prepare();
										     mPlayer.start();
										  
										     mIsVoicePalying=true;
										     
										     currentPalyingIV=childVH.ivPhoto;
										     
										     currentPalyingIV.setImageDrawable(mContext.getResources().getDrawable(R.drawable.student_voice_paly_anim));
										     
										     // 释放播放资源
										     mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
												@Override
												public void onCompletion(
														MediaPlayer mp2) {										 
													 currentPalyingIV.setImageDrawable(mContext.getResources().getDrawable(R.drawable.student_image_play));
													 mIsVoicePalying=false;
													 
													 currentPalyingIV=null;
													 
												 if (null != mPlayer) {
													 mPlayer.release();
													 mPlayer = null;
													}
												}
										     });
										  } catch (IllegalArgumentException e) 
										  {
											// If setting the source fails, the player is released
											// and nothing is marked as playing.
											LogUtils.e(TAG, "ptt paly  failed"+e.toString());
											mPlayer.release();
											mPlayer = null;
										  } catch (IOException e) 
										  {
											LogUtils.e(TAG, "ptt paly  failed"+e.toString());
											mPlayer.release();
											mPlayer = null;
										  }
										 }
									}
								});


							}
							break;
						case TYPE_DOC:
							PublicUtils.openFile(mContext, childVH.path);
							break;
						default:
							break;
						}

						break;						
					}
				}

			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Only this activity's player is stopped here; the adapters' playback is stopped on the
		// back-button path.
		stopCurrentPttMedia();
	}

	/**
	 * 当前播放Ptt媒体不为空则首先停止，然后把资源释放掉
	 */
	public void stopCurrentPttMedia() 
	{
		// When no player exists this only clears the playing flag and restores the icon.
		// currentPalyingIV is not cleared, so later calls reset that same icon again.
		if (null != mPlayer) 
		{
			mPlayer.stop();
			mPlayer.release();
			mPlayer=null;
		}
		
		mIsVoicePalying=false;
		if(currentPalyingIV!=null)
			currentPalyingIV.setImageDrawable(mContext.getResources().getDrawable(R.drawable.student_image_play));
	}
}

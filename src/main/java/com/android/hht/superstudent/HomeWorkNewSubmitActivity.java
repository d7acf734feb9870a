/*
 * Lets a student attach up to ten items to a homework (camera photos, gallery pictures, voice
 * recordings and text notes) and submit them. Each attachment is an inflated row in mLlFiles whose
 * tag is a ViewHolder holding path, type and seconds. Preview, delete, gallery preselection and
 * submission all read the attachments back from those tags, so the rows are the only list. Child
 * screens report back through onActivityResult by request code: 1 camera, 2 gallery, 5 upload
 * dialog, 6 recording, 7 detail-view download, 9 text. Submitting with attachments first opens the
 * upload dialog, and its result feeds SubmitWorkAsyncAccessTask. Playback here and in the embedded
 * HomeWorkNewDetailView is stopped before most navigation.
 */
package com.android.hht.superstudent;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.a.a.b;
import com.android.hht.superstudent.dialog.SuperDialog;
import com.android.hht.superstudent.dialog.UploadWorkDialog;
import com.android.hht.superstudent.entity.HomeWorkInfo;
import com.android.hht.superstudent.entity.HomeWorkSubmitInfo;
import com.android.hht.superstudent.entity.WorkInfoEntity;
import com.android.hht.superstudent.net.HttpDao;
import com.android.hht.superstudent.utils.LogUtils;
import com.android.hht.superstudent.utils.Session;
import com.android.hht.superstudent.utils.SharedPrefUtil;
import com.android.hht.superstudent.utils.SuperConstants;
import com.android.hht.superstudent.view.HomeWorkNewDetailView;
import com.android.hht.superstudent.utils.PublicUtils;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.json.JSONObject;

public class HomeWorkNewSubmitActivity extends RootActivity implements OnClickListener{

	private final static String TAG = "HomeWorkNewSubmitActivity";
	
	/**
	 * Attachment kinds stored in ViewHolder.type; the kind picks the row icon and what a tap
	 * opens.
	 */
	private final static int TYPE_IMAGE = 0;
    private final static int TYPE_RECORD = 1;
    private final static int TYPE_TXT = 2;
    
    /**
     * Homework being answered, read from the "detail" extra; its work_id, wkc_id and lExpiredTime
     * feed submission.
     */
    HomeWorkInfo mWorkInfoEntity;
    TextView mTvSubmit;
    TextView mTvTips;
    HorizontalScrollView mHsvFiles;
    LinearLayout mLlFiles;
    View mViewLine;
    
    /**
     * Thumbnail side in pixels, set to 48dp in initView and 0 until then.
     */
    private int mIntImageWidth = 0;
    /**
     * Name label width, 70 in dp units until initView scales it by density, e.g. 70 * 2.0 = 140
     * px.
     */
    private float mfTextWidth = 70;
    
    private FrameLayout mFlContainer = null;
    
    HomeWorkNewDetailView mHwdv = null;
    
    /**
     * Pattern for naming camera photos, so a photo taken at 14:05:09 ends in "-14-05-09.png".
     */
    private DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss", Locale.getDefault());
    /**
     * Target file of the pending camera capture; it is saved and restored across recreation so
     * that request 1 can still find it.
     */
    private String fullpath = null;
 
    /**
     * Player for clips in this screen; mIsVoicePalying and currentPalyingIV record which row icon
     * shows the playing drawable, so stopCurrentPttMedia can reset it.
     */
    MediaPlayer mPlayer = null;
    boolean mIsVoicePalying = false;
    ImageView currentPalyingIV;
    /**
     * Checked before each add button opens its picker, and also passed to the gallery as its
     * maximum.
     */
    private static final int MAX_VIEW_NUM = 10;
    
    Context mContext;
    
    /**
     * Per-row state kept as the view tag; path and second are what submission sends, and type
     * decides what a tap does.
     */
    static class ViewHolder{
        View v;
        ImageView ivPhoto;
        TextView tvName;
        TextView tvTime;
        ImageView ivDel;
        String path;
        int second;
        int type;
    }
    
	/**
	 * Inflates one attachment row, fills its icon and name, appends it at the end of the strip and
	 * wires its tap and delete handlers. The tap handler finds its row by scanning mLlFiles for a
	 * matching tag instead of keeping an index, because rows can be removed and indexes shift.
	 */
	private void addAttachmentView(final String path, final int type, final int second){
		View v = LayoutInflater.from(mContext).inflate(R.layout.item_add_homework, null);
		final ViewHolder holder = new ViewHolder();
		
		holder.v = v;
		
		holder.ivPhoto = (ImageView)v.findViewById(R.id.iv_bg);
		holder.tvName = (TextView)v.findViewById(R.id.tv_name);
		holder.ivDel = (ImageView)v.findViewById(R.id.iv_delete);
		holder.tvTime= (TextView)v.findViewById(R.id.tv_playtime);
		holder.path = path;
		holder.type = type;
		holder.second = second;
		v.setTag(holder);
		
	    final View tag = v;
		
		Bitmap bm = null;
		Bitmap newBitmap = null;
		String str = null;
		
		// Images get a scaled thumbnail of the file itself, while records and text get fixed
		// drawables; only records show a duration, e.g. second 12 shows 12".
		switch(type){
		case TYPE_IMAGE:
			bm = PublicUtils.getFileThumbnail(path, 1024, 1024);
			break;
		case TYPE_RECORD:
			bm = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.voice_img);
			holder.tvTime.setText(second + "\"");
			holder.tvTime.setVisibility(View.VISIBLE);
			break;
		case TYPE_TXT:
			bm = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.record_txt);
			break;
		}
		
		// Produces a center-cropped square of mIntImageWidth per side, so every kind of row has
		// the same icon size.
		newBitmap = ThumbnailUtils.extractThumbnail(bm, mIntImageWidth, mIntImageWidth);
        holder.ivPhoto.setImageBitmap(newBitmap);
        
        str = getFilename(path);
        PublicUtils.setText(holder.tvName, mfTextWidth, str);
        
        mLlFiles.addView(v);
        
        // The first attachment reveals the strip and divider; the submit button stays visible and
        // the tips stay hidden in both states.
        if(mHsvFiles.getVisibility() == View.GONE){
        	mHsvFiles.setVisibility(View.VISIBLE);
        	mViewLine.setVisibility(View.VISIBLE);
        	
        	mTvSubmit.setVisibility(View.VISIBLE);
        	mTvTips.setVisibility(View.GONE);
        }
        
        // Posting the scroll defers it until after the new child is laid out; an immediate scroll
        // would use the old width and stop short of the new row.
        mHsvFiles.post(new Runnable() {
			
			@Override
			public void run() {
				mHsvFiles.fullScroll(View.FOCUS_RIGHT);				
			}
		});
        
        v.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				int count = mLlFiles.getChildCount();
				
				// Finds the holder of the tapped row; the break after the inner switch ends the
				// scan once it is handled.
				for(int i=0; i<count; ++i){
					ViewHolder vh = (ViewHolder)mLlFiles.getChildAt(i).getTag();
					
					if(vh != null && vh.v == tag){
						switch(vh.type){
						case TYPE_IMAGE:
						{
							// Both this screen's clip and the detail view's clip stop before the
							// viewer opens.
							stopCurrentPttMedia();
							mHwdv.stopCurrentPttMedia();
							
							// The viewer gets every image path in row order plus the index of the
							// tapped one. With rows [image A, voice, image B], tapping B gives
							// list [A, B] and index 1; if two rows share a path, the first match
							// wins.
							ArrayList<String> pathlist = new ArrayList<String>();
					        Intent picintent = null;
					        ViewHolder temp = null;
					        
					        for(int j=0; j<count; ++j){
					        	temp = (ViewHolder)mLlFiles.getChildAt(j).getTag();
					        	if(temp != null && temp.type == TYPE_IMAGE){
					        		pathlist.add(temp.path);
					        	}
					        }
					        
					        int picindex = 0;
					        
					        for(int j=0; j<pathlist.size(); ++j){
					        	if(vh.path.equals(pathlist.get(j))){
					        		picindex = j;
					        		break;
					        	}
					        }
					        
					        picintent = new Intent(mContext, PictureShowOperateActivity.class);
					        picintent.putExtra("com.android.hht.superstudent.ClassDynamicActivity.CurrentPictureIndex", picindex);
					        picintent.putStringArrayListExtra("com.android.hht.superstudent.ClassDynamicActivity.PicturesPathList", pathlist);
					        picintent.putExtra("com.android.hht.superstudent.ClassDynamicActivity.NeedDelete", false);
					        startActivity(picintent);
						}
							break;
						case TYPE_RECORD:
							{
								mHwdv.stopCurrentPttMedia();
								
								// A tap on the row that is already playing stops it, while a tap
								// on another row stops the old clip and starts the new one.
								boolean isTheSame = false;
								
								if(mIsVoicePalying){
									if(currentPalyingIV == vh.ivPhoto){
										isTheSame = true;
									}
									
									stopCurrentPttMedia();
									
									// tapping the clip that is playing only stops it
									if(isTheSame){
										break;
									}
								}
								if(!TextUtils.isEmpty(vh.path)){
									final ViewHolder tvh = vh;
									// The click already runs on the UI thread, so this runs at
									// once; prepare() is synchronous and reads the file before
									// start().
									runOnUiThread(new Runnable() {
	
										public void run() {
											try {
												File file = new File(tvh.path);
												// A missing file is skipped without a message: no
												// player is created and the icon does not change.
												if (file.exists()) {
													LogUtils.d(TAG, "voice status:" + mIsVoicePalying);
													mPlayer = new MediaPlayer();
													mPlayer.setDataSource(tvh.path);
													mPlayer.prepare();
													mPlayer.start();
													mIsVoicePalying = true;
													currentPalyingIV = tvh.ivPhoto;
													currentPalyingIV.setImageDrawable(mContext.getResources()
															.getDrawable(R.drawable.anim_voice3));
													// When a clip ends by itself, the icon returns to
													// idle and the player is released, which leaves the
													// same state that stopCurrentPttMedia would.
													mPlayer.setOnCompletionListener(new OnCompletionListener() {
	
														public void onCompletion(MediaPlayer arg0) {
															currentPalyingIV.setImageDrawable(mContext.getResources()
																	.getDrawable(R.drawable.voice_img));
															mIsVoicePalying = false;
															currentPalyingIV = null;
	
															if (mPlayer != null) {
																mPlayer.release();
																mPlayer = null;
															}
														}
													});
	
												}
											} catch (IllegalArgumentException e) {
												LogUtils.e(TAG, "ptt paly  failed" + e.toString());
												mPlayer.release();
												mPlayer = null;
											} catch (IOException e) {
												LogUtils.e(TAG, "ptt paly  failed" + e.toString());
												mPlayer.release();
												mPlayer = null;
											}
										}
	
									});
								}
							}
							break;
						case TYPE_TXT:
							{
								stopCurrentPttMedia();
								mHwdv.stopCurrentPttMedia();
								
								Intent txtintent = new Intent(mContext, HomeWorkTxtActivity.class);
				        	    txtintent.putExtra("path", vh.path);
				        	    startActivity(txtintent);
							}
							break;
						}
						break;
					}
				}
				
			}
		});
        
        // Delete asks for confirmation, but playback of this row stops at once, even if the dialog
        // is later dismissed.
        holder.ivDel.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				int count = mLlFiles.getChildCount();
				View view = null;
				ViewHolder vh = null;
				
	            for(int i=0; i<count; ++i){
	            	view = mLlFiles.getChildAt(i);
	        		vh = (ViewHolder)view.getTag();
	        		
	        		if(vh != null && vh.ivDel == v){
	        			
	        			if(currentPalyingIV == vh.ivPhoto){
							stopCurrentPttMedia();
						}
	        			
	        		    final int type = vh.type;
	        			final String path = vh.path;
	        		    // The row index and row count are captured at click time; the removal
	        		    // below uses these values when the dialog is confirmed.
	        		    final int seq = i;
	        		    final int size = count;
	        		    
	        		    SuperDialog dialog = new SuperDialog(mContext);
	        			dialog.showSuperDialog(R.string.del_work);
	        			dialog.initeCallBack(new SuperDialog.DialogCallBack() {
	        				
	        				@Override
	        				public void dialogConfrim() {
	        					// Record and text files are removed from disk with their row;
	        					// image files stay on disk, and only their row goes.
	        					if(TYPE_RECORD == type || TYPE_TXT == type){
	        						File f = new File(path);
	        						if(f.exists()){
	        							f.delete();
	        						}
	        					}
	        					
	        					mLlFiles.removeViewAt(seq);
	        					// Removing the only remaining row hides the strip and divider
	        					// again.
	        					if(1 == size){
	        						mHsvFiles.setVisibility(View.GONE);
	        						mViewLine.setVisibility(View.GONE);
	        						
	        						mTvSubmit.setVisibility(View.VISIBLE);
	        						mTvTips.setVisibility(View.GONE);
	        					}
	        				}
	        			});
	        		    
	        		    break;
	        		}
	            }
			}
		});
	}
	
	/**
	 * Returns the last path segment, or null for a null or empty path.
	 */
	private String getFilename(String path){
		String filename = null;
		if(!TextUtils.isEmpty(path)){
			File f = new File(path);
			filename = f.getName();
		}
		return filename;
	}
	
	/**
	 * Image paths in row order, passed to the gallery picker as the current selection.
	 */
	private ArrayList getPicList(){
		ArrayList picList = new ArrayList();
		
		int count = mLlFiles.getChildCount();
		ViewHolder vh = null;
        
        for(int j=0; j<count; ++j){
        	vh = (ViewHolder)mLlFiles.getChildAt(j).getTag();
        	if(vh.type == TYPE_IMAGE){
        		picList.add(vh.path);
        	}
        }
        
        return picList;
	}
	
	/**
	 * Needs the layout already set, because it looks up views. Thumbnail and label sizes are
	 * scaled by screen density, e.g. density 1.5 gives 72 px thumbnails and 105 px labels, and
	 * these sizes are shared with the detail view.
	 */
	private void initView(Context context){
		mContext = context;
		mWorkInfoEntity = (HomeWorkInfo)getIntent().getSerializableExtra("detail");
		
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		
		mIntImageWidth = (int)(48*dm.density);
		mfTextWidth = mfTextWidth*dm.density;
		
		Button btnBack = (Button)findViewById(R.id.btn_back);
		
		TextView tvTitle = (TextView)findViewById(R.id.tv_title);
		tvTitle.setText(R.string.homework_submit_title);
		
		mTvSubmit = (TextView)findViewById(R.id.tv_certain);
		mTvSubmit.setText(mContext.getString(R.string.txt_submit));
		
		btnBack.setOnClickListener(this);
		
		mTvTips = (TextView)findViewById(R.id.tv_tips);
		
		mHwdv = new HomeWorkNewDetailView(mContext, mWorkInfoEntity, mIntImageWidth, mfTextWidth);
		mFlContainer = (FrameLayout)findViewById(R.id.fl_detail);
		// The container is cleared first, so only one detail view is ever embedded.
		mFlContainer.removeAllViews();
		mFlContainer.addView(mHwdv.getView());
		
		findViewById(R.id.fb_camera).setOnClickListener(this);
		findViewById(R.id.fb_image).setOnClickListener(this);
		findViewById(R.id.fb_radio).setOnClickListener(this);
		findViewById(R.id.fb_txt).setOnClickListener(this);
		
		mHsvFiles = (HorizontalScrollView)findViewById(R.id.hsv_files);
		mLlFiles = (LinearLayout)findViewById(R.id.ll_files);
		mViewLine = (View)findViewById(R.id.view_line);
		
		mHsvFiles.setVisibility(View.GONE);
		mViewLine.setVisibility(View.GONE);
		
		mTvSubmit.setVisibility(View.VISIBLE);
		mTvTips.setVisibility(View.GONE);
		
		mTvSubmit.setOnClickListener(this);
	}
	
	/**
	 * Builds a HomeWorkSubmitInfo from the homework ids and the stored child id, which is used as
	 * both author and student and is empty if missing. Each row's path and seconds are added in
	 * row order. With files, it opens UploadWorkDialog as request 5 and submission continues in
	 * onActivityResult; otherwise it submits at once with no file list.
	 */
	private void submitWork(final Context context) {
		stopCurrentPttMedia();
		mHwdv.stopCurrentPttMedia();
		
			SharedPrefUtil childInfo = new SharedPrefUtil(mContext,
					"ChildInfo");
			
			final HomeWorkSubmitInfo work = new HomeWorkSubmitInfo();
			work.re_work = mWorkInfoEntity.work_id;
			work.re_desc = "";
			work.re_author = childInfo.getString(
					"child_id", "");
			work.re_student = childInfo.getString(
					"child_id", "");
			work.re_wcid = mWorkInfoEntity.wkc_id;
			
			int size = mLlFiles.getChildCount();
			
			// The lists are created only when rows exist, so the loop below has somewhere to add.
			if(size > 0){
				work.strFilePath = new ArrayList<String>();
				work.recordTime = new ArrayList<Integer>();
			}
			
			for (int i=0; i<size; ++i) {
				ViewHolder holder = (ViewHolder)mLlFiles.getChildAt(i).getTag();
				
				work.strFilePath.add(holder.path);
				work.recordTime.add(holder.second);
			}
			
			if (work.strFilePath != null && work.strFilePath.size() > 0) {
				// A WorkInfoEntity copy of the paths and durations goes to the upload dialog and
				// comes back in its result.
				WorkInfoEntity entity = new WorkInfoEntity();
				entity.strAttachmentFilePath = new ArrayList<String>();
				entity.strAttachmentFilePath.addAll(work.strFilePath);
				entity.recordTime = new ArrayList<Integer>();
				entity.recordTime.addAll(work.recordTime);

				Intent uploadDlg = new Intent(context, UploadWorkDialog.class);
				uploadDlg.putExtra("work", entity);
				startActivityForResult(uploadDlg, 5);
			} else {
				SubmitWorkAsyncAccessTask task = new SubmitWorkAsyncAccessTask(work, null,
						null);
				task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[] {});
			}
	}
	
	/**
	 * Posts the reply off the UI thread behind a progress dialog. uploadList holds the upload
	 * dialog's per-file names and uploadPath holds its folder; both are null when no files are
	 * sent.
	 */
	class SubmitWorkAsyncAccessTask extends AsyncTask<Void, Void, Boolean> {

		private HomeWorkSubmitInfo entity = null;
		private String[] uploadList = null;
		private String uploadPath = null;

		public SubmitWorkAsyncAccessTask(HomeWorkSubmitInfo entity,
				String[] uploadList, String uploadPath) {
			this.entity = entity;
			this.uploadList = uploadList;
			this.uploadPath = uploadPath;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			PublicUtils.showProgress(mContext,
					mContext.getString(R.string.dialog_submit_work_msg));
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			JSONObject reply = null;
			if (uploadList != null && uploadList.length > 0) {
				// entries "name|size|extension|/work/path|seconds", joined by ':'
				String filePath = "";
				// Upload name i is matched by index to entity.strFilePath and recordTime, so all
				// three must have the same length and order.
				for (int i = 0; i < uploadList.length; i++) {
					if (i > 0) {
						filePath += ":";
					}

					// Example: entry "x/abc.mp3", a local file of 2048 bytes, folder "p" and 12
					// seconds give "abc.mp3|2048|mp3|/work/p|12". The size comes from the local
					// file, not from the uploaded one.
					filePath += uploadList[i].substring(uploadList[i]
							.lastIndexOf("/") + 1);
					filePath += "|";
					
					File fileEntry = new File(entity.strFilePath.get(i));
					filePath += fileEntry.length();

					filePath += "|";
					int typeIndex = uploadList[i].lastIndexOf(".");
					filePath += uploadList[i].substring(typeIndex + 1);

					filePath += "|";
					filePath += ("/work/" + uploadPath);
					
					filePath += "|";
					filePath += entity.recordTime.get(i);
				}

				try {
					// The joined text is UTF-8 encoded and then Base64'd with DEFAULT flags, which
					// add line breaks, before it is sent as the file argument.
					String filepath = Base64.encodeToString(
							filePath.getBytes("UTF-8"), Base64.DEFAULT);

					reply = HttpDao
							.createReply(entity.re_work, entity.re_desc,
									entity.re_author, entity.re_student,
									entity.re_wcid, filepath);
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}

			} else {
				reply = HttpDao.createReply(entity.re_work, entity.re_desc,
						entity.re_author, entity.re_student, entity.re_wcid,
						null);
			}

			// A missing reply, including after an encoding failure, counts as failure; otherwise
			// the reply's "success" flag decides, and it reads as false when absent.
			if (reply == null) {
				return false;
			} else {
				LogUtils.e(TAG, "sumbit work result = " + reply.toString());
				return reply.optBoolean("success");
			}
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			PublicUtils.cancelProgress();
			// On success, a refresh flag goes into Session, the toast tells whether the submission
			// came at or after the deadline, and RESULT_OK is returned before closing.
			if (result) {

				b.a(mContext, "submit_jobs",
						"\u63d0\u4ea4\u4f5c\u4e1a\u6b21\u6570");
				
				Session.getSession().put("isRefreshHomeWorkList", true);
				
				// lExpiredTime is in seconds and is scaled to milliseconds for the comparison,
				// e.g. 100 becomes 100000.
				if (System.currentTimeMillis() >= (mWorkInfoEntity.lExpiredTime*1000L)) {
					Toast.makeText(mContext,
							mContext.getString(R.string.submit_work_warning1),
							Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(mContext,
							mContext.getString(R.string.submit_work_success),
							Toast.LENGTH_SHORT).show();
				}

				Intent data = new Intent();
				setResult(RESULT_OK, data);
				finish();
			} else {
				Toast.makeText(mContext,
						mContext.getString(R.string.submit_work_failure),
						Toast.LENGTH_SHORT).show();
			}

		}

	}
	
	/**
	 * Routes the hardware back key through the back button's handler, so it stops playback the
	 * same way; only the down action is consumed, and other key events go to the superclass.
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		if (KeyEvent.KEYCODE_BACK == event.getKeyCode()
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			Button btnBack = (Button)findViewById(R.id.btn_back);
			btnBack.performClick();
			return true;
		}
		return super.dispatchKeyEvent(event);
	}
	
	/**
	 * Creates the photo folder if needed, names the file from the current time, remembers the path
	 * in fullpath and asks a camera app to write there as request 1. If no camera activity exists,
	 * the exception is only printed.
	 */
	protected void doTakeCameraFromFile(){
        try {
            String path = SuperConstants.DOWNLOAD_IMAGE_PATH;
            File destDir = new File(path);
            if (!destDir.exists()) {
                destDir.mkdirs();
            }

            Date date = new Date();
            String mFileName = formatter.format(date) + ".png";
            fullpath = path + mFileName;
            Uri fileUri = Uri.fromFile(new File(fullpath));
            Intent intent = null;

            intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
            intent.putExtra("orientation", 0);
            startActivityForResult(intent, 1);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// 相机在前台时本界面可能被重建，照片路径要留下
		outState.putString("fullpath", fullpath);
	}

	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Dispatches child results by request code; branches that add items append rows through
        // addAttachmentView.
        switch (requestCode) {
        case 1: {
            // 拍照成功
            if (Activity.RESULT_OK == resultCode) {
                // fullpath was set before the camera started, or restored in onCreate if this
                // screen was recreated.
                final String path = fullpath;
                File picfile = new File(path);
                // The scanner broadcast lets gallery apps index the new photo.
                Intent intent = new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE",
                        Uri.fromFile(picfile));
                sendBroadcast(intent);
                
                addAttachmentView(path, TYPE_IMAGE, 0);
            }
        }
            break;
        case 2:
        	if (Activity.RESULT_OK == resultCode) {
                String[] strpaths = data
                        .getStringArrayExtra("SelectPicturesActivity.selectedPicturePath");
                if (strpaths == null || strpaths.length == 0) {
                    PublicUtils.showToastId(this, R.string.photoAlbum_has_deleted);
                } else {
                    // 先删除之前选中的图片
                	int count = mLlFiles.getChildCount();
                	ViewHolder holder = null;
                	View view = null;
                	
                	// The loop runs backwards so that removeViewAt does not shift rows still to be
                	// checked. All image rows, camera photos included, are replaced by the new
                	// pick; other rows stay, and the new images are appended after them.
                	for(int i=count-1; i >= 0; --i){
                		view = mLlFiles.getChildAt(i);
                		holder = (ViewHolder)view.getTag();
                		
                		if(holder != null && holder.type == TYPE_IMAGE){
                			mLlFiles.removeViewAt(i);
                		}
                    }
                	
                	int picNum = strpaths.length;
                	String path = null;
                	
                	for(int i=0; i<picNum; ++i){
                		path = strpaths[i];
                		
                		addAttachmentView(path, TYPE_IMAGE, 0);
                	}
                }
            }
            break;
            
        case 5:{
            // The upload dialog returns the entity it was given plus uploaded names and a folder;
            // these rebuild the submit info as in submitWork and start the task.
            if (Activity.RESULT_OK == resultCode) {
                WorkInfoEntity entity = (WorkInfoEntity) data.getSerializableExtra("work");
                String[] strUploadList = data
                        .getStringArrayExtra("UploadWorkDialog.uploadWorkResult");
                String strUploadPath = data.getStringExtra("path");

                SharedPrefUtil childInfo = new SharedPrefUtil(mContext,
                    "ChildInfo");
                final HomeWorkSubmitInfo work = new HomeWorkSubmitInfo();
                work.re_work = mWorkInfoEntity.work_id;
                work.re_desc = "";
                work.re_author = childInfo.getString(
                    "child_id", "");
                work.re_student = childInfo.getString(
                    "child_id", "");
                work.re_wcid = mWorkInfoEntity.wkc_id;

                work.strFilePath = new ArrayList<String>();
                work.strFilePath.addAll(entity.strAttachmentFilePath);
                work.recordTime = new ArrayList<Integer>();
                work.recordTime.addAll(entity.recordTime);

                SubmitWorkAsyncAccessTask task = new SubmitWorkAsyncAccessTask(work,
                    strUploadList, strUploadPath);
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[] {});
            }
            break;
        }
        
        case 6:
        	if(Activity.RESULT_OK == resultCode){
        		String recordpath = data.getStringExtra("recordpath");
        		// Length defaults to 0 if the recorder omits it.
        		int recordlength = data.getIntExtra("recordlength", 0);
        		
        		addAttachmentView(recordpath, TYPE_RECORD, recordlength);
        	}
        	break;
        case 7:
        	// Forwarded to the detail view whatever the result code.
        	mHwdv.procDownloadResult();
        	break;
        case 9:
        	if(Activity.RESULT_OK == resultCode){
        		String path = data.getStringExtra("path");
        		
        		addAttachmentView(path, TYPE_TXT, 0);
        	}
        default:
            break;
        }
    }
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.btn_back:
			stopCurrentPttMedia();
			mHwdv.stopCurrentPttMedia();
			
			finish();
			break;
		case R.id.tv_certain:
			int childnum = mLlFiles.getChildCount();
			
			// Submission needs at least one row; otherwise a hint is shown.
			if(childnum > 0){
				stopCurrentPttMedia();
				mHwdv.stopCurrentPttMedia();
				submitWork(this);				
			}else{
				Toast.makeText(mContext, R.string.submit_work_choose_tip, Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.fb_camera:// 拍照
            // Each add button is refused once ten rows exist, and the count includes rows of every
            // kind.
            if (mLlFiles.getChildCount() >= MAX_VIEW_NUM) {
                PublicUtils.showToast(HomeWorkNewSubmitActivity.this,
                        getString(R.string.work_att_max) + MAX_VIEW_NUM
                                + getString(R.string.work_att_cell));
            } else {
                doTakeCameraFromFile();
            }
            break;
        case R.id.fb_image:// 相册
            if (mLlFiles.getChildCount() >= MAX_VIEW_NUM) {
                PublicUtils.showToast(HomeWorkNewSubmitActivity.this,
                        getString(R.string.work_att_max) + MAX_VIEW_NUM
                                + getString(R.string.work_att_cell));
            } else {
            	stopCurrentPttMedia();
    		    mHwdv.stopCurrentPttMedia();
    		    
                Intent intent = new Intent(HomeWorkNewSubmitActivity.this, PictureSelectActivity.class);
                
                intent.putExtra("bIsWork", true);
                intent.putExtra("SelectPicturesActivity.MaxPictureNumber", MAX_VIEW_NUM);
                // Sends the total row count, non-image rows included, together with the current
                // image paths.
                intent.putExtra("SelectPicturesActivity.selectedPictureNumber", mLlFiles.getChildCount());
                intent.putStringArrayListExtra("pic_path_list", getPicList());
                startActivityForResult(intent, 2);
            }
            break;
        case R.id.fb_radio:
            if (mLlFiles.getChildCount() >= MAX_VIEW_NUM) {
                PublicUtils.showToast(HomeWorkNewSubmitActivity.this,
                        getString(R.string.work_att_max) + MAX_VIEW_NUM
                                + getString(R.string.work_att_cell));
            } else {
            	stopCurrentPttMedia();
    		    mHwdv.stopCurrentPttMedia();
    		    
                startActivityForResult(new Intent(HomeWorkNewSubmitActivity.this,
                        HomeWorkRecordActivity.class),6);
            }
            break;
        case R.id.fb_txt:
        	if (mLlFiles.getChildCount() >= MAX_VIEW_NUM) {
                PublicUtils.showToast(HomeWorkNewSubmitActivity.this,
                        getString(R.string.work_att_max) + MAX_VIEW_NUM
                                + getString(R.string.work_att_cell));
            } else {
            	stopCurrentPttMedia();
    		    mHwdv.stopCurrentPttMedia();
    		    
                startActivityForResult(new Intent(HomeWorkNewSubmitActivity.this,
                        HomeWorkTxtActivity.class),9);
            }
        	break;
        default:
        	break;
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// fullpath is restored before the layout is built, so a camera result that arrives after
		// recreation still has its target.
		if (savedInstanceState != null) {
			fullpath = savedInstanceState.getString("fullpath");
		}
		
		setContentView(R.layout.new_homework_submit_layout);
		
		initView(this);
	}
	
	/**
	 * Stops and releases this screen's player if there is one, clears the playing flag and resets
	 * the last played row's icon to idle. With nothing playing, it only clears the flag and resets
	 * that icon.
	 */
	public void stopCurrentPttMedia() {
        if (mPlayer != null) {
            mPlayer.stop();
            mPlayer.release();
            mPlayer = null;
        }
        mIsVoicePalying = false;
        if (currentPalyingIV != null) {
            currentPalyingIV.setImageDrawable(mContext.getResources()
                    .getDrawable(R.drawable.voice_img));
        }
    }
}

/*
 * Lets a student attach photos or voice recordings to one homework item and submit a reply. The
 * homework from the "detail" extra is shown through HomeWorkDetailView. Camera, picture picker and
 * recording screen return files through onActivityResult, and addAttachmentView turns each file
 * into a tagged row in a horizontal strip. Submitting reads paths and record lengths back from the
 * row tags. With attachments it first opens UploadWorkDialog (request 5) and runs
 * SubmitWorkAsyncAccessTask only when that returns; without attachments it runs the task at once.
 * One MediaPlayer field and the current icon are shared by row clicks, delete, back and submit, so
 * playback is stopped before leaving or submitting.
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

import com.android.hht.superstudent.dialog.SuperDialog;
import com.android.hht.superstudent.dialog.UploadWorkDialog;
import com.android.hht.superstudent.entity.HomeWorkInfo;
import com.android.hht.superstudent.entity.HomeWorkSubmitInfo;
import com.android.hht.superstudent.entity.WorkInfoEntity;
import com.android.hht.superstudent.net.HttpDao;
import com.android.hht.superstudent.utils.LogUtils;
import com.android.hht.superstudent.utils.PublicUtils;
import com.android.hht.superstudent.utils.Session;
import com.android.hht.superstudent.utils.SharedPrefUtil;
import com.android.hht.superstudent.utils.SuperConstants;
import com.android.hht.superstudent.view.HomeWorkDetailView;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONObject;

public class HomeWorkSubmitActivity extends RootActivity implements
		OnClickListener {
	private static final String TAG = "HomeWorkSubmitActivity";

	/**
	 * Row kinds stored in ViewHolder.type; they pick the thumbnail source and what a click on the
	 * row does.
	 */
	private static final int TYPE_IMAGE = 0;
	private static final int TYPE_RECORD = 1;

	/**
	 * Cap on strip rows, checked by all three add buttons before they launch anything, and passed
	 * to the picker together with the current row count.
	 */
	private static final int MAX_VIEW_NUM = 10;

	private Context mContext;

	private HorizontalScrollView mHsvFiles;

	private LinearLayout mLlFiles;

	private View mViewLine;

	private TextView mTvTips;

	private TextView mTvSubmit;

	private HomeWorkInfo mWorkInfoEntity;

	/**
	 * Thumbnail side in pixels, set in initView to 48 dp; for example, density 2.0 gives 96.
	 */
	private int mIntImageWidth = 0;

	/**
	 * Starts as 70 and is scaled once by density in initView, so density 1.5 gives 105 px; used
	 * when fitting file names under thumbnails.
	 */
	private float mfTextWidth = 70;

	private FrameLayout mFlContainer = null;
	private HomeWorkDetailView mHwdv = null;

	/**
	 * Names camera files by the second they were taken, for example a shot at 14:05:09 ends in
	 * -14-05-09.png.
	 */
	private DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss",
			Locale.getDefault());
	/**
	 * File the camera writes into; request 1 gives no path back, so this field is the only record
	 * of it and is kept across recreation.
	 */
	private String fullpath = null;
	/**
	 * Playback state for attachment recordings: at most one player lives here, with its flag and
	 * the icon that currently shows the pause image.
	 */
	private MediaPlayer mPlayer = null;
	private boolean mIsVoicePalying = false;
	private ImageView currentPalyingIV;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Restored before the layout is built because the camera may have run while this screen
		// was recreated.
		if (savedInstanceState != null) {
			fullpath = savedInstanceState.getString("fullpath");
		}
		setContentView(R.layout.activity_work_submit);

		initView(this);
	}

	private void initView(Context mContext) {

		this.mContext = mContext;
		// Must be read before any submit or result handling, since both take work_id and wkc_id
		// from it.
		mWorkInfoEntity = (HomeWorkInfo) getIntent().getSerializableExtra(
				"detail");
		
		DisplayMetrics mDisplayMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(mDisplayMetrics);

		mIntImageWidth = (int) (48 * mDisplayMetrics.density);
		mfTextWidth = mfTextWidth * mDisplayMetrics.density;
		Button backBtn = (Button) findViewById(R.id.back_btn);
		TextView mTvViewTile = (TextView) findViewById(R.id.title_view);
		mTvViewTile.setText(R.string.homework_info);

		mTvSubmit = (TextView) findViewById(R.id.title_text);
		mTvSubmit.setText(this.mContext.getString(R.string.submit));

		backBtn.setOnClickListener(this);

		mTvTips = (TextView) findViewById(R.id.tv_tips);

		mHwdv = new HomeWorkDetailView(mContext, mWorkInfoEntity,
				mIntImageWidth, mfTextWidth);
		mFlContainer = (FrameLayout) findViewById(R.id.fl_container);
		mFlContainer.removeAllViews();
		mFlContainer.addView(mHwdv.getView());

		findViewById(R.id.iv_takephotos).setOnClickListener(this);
		findViewById(R.id.iv_picture).setOnClickListener(this);
		findViewById(R.id.iv_record).setOnClickListener(this);
		mHsvFiles = (HorizontalScrollView) findViewById(R.id.hsv_files);
		mLlFiles = (LinearLayout) findViewById(R.id.ll_files);
		mViewLine = (View) findViewById(R.id.line);
		// Empty state: strip and line hidden, submit hidden, tips shown; the first added row
		// reverses this and deleting the last row restores it.
		mHsvFiles.setVisibility(View.GONE);
		mViewLine.setVisibility(View.GONE);
		mTvSubmit.setVisibility(View.INVISIBLE);
		mTvTips.setVisibility(View.VISIBLE);

		mTvSubmit.setOnClickListener(this);
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Back presses are routed through the back button on key down so that playback is stopped
		// the same way; returning true consumes the event.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			Button backbtn = (Button) findViewById(R.id.back_btn);
			backbtn.performClick();
			return true;
		}
		return super.dispatchKeyEvent(event);
	}

	@Override
	public void onClick(View v) {
		// Request codes started here (6 record, 1 camera, 2 picker) are the ones onActivityResult
		// switches on.
		switch (v.getId()) {
		case R.id.iv_record:
			if (mLlFiles.getChildCount() >= MAX_VIEW_NUM) {
				PublicUtils.showToast(this,
						getString(R.string.str_work_select_tips1)
								+ MAX_VIEW_NUM
								+ getString(R.string.str_work_select_tips2));
				return;
			}
			Intent intent = new Intent(this, HomeWorkRecordActivity.class);
			startActivityForResult(intent, 6);
			break;
		case R.id.iv_takephotos:

			if (mLlFiles.getChildCount() >= MAX_VIEW_NUM) {
				PublicUtils.showToast(this,
						getString(R.string.str_work_select_tips1)
								+ MAX_VIEW_NUM
								+ getString(R.string.str_work_select_tips2));
				return;
			}
			doTakeCameraFromFile();
			break;
		case R.id.iv_picture:
			if (mLlFiles.getChildCount() >= MAX_VIEW_NUM) {
				PublicUtils.showToast(this,
						getString(R.string.str_work_select_tips1)
								+ MAX_VIEW_NUM
								+ getString(R.string.str_work_select_tips2));
				return;
			}
			// Passing the cap and the current row count tells the picker how many slots are
			// already used.
			Intent sIntent = new Intent(this, SelectPicturesActivity.class);
			sIntent.putExtra("bIsWork", true);
			sIntent.putExtra("SelectPicturesActivity.MaxPictureNumber", MAX_VIEW_NUM);
			sIntent.putExtra("SelectPicturesActivity.selectedPictureNumber",
					mLlFiles.getChildCount());
			startActivityForResult(sIntent, 2);
			break;
		case R.id.back_btn:
			// Both players, this screen's and the detail view's, are stopped before finishing.
			stopCurrentPttMedia();
			mHwdv.stopCurrentPttMedia();
			finish();
			break;
		case R.id.title_text:
			submitWork(this);
			break;
		default:
			break;
		}
	}

	/**
	 * Creates the image folder if needed, builds a timestamped .png path and stores it in fullpath
	 * before launching the camera with EXTRA_OUTPUT. If no camera activity exists the exception is
	 * only printed and nothing else happens.
	 */
	protected void doTakeCameraFromFile() {

		try {

			// Launch camera to take a photo into a timestamped file
			String path = SuperConstants.DOWNLOAD_IMAGE_PATH;
			File file = new File(path);

			if (!file.exists()) {
				file.mkdirs();
			}

			String time = formatter.format(new java.util.Date());
			String fileName = time + ".png";
			fullpath = path + fileName;

			File fileTemp = new File(fullpath);
			Uri imageUri = Uri.fromFile(fileTemp);

			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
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

	@SuppressWarnings("unused")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Dispatches on the request codes used by onClick, submitWork and, for 7, the detail
		// view's downloads.
		switch (requestCode) {
		case 1:
			if (Activity.RESULT_OK == resultCode) {
				// The result intent is not read; the photo path comes from fullpath set before the
				// camera started.
				addAttachmentView(fullpath, TYPE_IMAGE, 0);
			}
			break;
		case 2:
			if (Activity.RESULT_OK == resultCode) {
				String[] selectPicturePath = data
						.getStringArrayExtra("SelectPicturesActivity.selectedPicturePath");
				// A null or empty selection yields only a toast, no rows.
				if (selectPicturePath != null && selectPicturePath.length != 0) {
					for (int i = 0, num = selectPicturePath.length; i < num; i++) {
						addAttachmentView(selectPicturePath[i], TYPE_IMAGE, 0);
					}
				} else {
					PublicUtils.showToastId(this, R.string.select_pictures_zero);
				}
			}
			break;
		case 5:
			if (Activity.RESULT_OK == resultCode) {
				// Upload dialog finished: the reply is rebuilt from the returned work entity,
				// whose paths and record seconds keep the order sent in submitWork. It is paired
				// with the uploaded names and the upload directory, then posted in the background.
				WorkInfoEntity entity = (WorkInfoEntity) data
						.getSerializableExtra("work");
				String[] uploadFilePath = data
						.getStringArrayExtra("UploadWorkDialog.uploadWorkResult");
				String mStrUploadPath = data.getStringExtra("path");
				SharedPrefUtil sp = new SharedPrefUtil(mContext, "ChildInfo");
				HomeWorkSubmitInfo info = new HomeWorkSubmitInfo();
				info.re_work = mWorkInfoEntity.work_id;
				info.re_desc = "";
				info.re_author = sp.getString("child_id", "");
				info.re_student = sp.getString("child_id", "");
				info.re_wcid = mWorkInfoEntity.wkc_id;
				info.strFilePath = new ArrayList<String>();
				info.strFilePath.addAll(entity.strAttachmentFilePath);
				info.recordTime = new ArrayList<Integer>();
				info.recordTime.addAll(entity.recordTime);
				new SubmitWorkAsyncAccessTask(info, uploadFilePath,
						mStrUploadPath)
						.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			}
			break;
		case 6:
			if (Activity.RESULT_OK == resultCode) {
				addAttachmentView(data.getStringExtra("recordpath"),
						TYPE_RECORD, data.getIntExtra("recordlength", 0));
			}
			break;
		case 7:
			// Passed to the detail view whatever resultCode says.
			mHwdv.procDownloadResult();
			break;
		default:
			break;
		}
	}

	/**
	 * Builds one strip row. The holder stored as the view tag is the only link between a row and
	 * its file; click, delete and submit all read it from there.
	 */
	private void addAttachmentView(final String path, final int type,
			final int second) {

		View convertView = LayoutInflater.from(mContext).inflate(
				R.layout.view_work_photo, null);
		final ViewHolder holder = new ViewHolder();
		holder.view = convertView;
		holder.ivPhoto = (ImageView) convertView.findViewById(R.id.iv_photo);
		holder.tvName = (TextView) convertView.findViewById(R.id.tv_name);
		holder.ivDel = (ImageView) convertView.findViewById(R.id.iv_del);
		holder.tvTime = (TextView) convertView.findViewById(R.id.tv_time);
		holder.path = path;
		holder.type = type;
		holder.second = second;
		convertView.setTag(holder);

		Bitmap bitmap = null;
		switch (type) {
		case TYPE_IMAGE:
			// Photos are decoded with orientation applied within 1024 by 1024; recordings use the
			// play icon and show their length, so 12 seconds reads 12".
			bitmap = PublicUtils.getRightOritationNewImage(path, 1024, 1024);
			break;
		case TYPE_RECORD:
			int resId = R.drawable.mp3_start;
			bitmap = BitmapFactory.decodeResource(mContext.getResources(),
					resId);
			holder.tvTime.setText(second + "\"");
			holder.tvTime.setVisibility(View.VISIBLE);
			break;
		default:
			break;
		}

		// Crops the bitmap to a square of mIntImageWidth for every row type.
		bitmap = ThumbnailUtils.extractThumbnail(bitmap, mIntImageWidth,
				mIntImageWidth);
		holder.ivPhoto.setImageBitmap(bitmap);
		PublicUtils.setText(holder.tvName, mfTextWidth, getFilename(path));

		mLlFiles.addView(convertView);
		// Only the first row added to an empty strip changes visibility.
		if (mHsvFiles.getVisibility() == View.GONE) {
			mHsvFiles.setVisibility(View.VISIBLE);
			mViewLine.setVisibility(View.VISIBLE);
			mTvSubmit.setVisibility(View.VISIBLE);
			mTvTips.setVisibility(View.GONE);

		}

		// Posted so the scroll runs after layout has measured the new child, keeping the newest
		// row in view.
		mHsvFiles.post(new Runnable() {
			public void run() {
				mHsvFiles.fullScroll(View.FOCUS_RIGHT);
			}
		});

		holder.view.setOnClickListener(new OnClickListener() {

			@SuppressWarnings("unchecked")
			@Override
			public void onClick(View v) {
				// Finds the clicked row by scanning tags for the holder whose view is the clicked
				// view.
				int size = mLlFiles.getChildCount();
				for (int i = 0; i < size; i++) {
					View convertView = mLlFiles.getChildAt(i);
					ViewHolder holder = (ViewHolder) convertView.getTag();
					if (holder != null && holder.view == v) {
						int type = holder.type;

						switch (type) {
						case TYPE_IMAGE:
							// Collects image paths in strip order and opens the viewer at the
							// clicked one. For strip [image A, recording, image B], clicking B
							// sends [A, B] with index 1; if no path matches, index stays 0.
							ArrayList<String> datas = new ArrayList<String>();

							for (int j = 0; j < size; j++) {
								View cv = mLlFiles.getChildAt(j);
								ViewHolder vh = (ViewHolder) cv.getTag();
								if (vh != null && vh.type == TYPE_IMAGE) {
									datas.add(vh.path);
								}
							}

							int index = 0;
							for (int j = 0; j < datas.size(); j++) {
								if (holder.path.equals(datas.get(j))) {
									index = j;
									break;
								}
							}

							Intent intent = new Intent(mContext,
									PictureShowOperateActivity.class);
							intent.putExtra(
									"com.android.hht.superstudent.ClassDynamicActivity.CurrentPictureIndex",
									index);
							intent.putStringArrayListExtra(
									"com.android.hht.superstudent.ClassDynamicActivity.PicturesPathList",
									(ArrayList<String>) datas);
							intent.putExtra(
									"com.android.hht.superstudent.ClassDynamicActivity.NeedDelete",
									false);
							startActivity(intent);
							break;
						case TYPE_RECORD:
							mHwdv.stopCurrentPttMedia();
							// Toggle rule: if the clicked recording is playing it is only stopped;
							// if another one plays, that is stopped and the clicked one starts.
							if (mIsVoicePalying) {
								boolean bIsReturn = false;

								// Clicking the item that is playing only stops it
								if (currentPalyingIV == holder.ivPhoto) {
									bIsReturn = true;
								}

								stopCurrentPttMedia();
								if (bIsReturn) {
									return;
								}
							}
							if (!TextUtils.isEmpty(holder.path)) {
								runOnUiThread(new Runnable() {
									public void run() {
										File pttFile = new File(
												holder.path);

										// A recording file that no longer exists is silently
										// skipped.
										if (!pttFile.exists()) {
											return;
										}
										try {
											LogUtils.d(TAG, "voice status:"+mIsVoicePalying);
											mPlayer = new MediaPlayer();
												mPlayer.setDataSource(holder.path);
												mPlayer.prepare();
												mPlayer.start();
												mIsVoicePalying = true;
												currentPalyingIV = holder.ivPhoto;
												currentPalyingIV.setImageDrawable(mContext
														.getResources()
														.getDrawable(
																R.drawable.mp3_pause));
												// On completion the icon goes back to play and the
												// player is released, so the next click starts from
												// a fresh player.
												mPlayer.setOnCompletionListener(new OnCompletionListener() {

													@Override
													public void onCompletion(
															MediaPlayer mp) {
														currentPalyingIV
																.setImageDrawable(mContext
																		.getResources()
																		.getDrawable(
																				R.drawable.mp3_start));
														mIsVoicePalying = false;
														currentPalyingIV = null;
														if (mPlayer != null) {
															mPlayer.release();
															mPlayer = null;
														}
													}
												});
										} catch (IllegalArgumentException e) {
											// A player that failed to load is released and
											// cleared, and the playing flag stays false because it
											// is set only after start.
											LogUtils.e(TAG, "ptt paly  failed"
													+ e.toString());
											mPlayer.release();
											mPlayer = null;
										} catch (IOException e) {
											LogUtils.e(TAG, "ptt paly  failed"
													+ e.toString());
											mPlayer.release();
											mPlayer = null;
										}
									}
								});
							}

							break;
						default:
							break;
						}
						break;
					}
				}
			}
		});

		holder.ivDel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// Looks up the row whose delete icon was clicked; its index and the strip size are
				// captured now and used when the dialog confirms.
				int size = mLlFiles.getChildCount();
				for (int i = 0; i < size; i++) {
					View convertView = mLlFiles.getChildAt(i);
					ViewHolder holder = (ViewHolder) convertView.getTag();
					if (holder != null && holder.ivDel == v) {

						// Playback of this row stops before the dialog appears, even if deletion
						// is then cancelled.
						if (currentPalyingIV == holder.ivPhoto) {
							stopCurrentPttMedia();
						}

						final int typeTemp = holder.type;
						final String pathTemp = holder.path;
						final int seq = i;
						SuperDialog delDlg = new SuperDialog(mContext);
						delDlg.showSuperDialog(R.string.str_del_home_work_attachment_tips);
						delDlg.initeCallBack(new SuperDialog.DialogCallBack() {

							@Override
							public void dialogConfrim() {
								// Only recording files are deleted from disk; image files remain
								// and just their row is removed.
								if (TYPE_RECORD == typeTemp) {
									File recordFile = new File(pathTemp);
									if (recordFile.exists()) {
										recordFile.delete();
									}
								}
								mLlFiles.removeViewAt(seq);

								// A strip size of 1 at click time means this removal emptied it,
								// so the empty state returns.
								if (1 == size) {
									mHsvFiles.setVisibility(View.GONE);
									mViewLine.setVisibility(View.GONE);
									mTvSubmit.setVisibility(View.INVISIBLE);
									mTvTips.setVisibility(View.VISIBLE);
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
	 * Returns null for a null or empty path, otherwise the last path segment shown under the
	 * thumbnail.
	 */
	private String getFilename(String strPath) {
		String name = null;
		if (TextUtils.isEmpty(strPath)) {
			return name;
		} else {
			File file = new File(strPath);
			name = file.getName();
		}
		return name;
	}

	/**
	 * Does nothing to the player when none exists; the flag is cleared and the current icon reset
	 * to play either way.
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
					.getDrawable(R.drawable.mp3_start));
		}
	}

	private void submitWork(final Context context) {
		stopCurrentPttMedia();
		mHwdv.stopCurrentPttMedia();
		// Author and student are both the child_id from the ChildInfo preferences, with an empty
		// string if none is stored.
		SharedPrefUtil sp = new SharedPrefUtil(mContext, "ChildInfo");
		HomeWorkSubmitInfo entity = new HomeWorkSubmitInfo();
		entity.re_work = mWorkInfoEntity.work_id;
		entity.re_desc = "";
		entity.re_author = sp.getString("child_id", "");
		entity.re_student = sp.getString("child_id", "");
		entity.re_wcid = mWorkInfoEntity.wkc_id;

		int size = mLlFiles.getChildCount();
		if (size > 0) {
			entity.strFilePath = new ArrayList<String>();
			entity.recordTime = new ArrayList<Integer>();
		}
		// Paths and seconds are added in strip order so index i of both lists describes the same
		// file; image rows contribute 0 seconds.
		for (int i = 0; i < size; i++) {
			View convertView = mLlFiles.getChildAt(i);
			ViewHolder holder = (ViewHolder) convertView.getTag();
			entity.strFilePath.add(holder.path);
			entity.recordTime.add(holder.second);
		}

		// Attachments are uploaded first; the reply is sent once the upload dialog returns
		if (entity.strFilePath != null && entity.strFilePath.size() > 0) {
			// Copies the lists into a WorkInfoEntity for the dialog, which hands it back in
			// request 5.
			WorkInfoEntity info = new WorkInfoEntity();
			info.strAttachmentFilePath = new ArrayList<String>();
			info.strAttachmentFilePath.addAll(entity.strFilePath);
			info.recordTime = new ArrayList<Integer>();
			info.recordTime.addAll(entity.recordTime);
			Intent intent = new Intent(context, UploadWorkDialog.class);
			intent.putExtra("work", info);
			startActivityForResult(intent, 5);
		} else {
			new SubmitWorkAsyncAccessTask(entity, null, null)
					.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
	}

	/**
	 * Per-row data kept in the view tag; second is 0 for image rows.
	 */
	private static class ViewHolder {
		ImageView ivPhoto;
		TextView tvName;
		ImageView ivDel;
		TextView tvTime;
		View view;
		String path;
		int type;
		int second;
	}

	/**
	 * Posts the reply in the background. uploadList holds the names returned by the upload dialog
	 * and uploadPath the upload directory; both are null when there are no attachments.
	 */
	private class SubmitWorkAsyncAccessTask extends
			AsyncTask<Void, Void, Boolean> {
		private HomeWorkSubmitInfo entity = null;
		private String[] uploadList = null;
		private String uploadPath = null;

		public SubmitWorkAsyncAccessTask(HomeWorkSubmitInfo entity,
				String[] uploadList, String path) {
			this.entity = entity;
			this.uploadList = uploadList;
			this.uploadPath = path;
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			JSONObject temp = null;
			// Entry i takes the uploaded name, the local file size from entity.strFilePath, and
			// the extension after the last dot. Uploaded "x/abc.amr" with a 2048-byte local file,
			// path "p" and 12 seconds gives "abc.amr|2048|amr|/work/p|12". This relies on
			// uploadList matching strFilePath and recordTime in length and order.
			if (uploadList != null && uploadList.length > 0) {

				// Each file: name|size|extension|/work/path|record seconds, joined by ':'
				String files = "";
				for (int i = 0; i < uploadList.length; i++) {

					if (i > 0) {
						files += ":";
					}
					int seq = uploadList[i].lastIndexOf("/");
					files += uploadList[i].substring(seq + 1);
					String path = entity.strFilePath.get(i);
					File uploadFile = new File(path);
					files += "|";
					files += uploadFile.length();
					files += "|";
					seq = uploadList[i].lastIndexOf(".");
					files += uploadList[i].substring(seq + 1);
					files += "|";
					files += "/work/" + uploadPath;
					files += "|";
					files += entity.recordTime.get(i);
				}
				try {
					// The joined string is sent as UTF-8 bytes in Base64; Base64.DEFAULT wraps
					// long output with line breaks.
					String encMes = Base64.encodeToString(
							files.getBytes("UTF-8"), Base64.DEFAULT);
					temp = HttpDao.createReply(entity.re_work, entity.re_desc,
							entity.re_author, entity.re_student, entity.re_wcid,
							encMes);
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			} else {
				temp = HttpDao.createReply(entity.re_work, entity.re_desc,
						entity.re_author, entity.re_student, entity.re_wcid,
						null);
			}
			// A null reply counts as failure; otherwise the reply's "success" field decides, and a
			// missing field reads as false.
			if (temp == null) {
				return false;
			} else {
				LogUtils.e(TAG, "sumbit work result = " + temp.toString());
				return temp.optBoolean("success");
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Runs on the UI thread before the request, so the progress dialog covers the whole
			// call.
			PublicUtils.showProgress(mContext,
					mContext.getString(R.string.str_work_sumit_tips));
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			PublicUtils.cancelProgress();
			if (result) {
				// The session flag tells the list screen to reload. lExpiredTime is in seconds, so
				// 1,700,000,000 becomes 1,700,000,000,000 ms before comparing with now to choose
				// between the two success messages.
				Session.getSession().put("isRefreshHomeWorkList", true);
				if (System.currentTimeMillis() >= (mWorkInfoEntity.lExpiredTime * 1000L)) {
					Toast.makeText(mContext,
							mContext.getString(R.string.str_work_sumit_success2), Toast.LENGTH_SHORT)
							.show();
				} else {
					Toast.makeText(mContext,
							mContext.getString(R.string.str_work_sumit_success), Toast.LENGTH_SHORT)
							.show();
				}
				Intent intent = new Intent();
				HomeWorkSubmitActivity.this.setResult(Activity.RESULT_OK,
						intent);
				// Returning RESULT_OK with an empty intent lets the caller know a reply was
				// created.
				HomeWorkSubmitActivity.this.finish();
			} else {
				// On failure the screen and its attachments stay, so the student can submit again.
				Toast.makeText(mContext,
						mContext.getString(R.string.str_work_sumit_fail), Toast.LENGTH_SHORT)
						.show();
			}
		}
	}

}

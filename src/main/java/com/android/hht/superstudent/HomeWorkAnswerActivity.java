/*
 * Shows one homework item's detail view and, below it, a horizontal strip of the student's
 * submitted files that exist on the device. refreshSubmitInfo runs GetWorkSubmitInfoAsyncTask,
 * which fills mSubmitWorkInfoEntity from the reply-detail response. Its onPostExecute opens
 * DownloadWorkDialog for request 8, and onActivityResult for 8 rebuilds the strip through
 * addAttachmentView. Image tiles open a picture viewer. Audio tiles play through one activity-wide
 * MediaPlayer whose state (mPlayer, mIsVoicePalying, currentPalyingIV) is reset by
 * stopCurrentPttMedia, and playback here and in the detail view is stopped before either starts,
 * so only one plays.
 */
package com.android.hht.superstudent;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.media.ThumbnailUtils;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.hht.superstudent.dialog.DownloadWorkDialog;
import com.android.hht.superstudent.entity.HomeWorkInfo;
import com.android.hht.superstudent.entity.SubmitWorkInfoEntity;
import com.android.hht.superstudent.entity.WorkInfoEntity;
import com.android.hht.superstudent.net.HttpDao;
import com.android.hht.superstudent.net.HttpRequest;
import com.android.hht.superstudent.utils.FileOperateUtils;
import com.android.hht.superstudent.utils.LogUtils;
import com.android.hht.superstudent.utils.PublicUtils;
import com.android.hht.superstudent.utils.SuperConstants;
import com.android.hht.superstudent.view.HomeWorkDetailView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeWorkAnswerActivity extends RootActivity implements
		View.OnClickListener {
	private static final String TAG = "HomeWorkAnswerActivity";
	private static final int TYPE_IMAGE = 0;
	private static final int TYPE_RECORD = 1;
	private Context mContext;
	private int mIntImageWidth = 0;
	private float mfTextWidth = 70.0f;
	private FrameLayout mFlContainer = null;
	private HomeWorkDetailView mHwdv = null;
	private HorizontalScrollView mHsvFiles;
	private LinearLayout mLlFiles, mLlSubmit;
	private HomeWorkInfo mWorkInfoEntity;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_work_answer);
		initView(this);
	}

	private void initView(Context context) {
		mContext = context;
		mWorkInfoEntity = (HomeWorkInfo) getIntent().getSerializableExtra(
				"detail");
		DisplayMetrics mDisplayMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay()
				.getMetrics(mDisplayMetrics);
		// Converts 48 dp and 70 dp to pixels: at density 2.0 the tile is 96 px square and the name
		// width 140 px.
		mIntImageWidth = (int) (48 * mDisplayMetrics.density);
		// Scales the field in place, so running initView a second time would multiply the width
		// again.
		mfTextWidth *= mDisplayMetrics.density;
		Button backBtn = (Button) findViewById(R.id.back_btn);
		TextView titleText = (TextView) findViewById(R.id.title_view);
		titleText.setText(R.string.homework_answer);
		backBtn.setOnClickListener(this);
		mHwdv = new HomeWorkDetailView(mContext, mWorkInfoEntity,
				mIntImageWidth, mfTextWidth);
		mFlContainer = (FrameLayout) findViewById(R.id.fl_container);
		mFlContainer.removeAllViews();
		mFlContainer.addView(mHwdv.getView());
		mLlSubmit = (LinearLayout) findViewById(R.id.ll_submit);
		mHsvFiles = (HorizontalScrollView) findViewById(R.id.hsv_files);
		mLlFiles = (LinearLayout) findViewById(R.id.ll_files);
		// The strip stays hidden until addAttachmentView adds the first tile.
		mLlSubmit.setVisibility(View.GONE);
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean done = true;
		// Only the back key's down event is turned into a back-button click, so both players stop
		// before finishing; the up event and every other key go to the default dispatch.
		if ((event.getKeyCode() == KeyEvent.KEYCODE_BACK)
				&& (event.getAction() == KeyEvent.ACTION_DOWN)) { 
			Button backBtn = (Button) findViewById(R.id.back_btn);
			backBtn.performClick();
		} else {
			done = super.dispatchKeyEvent(event);
		}
		return done;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn:
			// Both this activity's player and the detail view's player are stopped so no audio
			// outlives the screen.
			stopCurrentPttMedia();
			mHwdv.stopCurrentPttMedia();
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * Refetches the submitted-file list on the thread pool; in the shown code it is only triggered
	 * after request 7 returns.
	 */
	public void refreshSubmitInfo() {
		new GetWorkSubmitInfoAsyncTask().executeOnExecutor(
				AsyncTask.THREAD_POOL_EXECUTOR, new Void[] {});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		// Lets the detail view handle its download result first, then reloads the submitted files.
		case 7:
			mHwdv.procDownloadResult();
			refreshSubmitInfo();
			break;

		// Request 8 comes back from the download dialog opened in onPostExecute. The strip is
		// rebuilt with a tile for every listed file that now exists locally.
		case 8:
			// Cleared first so repeated dialog results rebuild the strip instead of appending
			// duplicate tiles.
			mLlFiles.removeAllViews();
			if (mSubmitWorkInfoEntity.strFilePath != null) {
				if (mSubmitWorkInfoEntity.strFilePath.size() > 0) {
					for (int i = 0; i < mSubmitWorkInfoEntity.strFilePath
							.size(); i++) {
						// each entry is stored as "<path>_<url>"
						int seq = mSubmitWorkInfoEntity.strFilePath.get(i)
								.indexOf("_");
						String path = mSubmitWorkInfoEntity.strFilePath.get(i)
								.substring(0, seq);
						String url = mSubmitWorkInfoEntity.strFilePath.get(i)
								.substring(seq + 1);
						String filename = PublicUtils.getFileName(PublicUtils
								.decode(url));
						// The local copy is WORK_DATA_PATH + path + the decoded URL's file name;
						// entries with no local file get no tile.
						String filePath = SuperConstants.WORK_DATA_PATH + path
								+ filename;
						File file = new File(filePath);
						if (file.exists()) {
							boolean isImage = false;
							// type starts as TYPE_IMAGE, so the switch always runs the probe; a
							// file that is neither image nor audio keeps TYPE_IMAGE.
							int type = 0;
							switch (type) {
							case TYPE_IMAGE:
								isImage = FileOperateUtils
										.getIsImageFile(filePath);
								if (isImage) {
									type = TYPE_IMAGE;
								} else {
									boolean isAudio = FileOperateUtils
											.getIsAudioFile(filePath);
									if (isAudio) {
										type = TYPE_RECORD;
									}
								}
								break;
							default:
								break;
							}
							// recordTime and strFilePath are filled in the same loop, so index i
							// gives this file's length.
							addAttachmentView(filePath, type,
									mSubmitWorkInfoEntity.recordTime.get(i));
						}
					}
				}
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Inflates one read-only tile, stores path, type and length in a ViewHolder tag, and wires its
	 * click to either the picture viewer or audio playback.
	 */
	private void addAttachmentView(final String path, final int type,
			final int second) {
		View convertView = LayoutInflater.from(mContext).inflate(
				R.layout.view_work_photo, null);
		ViewHolder holder = new ViewHolder();
		holder.v = convertView;
		holder.ivPhoto = (ImageView) convertView.findViewById(R.id.iv_photo);
		holder.tvName = (TextView) convertView.findViewById(R.id.tv_name);
		holder.ivDel = (ImageView) convertView.findViewById(R.id.iv_del);
		holder.tvTime = (TextView) convertView.findViewById(R.id.tv_time);

		holder.path = path;
		holder.type = type;
		holder.second = second;
		holder.ivDel.setVisibility(View.GONE);
		convertView.setTag(holder);

		Bitmap bitmap = null;
		switch (type) {
		case TYPE_IMAGE:
			// Decoded within 1024 x 1024 bounds, then cut down to the tile size below.
			bitmap = PublicUtils.getRightOritationNewImage(path, 1024, 1024);
			break;
		case TYPE_RECORD:
			int resId = R.drawable.mp3_start;
			bitmap = BitmapFactory.decodeResource(mContext.getResources(),
					resId);
			// Shows the recorded length, e.g. 12 seconds as 12".
			holder.tvTime.setText(second + "\"");
			holder.tvTime.setVisibility(View.VISIBLE);
		default:
			break;
		}

		// Scales and centre-crops the bitmap to a mIntImageWidth-sided square.
		bitmap = ThumbnailUtils
				.extractThumbnail(bitmap, mIntImageWidth, mIntImageWidth);
		holder.ivPhoto.setImageBitmap(bitmap);
		PublicUtils.setText(holder.tvName, mfTextWidth, getFilename(path));

		mLlFiles.addView(convertView);
		if (mLlSubmit.getVisibility() == View.GONE) {
			mLlSubmit.setVisibility(View.VISIBLE);
		}
		// Posted so the scroll runs after layout has measured the new child, keeping the newest
		// tile in view.
		mHsvFiles.post(new Runnable() {
			@Override
			public void run() {
				mHsvFiles.fullScroll(HorizontalScrollView.FOCUS_RIGHT);
			}
		});

		holder.v.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Finds the tapped tile's holder by matching holder.v against the clicked view.
				int size = mLlFiles.getChildCount();
				for (int i = 0; i < size; i++) {
					View convertView = mLlFiles.getChildAt(i);
					final ViewHolder holder = (ViewHolder) convertView.getTag();
					if (holder != null) {
						if (holder.v == v) {
							switch (holder.type) {
							case TYPE_IMAGE:
								// Gathers image paths in strip order; index is the tapped tile's
								// position among images only. With tiles image, audio, image,
								// tapping the third gives two paths and index 1.
								ArrayList<String> datas = new ArrayList<String>();
								for (int j = 0; j < size; j++) {
									View cv = mLlFiles.getChildAt(j);
									ViewHolder vh = (ViewHolder) cv.getTag();
									if (vh != null) {
										if (vh.type == TYPE_IMAGE) {
											datas.add(vh.path);
										}
									}
								}
								int index = 0;
								for (int j = 0; j < datas.size(); j++) {
									if (holder.path.equals(datas.get(j))) {
										index = j;
										break;
									}
								}
								// The viewer opens at index over all strip images, with deletion
								// turned off.
								Intent intent = new Intent(mContext,
										PictureShowOperateActivity.class);
								intent.putExtra(
										"com.android.hht.superstudent.ClassDynamicActivity.CurrentPictureIndex",
										index);
								intent.putStringArrayListExtra(
										"com.android.hht.superstudent.ClassDynamicActivity.PicturesPathList",
										datas);
								intent.putExtra(
										"com.android.hht.superstudent.ClassDynamicActivity.NeedDelete",
										false);
								startActivity(intent);
								break;
							case TYPE_RECORD:
								// Stops the detail view's audio first so only one recording plays.
								mHwdv.stopCurrentPttMedia();
								// Tapping the tile that is already playing only stops it; tapping
								// another tile stops the current one and then starts the new one.
								if (mIsVoicePalying) {
									boolean bIsReturn = false;
									if (currentPalyingIV == holder.ivPhoto) {
										bIsReturn = true;
									}
									stopCurrentPttMedia();
									if (bIsReturn) {
										break;
									}
								}

								if (!TextUtils.isEmpty(holder.path)) {
									// prepare() is synchronous, so the file is loaded on the UI
									// thread before start().
									runOnUiThread(new Runnable() {
										@Override
										public void run() {
											File file = new File(holder.path);
											if (file.exists()) {
												try {
													LogUtils.d(TAG,
															"voice status:"
																	+ mIsVoicePalying);
													mPlayer = new MediaPlayer();
													mPlayer
															.setDataSource(holder.path);
													mPlayer.prepare();
													mPlayer.start();
													// Recorded after start so stopCurrentPttMedia and
													// the completion listener can reset this tile's
													// icon.
													mIsVoicePalying = true;
													currentPalyingIV = holder.ivPhoto;
													currentPalyingIV
															.setImageDrawable(mContext
																	.getResources()
																	.getDrawable(
																			R.drawable.mp3_pause));
													// On natural end the icon reverts, state clears and
													// the player is released.
													mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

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
													LogUtils.e(TAG,
															"ptt paly  failed"
																	+ e
																			.toString());
													// A failed setDataSource or prepare releases the
													// player so no half-initialised instance remains in
													// mPlayer.
													mPlayer.release();
													mPlayer = null;
												} catch (IOException e) {
													LogUtils.e(TAG,
															"ptt paly  failed"
																	+ e
																			.toString());
													mPlayer.release();
													mPlayer = null;
												}
											}
										}
									});
								}
								break;
							}
							// Leaves the search loop once the tapped tile has been handled.
							break;
						}
					}
				}
			}
		});
	}

	/**
	 * Returns null for an empty path, otherwise the last path segment used as the tile label.
	 */
	private String getFilename(String path) {
		String filename = null;
		if (TextUtils.isEmpty(path)) {
			return filename;
		}
		File file = new File(path);
		filename = file.getName();
		return filename;
	}

	/**
	 * Attached as the tile's tag; the click handler reads it back to find the tile type and to
	 * list image paths.
	 */
	private static class ViewHolder {
		View v;
		ImageView ivPhoto;
		ImageView ivDel;
		TextView tvName;
		TextView tvTime;
		String path;
		int second;
		int type;
	}

	private MediaPlayer mPlayer = null;
	private boolean mIsVoicePalying = false;
	/**
	 * Written by the background task and read on the main thread in onActivityResult for request
	 * 8.
	 */
	private SubmitWorkInfoEntity mSubmitWorkInfoEntity = new SubmitWorkInfoEntity();

	/**
	 * Can be called when nothing is playing: with no player it only clears the flag and restores
	 * the last tile's icon.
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

	private ImageView currentPalyingIV;

	private class GetWorkSubmitInfoAsyncTask extends
			AsyncTask<Void, Void, Void> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			PublicUtils.showProgress(mContext);
		}

		@Override
		protected Void doInBackground(Void... params) {
			// Runs off the main thread; a null response leaves the previous file lists untouched.
			JSONObject object = HttpDao.replyDetail(mWorkInfoEntity.re_id);
			if (object != null) {
				boolean returnResult = HttpRequest.returnResult(object);
				LogUtils.e(TAG,
						"xyz debug ============================= object = "
								+ object.toString());
				if (returnResult) {
					try {
						JSONObject data = object.getJSONObject("data");
						if (data != null) {
							JSONArray files = data.getJSONArray("files");
							if (files != null) {
								// The lists are replaced on each successful fetch, not appended
								// to.
								mSubmitWorkInfoEntity.recordTime = new ArrayList<Integer>();
								mSubmitWorkInfoEntity.strFilePath = new ArrayList<String>();
								for (int j = 0; j < files.length(); j++) {
									JSONObject fileObject = files
											.getJSONObject(j);
									// Joined with "_" so onActivityResult can split path and URL
									// again; missing keys become empty strings.
									String filepath = fileObject
											.optString("hwf_path") + "_"
											+ fileObject.optString("hwf_url");
									// optInt gives 0 when hwf_length is absent.
									mSubmitWorkInfoEntity.recordTime
											.add(fileObject.optInt("hwf_length"));
									mSubmitWorkInfoEntity.strFilePath
											.add(filepath);
								}
							}
						}

					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			PublicUtils.cancelProgress();
			// The download dialog opens only if at least one file is listed; otherwise the strip
			// is left as it was.
			if (mSubmitWorkInfoEntity.strFilePath != null) {
				if (mSubmitWorkInfoEntity.strFilePath.size() > 0) {
					WorkInfoEntity entity = new WorkInfoEntity();
					entity.strAttachmentFilePath = new ArrayList<String>();
					entity.strAttachmentFilePath
							.addAll(mSubmitWorkInfoEntity.strFilePath);
					Intent intent = new Intent(mContext,
							DownloadWorkDialog.class);
					intent.putExtra("work", entity);
					((Activity) mContext).startActivityForResult(intent, 8);
				}
			}
		}
	}
}

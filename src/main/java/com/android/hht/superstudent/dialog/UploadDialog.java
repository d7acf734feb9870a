/*
 * Runs an upload screen that sends a list of local files one at a time to a cloud bucket, then a
 * thumbnail for each image among them, and returns the remote addresses to the caller. onCreate
 * builds the queue and posts the first message. Each success callback stores its result, advances
 * mCurUploadIndex and posts either the next upload or the finish message, so only one upload is in
 * flight at a time. The handler and the callback share mCurUploadIndex, the queue and the result
 * arrays. A failed upload, a missing file or a back press ends the screen with RESULT_CANCELED.
 */
package com.android.hht.superstudent.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.hht.superstudent.R;
import com.android.hht.superstudent.RootActivity;
import com.android.hht.superstudent.upload.UploadFileManager;
import com.android.hht.superstudent.utils.FileOperateUtils;
import com.android.hht.superstudent.utils.PublicUtils;
import com.android.hht.superstudent.utils.SharedPrefUtil;
import com.android.hht.superstudent.utils.SuperConstants;
import com.tencent.upload.task.ITask;
import com.tencent.upload.task.data.FileInfo;

import java.io.File;
import java.util.ArrayList;

/**
 * 上传对话框
 * 
 */
public class UploadDialog extends RootActivity {
	private static final String TAG = "UploadDialog";
	private Context mContext = null;
	private String uid = null;

	/**
	 * Upload queue: the caller's files first, then a second copy of every image path, whose slot
	 * uploads that image's thumbnail.
	 */
	private ArrayList<String> mUploadList = new ArrayList<String>();
	// 当前上传的序号
	private int mCurUploadIndex = 0;
	// 上传文件的总数
	private int mUploadTotal = 0;
	// 实际上传的总数
	private int mRealFileCount = 0;
	// 进度文本框
	private TextView mTvProg = null;
	/**
	 * Remote folder shared by every upload in this run, built as child id + "/" + current millis +
	 * "/" and returned to the caller as "path".
	 */
	private String mStrUploadPath = null;
	private ImageView mIvPb = null;
	/**
	 * Frame counter for setProgress, cycling through 0..8.
	 */
	private int index = 0;
	/**
	 * Maps each thumbnail slot (queue position minus mRealFileCount) back to its image's position
	 * in the caller's list.
	 */
	private int[] thumbnailFileIndex = null;
	/**
	 * Remote URL of each caller file, indexed like the caller's list.
	 */
	private String[] resultDatas = null;
	/**
	 * Thumbnail address for each caller file; entries stay "0" for files that are not images.
	 */
	private String[] resultThumbnailDatas = null;
	
	/**
	 * Overwritten in onCreate by the "bucket" extra, and also used as the first segment of
	 * thumbnail addresses.
	 */
	private String bucketType = "classicle";
	//缩略图的最大宽度和高度
	private int thumbnilWidth = 80;
	private int thumbnilHeight = 80;

	/**
	 * 移动进度
	 */
	private void setProgress() {
		// Shows frame progress<index>, then advances the counter and wraps it to 0 after frame 8,
		// so repeated calls loop through nine frames.
		switch (index) {
		case 0:
			mIvPb.setImageDrawable(mContext.getResources().getDrawable(
					R.drawable.progress0));
			break;
		case 1:
			mIvPb.setImageDrawable(mContext.getResources().getDrawable(
					R.drawable.progress1));
			break;
		case 2:
			mIvPb.setImageDrawable(mContext.getResources().getDrawable(
					R.drawable.progress2));
			break;
		case 3:
			mIvPb.setImageDrawable(mContext.getResources().getDrawable(
					R.drawable.progress3));
			break;
		case 4:
			mIvPb.setImageDrawable(mContext.getResources().getDrawable(
					R.drawable.progress4));
			break;
		case 5:
			mIvPb.setImageDrawable(mContext.getResources().getDrawable(
					R.drawable.progress5));
			break;
		case 6:
			mIvPb.setImageDrawable(mContext.getResources().getDrawable(
					R.drawable.progress6));
			break;
		case 7:
			mIvPb.setImageDrawable(mContext.getResources().getDrawable(
					R.drawable.progress7));
			break;
		case 8:
			mIvPb.setImageDrawable(mContext.getResources().getDrawable(
					R.drawable.progress8));
			break;
		default:
			break;
		}
		index++;
		if (index > 8) {
			index = 0;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_upload_work);
		mContext = this;
		uid = new SharedPrefUtil(mContext,
				"ChildInfo").getString(
				"child_id", null);
		mStrUploadPath =  uid + "/" + System.currentTimeMillis() + "/";
		thumbnilWidth = getIntent().getIntExtra("width", 80);
		thumbnilHeight = getIntent().getIntExtra("height", 80);
		
		String title = getIntent().getStringExtra("title");
		@SuppressWarnings("unchecked")
		ArrayList<String> list = (ArrayList<String>) getIntent().getSerializableExtra("list");
		bucketType = getIntent().getStringExtra("bucket");

		TextView tvTitle = (TextView) findViewById(R.id.tv_title);
		mTvProg = (TextView) findViewById(R.id.tv_prog);
		mIvPb = (ImageView) findViewById(R.id.iv_pb);
		setProgress();
		if (!TextUtils.isEmpty(title)) {
			tvTitle.setText(title);
		}

		// 有待上传的文件时，图片文件还需追加其缩略图
		if (list != null && list.size() > 0) {
			mUploadList.addAll(list);
			mRealFileCount = list.size();
			
			thumbnailFileIndex = new int[mRealFileCount];
			// The loop's own index shadows the field and counts the images found. Example: list
			// [a.jpg, b.doc, c.png] gives queue [a.jpg, b.doc, c.png, a.jpg, c.png],
			// thumbnailFileIndex [0, 2, 0] and mUploadTotal 5.
			for (int i = 0, index = 0; i < mRealFileCount; i++) {
				if(FileOperateUtils.getIsImageFile(list.get(i))){
					mUploadList.add(list.get(i));
					thumbnailFileIndex[index++] = i;
				}
			}
			
			
			mUploadTotal = mUploadList.size();
			if (mUploadTotal > 0) {
				// The counter counts only the caller's files, e.g. "1/3"; thumbnails are not
				// included.
				mTvProg.setText((mCurUploadIndex + 1) + "/" + mRealFileCount);
				resultDatas = new String[mRealFileCount];
				resultThumbnailDatas = new String[mRealFileCount];
				for(int i=0;i<mRealFileCount;i++){
					resultThumbnailDatas[i] = "0";
				}
				// Starts the chain. With an empty or missing list nothing is posted, and the
				// screen stays open until back is pressed.
				mHandler.sendEmptyMessage(1);
			}
		}
	}

	/**
	 * 处理消息
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			// Message codes: 0 cancels and closes, 1 uploads the queue entry at mCurUploadIndex, 2
			// returns the results, 3 advances the spinner.
			switch (msg.what) {
			case 0:
				setResult(Activity.RESULT_CANCELED);
				finish();
				break;
			// 上传下一个文件
			case 1:
				// While thumbnails upload, the counter stays at total/total.
				if (mCurUploadIndex < mRealFileCount) {
					mTvProg.setText((mCurUploadIndex + 1) + "/" + mRealFileCount);
				} else {
					//如果是缩略图
					mTvProg.setText((mRealFileCount) + "/" + mRealFileCount);
				}
				String upFilePath = mUploadList.get(mCurUploadIndex);
				File file = new File(upFilePath);
				if (file.exists()) {
					if(mCurUploadIndex < mRealFileCount){
						if (FileOperateUtils.getIsImageFile(upFilePath)) {
							// Images are replaced by a compressed copy before sending, but the
							// remote name still comes from the original file.
							upFilePath = PublicUtils.makeCompressImageFile(
									upFilePath, 1024, 1024, 500);
						}
						UploadFileManager ufm = UploadFileManager.getInstance().getUploadFileManager(mContext, bucketType, mUploadCallBack);
						String address = mStrUploadPath + file.getName();
						ufm.upload(upFilePath, address);
					}else{
						// Slots past mRealFileCount render a thumbnail of the image at the
						// requested width and height, saved as thumbnail_<name> in the temp upload
						// folder.
						Bitmap bitmap = PublicUtils.getFileThumbnail(upFilePath, thumbnilWidth, thumbnilHeight);
						File upImageDir = new File(SuperConstants.TEMP_UPLOAD_IMAGE_PATH);
						if(!upImageDir.exists()){
							upImageDir.mkdirs();
						}
						upFilePath = SuperConstants.TEMP_UPLOAD_IMAGE_PATH+"thumbnail_"+file.getName();
						PublicUtils.bitmapToFile(bitmap, upFilePath);
						
						UploadFileManager ufm = UploadFileManager.getInstance().getUploadFileManager(mContext, bucketType, mUploadCallBack);
						String address = mStrUploadPath + "thumbnail_" + file.getName();
						ufm.upload(upFilePath, address);
					}
				} else {
					// A queued file that no longer exists cancels the whole run.
					mHandler.sendEmptyMessage(0);
				}
				break;
				case 2:
					Intent intent = new Intent();
					// Both arrays are positioned like the caller's list, so the caller can pair
					// each file with its thumbnail.
					intent.putExtra("UploadTeacherDialog.uploadTeacherResult",
							resultDatas);
					intent.putExtra("UploadTeacherDialog.uploadTeacherThumbnailResult",
							resultThumbnailDatas);
					intent.putExtra("path", mStrUploadPath);
					setResult(Activity.RESULT_OK, intent);
					finish();
					break;
				case 3:
					setProgress();
					break;
				default:
					break;
			}
		}
	};

	/**
	 * 上传的回调类 UploadCallBack
	 */
	private UploadFileManager.UploadCallBack mUploadCallBack = new UploadFileManager.UploadCallBack() {
		@Override
		public void onUploadSucceed(FileInfo result) {
			if(mCurUploadIndex < mRealFileCount){
				resultDatas[mCurUploadIndex] = result.url;
			} else{
				// The thumbnail address is rebuilt from the last segment of the returned URL, not
				// taken from the URL itself. Example: with bucket b, folder 7/123/ and a URL
				// ending /thumbnail_a.jpg, slot 3 writes "/b/7/123/thumbnail_a.jpg" to
				// resultThumbnailDatas[thumbnailFileIndex[0]].
				int seq = result.url.lastIndexOf("/");
				String filename = result.url.substring(seq +1);
				resultThumbnailDatas[thumbnailFileIndex[mCurUploadIndex-mRealFileCount]] = "/" + bucketType + "/" + mStrUploadPath + filename;
				// Deletes the local temp thumbnail whose name matches that segment.
				String fullpath = SuperConstants.TEMP_UPLOAD_IMAGE_PATH+filename;
				File file = new File(fullpath);
				if(file.exists())
					file.delete();
			}
			// The queue moves forward only here; the next message reads the new index.
			mCurUploadIndex++;
			if (mCurUploadIndex < mUploadTotal) {
				mHandler.sendEmptyMessage(1);
			} else {
				mHandler.sendEmptyMessage(2);
			}
		}

		@Override
		public void onUploadStateChange(ITask.TaskState state) {
		}

		@Override
		public void onUploadProgress(long totalSize, long sendSize) {
			// Each progress report advances the spinner by one frame, whatever the byte counts
			// are.
			mHandler.sendEmptyMessage(3);
		}

		@Override
		public void onUploadFailed(int errorCode, String errorMsg) {
			mHandler.sendEmptyMessage(0);
		}
	};

	/**
	 * 处理用户的按键
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean result = false;
		// Back cancels the current upload through the shared manager and returns RESULT_CANCELED.
		// The event is consumed, so the default back handling does not run.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			// 按下了返回键时取消上传
			UploadFileManager.getInstance().cancelUpoad();
			Intent intent = new Intent();
			setResult(Activity.RESULT_CANCELED, intent);
			finish();
			result = true;
		} else {
			result = super.dispatchKeyEvent(event);
		}
		return result;
	}
}

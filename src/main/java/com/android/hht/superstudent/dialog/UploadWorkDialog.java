/*
 * Uploads the attachment files of a work entity one at a time to the "work" bucket and returns the
 * entity along with their remote URLs. onCreate queues the attachment paths and posts the first
 * message. Each success callback records the URL, advances mCurUploadIndex and posts either the
 * next upload or the finish message. The handler and the callback share the index, the queue and
 * the result array. A failed upload or a missing file shows a failure toast and closes with
 * RESULT_CANCELED; the back key does the same without the toast.
 */
package com.android.hht.superstudent.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.hht.superstudent.R;
import com.android.hht.superstudent.RootActivity;
import com.android.hht.superstudent.entity.WorkInfoEntity;
import com.android.hht.superstudent.upload.UploadFileManager;
import com.android.hht.superstudent.utils.FileOperateUtils;
import com.android.hht.superstudent.utils.PublicUtils;
import com.android.hht.superstudent.utils.SharedPrefUtil;
import com.tencent.upload.task.ITask;
import com.tencent.upload.task.data.FileInfo;

import java.io.File;
import java.util.ArrayList;

/**
 * 上传作业附件的对话框
 *
 */
public class UploadWorkDialog extends RootActivity {
    private static final String TAG = "UploadWorkDialog";
    private Context mContext = null;
    private String uid = null;

	private WorkInfoEntity mWorkInfoEntity = null;
	private ArrayList<String> mUploadList = new ArrayList<String>();
    /**
     * Remote addresses already used in this run, checked so that duplicate file names get distinct
     * addresses.
     */
    private ArrayList<String> mUploadAddrList = new ArrayList<String>();
	// 当前上传的序号
	private int  mCurUploadIndex = 0;
	// 进度文本框
	private TextView mTvProg = null;
	/**
	 * Remote folder child id + "/" + current millis + "/", shared by all attachments and returned
	 * as "path".
	 */
	private String mStrUploadPath = null;
	private ImageView mIvPb = null;
	/**
	 * Spinner frame counter for setProgress, cycling through 0..8.
	 */
	private int index = 0;

	/**
	 * Remote URL of each attachment, in queue order.
	 */
	private String[] resultDatas = null;

	// 移动进度
	private void setProgress() {
		// Shows frame progress<index>, then advances the counter and wraps it to 0 after frame 8.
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

		uid = new SharedPrefUtil(mContext, "ChildInfo").getString("child_id", null);
		mStrUploadPath = uid + "/" + System.currentTimeMillis() + "/";
		// The "work" extra is read below without a null check, so callers must supply it.
		mWorkInfoEntity = (WorkInfoEntity) getIntent().getSerializableExtra("work");

        mTvProg = (TextView) findViewById(R.id.tv_prog);
		mIvPb = (ImageView) findViewById(R.id.iv_pb);
		setProgress();
		if(mWorkInfoEntity.strAttachmentFilePath != null && mWorkInfoEntity.strAttachmentFilePath.size() > 0){
			mUploadList.addAll(mWorkInfoEntity.strAttachmentFilePath);
		}
		// With no attachments nothing is posted, and the screen stays open until back is pressed.
		if (mUploadList.size() > 0) {
			// Counter text such as "1/4".
			mTvProg.setText((mCurUploadIndex + 1) + "/" + mUploadList.size());
			resultDatas = new String[mUploadList.size()];
			mHandler.sendEmptyMessage(1);
		}
    }

    private Handler mHandler = new Handler(){
        public void handleMessage(android.os.Message msg) {
            // Message codes: 0 reports failure and closes, 1 uploads the entry at mCurUploadIndex,
            // 2 returns the results, 3 advances the spinner.
            switch (msg.what) {
				case 0:
					Toast.makeText(mContext, mContext.getString(R.string.str_work_sumit_fail), Toast.LENGTH_SHORT).show();
					setResult(Activity.RESULT_CANCELED);
					finish();
					break;
				// 上传下一个文件
				case 1:
					mTvProg.setText((mCurUploadIndex + 1) + "/" + mUploadList.size());
					String upFilePath = mUploadList.get(mCurUploadIndex);
					File file = new File(upFilePath);
					if (file.exists()) {
						if (FileOperateUtils.getIsImageFile(upFilePath)) {
							// The compressed copy is what gets sent, but the remote name comes
							// from the original file.
							upFilePath = PublicUtils.makeCompressImageFile(mUploadList.get(mCurUploadIndex), 1024, 1024, 500);
						}
						// Attachments go to the "work" bucket. All of them share the remote folder
						// uid/millis/, which is returned as "path"; a name already sent in this
						// batch gets the attachment's index in front.
						UploadFileManager ufm = UploadFileManager.getInstance().getUploadFileManager(mContext, "work", mUploadCallBack);
						String address = mStrUploadPath + file.getName();
						// Example: two attachments both named x.jpg at positions 0 and 1 go to
						// uid/millis/x.jpg and uid/millis/1_x.jpg.
						if (mUploadAddrList.contains(address)) {
							address = mStrUploadPath + mCurUploadIndex + "_" + file.getName();
						}
                        mUploadAddrList.add(address);
						ufm.upload(upFilePath, address);
					} else {
						// A missing attachment aborts the whole batch.
						mHandler.sendEmptyMessage(0);
					}
					break;
				case 2:
					Intent intent = new Intent();
					// The entity is returned as it was received; the URLs travel separately, in
					// queue order.
					intent.putExtra("work", mWorkInfoEntity);
					intent.putExtra("UploadWorkDialog.uploadWorkResult", resultDatas);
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

    private UploadFileManager.UploadCallBack mUploadCallBack = new UploadFileManager.UploadCallBack() {
		@Override
		public void onUploadSucceed(FileInfo result) {
			resultDatas[mCurUploadIndex] = result.url;
			// The queue moves forward only here; the next message reads the new index.
			mCurUploadIndex++;
			if (mCurUploadIndex < mUploadList.size()) {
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
			// Each progress report steps the spinner one frame, whatever the byte counts are.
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
		// Back cancels the shared manager's upload, returns RESULT_CANCELED and consumes the
		// event.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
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

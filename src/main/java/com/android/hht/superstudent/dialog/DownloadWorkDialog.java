/*
 * Downloads a work entry's attachments that are not yet on disk, one at a time, into directories
 * under SuperConstants.WORK_DATA_PATH, while showing a cycling progress icon and an "n/total"
 * counter. onCreate parses each attachment entry into two same-ordered lists, one of URLs and one
 * of target directories, then posts message 1. Handler case 1 starts the download at
 * mCurDownloadIndex. The download callback moves each finished file into place and posts the next
 * step: 1 for the next file, 2 when all are done, 0 on failure and 3 on progress. The result is
 * RESULT_OK after every download succeeds, and RESULT_CANCELED on any failure or when nothing
 * needed downloading.
 */
package com.android.hht.superstudent.dialog;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.hht.superstudent.R;
import com.android.hht.superstudent.RootActivity;
import com.android.hht.superstudent.entity.WorkInfoEntity;
import com.android.hht.superstudent.upload.UploadFileManager;
import com.android.hht.superstudent.utils.PublicUtils;
import com.android.hht.superstudent.utils.SuperConstants;
import com.tencent.download.core.DownloadResult;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class DownloadWorkDialog extends RootActivity {
    
    private static final String TAG = "DownloadWorkDialog";

    
    private Context mContext = null;
    
    /**
     * Comes from the launching Intent's "work" extra; onCreate dereferences it without a null
     * check, so that extra must be present.
     */
    private WorkInfoEntity mWorkInfoEntity = null;
    /**
     * 待下载列表
     */
    private ArrayList<String> mDownloadList = new ArrayList<String>();
    /**
     * 当前下载到哪个文件
     */
    private int mCurDownloadIndex = 0;
    
    private TextView mTvProg = null;
    private ImageView mIvPb = null;
    
    /**
     * Stays in the range 0..8, one value per progress drawable.
     */
    private int index = 0; //进度图标的编号
    
    /**
     * 待下载文件各自的目录，与待下载列表同序
     */
    private ArrayList<String> mDownloadPathList = new ArrayList<String>();
    
    /**
     * 下载回调
     */
    private UploadFileManager.DownloadCallBack mDownloadCallBack = new UploadFileManager.DownloadCallBack() {
        
        @Override
        public void onDownloadSucceed(String url, DownloadResult result) {
            // Reads the URL from the list at the current index, not from the url argument, so each
            // success is matched to the file the handler started last.
            String decodeUrl = PublicUtils.decode(mDownloadList.get(mCurDownloadIndex));
            
            String filename = PublicUtils.getFileName(decodeUrl);
            // Parts are joined without adding separators; each file goes to its own entry's directory.
            String filePath = SuperConstants.WORK_DATA_PATH + mDownloadPathList.get(mCurDownloadIndex) + filename;
            
            // The same containment check onCreate applies; a destination outside the work data
            // directory is treated as a download failure.
            if (!isInsideWorkDataPath(filePath)) {
                mHandler.sendEmptyMessage(0);
                return;
            }
            
            // Moves the file from wherever the download manager saved it to its final directory
            // plus its decoded file name.
            PublicUtils.moveFile(result.getPath(), filePath);
            
            // Advanced before the size check, so with 3 files the second success gives index 2 < 3
            // and posts 1, and the third gives 3 and posts 2.
            mCurDownloadIndex++;
            
            if (mCurDownloadIndex < mDownloadList.size()) {
                mHandler.sendEmptyMessage(1);
            } else {
                mHandler.sendEmptyMessage(2);
            }
        }
        
        @Override
        public void onDownloadProgress(String url, long totalSize, float progress) {
            // Each progress report advances the icon by one frame whatever the progress value, so
            // the icon shows activity rather than a percentage.
            mHandler.sendEmptyMessage(3);
        }
        
        @Override
        public void onDownloadFailed(String url, DownloadResult result) {
            mHandler.sendEmptyMessage(0);
        }
        
        @Override
        public void onDownloadCanceled(String url) {
        }
    };
    
    /**
     * 判断路径是否位于作业数据目录之内
     */
    private static boolean isInsideWorkDataPath(String path) {
        try {
            // Canonical paths resolve "." and ".." segments and symbolic links, so a path such as
            // base + "a/../../x" is judged by where it really points.
            String base = new File(SuperConstants.WORK_DATA_PATH).getCanonicalPath();
            String target = new File(path).getCanonicalPath();
            // The trailing separator stops a sibling such as "/data/work2" from matching the base
            // "/data/work" as a plain string prefix.
            String prefix = base.endsWith(File.separator) ? base : base + File.separator;
            return target.equals(base) || target.startsWith(prefix);
        } catch (IOException e) {
            // A path that cannot be resolved counts as outside.
            return false;
        }
    }
    
    /**
     * 循环切换进度图标
     */
    private void setProgress() {
        switch (index) {
        
        case 0:
            mIvPb.setImageDrawable(mContext.getResources().getDrawable(R.drawable.progress0));
            break;
        case 1:
            mIvPb.setImageDrawable(mContext.getResources().getDrawable(R.drawable.progress1));
            break;
        case 2:
            mIvPb.setImageDrawable(mContext.getResources().getDrawable(R.drawable.progress2));
            break;
        case 3:
            mIvPb.setImageDrawable(mContext.getResources().getDrawable(R.drawable.progress3));
            break;
        case 4:
            mIvPb.setImageDrawable(mContext.getResources().getDrawable(R.drawable.progress4));
            break;
        case 5:
            mIvPb.setImageDrawable(mContext.getResources().getDrawable(R.drawable.progress5));
            break;
        case 6:
            mIvPb.setImageDrawable(mContext.getResources().getDrawable(R.drawable.progress6));
            break;
        case 7:
            mIvPb.setImageDrawable(mContext.getResources().getDrawable(R.drawable.progress7));
            break;
        case 8:
            mIvPb.setImageDrawable(mContext.getResources().getDrawable(R.drawable.progress8));
            break;

        default:
            break;
        }

        // Wraps after frame 8: a call with index 8 shows progress8 and leaves index at 0.
        index++;
        if (index > 8) index = 0;
    }
    
    /**
     * Callback events reach the UI only through these messages: 0 fails and closes, 1 starts the
     * current download, 2 succeeds and closes, 3 advances the icon.
     */
    private Handler mHandler = new Handler()
    {

        @Override
        public void handleMessage(Message msg)
        {
            switch (msg.what) 
            {
                // 下载失败
                case 0:
                {
                    Toast.makeText(mContext, mContext.getString(R.string.str_work_file_download_fail),
                            Toast.LENGTH_SHORT).show();
                    setResult(RESULT_CANCELED);
                    finish();
                    break;
                }
                
                // 下载下一个
                case 1:
                {
                    // Shows the 1-based position, e.g. index 1 of 3 gives "2/3".
                    mTvProg.setText((mCurDownloadIndex + 1) + "/" + mDownloadList.size());
                    
                    String url = mDownloadList.get(mCurDownloadIndex);
                    // Only the directory is passed; the file name is appended when the callback
                    // moves the finished file.
                    String filePath = SuperConstants.WORK_DATA_PATH + mDownloadPathList.get(mCurDownloadIndex);
                    
                    UploadFileManager ufm = UploadFileManager.getInstance().getDownloadManager(mContext, "work",
                            mDownloadCallBack);
                    ufm.download(url, filePath);
                    break;
                }
                
                // 下载完毕
                case 2:
                {
                    Intent intent = new Intent();
                    // Returns success with an empty Intent; the caller gets no file list back.
                    setResult(RESULT_OK, intent);
                    finish();
                    break;
                }
                case 3:
                {
                    setProgress();   //设置进度条 
                    break;
                }
            }
        }
        
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upload_work);
        
        TextView tvTitle = (TextView)findViewById(R.id.tv_title);
        tvTitle.setText(getString(R.string.str_download_work_tips));
        
        mContext = this;
        
        mWorkInfoEntity = (WorkInfoEntity)getIntent().getSerializableExtra("work");
        mTvProg = (TextView)findViewById(R.id.tv_prog);
        mIvPb = (ImageView)findViewById(R.id.iv_pb);
        // Shows frame 0 and sets index to 1 before any download starts.
        setProgress();
        
        // 下载
        if (mWorkInfoEntity.strAttachmentFilePath != null && mWorkInfoEntity.strAttachmentFilePath.size() > 0) 
        {
            for (int i = 0; i < mWorkInfoEntity.strAttachmentFilePath.size(); i++) 
            {
                // 格式：下载目录_URL
                int off_set = mWorkInfoEntity.strAttachmentFilePath.get(i).indexOf("_");
                // Splits at the first underscore, so "hw1/_remote_a.png" gives directory "hw1/"
                // and URL "remote_a.png"; each entry must contain an underscore, or substring(0,
                // -1) throws.
                String downloadPath = mWorkInfoEntity.strAttachmentFilePath.get(i).substring(0,off_set);
                String url = mWorkInfoEntity.strAttachmentFilePath.get(i).substring(off_set+1);
                String filename = PublicUtils.getFileName(PublicUtils.decode(url));
                String filePath = SuperConstants.WORK_DATA_PATH + downloadPath + filename;
                // Entries whose destination resolves outside the work data directory are skipped
                // silently.
                if (!isInsideWorkDataPath(filePath))
                {
                    continue;
                }
                File file = new File(filePath);
                // Files already present are not downloaded again, which keeps mDownloadList and
                // mDownloadPathList the same length and order.
                if (!file.exists())
                {
                    // 文件不存在，添加到下载列表
                    mDownloadList.add(url);
                    mDownloadPathList.add(downloadPath);
                    // 创建目录
                    File fileDir = new File(PublicUtils.getFilePath(filePath));
                    // Creates the parent directory now, before the download writes into it.
                    if (!fileDir.exists()) fileDir.mkdirs();
                }
            }
        }
        
        if (mDownloadList.size() > 0) {
            mTvProg.setText((mCurDownloadIndex + 1) + "/" + mDownloadList.size());
            mHandler.sendEmptyMessage(1);
        } else {
            // Also taken when every attachment already exists, so the caller sees RESULT_CANCELED
            // even though the files are on disk.
            setResult(RESULT_CANCELED);
            finish();
        }
        
        
    }
}

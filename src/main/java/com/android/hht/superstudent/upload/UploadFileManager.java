/*
 * Wraps a cloud storage SDK's UploadManager and Downloader behind one shared instance. An upload
 * runs in stages: upload reuses a cached bucket and signature while their saved time is still
 * valid, and otherwise SignAsynctask fetches new ones. createDir then creates each level of the
 * remote folder path one command at a time, and executorUpload sends the file. Each upload takes a
 * number from mUploadSeq, and every stage and callback checks it, so cancelUpoad or a newer upload
 * quietly ends the older chain. The getUploadFileManager and getDownloadManager setup calls must
 * come first, because upload and download use the managers those calls create.
 */
package com.android.hht.superstudent.upload;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.android.hht.superstudent.net.HttpDao;
import com.android.hht.superstudent.utils.PublicUtils;
import com.android.hht.superstudent.utils.SharedPrefUtil;
import com.tencent.download.Downloader;
import com.tencent.download.core.DownloadResult;
import com.tencent.upload.Const;
import com.tencent.upload.UploadManager;
import com.tencent.upload.task.ITask;
import com.tencent.upload.task.IUploadTaskListener;
import com.tencent.upload.task.data.FileInfo;
import com.tencent.upload.task.impl.DirCreateTask;
import com.tencent.upload.task.impl.FileUploadTask;

import java.io.File;

import org.json.JSONObject;

public class UploadFileManager {
    
    //腾讯的AppID
    private static final String APPID = "YOUR_APP_ID";
    //文件类型
    private static final Const.FileType FILETYPE = Const.FileType.File;
    //UploadFileManager对象
    private static UploadFileManager instance = null;
    
    /**
     * Set only by getUploadFileManager; it opens the preference store named after mType, which
     * holds the cached signature.
     */
    private Context mContext = null;
    //UploadManager对象
    private UploadManager mUploadManager = null;
    //Downloader对象
    private Downloader mDownloaderManager = null;
    //返回Listener对象
    private UploadCallBack mUploadCallback = null;
    private DownloadCallBack mDownloadCallback = null;
    //全局变量bucketName
    private String mBucketName = null;
  //全局变量sign
    private String mSign = null;
  //全局变量srcPath
    private String mSrcPath = null;
  //全局变量destPath
    private String mDestPath = null;
  //全局变量type
    private String mType = null;
    /**
     * Holds the latest folder-creation command and is overwritten at each path level.
     */
    private DirCreateTask filetask = null;
    /**
     * Holds the most recent upload task; cancelUpoad uses its id, so only the last upload started
     * can be cancelled through it.
     */
    private FileUploadTask task = null;
    //上传的序号，取消或开始新的上传时加一：序号已变的上传不再继续，也不再回调
    private volatile int mUploadSeq = 0;
    
    /**
     * Set by the one-argument executorDownload; the overload that takes a caller's listener leaves
     * this field untouched.
     */
    private Downloader.DownloadListener listener;
    
    private UploadFileManager(){
        
    }
    
    /**
     * 得到UploadFileManager对象
     */
    public static UploadFileManager getInstance(){
        // The first call creates the instance and later calls reuse it, so the managers, callbacks
        // and paths set on it are shared by every caller.
        if(instance == null){
            instance = new UploadFileManager();
        }
        return instance;
    }
    
    /**
     * 上传文件时用，得到UploadManager对象和创建文件夹时所需要的一些对象
     * @param context context
     * @param type   type
     * @param callback UploadCallBack
     */
    public UploadFileManager getUploadFileManager(Context context,String type,UploadCallBack callback){
        // Replaces the callback and type for all later uploads, and builds a new UploadManager on
        // every call.
        this.mContext = context;
        mUploadCallback = callback;
        this.mType = type;
        this.mUploadManager = new UploadManager(context,APPID,FILETYPE,type);
        return this;
    }
    
    /**
     * Leaves mUploadCallback as it was, so a callback registered earlier keeps receiving upload
     * events.
     */
    public UploadFileManager getUploadFileManager(Context context,String type){
        this.mContext = context;
        this.mType = type;
        this.mUploadManager = new UploadManager(context,APPID,FILETYPE,type);
        return this;
    }
    
    /**
     * 下载文件时用，得到Downloader对象
     * @param context context
     */
    public UploadFileManager getDownloadManager(Context context,String persistenceId){
        // Each call builds a new Downloader that replaces the one made by earlier calls.
        this.mDownloaderManager = new Downloader(context,APPID,persistenceId);
        /*
		 * 可同时下载的最多文件数量
		 */
		this.mDownloaderManager.setMaxConcurrent(3);
		/*
		 * 是否启用HTTP断点续传功能
		 */
		this.mDownloaderManager.enableHTTPRange(true);
		/*
		 * 是否开启keep-alive
		 */
		this.mDownloaderManager.enableKeepAlive(true);
        return this;
    }
    
    
    public UploadFileManager getDownloadManager(Context context,String persistenceId,DownloadCallBack callback){
        // The callback is stored first; the listener built in executorDownload reads the field
        // when each event arrives.
        mDownloadCallback = callback;
        this.getDownloadManager(context, persistenceId);
        return this;
    }
    /**
     * The type becomes the top folder. For mType "docs" and destPath "a/b/f.txt", the string
     * "docs/a/b/f.txt" splits into [docs, a, b, f.txt]. Creation starts at index 1, so the first
     * command makes "/docs/a/" and the type folder alone is never created.
     */
    private void createDir(String bucketName,String sign,String srcPath,String destPath,int seq){
        StringBuffer buffer = new StringBuffer();
        buffer.append(mType);
        buffer.append("/");
        buffer.append(destPath);
        //用"/"分割路径
        String[] dest = buffer.toString().split("/");
        //递归创建文件夹
        executeCreateDir(bucketName, sign, dest, 1,srcPath,destPath,seq);
    }
    /**
     * 上传文件
     */
    public void upload(String srcPath,String destPath){
        this.mSrcPath = srcPath;
        this.mDestPath = destPath;
        // Taking a new number here makes any older upload that is still signing or creating
        // folders stop at its next sequence check.
        final int seq = ++mUploadSeq;
        boolean judgmentDate = false;
      //首先从share里面获取spu
        SharedPrefUtil spu = new SharedPrefUtil(
                mContext, mType);
      //其次判断本地是否有sign签名，如果有判断是否仍然有效，有效则直接调用上传的方法
        long startTime = spu.getLong("time", 0);
        // A zero time means no signature has been cached yet, so judgmentDate stays false and a
        // new signature is fetched.
        if(startTime > 0){
            long currentTime = System.currentTimeMillis();
            try {
                //判断本地存储的时间与当前时间的差，有效时返回true，继续执行else操作
                //否则去调用获取Sign接口
                judgmentDate = PublicUtils.judgmentDate(startTime, currentTime);
            } catch (Exception e) {
                // On an exception judgmentDate stays false, so a new signature is requested.
                e.printStackTrace();
            }
        }
        if(!judgmentDate){
            //启动异步任务
            new SignAsynctask(seq).execute(mType);
        }else{
            //直接取出bucketName和sign
            mBucketName = spu.getString("bucket", null);
            mSign = spu.getString("sign", null);
            // If either cached value is empty, nothing further happens: no request is sent and no
            // callback fires.
            if(!TextUtils.isEmpty(mBucketName) && !TextUtils.isEmpty(mSign)){
                //创建文件夹
                createDir(mBucketName, mSign, srcPath, destPath, seq);
            }
        }
        
    }


    
    /**
     * 下载文件
     */
    public void download(String url,String destPath){
        // Uses the internal listener, which forwards events to mDownloadCallback.
        executorDownload(url);
    }
    
    
    
    /**
     * 下载文件
     */
    public void download(String url,String destPath,Downloader.DownloadListener listener){
        // The caller's listener receives the events directly, and mDownloadCallback is not
        // involved.
        executorDownload(url,listener);
    }
    /**
     * 获取签名
     */
    public UploadFileManager getSign(String destPath){
        // The task below runs with the current number without raising it. On success it continues
        // into createDir with mSrcPath as last set, and a later upload or cancel makes its result
        // be ignored.
        this.mDestPath = destPath;
      //启动异步任务
        new SignAsynctask(mUploadSeq).execute(mType);
        return this;
    }
    /**
     * 创建文件夹
     * @param sign
     * @param dirname
     * @param index
     */
    private void executeCreateDir(final String bucketName, final String sign,final String[] dirname,final int index
            ,final String srcPath,final String destPath,final int seq) {
        // Fewer than three parts means only the type and the file name are present, so there is no
        // subfolder to create and the upload starts at once, as with "docs/f.txt".
        if(dirname.length >= 3){
            String fullpath = "/";
            // The path joins parts 0 through index, so for [docs, a, b, f.txt] and index 2 it is
            // "/docs/a/b/".
            for (int i = 0; i <= index; i++) {
                fullpath += dirname[i];
                fullpath += "/";
            }
            filetask = new DirCreateTask(FILETYPE,bucketName, fullpath, "rw",
                    new DirCreateTask.IListener() {
                        
                        @Override
                        public void onSuccess(DirCreateTask.CmdTaskRsp result) {
                            //最后一级目录创建成功后上传，否则继续创建下一级
                            if ((index+1) == (dirname.length-1)) {
                                executorUpload(bucketName, sign,srcPath,destPath,seq);
                            }else{
                                executeCreateDir(bucketName, sign, dirname, index+1,srcPath,destPath,seq);                        
                            }                       
                        }
                        
                        @Override
                        public void onFailure(int ret, String msg) {
                            if(-178 == ret){//该错误码按成功处理
                                if ((index+1) == (dirname.length-1)) {
                                    executorUpload(bucketName, sign,srcPath,destPath,seq);
                                }else{
                                    executeCreateDir(bucketName, sign, dirname, index+1,srcPath,destPath,seq); 
                                }
                            }else if (mUploadCallback != null && seq == mUploadSeq) {
                                mUploadCallback.onUploadFailed(ret, msg);
                            }
                        }
                        
                    });
            filetask.setAuth(sign);
            // Commands go out one at a time; the next level is started only from this command's
            // listener.
            mUploadManager.sendCommand(filetask);
        }else{
            executorUpload(bucketName, sign,srcPath,destPath,seq);
        }
    }
    
    

    /**
     * 上传文件
     * 
     * @param bucketName bucketName
     * @param sign sign
     */
    private void executorUpload(final String bucketName, final String sign,final String srcPath,String destpath,final int seq) {
        //签名或建文件夹时已取消的上传不再开始
        if (seq != mUploadSeq) {
            return;
        }
        // The remote path mirrors the folders built by createDir: the type folder, then destPath.
        final String destPath = "/"+mType + "/"+ destpath ;
        task = new FileUploadTask(
                bucketName, srcPath,destPath, mType,
                new IUploadTaskListener() {

                    @Override
                    public void onUploadSucceed(FileInfo result) {
                        if (mUploadCallback != null && seq == mUploadSeq) {
                            if (!TextUtils.isEmpty(result.url)) {
                                // The returned url is decoded before the caller sees it, and an
                                // empty url is passed through unchanged.
                                String url = PublicUtils.decode(result.url);
                                result.url = url;
                            }
                            mUploadCallback.onUploadSucceed(result);
                        }
                    }

                    @Override
                    public void onUploadStateChange(ITask.TaskState state) {
                        if (mUploadCallback != null && seq == mUploadSeq) {
                            mUploadCallback.onUploadStateChange(state);
                        }
                    }

                    @Override
                    public void onUploadProgress(long totalSize, long sendSize) {
                        long nProgress = (long) (sendSize * 100 / (totalSize * 1.0f));
                        //百分比
                        if (mUploadCallback != null && seq == mUploadSeq) {
                            mUploadCallback.onUploadProgress(totalSize, sendSize);
                        }
                    }

                    @Override
                    public void onUploadFailed(int errorCode, String errorMsg) {
                        if (mUploadCallback != null && seq == mUploadSeq) {
                            mUploadCallback.onUploadFailed(errorCode, errorMsg);
                        }
                    }
                });
        task.setAuth(sign);
        mUploadManager.upload(task);
    }
    
    
    /**
     * 下载文件
     * 
     * @param url url
     */
    private void executorDownload(final String url) {
        //编码url
        String emcodeUrl = PublicUtils.encodeUrl(url, "/");
        // A new listener is built on each call and stored in the field; it forwards each event to
        // whatever mDownloadCallback is at that moment.
        listener = new Downloader.DownloadListener() {
            
            @Override
            public void onDownloadSucceed(String url, DownloadResult result) {
                if(mDownloadCallback != null){
                    mDownloadCallback.onDownloadSucceed(url, result);
                }
            }
            
            @Override
            public void onDownloadProgress(String url, long totalSize, float progress) {
                // Progress arrives as a fraction and is scaled to a whole percentage, truncated by
                // the cast: 0.375 becomes 37.
                long nProgress = (int) (progress * 100);
                // 百分比
                if(mDownloadCallback != null){
                    mDownloadCallback.onDownloadProgress(url, totalSize, nProgress);
                }
            }
            
            @Override
            public void onDownloadFailed(String url, DownloadResult result) {
                if(mDownloadCallback != null){
                    mDownloadCallback.onDownloadFailed(url, result);
                }
            }
            
            @Override
            public void onDownloadCanceled(String url) {
                if(mDownloadCallback != null){
                    mDownloadCallback.onDownloadCanceled(url);
                }
            }
        };
        // A cached file that still exists is reported as a success synchronously, before this
        // method returns, and no network request is made.
        if (mDownloaderManager.hasCache(url)) {
            File file = mDownloaderManager.getCacheFile(url);
            if (file != null && file.exists()) {
                listener.onDownloadSucceed(url, new DownloadResult(url, file.getPath()));
                return;
            }
        }
        // Otherwise the whole download cache is cleared before fetching, which removes every
        // cached file and not only the one for this url.
        mDownloaderManager.cleanCache();
        mDownloaderManager.download(emcodeUrl, listener);    
    }
    
    
    
    /**
     * 下载文件，使用外部传入的listener
     * 
     * @param url url
     * @param listener listener
     */
    private void executorDownload(final String url,Downloader.DownloadListener listener) {
        //编码url
        String emcodeUrl = PublicUtils.encodeUrl(url, "/");  
        if (mDownloaderManager.hasCache(url)) {
            File file = mDownloaderManager.getCacheFile(url);
            if (file != null && file.exists()) {
                listener.onDownloadSucceed(url, new DownloadResult(url, file.getPath()));
                return;
            }
        }
        mDownloaderManager.cleanCache();
        mDownloaderManager.download(emcodeUrl, listener);    
    }
    
    /**
     * 得到文件
     * @param url
     */
    public File getFile(String url){
        File file = null;
        // Returns null when the url has no cache entry; if the entry exists but its file is gone,
        // the File object is returned anyway.
        if (mDownloaderManager.hasCache(url)) {
           file = mDownloaderManager.getCacheFile(url);
            if (file != null && file.exists()) {
                return file;
            }
        }
        return file;
    }
    
    /**
     * 清除下载缓存
     */
    public void cleanCache(){
        mDownloaderManager.cleanCache();
    }
    
    /**
     * 取消上传
     */
    public boolean cancelUpoad(){
       // Raising the number first ends the chain even when no task exists yet, such as during
       // signing. The result is true only if an upload task exists and the SDK cancels it.
       mUploadSeq++;
       return task != null && mUploadManager.cancel(task.getTaskId());
    }
    
    /**
     * 取消所有下载
     */
    public void cancelAllDownload(){
        mDownloaderManager.cancelAll();
    }
    
    /**
     * 取消某一个下载
     */
    public void cancelDownload(String url, Downloader.DownloadListener listener){
        mDownloaderManager.cancel(url, listener);
    }
    
    
    
    //创建AsyncTask
    class SignAsynctask extends AsyncTask<String, Void, JSONObject>{
        private final int seq;

        SignAsynctask(int seq) {
            this.seq = seq;
        }

        @Override
        protected JSONObject doInBackground(String... params) {
            // Runs off the main thread; params[0] is the type passed to execute.
            JSONObject jsonObject = HttpDao.sign(params[0]);
            return jsonObject;
        }
        @Override
        protected void onPostExecute(JSONObject result) {
            JSONObject bean;
            // A null reply or an outdated sequence number drops the result without any callback.
            if(result != null && seq == mUploadSeq){
                bean = result.optJSONObject("data");
                // A reply without a data object is reported as a failure with code -1 and the
                // server's message.
                if (bean == null) {
                    if (mUploadCallback != null) {
                        mUploadCallback.onUploadFailed(-1, result.optString("message"));
                    }
                    return;
                }
                mBucketName = bean.optString("bucketName");
                final String sign = bean.optString("sign");
                //缓存bucket和sign并保存当前时间
                SharedPrefUtil spu = new SharedPrefUtil(
                        mContext, mType);
                // Later calls to upload compare this timestamp with the current time to decide
                // whether the bucket and signature can be reused.
                spu.putLong("time", System.currentTimeMillis());
                spu.putString("bucket", mBucketName);
                spu.putString("sign", sign);
                spu.commit();
                //创建文件夹
                createDir(mBucketName, sign,mSrcPath,mDestPath,seq);
            }
            super.onPostExecute(result);
        }
    }
    
    
    
    
    /**
     * Events reach this callback only for the current upload; events from outdated sequence
     * numbers are dropped before it.
     */
    public interface UploadCallBack{
        public void onUploadSucceed(FileInfo result);
        public void onUploadFailed(int errorCode, String errorMsg);
        public void onUploadProgress(long totalSize, long sendSize);
        public void onUploadStateChange(ITask.TaskState state);
    }
    
    /**
     * From the internal listener, onDownloadProgress receives a whole percentage rather than the
     * raw fraction.
     */
    public interface DownloadCallBack{
        public void onDownloadSucceed(String cosPath, DownloadResult result);
        public void onDownloadProgress(String url, long totalSize, float progress);
        public void onDownloadFailed(String cosPath, DownloadResult result);
        public void onDownloadCanceled(String cosPath);
    }
}

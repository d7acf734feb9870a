/*
 * Downloads an APK to a fixed path on external storage, passes byte progress to a registered
 * listener and opens the package installer once the file is complete. getInstance hands out one
 * shared instance and replaces the static context on every call, so the install step uses
 * whichever context was passed last. A DownloadProgress must be registered with setProgress before
 * startDownload, because onLoading forwards every progress tick to it. The handler of the running
 * transfer is kept in the public static httpHandler field, where other code can reach it.
 */
package com.android.hht.superstudent.update;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;

public class LeKeTangAPKDownloadManager {
    private static Context context;
    public static HttpHandler<?> httpHandler;
    private static LeKeTangAPKDownloadManager instance;
    
    public interface DownloadProgress {
        void setProgress(long total , long current);
    }

    private DownloadProgress download;
    private LeKeTangAPKDownloadManager() {
        
    }
    
    public void setProgress(DownloadProgress download){
        this.download = download;
    }
    

    /**
     * The instance is created on the first call and reused after that; the context is overwritten
     * even when the instance already exists.
     */
    public static LeKeTangAPKDownloadManager getInstance(Context ctx) {
        context = ctx;
        if (instance == null) {
            instance = new LeKeTangAPKDownloadManager();
        }
        return instance;
    }

    // 下载地址可由系统属性 superstudent.leketang_url 指定
    private static final String apkUrl = System.getProperty("superstudent.leketang_url", "https://r.leleketang.com/dat/download/SchoolFantasyDalteria.apk");

    public void startDownload() {
        HttpUtils http = new HttpUtils();
        // In xUtils' download call, the two flags after the target path turn on resuming a partial
        // file and turn off renaming the file from the server response.
        httpHandler = http.download(
                apkUrl,
                "/mnt/sdcard/SuperFile/SchoolFantasyDalteria.apk",
                true, 
                false, 
                new RequestCallBack<File>() {

                    @Override
                    public void onStart() {
                        super.onStart();
                    }

                    @Override
                    public void onSuccess(ResponseInfo<File> info) {
                            // 下载成功，启动安装
                             Intent intentInstall = getApkFileIntent("/mnt/sdcard/SuperFile/SchoolFantasyDalteria.apk");
                             // The intent carries FLAG_ACTIVITY_NEW_TASK, so it can be started
                             // from the stored context even when that context is not an Activity.
                             context.startActivity(intentInstall);    
                    }
                    
                    @Override
                    public void onFailure(HttpException error, String msg) {
                    }

                    @Override
                    public void onLoading(long total, long current, boolean isUploading) {
                        download.setProgress(total, current);
                        super.onLoading(total, current, isUploading);
                    }
                });
    }

    private Intent getIntent(String param, String mimeType) {
        Intent intent = new Intent();
        // Without the new-task flag, starting this intent from a non-Activity context would fail.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(Intent.ACTION_VIEW);
        Uri uri = Uri.fromFile(new File(param));
        intent.setDataAndType(uri, mimeType);
        return intent;
    }

    private Intent getApkFileIntent(String param) {
        // The APK MIME type makes the system route this view intent to the package installer.
        return getIntent(param, "application/vnd.android.package-archive");
    }
    
}

/*
 * Checks for an app update off the UI thread, then either starts a silent download on Wi-Fi or
 * hands the result to showUpdateInfo to prompt the user. doInBackground fetches an UpdateDataInfo
 * from CheckUpdateDao, and onPostExecute stores the version, log and flags in the "Settings"
 * preferences before choosing silent download or prompt. preDownLoad installs an APK that already
 * finished downloading, or starts a DownloadTaskManager task, asking first when the connection is
 * not Wi-Fi. SimpleDownLoadListner writes download state back to the same preferences, keyed by
 * version, and opens the installer when the download finishes. SimpleUpdateAsyncTask supplies the
 * prompt dialog, where cancelling a forced update exits the app.
 */
package com.android.hht.superstudent.thread;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.android.hht.download.DownloadListener;
import com.android.hht.download.DownloadNotificationListener;
import com.android.hht.download.DownloadTask;
import com.android.hht.download.DownloadTaskManager;
import com.android.hht.superstudent.R;
import com.android.hht.superstudent.entity.UpdateDataInfo;
import com.android.hht.superstudent.update.CheckUpdateDao;
import com.android.hht.superstudent.utils.LogUtils;
import com.android.hht.superstudent.utils.PublicUtils;
import com.android.hht.superstudent.utils.SharedPrefUtil;

import java.io.File;

/**
 * 用来检查最新的可用的更新
 * 
 * 
 */
public abstract class UpdateAsyncTask extends AsyncTask<String, Void, UpdateDataInfo> implements View.OnClickListener {

    /**
     * Static and shared by all instances; onPostExecute overwrites it in place with the formatted
     * name, which every later path lookup here uses.
     */
    private static String APKNAME = "SuperAppStudent-%1$s.apk";

    /**
     * Set only in onPostExecute for a non-null result; preDownLoad, clean, recordDownload and
     * onClick read it, so they must run after that.
     */
    private UpdateDataInfo info;
    private Dialog wDialog;
    /**
     * True when forceupdate is 1; declining the mobile-data download then exits the app.
     */
    private boolean isForce;
    /**
     * Kept so the download listener can delete this task from the manager when it ends.
     */
    private DownloadTask task;
 
    protected final Context context;

    public UpdateAsyncTask(Context context) {
        this.context = context;
    }

    @Override
    protected void onPreExecute() {
        PublicUtils.showProgress(context);
        super.onPreExecute();
    }

    @Override
    protected UpdateDataInfo doInBackground(String... params) {
        // Both params must be passed to execute, or the index throws; a null result is treated as
        // "no update" in onPostExecute.
        return CheckUpdateDao.getUpdateInfo(params[0], params[1]);
    }

    @Override
    protected void onPostExecute(UpdateDataInfo updateInfo) {
        PublicUtils.cancelProgress();
        if (updateInfo != null) {
            APKNAME = String.format(APKNAME, updateInfo.getVersion()); //根据新版本号，为要下载的apk命名
            this.info = updateInfo;
            this.isForce = info.getForceupdate() == 1;
            SharedPrefUtil onoff = new SharedPrefUtil(context, "Settings");
            onoff.putString("version", updateInfo.getVersion());
            onoff.putString("log", updateInfo.getFirewarelog());
            onoff.putBoolean("new_apk_in_download",false);//is there a new version in downloading
            // The key defaults to true, so autoDownload is true only when "wifi_download_apk" was
            // explicitly stored as false.
            boolean autoDownload = !onoff.getBoolean("wifi_download_apk", true);
            boolean  isAutoShowPrompt = PublicUtils.isWifiActive(context);
            //wifi环境下静默下载
            if (autoDownload && isAutoShowPrompt && (!isForce)) {
                String updateTitle = context.getResources().getString(R.string.update_notification_home);
                preDownLoad(updateInfo.getFirewareurl(), updateTitle);// 静默下载
                Toast.makeText(context, R.string.wifi_auto_download, Toast.LENGTH_SHORT).show();
            } 
            onoff.putBoolean("has_new_version", true);//有新版本
            onoff.commit();
            // The same condition is passed so the subclass skips its dialog while the silent
            // download runs.
            showUpdateInfo(updateInfo, autoDownload && isAutoShowPrompt && !isForce);// 展示更新信息同时确定要不要静默下载
        } else {
            SharedPrefUtil onoff = new SharedPrefUtil(context, "Settings");
            onoff.putBoolean("has_new_version", false);//没有新版本
            onoff.commit();
            noUpdateInfo();
        }
    }

    /**
     * 先看在不在下载列表内，如果在且状态是已下载完毕，就进行安装，否则就是未下载
     */
    protected void preDownLoad(String url, String updateTitle) {
        SharedPrefUtil onoff = new SharedPrefUtil(context, "Settings");
        // Per-version flag: 1 is written by recordDownload(true) when a download completed, -1 by
        // clean, and -1 is also the default.
        int finish = onoff.getInt(info.getVersion(), -1);
        File file = new File("/mnt/sdcard/SuperFile/" + APKNAME);
        // The flag and the file are both checked, so a recorded finish whose file has since gone
        // leads to a fresh download.
        if (finish == 1 && file.exists()) {
            openApk(file);
        } else {
            // Resets the per-version flag and the downloading mark before a new download starts.
            clean();
            // Only a connection that is up but not Wi-Fi triggers the question; with no network at
            // all it goes straight to downloadApk.
            if (!PublicUtils.isWifiActive(context) && PublicUtils.isNetWork(context)) {
                showNotWifiTip();
            } else {
                downloadApk(url, updateTitle);
            }
        }
    }

    protected void downloadApk(String url, String updateTitle) {
        task = new DownloadTask(url, "/mnt/sdcard/SuperFile", APKNAME, updateTitle, null);
        DownloadTaskManager dm = DownloadTaskManager.getInstance(this.context);
        dm.registerListener(task, new DownloadNotificationListener(this.context, task));
        // SimpleDownLoadListner records start, finish and failure in preferences and installs the
        // APK on finish.
        dm.registerListener(task, new SimpleDownLoadListner());
        dm.startDownload(task);
    }

    protected void showNotWifiTip() {
        wDialog = new Dialog(context, R.style.dialog);
        wDialog.setContentView(R.layout.dialog_notify_not_wifi);
        View cancelView = wDialog.findViewById(R.id.wifi_cancel);
        View okView = wDialog.findViewById(R.id.wifi_ok);
        okView.setOnClickListener(this);
        cancelView.setOnClickListener(this);
        wDialog.show();
    }

    @Override
    public void onClick(View v) {
        // Handles the buttons of showNotWifiTip; the subclass calls this first, so these ids still
        // work there.
        switch (v.getId()) {
        case R.id.wifi_ok:
            wDialog.dismiss();
            downloadApk(info.getFirewareurl(), context.getResources().getString(R.string.update_notification_home));
            break;
        case R.id.wifi_cancel:
            wDialog.dismiss();
            if (isForce) {
                exit();
            }
        default:
            break;
        }
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK lets startActivity work when context is not an Activity.
     */
    protected void openApk(File file) {
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(Intent.ACTION_VIEW);
        Uri uri = Uri.fromFile(file);
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        context.startActivity(intent);
    }

    /**
     * Does nothing if the downloaded file is absent.
     */
    protected void openApk() {
        File file = new File("/mnt/sdcard/SuperFile/" + APKNAME);
        if (file.exists()) {
            openApk(file);
        }
    }

    protected void exit() {
        PublicUtils.exitApp();
    }

    /**
     * 清除安装包
     */
    protected void clean() {
        LogUtils.d("clean apk file");
        File file = new File("/mnt/sdcard/SuperFile/" + APKNAME);
        // deleteOnExit only schedules removal for when the VM exits; the file stays until then.
        file.deleteOnExit();
        SharedPrefUtil onoff = new SharedPrefUtil(context, "Settings");
        onoff.putBoolean("new_apk_in_download",false);//取消标记正在下载
        onoff.putInt(info.getVersion(), -1);
        onoff.commit();
    }

    protected void noUpdateInfo() {
        PublicUtils.showToast(context, "没有可用更新");
    }

    /**
     * 记录下载状态,true为已下载
     */
    protected void recordDownload(boolean bool) {
        // True marks this version complete so the next preDownLoad installs directly; false resets
        // state through clean.
        SharedPrefUtil onoff = new SharedPrefUtil(context, "Settings");
        if (bool) {
            onoff.putBoolean("new_apk_in_download",false);//取消标记正在下载
            String version = info.getVersion();
            onoff.putInt(version, 1);
            onoff.commit();
        } else {
            clean();
        }
    }

    /**
     * 展示更新信息
     * 
     * @param updateInfo
     * @param shouldDownload
     *            是否需要进行后台下载应用
     */
    public abstract void showUpdateInfo(UpdateDataInfo updateInfo, boolean shouldDownload);

    /**
     * 描述：用于提供基本用户对话框，选择升级的
     */
    public static class SimpleUpdateAsyncTask extends UpdateAsyncTask {

        /**
         * info and isForce below are separate from the base class fields of the same names and are
         * set in showUpdateInfo.
         */
        private Dialog dialog;
        private TextView textVersion;
        private TextView textUpdateLog;

        private View cancel;
        private TextView confirm;

        private UpdateDataInfo info;
        private boolean isForce;

        protected OnOperateClickListener listener;

        public SimpleUpdateAsyncTask(Context context) {
            super(context);
        }

        @Override
        public void showUpdateInfo(UpdateDataInfo updateInfo, boolean shouldDownload) {
            // No dialog when a silent download was started.
            if (!shouldDownload) {
                this.info = updateInfo;
                dialog = new Dialog(context, R.style.dialog);
                dialog.setContentView(R.layout.dialog_update);
                textVersion = (TextView) dialog.findViewById(R.id.update_find_version);
                textUpdateLog = (TextView) dialog.findViewById(R.id.update_contents);
                cancel = dialog.findViewById(R.id.newfolder_cancel_tv);
                confirm = (TextView) dialog.findViewById(R.id.newfolder_ok_tv);
                cancel.setOnClickListener(this);
                confirm.setOnClickListener(this);
                updateTipView();

                isForce = updateInfo.getForceupdate() == 1;
                if (isForce) {
                    // A forced update cannot be dismissed with the back button.
                    dialog.setCancelable(false);
                }
                dialog.show();
            }
        }

        private void updateTipView() {
            String version = String.format(context.getResources().getString(R.string.find_newversion), info.getVersion());
            textVersion.setText(version);
            textUpdateLog.setText(info.getFirewarelog());
        }

        private void updateInDwonloadView() {
            textVersion.setVisibility(View.INVISIBLE);
            confirm.setTextColor(context.getResources().getColor(R.color.gray));
            confirm.setClickable(false);
            textUpdateLog.setText(R.string.str_downloading);
        }

        @Override
        public void onClick(View v) {
            // Lets the base class handle the mobile-data dialog ids; for these dialog ids its
            // switch matches nothing.
            super.onClick(v);
            switch (v.getId()) {
            case R.id.newfolder_cancel_tv:
                dialog.dismiss();
                // A listener returning true takes over; otherwise cancelling a forced update exits
                // the app.
                if (listener == null || !listener.onClick(OnOperateClickListener.OPREATE_CANCEL)) {
                    if (isForce) {
                        exit();
                    }
                }
                break;
            case R.id.newfolder_ok_tv:

                // A forced update keeps the dialog open in a downloading state with confirm
                // disabled.
                if (!isForce) {
                    dialog.dismiss();
                } else {
                    updateInDwonloadView();
                }
                if (listener == null || !listener.onClick(OnOperateClickListener.OPREATE_CONFIRM)) {
                    preDownLoad(info.getFirewareurl(),
                            context.getResources().getString(R.string.update_notification_home));
                }
                break;
            }
        }

        public OnOperateClickListener getListener() {
            return listener;
        }

        public void setListener(OnOperateClickListener listener) {
            this.listener = listener;
        }

        /**
         * The constants are the operate values passed to onClick.
         */
        public interface OnOperateClickListener {
            public static final int OPREATE_CANCEL = 0;
            public static final int OPREATE_CONFIRM = 1;

            /**
             * @param operate
             *            参照 OnClickListener 标准
             * @return 没有处理 return false 默认处理
             */
            public boolean onClick(int operate);
        }
    }

    /**
     * Only start, finish and fail act; stop, pause and progress are ignored.
     */
    class SimpleDownLoadListner implements DownloadListener {
        @Override
        public void onDownloadStop() {
        }

        @Override
        public void onDownloadStart() {
            SharedPrefUtil onoff = new SharedPrefUtil(context, "Settings");
            onoff.putBoolean("new_apk_in_download",true);//标记一个正在下载
            onoff.commit();
        }

        @Override
        public void onDownloadPause() {
        }

        @Override
        public void onDownloadFinish(String savedPath) {
            LogUtils.d("apk download success, try to open it");
            recordDownload(true);
            DownloadTaskManager dm = DownloadTaskManager.getInstance(context);
            // The task is removed from the manager before the installer opens.
            dm.deleteDownloadTask(task);//删除下载任务
            openApk();
        }

        @Override
        public void onDownloadProgress(long downloaded, long total, int percent) {
        }

        @Override
        public void onDownloadFail() {
            LogUtils.d("apk download failed plase try later");
            recordDownload(false);
            DownloadTaskManager dm = DownloadTaskManager.getInstance(context);
            dm.deleteDownloadTask(task);//删除下载任务
        }
    }
}

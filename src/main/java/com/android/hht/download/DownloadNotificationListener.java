/*
 * Mirrors one DownloadTask in a single system notification. The manager calls this listener on the
 * main thread, and each callback either rebuilds and reposts the notification under the same id or
 * removes it. While a download runs, the notification is ongoing and carries a 0–100 progress bar.
 * A failure leaves a notice the user can dismiss, with no bar. Finishing, pausing or stopping
 * removes the notification.
 */
package com.android.hht.download;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import com.android.hht.superstudent.R;

/**
 * Shows a download's progress in a notification.
 */
public class DownloadNotificationListener implements DownloadListener {
    private static final String CHANNEL = "download";
    private final Context context;
    private final DownloadTask task;
    private final NotificationManager manager;
    private final int id;

    public DownloadNotificationListener(Context context, DownloadTask task) {
        this.context = context;
        this.task = task;
        this.manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The id comes from the URL's hash, so every update for this task replaces the same
        // notification instead of adding another.
        this.id = task.getUrl().hashCode();
        // From Android O every notification must name a channel, so the channel is created here,
        // named with the task title, at low importance so updates make no sound.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL, task.getTitle(),
                    NotificationManager.IMPORTANCE_LOW));
        }
    }

    private void notify(String text, int percent, boolean ongoing) {
        Notification.Builder builder = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? new Notification.Builder(context, CHANNEL) : new Notification.Builder(context);
        builder.setSmallIcon(android.R.drawable.stat_sys_download).setContentTitle(task.getTitle())
                .setContentText(text).setOngoing(ongoing);
        // Only running states get a bar; for a failure the bar is left off, and ongoing false lets
        // the user swipe the notice away.
        if (ongoing) {
            builder.setProgress(100, percent, false);
        }
        manager.notify(id, builder.build());
    }

    @Override
    public void onDownloadStart() {
        notify(context.getString(R.string.str_downloading), 0, true);
    }

    @Override
    public void onDownloadProgress(long computeSize, long fileSize, int percent) {
        // The text is the bare percentage: 42 gives "42%" with the bar at 42 of 100.
        notify(percent + "%", percent, true);
    }

    @Override
    public void onDownloadFinish(String filePath) {
        manager.cancel(id);
    }

    @Override
    public void onDownloadFail() {
        notify(context.getString(R.string.download_fail), 0, false);
    }

    @Override
    public void onDownloadPause() {
        manager.cancel(id);
    }

    @Override
    public void onDownloadStop() {
        manager.cancel(id);
    }
}

/*
 * Runs each download on its own thread, streaming the HTTP body to a file in 8 KB blocks. Every
 * event is posted to the main thread and delivered to a copy of the task's listener list.
 * startDownload marks the task DOWNLOADING and posts onDownloadStart before the thread starts. The
 * task's state is the signal shared between threads: deleteDownloadTask flips it to PAUSE and
 * drops the listeners, and the loop stops at its next check without reporting anything. A
 * completed body sets FINISHED; any exception, including a non-200 response, sets FAILED and
 * reports a failure.
 */
package com.android.hht.download;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Runs downloads over HTTP on background threads and tells each task's listeners, on the main
 * thread, of its start, progress and end.
 */
public class DownloadTaskManager {
    /**
     * One manager per process, created on the first getInstance call; that method is synchronized
     * so two threads can't both create it.
     */
    private static DownloadTaskManager instance;
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Keyed by the task object, and DownloadTask has no equals of its own, so listeners must be
     * registered on the same instance that is downloaded. Every access holds this manager's lock.
     */
    private final Map<DownloadTask, List<DownloadListener>> listeners = new HashMap<DownloadTask, List<DownloadListener>>();

    private DownloadTaskManager() {
    }

    public static synchronized DownloadTaskManager getInstance(Context context) {
        if (instance == null) {
            instance = new DownloadTaskManager();
        }
        return instance;
    }

    /**
     * A task may have several listeners; registering the same one twice makes it hear every event
     * twice.
     */
    public synchronized void registerListener(DownloadTask task, DownloadListener listener) {
        List<DownloadListener> list = listeners.get(task);
        if (list == null) {
            list = new ArrayList<DownloadListener>();
            listeners.put(task, list);
        }
        list.add(listener);
    }

    /**
     * Stops telling the task's listeners anything; a running download ends at its next block.
     */
    public synchronized void deleteDownloadTask(DownloadTask task) {
        listeners.remove(task);
        task.setState(DownloadState.PAUSE);
    }

    /**
     * Returns a copy taken under the lock, so callbacks can run (and even register or delete)
     * without the loop walking the live list. An unknown or deleted task yields an empty list.
     */
    private synchronized List<DownloadListener> listenersOf(DownloadTask task) {
        List<DownloadListener> list = listeners.get(task);
        return list == null ? new ArrayList<DownloadListener>() : new ArrayList<DownloadListener>(list);
    }

    public void startDownload(final DownloadTask task) {
        task.setState(DownloadState.DOWNLOADING);
        // Posted before the thread starts, and the main handler runs posts in order, so
        // onDownloadStart always precedes any progress.
        handler.post(new Runnable() {
            public void run() {
                for (DownloadListener l : listenersOf(task)) {
                    l.onDownloadStart();
                }
            }
        });
        new Thread(new Runnable() {
            public void run() {
                download(task);
            }
        }).start();
    }

    private void download(final DownloadTask task) {
        final File file = new File(task.getFilePath(), task.getFileName());
        try {
            file.getParentFile().mkdirs();
            HttpURLConnection conn = (HttpURLConnection) new URL(task.getUrl()).openConnection();
            // Any status but 200 becomes an exception, so it takes the same failure path as
            // network errors.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new Exception("HTTP " + conn.getResponseCode());
            }
            // This is -1 when the server sends no length; then every percent below stays 0.
            final long total = conn.getContentLength();
            long done = 0;
            // Starts at -1 so the first block always posts, even at 0%.
            int lastPercent = -1;
            InputStream in = conn.getInputStream();
            OutputStream out = new FileOutputStream(file);
            try {
                byte[] buf = new byte[8192];
                int len;
                // The state is checked before each read, so a pause or delete ends the loop after
                // at most the block already in hand.
                while (task.getState() == DownloadState.DOWNLOADING && (len = in.read(buf)) != -1) {
                    out.write(buf, 0, len);
                    done += len;
                    // Copied into finals because the posted Runnable runs later on another thread
                    // and must see this block's values.
                    final long computed = done;
                    // Example: with total 200000, done 8192 gives 819200 / 200000 = 4%.
                    // Multiplying before dividing keeps whole percents, and only changes are
                    // posted, so a download makes at most 101 progress posts.
                    final int percent = total > 0 ? (int) (done * 100 / total) : 0;
                    if (percent != lastPercent) {
                        lastPercent = percent;
                        handler.post(new Runnable() {
                            public void run() {
                                for (DownloadListener l : listenersOf(task)) {
                                    l.onDownloadProgress(computed, total, percent);
                                }
                            }
                        });
                    }
                }
            } finally {
                out.close();
                in.close();
            }
            // A paused or deleted download returns here without any callback, and the part already
            // written stays on disk.
            if (task.getState() != DownloadState.DOWNLOADING) {
                return;
            }
            task.setState(DownloadState.FINISHED);
            handler.post(new Runnable() {
                public void run() {
                    for (DownloadListener l : listenersOf(task)) {
                        l.onDownloadFinish(file.getPath());
                    }
                }
            });
        } catch (Exception e) {
            // Any exception from the connection, the reads or the file ends up here. The partial
            // file is not removed.
            task.setState(DownloadState.FAILED);
            handler.post(new Runnable() {
                public void run() {
                    for (DownloadListener l : listenersOf(task)) {
                        l.onDownloadFail();
                    }
                }
            });
        }
    }
}

// Stand-in for the cloud upload SDK's UploadManager (the real SDK is not served by any registry): it
// runs each task on its own thread against the stand-in server's storage, whose address is the
// system property superstudent.api_url; its listeners are called on that thread.
package com.tencent.upload;

import android.content.Context;

import com.tencent.upload.task.ITask;

import java.util.HashMap;
import java.util.Map;

public class UploadManager {
    private final Map<Integer, ITask> tasks = new HashMap<>();

    public UploadManager(Context context, String appId, Const.FileType type, String persistenceId) {
    }

    public boolean upload(ITask task) {
        return sendCommand(task);
    }

    public synchronized boolean sendCommand(final ITask task) {
        tasks.put(task.getTaskId(), task);
        final String storage = System.getProperty("superstudent.api_url");
        new Thread(() -> {
            task.run(storage);
            synchronized (UploadManager.this) {
                tasks.remove(task.getTaskId());
            }
        }).start();
        return true;
    }

    public synchronized boolean cancel(int taskId) {
        ITask task = tasks.remove(taskId);
        if (task != null) {
            task.cancel();
        }
        return task != null;
    }
}

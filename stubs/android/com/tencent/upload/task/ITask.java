// Stand-in for the cloud upload SDK's task: an upload or a command sent to the storage, signed with the bucket's sign.
package com.tencent.upload.task;

import java.util.concurrent.atomic.AtomicInteger;

public abstract class ITask {
    public enum TaskState {
        WAITING, SENDING, SUCCEED, FAILED, CANCEL
    }

    private static final AtomicInteger ids = new AtomicInteger();
    private final int taskId = ids.incrementAndGet();
    private String auth;
    private volatile boolean cancelled;

    public void setAuth(String auth) {
        this.auth = auth;
    }

    public String getAuth() {
        return auth;
    }

    public int getTaskId() {
        return taskId;
    }

    public void cancel() {
        cancelled = true;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    /** Sends the task to the storage at the given address, on the calling thread. */
    public abstract void run(String storageUrl);
}

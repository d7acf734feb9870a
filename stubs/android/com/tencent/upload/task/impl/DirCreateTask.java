// Stand-in for the cloud upload SDK's DirCreateTask: makes a folder in the storage bucket; a folder
// that is already there fails with -178.
package com.tencent.upload.task.impl;

import com.tencent.upload.Const;
import com.tencent.upload.task.ITask;

import org.json.JSONObject;

public class DirCreateTask extends ITask {
    public interface IListener {
        void onSuccess(CmdTaskRsp result);

        void onFailure(int ret, String msg);
    }

    public static class CmdTaskRsp {
    }

    private final String bucket;
    private final String path;
    private final IListener listener;

    public DirCreateTask(Const.FileType type, String bucket, String path, String attribute, IListener listener) {
        this.bucket = bucket;
        this.path = path;
        this.listener = listener;
    }

    @Override
    public void run(String storageUrl) {
        try {
            JSONObject answer = Storage.post(storageUrl, bucket, path, "?op=create", getAuth(), new byte[0]);
            if (answer.getInt("code") == 0) {
                listener.onSuccess(new CmdTaskRsp());
            } else {
                listener.onFailure(answer.getInt("code"), answer.optString("message"));
            }
        } catch (Exception e) {
            listener.onFailure(-1, String.valueOf(e.getMessage()));
        }
    }
}

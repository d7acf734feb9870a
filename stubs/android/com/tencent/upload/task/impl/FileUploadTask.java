// Stand-in for the cloud upload SDK's FileUploadTask: sends one file to the storage bucket and hands
// back its URL there.
package com.tencent.upload.task.impl;

import com.tencent.upload.task.ITask;
import com.tencent.upload.task.IUploadTaskListener;
import com.tencent.upload.task.data.FileInfo;

import org.json.JSONObject;

import java.nio.file.Files;
import java.nio.file.Paths;

public class FileUploadTask extends ITask {
    private final String bucket;
    private final String srcPath;
    private final String destPath;
    private final IUploadTaskListener listener;

    public FileUploadTask(String bucket, String srcPath, String destPath, String attribute, IUploadTaskListener listener) {
        this.bucket = bucket;
        this.srcPath = srcPath;
        this.destPath = destPath;
        this.listener = listener;
    }

    @Override
    public void run(String storageUrl) {
        listener.onUploadStateChange(TaskState.SENDING);
        try {
            byte[] bytes = Files.readAllBytes(Paths.get(srcPath));
            JSONObject answer = Storage.post(storageUrl, bucket, destPath, "", getAuth(), bytes);
            if (isCancelled()) {
                listener.onUploadStateChange(TaskState.CANCEL);
            } else if (answer.getInt("code") == 0) {
                listener.onUploadProgress(bytes.length, bytes.length);
                FileInfo info = new FileInfo();
                info.url = answer.getJSONObject("data").getString("access_url");
                listener.onUploadStateChange(TaskState.SUCCEED);
                listener.onUploadSucceed(info);
            } else {
                listener.onUploadFailed(answer.getInt("code"), answer.optString("message"));
            }
        } catch (Exception e) {
            listener.onUploadFailed(-1, String.valueOf(e.getMessage()));
        }
    }
}

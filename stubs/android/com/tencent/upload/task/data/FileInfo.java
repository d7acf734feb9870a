// Stand-in for the cloud upload SDK's FileInfo: the uploaded file's URL.
package com.tencent.upload.task.data;

public class FileInfo {
    public String url;
}

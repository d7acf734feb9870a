// Stand-in for the cloud download SDK's DownloadResult: where a downloaded file was saved.
package com.tencent.download.core;

public class DownloadResult {
    private final String path;

    public DownloadResult(String url, String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }
}

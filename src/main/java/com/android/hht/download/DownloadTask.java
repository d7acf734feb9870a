/*
 * Records where one download comes from and where it goes, plus its current state.
 * DownloadTaskManager sets the state, and its worker thread reads it between blocks.
 */
package com.android.hht.download;

/**
 * One file to download: from url into filePath/fileName, titled for its notification (the
 * thumbnail is not shown).
 */
public class DownloadTask {
    private final String url;
    private final String filePath;
    private final String fileName;
    private final String title;
    /**
     * Volatile because the caller's thread changes it (start, delete) while the download thread
     * polls it on every block. A new task starts as INITIALIZE.
     */
    private volatile DownloadState state = DownloadState.INITIALIZE;

    public DownloadTask(String url, String filePath, String fileName, String title, String thumbnail) {
        this.url = url;
        this.filePath = filePath;
        this.fileName = fileName;
        this.title = title;
    }

    public String getUrl() {
        return url;
    }

    public String getFilePath() {
        return filePath;
    }

    public String getFileName() {
        return fileName;
    }

    public String getTitle() {
        return title;
    }

    public DownloadState getState() {
        return state;
    }

    /**
     * Package-private, so only the download package moves the state.
     */
    void setState(DownloadState state) {
        this.state = state;
    }
}

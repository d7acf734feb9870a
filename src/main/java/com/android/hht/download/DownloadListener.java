package com.android.hht.download;

/**
 * Callbacks for one download's life: start, progress, then finish, fail, pause or stop.
 * onDownloadProgress gives the bytes done and the total in bytes, plus the percent as a whole
 * number. onDownloadFinish gives the saved file's path.
 */
public interface DownloadListener {

    /**
     * 
     * <p>
     * Onloading is started to call back
     * </p>
     * 
     */
    public void onDownloadStart();

    /**
     * 
     * <p>
     * Callback loading progress
     * </p>
     * 
     * @param computeSize
     *            : Has been downloaded size
     * @param fileSize
     *            : file total size
     * @param percent
     *            : Percentage Downloaded
     */
    public void onDownloadProgress(long computeSize, long fileSize, int percent);

    /**
     * 
     * <p>
     * Download finished to call back
     * </p>
     * 
     * @param filePath
     *            : The downloaded file path
     */
    public void onDownloadFinish(String filePath);

    /**
     * 
     * <p>
     * Download failed callback
     * </p>
     * 
     */
    public void onDownloadFail();

    /**
     * 
     * <p>
     * Download pause callback
     * </p>
     * 
     */
    public void onDownloadPause();

    /**
     * 
     * <p>
     * To stop the download callback
     * </p>
     * 
     */
    public void onDownloadStop();
}

package com.android.hht.download;

/**
 * States of one download, beginning at INITIALIZE.
 */
public enum DownloadState {

    /**
     * <p>
     * Initialize state
     * </p>
     * 
     */
    INITIALIZE,

    /**
     * <p>
     * Download Status
     * </p>
     * 
     */
    DOWNLOADING,

    /**
     * <p>
     * Download failed
     * </p>
     * 
     */
    FAILED,

    /**
     * <p>
     * Complete download
     * </p>
     * 
     */
    FINISHED,

    /**
     * <p>
     * Pause Download
     * </p>
     * 
     */
    PAUSE;

}

/*
 * Supplies ExamActivity with the video-homework layout, the id of its XWalkView, and the page
 * address.
 */
package com.android.hht.superstudent;

/**
 * 视频作业：网页页面，网页调用的 NativeInterface 与 ExamActivity 相同
 */
public class VideoHomeWorkActivity extends ExamActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_videohomework;
    }

    @Override
    protected int getXWalkViewId() {
        return R.id.xwv_res_videohomework;
    }

    @Override
    protected String getPageUrl(String wkcid, String uid) {
        // The page route ends with the homework id and then the user id, as path segments.
        return "https://statics.app.example/distpar/index.html#/video/dovideo/" + wkcid + "/" + uid;
    }
}

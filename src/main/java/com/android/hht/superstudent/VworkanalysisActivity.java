/*
 * Supplies ExamActivity with the video-analysis layout, the id of its XWalkView, and the page
 * address.
 */
package com.android.hht.superstudent;

/**
 * 视频作业解析：网页页面，网页调用的 NativeInterface 与 ExamActivity 相同
 */
public class VworkanalysisActivity extends ExamActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_vworkanalysis;
    }

    @Override
    protected int getXWalkViewId() {
        return R.id.xwv_res_vworkanalysis;
    }

    @Override
    protected String getPageUrl(String wkcid, String uid) {
        // The analysis route ends with the homework id and then the user id, as path segments.
        return "https://statics.app.example/distpar/index.html#/video/analysis/" + wkcid + "/" + uid;
    }
}

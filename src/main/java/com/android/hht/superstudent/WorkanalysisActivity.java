/*
 * Supplies ExamActivity with the exercise-analysis layout, the id of its XWalkView, and the page
 * address.
 */
package com.android.hht.superstudent;

/**
 * 在线习题解析：网页页面，网页调用的 NativeInterface 与 ExamActivity 相同
 */
public class WorkanalysisActivity extends ExamActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_workanalysis;
    }

    @Override
    protected int getXWalkViewId() {
        return R.id.xwv_res_workanalysis;
    }

    @Override
    protected String getPageUrl(String wkcid, String uid) {
        // The exam analysis route ends with the homework id and then the user id, as path
        // segments.
        return "https://statics.app.example/distpar/index.html#/exam/analysis/" + wkcid + "/" + uid;
    }
}

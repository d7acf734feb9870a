/*
 * Shows one type of the child's homework as a paged pull-to-refresh list whose widgets come from
 * an inflated layout, which callers take from getView(). The constructor reads the child id, wires
 * the refresh listener (back to page 1 with an empty list) and the load-more listener (next page),
 * and starts the first fetch when a network is available. Each fetch runs
 * GetHomeWorkListAsyncTask: the background step requests the current page, parses it into its own
 * list and stores the finish and total counts. The UI step then appends that page to the shared
 * list, builds the adapter if none exists, and picks the empty message or the list.
 */
package com.android.hht.superstudent.view;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.hht.superstudent.R;
import com.android.hht.superstudent.adapter.HomeWorkListAdpter;
import com.android.hht.superstudent.entity.HomeWorkInfo;
import com.android.hht.superstudent.net.HttpDao;
import com.android.hht.superstudent.net.HttpRequest;
import com.android.hht.superstudent.utils.LogUtils;
import com.android.hht.superstudent.utils.PublicUtils;
import com.android.hht.superstudent.utils.SharedPrefUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class HomeWorkListView extends View {
    private static final String TAG = "HomeWorkListView";
    private Context mContext = null;
    /**
     * Sent as a string in the second argument of HttpDao.myWorks, so each instance lists only
     * works of that type.
     */
    private int type = 0;

    private View mView = null;
    private LinearLayout mLLInfo = null;
    private TextView mTvFinishNum = null;
    private TextView mTvNullInfo = null;
    private SuperPullRefreshListView workList;

    private String uid = null;
    /**
     * One-based page number; refresh sets it back to 1 and load-more raises it before its request
     * is sent.
     */
    private int page = 1;
    /**
     * Backing list handed to the adapter; it is cleared in onRefresh and extended in
     * onPostExecute, both on the UI thread.
     */
    private ArrayList<HomeWorkInfo> mHomeWorkInfoList = new ArrayList<HomeWorkInfo>();
    /**
     * Null means the next onPostExecute builds a fresh adapter and sets it on the list.
     */
    private HomeWorkListAdpter mAdapter;

    /**
     * Taken from the latest response's "finish" and "total" and shown as "finish/total"; each page
     * overwrites them.
     */
    private String finishNum = null;
    private String total = null;

    public HomeWorkListView(Context context, int type) {
        super(context);
        this.mContext = context;
        this.type = type;
        mView = LayoutInflater.from(context).inflate(R.layout.view_homework, null);
        mLLInfo = (LinearLayout) mView.findViewById(R.id.ll_info);
        mTvFinishNum = (TextView) mView.findViewById(R.id.finishnum);
        mTvNullInfo = (TextView) mView.findViewById(R.id.no_homework_text);
        workList = (SuperPullRefreshListView) mView.findViewById(R.id.work_list);
        // Both panels stay hidden until the first result decides which one to show.
        mLLInfo.setVisibility(View.GONE);
        mTvNullInfo.setVisibility(View.GONE);
        // With no stored child_id this is the empty string, and requests are still sent with it.
        uid = new SharedPrefUtil(mContext, "ChildInfo").getString("child_id", "");

        workList.setCanRefresh(true);
        workList.setOnRefreshListener(new SuperPullRefreshListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (PublicUtils.isNetWork(mContext)) {
                    page = 1;
                    mHomeWorkInfoList.clear();
                    if (mAdapter != null) {
                        // The adapter is told about the cleared list before it is dropped, so old
                        // rows vanish at once.
                        mAdapter.notifyDataSetChanged();
                    }
                    mAdapter = null;
                    executTask();
                    // The task runs asynchronously, so the refresh header is reset without waiting
                    // for the new data.
                    workList.onRefreshComplete();
                } else {
                    workList.onRefreshComplete();
                    PublicUtils.showToastId(mContext, R.string.error_net);
                }
            }
        });
        workList.setOnLoadListener(new SuperPullRefreshListView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                if (PublicUtils.isNetWork(mContext)) {
                    // The page moves forward before the request, so the task reads the new value.
                    page++;
                    /*---- 请求数据 ----*/
                    executTask();
                    workList.onLoadMoreComplete();
                } else {
                    workList.onLoadMoreComplete();
                    PublicUtils.showToastId(mContext, R.string.error_net);
                }
            }
        });

        if (PublicUtils.isNetWork(mContext)) {
            // Initial load of page 1 when the view is built.
            executTask();
        } else {
            PublicUtils.showToastId(mContext, R.string.error_net);
        }
    }

    public View getView() {
        return mView;
    }

    private void executTask() {
        // Each call starts a new task on the shared thread pool, so tasks from quick repeated
        // refreshes or loads can run at the same time.
        new GetHomeWorkListAsyncTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * 线程任务
     */
    private class GetHomeWorkListAsyncTask extends AsyncTask<Void, Void, Integer> {
        /** The page parsed in the background. */
        private ArrayList<HomeWorkInfo> pageList = new ArrayList<HomeWorkInfo>();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The progress shown here is cancelled in onPostExecute.
            PublicUtils.showProgress(mContext);
        }

        @Override
        protected Integer doInBackground(Void... params) {
            /*---- 请求网络数据 ----*/
            JSONObject object = HttpDao.myWorks(uid, String.valueOf(type), String.valueOf(page));
            if (object == null) {
                // A null response yields a count of 0 and an empty page, so the existing list is
                // kept unchanged.
                return 0;
            }
            int ret = 0;
            // When the response is not judged a success, nothing is parsed and the count stays 0.
            boolean result = HttpRequest.returnResult(object);
            LogUtils.e(TAG, "dev debug ============================= object = " + object.toString());
            if (result) {
                /*---- 解析数据 ----*/
                try {
                    JSONObject data = (JSONObject) object.opt("data");
                    if (data != null && !TextUtils.isEmpty(data.toString())) {
                        JSONArray works = (JSONArray) data.opt("works");
                        // optString gives "" when a key is missing, which makes onPostExecute show
                        // "0/0".
                        finishNum = data.optString("finish");
                        total = data.optString("total");

                        int length = works.length();
                        // The count is the array length set before parsing, so it reflects the
                        // server's page even if a later entry fails to parse.
                        ret = length;
                        for (int i = 0; i < length; i++) {
                            HomeWorkInfo info = new HomeWorkInfo();
                            JSONObject homeworkinfo = (JSONObject) works.opt(i);
                            info.work_id = homeworkinfo.optString("work_id");
                            info.wkc_id = homeworkinfo.optString("wkc_id");
                            info.work_author = homeworkinfo.optString("work_author");
                            info.avatar = homeworkinfo.optString("avatar");
                            info.work_title = homeworkinfo.optString("work_title");
                            info.work_desc = homeworkinfo.optString("work_desc");
                            info.work_type = homeworkinfo.optString("work_type");
                            info.work_create = homeworkinfo.optString("work_create");
                            info.realname = homeworkinfo.optString("class_nick");
                            info.replied = homeworkinfo.optBoolean("replied");
                            info.strSendClassName = homeworkinfo.optString("class_name");

                            String work_date = homeworkinfo.optString("wkc_date");
                            // Appending "000" multiplies the numeric string by 1000, e.g. "1700"
                            // becomes "1700000"; an empty value becomes "000".
                            work_date += "000";
                            info.work_date = PublicUtils.formatTimeCommon(work_date);

                            String expired = homeworkinfo.optString("wkc_expire");
                            // Expiry fields are set only when "wkc_expire" is present; a
                            // non-numeric value makes parseLong throw and ends parsing of this
                            // page.
                            if (!TextUtils.isEmpty(expired)) {
                                info.work_expire = PublicUtils.getStrDate(expired);
                                info.lExpiredTime = Long.parseLong(expired);
                            }
                            info.re_id = homeworkinfo.optString("re_id");
                            // optJSONArray gives null when "files" is missing; such a homework has
                            // no attachments.
                            JSONArray files = homeworkinfo.optJSONArray("files");
                            if (files != null && files.length() > 0) {
                                info.recordTime = new ArrayList<Integer>();
                                info.strFilePath = new ArrayList<String>();
                                for (int j = 0; j < files.length(); j++) {
                                    JSONObject fileObject = (JSONObject) files.opt(j);
                                    // Path and URL are joined with an underscore, e.g. "a" and "b"
                                    // give "a_b".
                                    String filepath = fileObject.optString("hwf_path") + "_" + fileObject.optString("hwf_url");
                                    info.strFilePath.add(filepath);
                                    // recordTime and strFilePath are filled together, so index j
                                    // refers to the same file in both; a missing length reads as
                                    // 0.
                                    info.recordTime.add(fileObject.optInt("hwf_length"));
                                }
                            }
                            pageList.add(info);
                        }
                    }
                } catch (Exception e) {
                    // Entries parsed before the exception stay in pageList and are still shown.
                    e.printStackTrace();
                }
            }
            return ret;
        }

        @Override
        protected void onPostExecute(Integer datasize) {
            super.onPostExecute(datasize);
            PublicUtils.cancelProgress();
            // The page is added here, on the UI thread, so the list never changes under the adapter.
            mHomeWorkInfoList.addAll(pageList);
            /*---- 更新UI ----*/
            if (!TextUtils.isEmpty(finishNum) && !TextUtils.isEmpty(total)) {
                // For example finish "3" and total "10" display as "3/10".
                mTvFinishNum.setText(finishNum + "/" + total);
            } else {
                mTvFinishNum.setText("0/0");
            }

            if (mAdapter == null) {
                mAdapter = new HomeWorkListAdpter(mContext, mHomeWorkInfoList);
                workList.setAdapter(mAdapter);
            }
            // This checks the whole list, not just this page, so an empty later page leaves
            // earlier rows visible.
            if (mHomeWorkInfoList.size() == 0) {
                mLLInfo.setVisibility(View.GONE);
                mTvNullInfo.setVisibility(View.VISIBLE);
                workList.setBackgroundColor(mContext.getResources().getColor(R.color.transparent));
            } else {
                mLLInfo.setVisibility(View.VISIBLE);
                mTvNullInfo.setVisibility(View.GONE);
                workList.setBackgroundColor(mContext.getResources().getColor(R.color.title_bg));
                // A page of fewer than 20 works turns load-more off, e.g. 12; a page of 20 or more
                // keeps it on.
                if (datasize < 20) {
                    workList.setCanLoadMore(false);
                } else {
                    workList.setCanLoadMore(true);
                }
                mAdapter.notifyDataSetChanged();
            }

        }
    }
}

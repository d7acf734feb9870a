/*
 * Shows a student's class notices as a pull-to-refresh list fetched in pages of 20, opens one in a
 * detail screen, and sends a confirm-receipt reply. onCreate builds the views and starts the first
 * DownLoadCLassNoticeTask. Pull-down, load-more and handler message 0 start further tasks. These
 * tasks share CurruntPage and hasMoreDatas with the activity and fill noticeDataList, the list
 * given to the adapter. A task given four arguments is a refresh that restarts at page 1 and
 * replaces the rows, while three arguments append the next page. mInfo remembers the last opened
 * or confirmed notice so a later result or handler message can flag it replied.
 */
package com.android.hht.superstudent;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.a.a.b;
import com.android.hht.superproject.net.ResponseChecker;
import com.android.hht.superstudent.utils.SharedPrefUtil;
import com.android.hht.superstudent.view.SuperPullRefreshListView.OnLoadMoreListener;
import com.android.hht.superstudent.view.SuperPullRefreshListView.OnRefreshListener;
import com.android.hht.superstudent.view.SuperPullRefreshListView;
import com.android.hht.superstudent.adapter.ClassNoticeAdapter;
import com.android.hht.superstudent.adapter.ClassNoticeAdapter.OnCNoticeMakeSureClickListener;
import com.android.hht.superstudent.entity.ClassNoticeInfo;
import com.android.hht.superstudent.net.HttpDao;
import com.android.hht.superstudent.thread.AnnounceReplyThread;
import com.android.hht.superstudent.utils.PublicUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ClassNoticeActivity extends RootActivity implements View.OnClickListener, AdapterView.OnItemClickListener,
        OnCNoticeMakeSureClickListener
{
    /**
     * changeShow shows either this list frame or noticeShowRL, never both.
     */
    private FrameLayout noticeFL;
    SuperPullRefreshListView noticeLV;
    /**
     * True while the list frame is on screen; the back button and back key finish the activity
     * only in this state, otherwise they return to the list through changeShow(true).
     */
    private boolean isShowList = true;
    List<ClassNoticeInfo> noticeDataList = new ArrayList<ClassNoticeInfo>();

    /**
     * Page size sent to the server as text; a reply with exactly this many items is taken to mean
     * more pages may follow.
     */
    private static final String DownLoadNumberLimit = "20";
    private static final int REQUEST_CODE = 11;
    /**
     * Handler message code that marks mInfo as replied and redraws the list.
     */
    public static final int CHANGE_APPLY_STATE = -1;

    private RelativeLayout noticeShowRL;
    private TextView noticeTitleTV;// 消息标题
    private TextView noticeContentTV;// 消息内容
    private TextView noticePersonTV;// 消息人，老师姓名
    private TextView noticeTimeTV;// 消息发布时间
    private TextView noticeClassTV;// 班级日历所属的班级
    TextView noticeEmptyTV;

    RelativeLayout no_notice_rl;
    ClassNoticeAdapter noticeLVAdapter;
    /**
     * Runs on the main thread and is passed to ClassNoticeAdapter, so messages sent to it can
     * reload the list or update a row's replied state.
     */
    private Handler mHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
                case 0:
                    // Message 0 reloads from the first page; the fourth argument makes the task
                    // treat it as a refresh that replaces the list.
                    CurruntPage = 1;
                    new DownLoadCLassNoticeTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[] {
                            childID, DownLoadNumberLimit, "" + CurruntPage, "Refresh_addnewdata" });
                    break;
                case CHANGE_APPLY_STATE:// 修改申请是否被处理的状态
                    // Relies on mInfo having been set by onItemClick or onMakeSureClick before
                    // this message arrives.
                    mInfo.setIsReplied("1");
                    noticeLVAdapter.notifyDataSetChanged();
                    break;
                default:
                    break;
            }
        }
    };
    private String uid = null;
    String childID = null;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.class_notice_layout);
        initView();
        downloadData();
        b.a(this, "view_notifications", "查看通知次数");
    }

    /**
     * Toggles between the list frame and the detail panel and keeps isShowList in step, which the
     * back handling reads.
     */
    private void changeShow(boolean WeatherShowList)
    {
        if (WeatherShowList)
        {
            isShowList = true;
            noticeFL.setVisibility(View.VISIBLE);
            noticeShowRL.setVisibility(View.GONE);
            // Clearing every detail field on the way back keeps an old notice from showing the
            // next time the panel opens.
            noticeClassTV.setText(null);
            noticeContentTV.setText(null);
            noticeTimeTV.setText(null);
            noticeTitleTV.setText(null);
            noticePersonTV.setText(null);
        }
        else
        {
            isShowList = false;
            noticeFL.setVisibility(View.GONE);
            noticeShowRL.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Reads the child id from the ChildInfo preferences; without one the user is sent to
     * LoginActivity and this screen closes, otherwise the first page is requested with
     * CurruntPage, which is 1 at startup.
     */
    private void downloadData()
    {
        Bundle b = new Bundle();
        b.putString("name", getString(R.string.classnotice_title));
        uid = new SharedPrefUtil(this, "ChildInfo").getString("child_id", null);
        if (TextUtils.isEmpty(uid))
        {
            startActivity(new Intent(this, LoginActivity.class));
            finish();
        }
        else
        {
            childID = new SharedPrefUtil(this, "ChildInfo").getString("child_id", null);
            // childID is read from the same preference key as uid, so it holds the same value.
            if (TextUtils.isEmpty(childID))
            {
                PublicUtils.showToastId(this, R.string.childerror);
                return;
            }
            new DownLoadCLassNoticeTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[] { childID,
                    DownLoadNumberLimit, "" + CurruntPage, "Refresh_addnewdata" });
        }
        // Reached after both the login redirect and a started download, but not after the early
        // return for a missing child id.
        noticeLV.setCanRefresh(true);
    }

    private void initView()
    {
        Button back = (Button) findViewById(R.id.title_left_btn);
        TextView title = (TextView) findViewById(R.id.title_view);
        noticeLV = (SuperPullRefreshListView) findViewById(R.id.cnotice_list);
        noticeShowRL = (RelativeLayout) findViewById(R.id.notice_show_rl);
        noticeTitleTV = (TextView) findViewById(R.id.cnotice_title);
        noticeContentTV = (TextView) findViewById(R.id.cnotice_content);
        noticePersonTV = (TextView) findViewById(R.id.cnotice_person);
        noticeTimeTV = (TextView) findViewById(R.id.cnotice_time);
        noticeClassTV = (TextView) findViewById(R.id.cnotice_class);
        noticeFL = (FrameLayout) findViewById(R.id.notice_loading_fl);
        noticeEmptyTV = (TextView) findViewById(R.id.cnotice_null);
        no_notice_rl = (RelativeLayout) findViewById(R.id.no_notice_rl);
        title.setText(R.string.class_notice);
        back.setOnClickListener(this);
        noticePersonTV.setOnClickListener(this);
        // The adapter receives noticeDataList, which the task fills later before calling
        // notifyDataSetChanged.
        noticeLVAdapter = new ClassNoticeAdapter(this, mHandler, noticeDataList);
        noticeLV.setAdapter(noticeLVAdapter);
        noticeLVAdapter.setOnCNoticeMakeSureClickListener(this);
        noticeContentTV.setMovementMethod(new ScrollingMovementMethod());
        noticeLV.setOnItemClickListener(this);
        // 下拉刷新，获取新数据，清空已有数据，重新加载
        noticeLV.setOnRefreshListener(new OnRefreshListener()
        {
            public void onRefresh()
            {
                if (PublicUtils.isNetWork(ClassNoticeActivity.this))
                {
                    // 刷新View
                    new DownLoadCLassNoticeTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                            new String[] { childID, DownLoadNumberLimit, "1", "Refresh_addnewdata" });
                    // The pull header is closed as soon as the task is started, not when its data
                    // arrives; the task's onPreExecute progress display covers the wait.
                    noticeLV.onRefreshComplete();
                }
                else
                {
                    noticeLV.onRefreshComplete();
                    PublicUtils.showToastId(ClassNoticeActivity.this, R.string.no_network);
                }
            }
        });
        // 上拉加载更多
        noticeLV.setOnLoadListener(new OnLoadMoreListener()
        {
            public void onLoadMore()
            {
                if (PublicUtils.isNetWork(ClassNoticeActivity.this))
                {
                    // Three arguments mean load-more: the task keeps CurruntPage, which the last
                    // full page already moved to the next page number.
                    if (hasMoreDatas)
                        new DownLoadCLassNoticeTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[] {
                                childID, DownLoadNumberLimit, CurruntPage + "" });
                    else
                        PublicUtils.showToastId(ClassNoticeActivity.this, R.string.no_more_datas);
                    noticeLV.onLoadMoreComplete();
                }
                else
                {
                    noticeLV.onLoadMoreComplete();
                    PublicUtils.showToastId(ClassNoticeActivity.this, R.string.no_network);
                }
            }
        });
    }

    /**
     * Next page number to request; a full page of 20 moves it up by one, and a refresh resets it
     * to 1.
     */
    int CurruntPage = 1;
    /**
     * Set false once a page comes back short; it then blocks load-more requests and turns off
     * load-more on the list.
     */
    boolean hasMoreDatas = true;

    /**
     * Fetches one page of notices off the main thread and hands onPostExecute an outcome code: 0
     * exception, 1 no response, 2 server refusal, 3 no data array, 4 parsed page.
     */
    class DownLoadCLassNoticeTask extends AsyncTask<String, Void, Integer>
    {
        private String resultMessage = null;
        private List<ClassNoticeInfo> newDatasList = new ArrayList<ClassNoticeInfo>();
        /**
         * Set in doInBackground for refresh calls so onPostExecute knows to clear the list and
         * scroll to the top.
         */
        private boolean isRefresh = false;

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
            PublicUtils.showProgress(ClassNoticeActivity.this);
        }

        @Override
        protected Integer doInBackground(String... params)
        {
            // The fourth argument is only a marker, so any four-argument call restarts paging;
            // these writes run on the worker thread against fields the activity also reads.
            if (params.length == 4)
            {// 获取最新的
                CurruntPage = 1;
                isRefresh = true;
                hasMoreDatas = true;
            }
            try
            {
                JSONObject jsonObject = HttpDao.getClassNoticeInfo(params[0], params[1], params[2]);
                if (jsonObject == null)
                {
                    // A null response gives code 1, which shows the same error toast as an
                    // exception.
                    return 1;
                }
                if (!ResponseChecker.isSuccess(jsonObject))
                {
                    // The server's message is kept only so onPostExecute can decide whether to
                    // show the no-notice layout.
                    resultMessage = jsonObject.optString("message");
                    return 2;
                }
                JSONArray jsonArray = jsonObject.getJSONArray("data");
                if (!jsonArray.equals(null))
                {
                    int length = jsonArray.length();

                    for (int i = 0; i < length; i++)
                    {
                        JSONObject jsonObject2 = jsonArray.optJSONObject(i);
                        // Appending three zeros multiplies the dateline by 1000 in text, e.g. 123
                        // becomes 123000, before formatTimeCommon formats it; missing keys become
                        // empty strings or 0 through optString and optInt.
                        ClassNoticeInfo info = new ClassNoticeInfo(jsonObject2.optString("ann_id"),
                                jsonObject2.optString("annju_id"), jsonObject2.optString("ann_title"),
                                jsonObject2.optString("ann_content"),
                                PublicUtils.formatTimeCommon(jsonObject2.optString("ann_dateline") + "000"),
                                jsonObject2.optString("class_id"), jsonObject2.optString("class_name"),
                                jsonObject2.optString("ann_putid"), jsonObject2.optString("class_nick"),
                                jsonObject2.optString("ann_need_reply"), jsonObject2.optInt("reply_num"), jsonObject2
                                        .optString("replied"));
                        newDatasList.add(info);
                    }

                    // Worked example: 20 items returned moves the page from 1 to 2 and more pages
                    // stay allowed; 12 items leave the page number as it is and set hasMoreDatas
                    // false.
                    if (DownLoadNumberLimit.equals(length + ""))
                        CurruntPage += 1;
                    else
                        hasMoreDatas = false;// 获取数据，小于请求数据

                    // Code 4 is returned even for an empty array; onPostExecute then leaves the
                    // shown list unchanged.
                    return 4;
                }
                else
                {
                    return 3;
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            // Reached only after an exception, since every other path returns earlier.
            return 0;
        }

        @Override
        protected void onPostExecute(Integer result)
        {
            super.onPostExecute(result);
            // The progress shown in onPreExecute is dismissed first, whatever the outcome.
            PublicUtils.cancelProgress();
            switch (result)
            {
                case 0:
                case 1:
                    PublicUtils.showToastId(ClassNoticeActivity.this, R.string.json_error);
                    break;
                // A server refusal shows the no-notice layout only when the reply carried a
                // message text.
                case 2:
                    if (!TextUtils.isEmpty(resultMessage))
                    {
                        no_notice_rl.setVisibility(View.VISIBLE);
                    }
                    break;
                case 3:
                    // On refresh, an empty result swaps the list for the empty-state text; on
                    // load-more it only shows a toast.
                    if (isRefresh)
                    {
                        noticeLV.setVisibility(View.GONE);
                        noticeEmptyTV.setVisibility(View.VISIBLE);
                        no_notice_rl.setVisibility(View.GONE);
                    }
                    else
                        PublicUtils.showToastId(ClassNoticeActivity.this, R.string.no_more_datas);
                    break;
                case 4:
                    if (!newDatasList.isEmpty())
                    {
                        if (isRefresh)
                        {
                            // A refresh clears old rows before adding, so the list then holds just
                            // the first page; if the empty text was showing, the list is brought
                            // back.
                            noticeDataList.clear();
                            if (noticeEmptyTV.isShown())
                            {
                                noticeEmptyTV.setVisibility(View.GONE);
                                noticeLV.setVisibility(View.VISIBLE);
                                no_notice_rl.setVisibility(View.GONE);
                            }
                        }
                        int i = 0;
                        int size = newDatasList.size();
                        while (i < size)
                        {
                            ClassNoticeInfo info = newDatasList.get(i);
                            noticeDataList.add(info);
                            i++;
                        }
                        noticeLVAdapter.notifyDataSetChanged();
                        // Passes on the flag worked out in doInBackground, so a short page turns
                        // off further load-more.
                        noticeLV.setCanLoadMore(hasMoreDatas);// 设置 允许加载更多
                        if (isRefresh)
                        {
                            // Only a refresh jumps back to the first row; appended pages keep the
                            // current scroll position.
                            noticeLV.setSelection(0);// 数据Task执行完毕之后，设置ListView选
                            // 从第一个位置开始显示
                            isRefresh = false;
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.cnotice_person:// 点击消息人中，老师姓名，直接去通讯录
                // The tag on the teacher-name view is cast to a String and sent as the contact id,
                // with usertype 1.
                String teacherid = (String) v.getTag();
                Intent intent = new Intent(this, ContactInfoActivity.class);
                intent.putExtra("uid", teacherid);// 老师ID
                intent.putExtra("usertype", "1");// 老师的类型
                startActivity(intent);
                break;
            case R.id.title_left_btn:
                if (isShowList)
                    finish();
                else
                    changeShow(true);
                break;
            default:
                break;
        }
    }

    ClassNoticeInfo mInfo;

    @Override
    public void onItemClick(AdapterView<?> adapter, View view, int position, long id)
    {
        // Subtracts one from the clicked position, so position 1 opens the first notice; mInfo
        // keeps this notice for onActivityResult.
        ClassNoticeInfo info = noticeDataList.get(position-1);
        if (info != null)
        {
            Intent intent = new Intent(this, ClassNoticeInfoActivity.class);
            intent.putExtra("ClassNoticeInfo", info);
            mInfo = info;
            startActivityForResult(intent, REQUEST_CODE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // RESULT_OK from the detail screen means its confirm succeeded, so the remembered notice
        // is flagged replied without fetching again.
        if (RESULT_OK == resultCode)
        {
            mInfo.setIsReplied("1");
            noticeLVAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Back on key-down is consumed and returns true; other keys go to the superclass and
        // return its answer.
        boolean flag = true;
        if (KeyEvent.KEYCODE_BACK == keyCode && event.getAction() == KeyEvent.ACTION_DOWN)
        {
            if (isShowList)
                finish();
            else
                changeShow(true);
        }
        else
            flag = super.onKeyDown(keyCode, event);
        return flag;
    }

    // 确定收到点击
    @Override
    public void onMakeSureClick(ClassNoticeInfo info, Handler handler)
    {
        // Reads the child id again at click time; mInfo is set first so a CHANGE_APPLY_STATE
        // message on mHandler updates this notice, while the reply thread reports to the handler
        // the adapter passed in.
        String childID = new SharedPrefUtil(this, "ChildInfo").getString("child_id", null);
        mInfo = info;
        if (TextUtils.isEmpty(childID))
        {
            PublicUtils.showToastId(this, R.string.childerror);
            return;
        }
        new AnnounceReplyThread(handler, childID, info.getCnID(), info.getCn_Delete_ID(), uid).start();
    }
}

/*
 * Covers the homework tab of SuperActivity against the stub server: the counter, row labels, the
 * history list, pull to refresh and paging, the empty and offline states, and which screen a row
 * starts by its type and whether it is answered. The static helpers are shared with
 * HomeWorkSubmitTest. openHomeworkTab waits for the list's first answer. visible and rows scope
 * lookups to fl_container and unwrap the list's header adapter. row builds a row view from that
 * adapter, and open taps a row and returns the intent it started.
 */
package com.android.hht.superstudent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.android.hht.superstudent.net.HttpDao;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** The homework tab of SuperActivity: its lists and where an item leads. */
@RunWith(RobolectricTestRunner.class)
public class HomeWorkTabTest {
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = Backend.start();
        Backend.signIn();
    }

    /** Opens the main screen, whose first tab is homework, and waits for the list's answer. */
    static SuperActivity openHomeworkTab() throws Exception {
        SuperActivity main = Robolectric.buildActivity(SuperActivity.class).setup().get();
        // Either the counter got text or the empty message shows; both mean the first fetch came
        // back.
        Backend.waitFor(() -> ((TextView) main.findViewById(R.id.finishnum)).getText().length() > 0
                || main.findViewById(R.id.no_homework_text).getVisibility() == View.VISIBLE);
        return main;
    }

    static ListAdapter rows(SuperActivity main) {
        ListView list = (ListView) visible(main, R.id.work_list);
        // The list's adapter is a HeaderViewListAdapter wrapping the rows, so the row adapter is
        // taken from inside. null until an adapter is set.
        return list.getAdapter() == null ? null : ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
    }

    /** The shown one of the two tabs' views with that id. */
    static View visible(SuperActivity main, int id) {
        // The search starts at fl_container, so views of the same id outside it are not picked.
        return ((View) main.findViewById(R.id.fl_container)).findViewById(id);
    }

    static View row(SuperActivity main, int position) {
        // A null convertView makes the adapter build a fresh row, so its bindings can be read
        // without laying out or scrolling the list.
        return rows(main).getView(position, null, (ListView) visible(main, R.id.work_list));
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** Taps the item and returns the screen it starts. */
    static Intent open(SuperActivity main, int position) {
        row(main, position).findViewById(R.id.ll_item).performClick();
        // getNextStartedActivity pops the intent, so opening one row twice returns two intents.
        return shadowOf(main).getNextStartedActivity();
    }

    @Test
    public void todayListShowsCounterRowsAndTheirLabels() throws Exception {
        SuperActivity main = openHomeworkTab();
        // No answers yet on this account: 0 of 4.
        assertEquals("0/4", ((TextView) visible(main, R.id.finishnum)).getText().toString());
        assertEquals(4, rows(main).getCount());
        View first = row(main, 0);
        assertEquals("朗读第三课", text(first, R.id.tv_title));
        assertEquals("王老师", text(first, R.id.tv_realname));
        assertEquals("自定义", text(first, R.id.work_type));
        assertEquals("提交作业", text(first, R.id.btn_submit));
        // Today's rows hide the end date; the history test below checks that it shows there.
        assertEquals(View.GONE, first.findViewById(R.id.work_date_end).getVisibility());
        // Rows come in the order of the four types; the open tests below map the same order to
        // screens.
        String[] labels = {"自定义", "习题", "视频", "预习复习"};
        for (int i = 0; i < 4; i++) {
            assertEquals(labels[i], text(row(main, i), R.id.work_type));
        }
    }

    @Test
    public void historyListShowsExpiredWork() throws Exception {
        SuperActivity main = openHomeworkTab();
        main.findViewById(R.id.radio_history).performClick();
        // History holds a single expired item.
        Backend.waitFor(() -> rows(main) != null && rows(main).getCount() == 1);
        View row = row(main, 0);
        assertEquals("上周的作文", text(row, R.id.tv_title));
        assertEquals(View.VISIBLE, row.findViewById(R.id.work_date_end).getVisibility());
    }

    @Test
    public void pullRefreshesAndLoadMoreAddsThePagesOf20() throws Exception {
        SuperActivity main = openHomeworkTab();
        // Expiry one day from now, in Unix seconds, so the new items count as current.
        long expire = System.currentTimeMillis() / 1000 + 86400;
        for (int i = 0; i < 21; i++) {
            // 21 new items plus the 4 already there make 25, more than one page of 20.
            HttpDao.createHomework("练习" + i, "", String.valueOf(expire), "900", "11", null);
        }
        ListView list = (ListView) visible(main, R.id.work_list);
        long t = SystemClock.uptimeMillis();
        // A downward drag of 390 px, from y=10 to y=400, within 20 ms triggers the pull refresh.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 10, 400, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 10, 400, 0));
        // The counter shows all 25 items, while the list holds only the first page of 20.
        Backend.waitFor(() -> "0/25".equals(((TextView) visible(main, R.id.finishnum)).getText().toString()));
        assertEquals(20, rows(main).getCount());

        // The footer is load_more's parent. Clicking it fetches the other 5, and it then hides
        // since nothing is left.
        View footer = (View) visible(main, R.id.load_more).getParent();
        assertEquals(View.VISIBLE, footer.getVisibility());
        footer.performClick();
        Backend.waitFor(() -> footer.getVisibility() == View.GONE);
        assertEquals(25, rows(main).getCount());
    }

    @Test
    public void emptyListSaysSo() throws Exception {
        // Switching the stored child to 1002 gives an empty list.
        RuntimeEnvironment.getApplication().getSharedPreferences("ChildInfo", 0).edit().putString("child_id", "1002").commit();
        SuperActivity main = openHomeworkTab();
        assertEquals(View.VISIBLE, visible(main, R.id.no_homework_text).getVisibility());
    }

    @Test
    public void noNetworkSaysSo() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService("connectivity");
        // No active network: the screen toasts and never sets an adapter, so rows returns null.
        shadowOf(cm).setActiveNetworkInfo(null);
        // Built directly, since openHomeworkTab would wait for a fetch that never comes back.
        SuperActivity main = Robolectric.buildActivity(SuperActivity.class).setup().get();
        assertEquals("网络连接失败，请稍后重试", ShadowToast.getTextOfLatestToast());
        assertNull(rows(main));
    }

    @Test
    public void unansweredItemsOpenTheScreenForTheirType() throws Exception {
        SuperActivity main = openHomeworkTab();
        Class<?>[] screens = {HomeWorkSubmitActivity.class, ExamActivity.class, VideoHomeWorkActivity.class,
            LeKeTangApkDownloadActivity.class};
        for (int i = 0; i < screens.length; i++) {
            Intent next = open(main, i);
            assertEquals(screens[i].getName(), next.getComponent().getClassName());
        }
        // The exercise row passes the item's wkc_id 302 and the child id 1001 as extras.
        assertEquals("302", open(main, 1).getStringExtra("wkc_id"));
        assertEquals("1001", open(main, 1).getStringExtra("childuid"));
    }

    @Test
    public void previewWorkStartsTheGameWhenItIsInstalled() throws Exception {
        PackageInfo game = new PackageInfo();
        game.packageName = "com.leleketang.SchoolFantasyDalteria";
        // Registers the game's package with the shadow package manager, so the installed check
        // finds it.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(game);
        // The stored token is copied into the launch data below.
        RuntimeEnvironment.getApplication().getSharedPreferences("ChildInfo", 0).edit().putString("child_usertoken", "tok").commit();
        SuperActivity main = openHomeworkTab();
        Intent next = open(main, 3);
        assertEquals("org.cocos2dx.cpp.AppActivity", next.getComponent().getClassName());
        // The game gets a JSON string with the stage_id of row 3's item and the stored token.
        assertEquals("{\"target\":\"stage\", \"stage_id\":305,\"token\":\"tok\"}", next.getStringExtra("data"));
    }

    @Test
    public void answeredItemsOpenTheirResults() throws Exception {
        for (String wkc : new String[] {"301", "302", "303", "304"}) {
            // One reply per item id, 301 to 304, marks all four answered before the tab opens.
            HttpDao.createReply("", "", "1001", "1001", wkc, null);
        }
        SuperActivity main = openHomeworkTab();
        assertEquals("4/4", ((TextView) visible(main, R.id.finishnum)).getText().toString());
        // Answered rows relabel their button.
        assertEquals("查看作业", text(row(main, 0), R.id.btn_submit));
        Class<?>[] screens = {HomeWorkAnswerActivity.class, WorkanalysisActivity.class, VworkanalysisActivity.class,
            HomeWorkPreviewReviewAnswerActivity.class};
        for (int i = 0; i < screens.length; i++) {
            assertEquals(screens[i].getName(), open(main, i).getComponent().getClassName());
        }
    }
}

/*
 * Checks the screens a homework item leads to apart from the newer answer screen. These are the
 * voice recorder, the older answer screen after a real submission, the preview review result, the
 * four web screens with their NativeInterface bridge, and the course tab. Web bridges are reached
 * by reflection through call, which picks a public method by name and argument count. Each test
 * starts a fresh server and signs in, and some tests reuse helpers from HomeWorkSubmitTest and
 * HomeWorkTabTest to submit work and open the list first.
 */
package com.android.hht.superstudent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.android.hht.superstudent.dialog.DownloadWorkDialog;
import com.android.hht.superstudent.utils.Session;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import stubserver.StubServer;

/** The screens a homework item opens besides the answer screen, and the course tab. */
@RunWith(RobolectricTestRunner.class)
public class HomeWorkScreensTest {
    /**
     * Holds the seeded server, whose state() gives the student's hwork_code for the course tab.
     */
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = Backend.start();
        Backend.signIn();
    }

    /**
     * Opens the recorder and starts recording, and the tip text confirms that recording began.
     */
    private static HomeWorkRecordActivity record() {
        HomeWorkRecordActivity record = Robolectric.buildActivity(HomeWorkRecordActivity.class).setup().get();
        record.findViewById(R.id.iv_record).performClick();
        assertEquals("点击停止录音", ((TextView) record.findViewById(R.id.tv_tips)).getText().toString());
        return record;
    }

    @Test
    public void recordingStartsStopsAndHandsBackItsFile() throws Exception {
        HomeWorkRecordActivity record = record();
        // Over one second passes, so the returned length is at least 1.
        Thread.sleep(1100);
        record.findViewById(R.id.iv_record).performClick();
        assertTrue(record.isFinishing());
        Intent result = shadowOf(record).getResultIntent();
        assertTrue(result.getStringExtra("recordpath").endsWith(".mp3"));
        assertTrue(result.getIntExtra("recordlength", 0) >= 1);
    }

    @Test
    public void tooShortRecordingIsRefused() throws Exception {
        HomeWorkRecordActivity record = record();
        // Stopping at once is refused and the screen stays open.
        record.findViewById(R.id.iv_record).performClick();
        assertEquals("录音时间太短", ShadowToast.getTextOfLatestToast());
        assertFalse(record.isFinishing());
    }

    @Test
    public void leavingWhileRecordingStopsTheClock() throws Exception {
        ActivityController<HomeWorkRecordActivity> screen = Robolectric.buildActivity(HomeWorkRecordActivity.class).setup();
        screen.get().findViewById(R.id.iv_record).performClick();
        // Leaves the screen while it records, then waits past a second and drains the main looper.
        // The label still reads 00:00, so no tick ran after leaving.
        screen.pause().stop().destroy();
        Thread.sleep(1200);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("00:00", ((TextView) screen.get().findViewById(R.id.tv_time)).getText().toString());
    }

    @Test
    public void recordingEndsBy300Seconds() throws Exception {
        HomeWorkRecordActivity record = record();
        // Sets the private counter to 299, so the screen's own timer ends the recording at the
        // 300-second limit without a tap.
        Field seconds = HomeWorkRecordActivity.class.getDeclaredField("mIntRecordTime");
        seconds.setAccessible(true);
        seconds.setInt(record, 299);
        Backend.waitFor(record::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(record).getResultCode());
    }

    @Test
    public void submittedAnswerIsFetchedAndShown() throws Exception {
        HomeWorkSubmitActivity submit = HomeWorkSubmitTest.openWork(0, false);
        HomeWorkSubmitTest.runForResult(submit, DownloadWorkDialog.class);
        // Adds one picked picture as the answer, then submits and uploads it.
        submit.findViewById(R.id.iv_picture).performClick();
        shadowOf(submit).receiveResult(HomeWorkSubmitTest.started(submit, SelectPicturesActivity.class.getName()), Activity.RESULT_OK,
                new Intent().putExtra("SelectPicturesActivity.selectedPicturePath", new String[] {HomeWorkSubmitTest.picture("mine.png")}));
        submit.findViewById(R.id.title_text).performClick();
        HomeWorkSubmitTest.runForResult(submit, com.android.hht.superstudent.dialog.UploadWorkDialog.class);
        Backend.waitFor(submit::isFinishing);

        // Once answered, the same row opens the answer screen instead of the submit screen.
        SuperActivity main = HomeWorkTabTest.openHomeworkTab();
        Intent open = HomeWorkTabTest.open(main, 0);
        assertEquals(HomeWorkAnswerActivity.class.getName(), open.getComponent().getClassName());
        HomeWorkAnswerActivity answer = Robolectric.buildActivity(HomeWorkAnswerActivity.class, open).setup().get();
        // first the work's attachments, then the answer's files
        HomeWorkSubmitTest.runForResult(answer, DownloadWorkDialog.class);
        HomeWorkSubmitTest.runForResult(answer, DownloadWorkDialog.class);
        ViewGroup files = (ViewGroup) answer.findViewById(R.id.ll_submit).findViewById(R.id.ll_files);
        assertEquals(1, files.getChildCount());
        assertEquals("mine.png", ((TextView) files.getChildAt(0).findViewById(R.id.tv_name)).getText().toString());
        // the work's attachments downloaded again refresh the answer's files
        answer.onActivityResult(7, Activity.RESULT_OK, null);
        HomeWorkSubmitTest.runForResult(answer, DownloadWorkDialog.class);
        // Still one file, not two, so the refresh replaces the answer's files rather than
        // appending.
        assertEquals(1, files.getChildCount());
    }

    @Test
    public void previewReviewResultShowsPercentVideoAndBadge() throws Exception {
        // Work 304 is loaded from the server, and the test polls until the rate text fills in.
        HomeWorkPreviewReviewAnswerActivity result = Robolectric.buildActivity(HomeWorkPreviewReviewAnswerActivity.class,
                new Intent().putExtra("wkc_id", "304")).setup().get();
        Backend.waitFor(() -> ((TextView) result.findViewById(R.id.work_correct_rate)).getText().length() > 0);
        assertTrue(((TextView) result.findViewById(R.id.work_correct_rate)).getText().toString().contains("85%"));
        assertTrue(((TextView) result.findViewById(R.id.work_vedio_progress)).getText().toString().contains("视频已看完"));
        // The badge's background must come from the good drawable.
        assertEquals(R.drawable.good, shadowOf(result.findViewById(R.id.iv_achievement).getBackground()).getCreatedFromResId());
    }

    private static Object nativeInterface(WebView web) {
        // The web pages reach the app through the object registered under this name.
        return shadowOf(web).getJavascriptInterface("NativeInterface");
    }

    /**
     * The bridge's class is not known here, so methods are found by name and argument count. The
     * first match is invoked, and a NoSuchMethodException is thrown if none fits.
     */
    private static Object call(Object bridge, String name, Object... args) throws Exception {
        for (Method m : bridge.getClass().getMethods()) {
            if (m.getName().equals(name) && m.getParameterCount() == args.length) {
                return m.invoke(bridge, args);
            }
        }
        throw new NoSuchMethodException(name);
    }

    @Test
    public void webScreensLoadTheirPageForTheWorkAndChildAndAnswerThePage() throws Exception {
        // One intent drives all four screens. Each URL ends in the wkc_id and then the childuid.
        Intent work = new Intent().putExtra("childuid", "1001").putExtra("wkc_id", "302");
        Class<?>[] screens = {ExamActivity.class, VideoHomeWorkActivity.class, VworkanalysisActivity.class, WorkanalysisActivity.class};
        int[] views = {R.id.xwv_res_exam, R.id.xwv_res_videohomework, R.id.xwv_res_vworkanalysis, R.id.xwv_res_workanalysis};
        for (int i = 0; i < screens.length; i++) {
            Activity screen = Robolectric.buildActivity(screens[i].asSubclass(Activity.class), work).setup().get();
            WebView web = screen.findViewById(views[i]);
            assertTrue(shadowOf(web).getLastLoadedUrl().endsWith("/302/1001"));
            // getchildinfo hands the page back the childuid from the intent.
            assertEquals("1001", call(nativeInterface(web), "getchildinfo"));
        }

        ExamActivity exam = Robolectric.buildActivity(ExamActivity.class, work).setup().get();
        Object bridge = nativeInterface(exam.findViewById(R.id.xwv_res_exam));
        call(bridge, "showToast", "加油");
        assertEquals("加油", ShadowToast.getTextOfLatestToast());
        call(bridge, "playvedio", "http://video.example/a.mp4", "9");
        Intent play = shadowOf(exam).getNextStartedActivity();
        assertEquals(PlayVedioActivity.class.getName(), play.getComponent().getClassName());
        assertEquals("http://video.example/a.mp4", play.getStringExtra("url"));
        // Building the player from that intent checks that it sets up with the passed extras.
        Robolectric.buildActivity(PlayVedioActivity.class, play).setup();
        // jumpWlist closes the exam with RESULT_OK and leaves a session flag asking the homework
        // list to refresh.
        call(bridge, "jumpWlist");
        assertTrue(exam.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(exam).getResultCode());
        assertEquals(Boolean.TRUE, Session.getSession().get("isRefreshHomeWorkList"));
    }

    @Test
    public void courseTabLoadsThePageWithTheStudentsCodeAndAnswersIt() throws Exception {
        SuperActivity main = Robolectric.buildActivity(SuperActivity.class).setup().get();
        main.findViewById(R.id.radio_course).performClick();
        WebView web = main.getXWalkView();
        Backend.waitFor(() -> shadowOf(web).getLastLoadedUrl() != null);
        String code = server.state().getJSONArray("students").getJSONObject(0).getString("hwork_code");
        // The course page URL ends with the student's hwork_code from the server's state.
        assertTrue(shadowOf(web).getLastLoadedUrl().endsWith("minvideo?code=" + code));

        Object bridge = nativeInterface(web);
        assertEquals("1001", call(bridge, "getuserinfo"));
        // the page calls the bridge on its own thread
        Thread page = new Thread(() -> {
            try {
                call(bridge, "getCode");
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        // An exception on another thread would not fail the test, so the handler keeps it and the
        // test asserts it stayed null.
        Throwable[] thrown = new Throwable[1];
        page.setUncaughtExceptionHandler((t, e) -> thrown[0] = e);
        page.start();
        page.join();
        assertNull(thrown[0]);
        // getCode answers by loading a javascript: URL that passes the code to the page's setCode.
        Backend.waitFor(() -> shadowOf(web).getLastLoadedUrl().startsWith("javascript:setCode"));
        assertEquals("javascript:setCode('" + code + "')", shadowOf(web).getLastLoadedUrl());

        View tabs = main.findViewById(R.id.ll_control);
        // Visibility arrives as the strings "false" and "true", and the change is polled because
        // it may be applied later.
        call(bridge, "setControlGroupControlVisibility", "false");
        Backend.waitFor(() -> tabs.getVisibility() == View.GONE);
        call(bridge, "setControlGroupControlVisibility", "true");
        Backend.waitFor(() -> tabs.getVisibility() == View.VISIBLE);

        // The first finish only warns with a toast. The second finish closes the main screen.
        call(bridge, "finish");
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        call(bridge, "finish");
        assertTrue(main.isFinishing());
    }
}

/*
 * Covers the newer homework list, which is hosted in a bare activity, and the screens its rows
 * open: submit, answer and exam. hostList adds the fragment and waits for its adapter. rows and
 * row read the data adapter behind the list's header wrapper. open taps a row and polls for the
 * intent it starts, and openSubmit builds the submit screen from that intent. Each test starts a
 * fresh server and signs in first, then checks the server's state or the next screen after the
 * taps.
 */
package com.android.hht.superstudent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.hht.superstudent.dialog.DownloadWorkDialog;
import com.android.hht.superstudent.dialog.UploadWorkDialog;
import com.android.hht.superstudent.entity.SubmitWorkInfoEntity;
import com.android.hht.superstudent.entity.WorkInfoEntity;
import com.android.hht.superstudent.fragment.HomeWorkNewFragment;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;

import stubserver.StubServer;

/** The homework screens of the other version: the new list with its subjects, answering, and the marked answer. */
@RunWith(RobolectricTestRunner.class)
public class HomeWorkNewTest {
    /**
     * Its state() JSON is both seeded and inspected by the tests.
     */
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = Backend.start();
        // Every list load needs a signed-in student, so this runs after the server is up.
        Backend.signIn();
    }

    /** The app has no place for the new list, so the test hosts it in a plain activity. */
    private static Activity hostList() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        host.getFragmentManager().beginTransaction().add(android.R.id.content, new HomeWorkNewFragment()).commitNow();
        // The fragment loads asynchronously, so the list has no adapter until data arrives.
        Backend.waitFor(() -> rows(host) != null);
        return host;
    }

    private static ListAdapter rows(Activity host) {
        ListView list = (ListView) host.findViewById(R.id.homework_framelayout).findViewById(R.id.id_work_list);
        // The list carries header views, so it holds a HeaderViewListAdapter. Unwrapping it counts
        // positions from the data rows. Null means nothing has loaded yet.
        return list.getAdapter() == null ? null : ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
    }

    private static View row(Activity host, int position) {
        // Builds a fresh row view from the adapter, which works whether or not the list has laid
        // out its children.
        return rows(host).getView(position, null, (ViewGroup) host.findViewById(R.id.id_work_list));
    }

    /** Taps the row and returns the screen that it starts. */
    private static Intent open(Activity host, int position) throws Exception {
        row(host, position).findViewById(R.id.homework_item_rl).performClick();
        // A one-slot array lets the polling lambda keep the intent it found.
        Intent[] next = new Intent[1];
        Backend.waitFor(() -> (next[0] = shadowOf(host).getNextStartedActivity()) != null);
        return next[0];
    }

    private static HomeWorkNewSubmitActivity openSubmit(int position) throws Exception {
        Intent detail = open(hostList(), position);
        assertEquals(HomeWorkNewSubmitActivity.class.getName(), detail.getComponent().getClassName());
        // Built from the very intent the row fired, so the extras the list put there reach the
        // screen.
        return Robolectric.buildActivity(HomeWorkNewSubmitActivity.class, detail).setup().get();
    }

    private static ViewGroup answers(HomeWorkNewSubmitActivity submit) {
        return (ViewGroup) submit.findViewById(R.id.hsv_files).findViewById(R.id.ll_files);
    }

    private static void pick(HomeWorkNewSubmitActivity submit, String... pictures) throws Exception {
        submit.findViewById(R.id.fb_image).performClick();
        // The request's intent is answered with receiveResult, so the screen gets the given paths
        // under the key it reads, as if the picker had returned.
        Intent picker = HomeWorkSubmitTest.started(submit, PictureSelectActivity.class.getName());
        shadowOf(submit).receiveResult(picker, Activity.RESULT_OK,
                new Intent().putExtra("SelectPicturesActivity.selectedPicturePath", pictures));
    }

    @Test
    public void listFiltersBySubjectAndAnExamOpensWithItsCode() throws Exception {
        Activity host = hostList();
        // Five works before any subject is chosen.
        assertEquals(5, rows(host).getCount());

        host.findViewById(R.id.rl_subject).performClick();
        // The subject popup appears after the click is handled, so the test polls for it.
        Backend.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null);
        PopupWindow subjects = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView choices = subjects.getContentView().findViewById(R.id.lvSubjects);
        assertEquals(3, choices.getAdapter().getCount());
        // Position 2 of the three subjects is the one whose text is checked and then tapped.
        View maths = choices.getAdapter().getView(2, null, choices);
        assertEquals("数学", ((TextView) maths).getText().toString());
        maths.performClick();
        // Filtering reloads the list, and the wait ends when one row remains.
        Backend.waitFor(() -> rows(host) != null && rows(host).getCount() == 1);
        assertEquals("分数练习", ((TextView) row(host, 0).findViewById(R.id.work_title)).getText().toString());

        // External storage is set as mounted before the tap that opens the exam.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Intent exam = open(host, 0);
        assertEquals(ExamActivity.class.getName(), exam.getComponent().getClassName());
        // The exam gets the first student's hwork_code from the server's state and the filtered
        // work's wkc_id, 302.
        assertEquals(server.state().getJSONArray("students").getJSONObject(0).getString("hwork_code"), exam.getStringExtra("code"));
        assertEquals("302", exam.getStringExtra("wkc_id"));
    }

    @Test
    public void photoTakenWhileTheScreenWasRebuiltIsAttached() throws Exception {
        ActivityController<HomeWorkNewSubmitActivity> screen = Robolectric.buildActivity(HomeWorkNewSubmitActivity.class,
                open(hostList(), 0)).setup();
        screen.get().findViewById(R.id.fb_camera).performClick();
        Intent camera = HomeWorkSubmitTest.started(screen.get(), MediaStore.ACTION_IMAGE_CAPTURE);
        Uri shot = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // Puts a picture file at the output path the screen handed to the camera, as a camera app
        // would.
        new File(HomeWorkSubmitTest.picture("shot.png")).renameTo(new File(shot.getPath()));
        // The screen is destroyed and rebuilt before the result arrives. The expected single
        // attached answer shows that the output path survives the rebuild.
        screen.recreate();
        shadowOf(screen.get()).receiveResult(camera, Activity.RESULT_OK, null);
        assertEquals(1, answers(screen.get()).getChildCount());
    }

    @Test
    public void photosVoiceAndTextAreUploadedThenRecordedAsTheReply() throws Exception {
        HomeWorkNewSubmitActivity submit = openSubmit(0);
        // Downloads the work's attachments before any answer is added.
        HomeWorkSubmitTest.runForResult(submit, DownloadWorkDialog.class);
        // the work's attachments, found where the download put them
        assertEquals(3, ((ViewGroup) submit.findViewById(R.id.home_work_detail_attachment_layout)).getChildCount());

        submit.findViewById(R.id.fb_camera).performClick();
        Intent camera = HomeWorkSubmitTest.started(submit, MediaStore.ACTION_IMAGE_CAPTURE);
        Uri shot = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        new File(HomeWorkSubmitTest.picture("shot.png")).renameTo(new File(shot.getPath()));
        shadowOf(submit).receiveResult(camera, Activity.RESULT_OK, null);
        // Two pictures from the picker.
        pick(submit, HomeWorkSubmitTest.picture("a.png"), HomeWorkSubmitTest.picture("b.png"));

        submit.findViewById(R.id.fb_radio).performClick();
        Intent record = HomeWorkSubmitTest.started(submit, HomeWorkRecordActivity.class.getName());
        File voice = new File(RuntimeEnvironment.getApplication().getCacheDir(), "voice.mp3");
        // An empty file is enough for a voice answer. Its length of 7 is checked later as
        // hwf_length of the second uploaded file.
        new FileOutputStream(voice).close();
        shadowOf(submit).receiveResult(record, Activity.RESULT_OK,
                new Intent().putExtra("recordpath", voice.getPath()).putExtra("recordlength", 7));

        submit.findViewById(R.id.fb_txt).performClick();
        Intent text = HomeWorkSubmitTest.started(submit, HomeWorkTxtActivity.class.getName());
        // The text editor is run from the intent the submit screen started, and its result code
        // and intent are fed straight back.
        HomeWorkTxtActivity editor = Robolectric.buildActivity(HomeWorkTxtActivity.class, text).setup().get();
        Backend.type(editor, R.id.paper_description_edit, "我的答案");
        editor.findViewById(R.id.tvRight).performClick();
        // Tally after this: the picker's two pictures, the voice and the text make four.
        shadowOf(submit).receiveResult(text, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
        // the picker's result took the place of the camera's photo
        assertEquals(4, answers(submit).getChildCount());

        // Removes the answer at index 1, and the confirm dialog must be accepted before it goes,
        // leaving three.
        answers(submit).getChildAt(1).findViewById(R.id.iv_delete).performClick();
        Dialog ask = ShadowDialog.getLatestDialog();
        ask.findViewById(R.id.dialog_confrim).performClick();
        assertEquals(3, answers(submit).getChildCount());

        submit.findViewById(R.id.tv_certain).performClick();
        HomeWorkSubmitTest.runForResult(submit, UploadWorkDialog.class);
        // Waits for either the screen closing or a toast, so a failed upload also ends the wait.
        Backend.waitFor(() -> submit.isFinishing() || ShadowToast.getTextOfLatestToast() != null);
        assertEquals("作业提交成功", ShadowToast.getTextOfLatestToast());
        // Work 301 is the one at row 0.
        JSONObject reply = server.state().getJSONArray("replies").getJSONObject(0);
        assertEquals("301", reply.getString("re_wcid"));
        // Three files in the order picture, voice, text: index 1 carries the voice length and
        // index 2 the txt extension.
        JSONArray sent = reply.getJSONArray("files");
        assertEquals(3, sent.length());
        assertEquals(7, sent.getJSONObject(1).getInt("hwf_length"));
        assertEquals("txt", sent.getJSONObject(2).getString("hwf_ext"));
    }

    @Test
    public void nothingChosenIsRefusedAndALateAnswerIsMarked() throws Exception {
        // Row 4 is the work this test expects to be marked late.
        HomeWorkNewSubmitActivity submit = openSubmit(4);
        // With no answers, submit only shows a toast and nothing is uploaded.
        submit.findViewById(R.id.tv_certain).performClick();
        assertEquals("请先添加答案", ShadowToast.getTextOfLatestToast());

        pick(submit, HomeWorkSubmitTest.picture("late.png"));
        submit.findViewById(R.id.tv_certain).performClick();
        HomeWorkSubmitTest.runForResult(submit, UploadWorkDialog.class);
        Backend.waitFor(submit::isFinishing);
        assertEquals("作业已提交，但已超过截止时间", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void atMostTenAnswersOfAnyKind() throws Exception {
        HomeWorkNewSubmitActivity submit = openSubmit(0);
        // Ten pictures reach the limit in one pick.
        String[] ten = new String[10];
        for (int i = 0; i < 10; i++) {
            ten[i] = HomeWorkSubmitTest.picture("p" + i + ".png");
        }
        pick(submit, ten);
        for (int id : new int[] {R.id.fb_camera, R.id.fb_image, R.id.fb_radio, R.id.fb_txt}) {
            // Clearing toasts makes each check see only the toast from this button's click.
            ShadowToast.reset();
            submit.findViewById(id).performClick();
            assertEquals("最多只能添加10个答案", ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void textAnswerIsRefusedEmptySavedAndEditedLater() throws Exception {
        // Without a path extra the editor starts empty. Saving empty text is refused and the
        // screen stays open.
        HomeWorkTxtActivity editor = Robolectric.buildActivity(HomeWorkTxtActivity.class).setup().get();
        editor.findViewById(R.id.tvRight).performClick();
        assertEquals("请输入内容", ShadowToast.getTextOfLatestToast());
        assertFalse(editor.isFinishing());
        Backend.type(editor, R.id.paper_description_edit, "第一稿");
        editor.findViewById(R.id.tvRight).performClick();
        // The result's path names a file holding the saved text in UTF-8.
        String path = shadowOf(editor).getResultIntent().getStringExtra("path");
        assertEquals("第一稿", new String(Files.readAllBytes(new File(path).toPath()), "UTF-8"));

        // Reopened with that path, the editor loads the file and later saves back to the same path
        // instead of making a new file.
        HomeWorkTxtActivity again = Robolectric.buildActivity(HomeWorkTxtActivity.class,
                new Intent().putExtra("path", path)).setup().get();
        TextView text = again.findViewById(R.id.paper_description_edit);
        assertEquals("第一稿", text.getText().toString());
        text.setText("第二稿");
        again.findViewById(R.id.tvRight).performClick();
        assertEquals(path, shadowOf(again).getResultIntent().getStringExtra("path"));
        assertEquals("第二稿", new String(Files.readAllBytes(new File(path).toPath()), "UTF-8"));
    }

    @Test
    public void markedAnswerShowsTheTeachersFilesVoicesAndScore() throws Exception {
        // A picture answer carrying one teacher mark, plus a voice answer of 12 seconds.
        JSONObject answer = new JSONObject().put("hwf_type", 2).put("hwf_path", "answer/").put("hwf_url", "files/work/201/lesson3.png")
                .put("mark", new JSONArray().put(new JSONObject().put("hwf_path", "mark/").put("hwf_url", "files/work/201/lesson3.png")));
        JSONObject voice = new JSONObject().put("hwf_type", 3).put("hwf_path", "voice/").put("hwf_url", "files/work/201/reading.mp3")
                .put("hwf_length", 12);
        // The reply to work 301 is stamped with the current time in seconds and marked with a
        // result of 100.
        server.state().put("replies", new JSONArray().put(new JSONObject().put("re_id", "901").put("re_wcid", "301")
                .put("re_student", "1001").put("re_create", String.valueOf(System.currentTimeMillis() / 1000))
                .put("re_resstatus", true).put("re_res", 100).put("files", new JSONArray().put(answer).put(voice))));
        Activity host = hostList();
        // The completed tab lists only the work that has the reply.
        host.findViewById(R.id.rb_completed).performClick();
        Backend.waitFor(() -> rows(host) != null && rows(host).getCount() == 1);
        // With work_needmark unset the row's remind view is visible. After it is set to "1", a
        // newly hosted list shows the same row with the view gone.
        assertEquals(View.VISIBLE, row(host, 0).findViewById(R.id.work_status_remind).getVisibility());
        server.state().getJSONArray("homework").getJSONObject(0).put("work_needmark", "1");
        Activity again = hostList();
        again.findViewById(R.id.rb_completed).performClick();
        Backend.waitFor(() -> rows(again) != null && rows(again).getCount() == 1);
        assertEquals(View.GONE, row(again, 0).findViewById(R.id.work_status_remind).getVisibility());

        // Opened from the first host, whose list was loaded before the change.
        Intent shown = open(host, 0);
        assertEquals(HomeWorkNewAnswerActivity.class.getName(), shown.getComponent().getClassName());
        HomeWorkNewAnswerActivity screen = Robolectric.buildActivity(HomeWorkNewAnswerActivity.class, shown).setup().get();
        // First download: the work's files, three in the timeline. Second: the answer's files, one
        // student answer and one teacher mark.
        HomeWorkSubmitTest.runForResult(screen, DownloadWorkDialog.class);
        assertEquals(3, ((ViewGroup) screen.findViewById(R.id.ll_detail_timeline_ratio_files)).getChildCount());
        HomeWorkSubmitTest.runForResult(screen, DownloadWorkDialog.class);
        assertEquals(1, ((ListView) screen.findViewById(R.id.lv_answer_detail_student)).getAdapter().getCount());
        assertEquals(1, ((AdapterView<?>) screen.findViewById(R.id.gv_answer_detail_teacher)).getAdapter().getCount());
        // A result of 100 gives this line.
        assertEquals("全对，真棒！", ((TextView) screen.findViewById(R.id.tv_correct_rate)).getText().toString());
    }

    @Test
    public void scoreLineTellsZeroAndOtherScoresApartAndHidesWhenUnmarked() throws Exception {
        String[] lines = new String[3];
        // 0 and 60 are marked scores (isCorrect true). -1 stands for unmarked and makes isCorrect
        // false.
        int[] scores = {0, 60, -1};
        for (int i = 0; i < scores.length; i++) {
            WorkInfoEntity work = new WorkInfoEntity();
            SubmitWorkInfoEntity answer = new SubmitWorkInfoEntity();
            answer.isCorrect = scores[i] >= 0;
            answer.score = scores[i];
            answer.teacherRecordPath = new ArrayList<String>();
            HomeWorkNewAnswerActivity screen = Robolectric.buildActivity(HomeWorkNewAnswerActivity.class, new Intent()
                    .putExtra("WorkInfoEntity", work).putExtra("SubmitWorkInfoEntity", answer)).setup().get();
            TextView line = screen.findViewById(R.id.tv_correct_rate);
            // A hidden line is recorded as empty text, so the unmarked case shows up as "".
            lines[i] = line.getVisibility() == View.VISIBLE ? line.getText().toString() : "";
        }
        assertEquals("等待老师批改", lines[0]);
        assertEquals("继续加油", lines[1]);
        assertEquals("", lines[2]);
    }
}

/*
 * Drives the homework answer screen end to end under Robolectric, against a stub server that setUp
 * starts and signs into for each test. The helpers chain together. openWork reaches the screen
 * from the homework tab. started drains the app-wide queue of activities started for a result
 * until one matches. runForResult builds that dialog activity from the matched intent, waits for
 * it to finish, and feeds its result code and intent back to the calling screen. Tests cover
 * opening attachments, attaching, deleting and uploading with a check of what the server recorded,
 * the ten-attachment cap and late answers, and UploadWorkDialog alone for back, repeated sends,
 * name clashes and a refused sign.
 */
package com.android.hht.superstudent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.android.hht.superstudent.dialog.DownloadWorkDialog;
import com.android.hht.superstudent.dialog.UploadWorkDialog;
import com.android.hht.superstudent.entity.WorkInfoEntity;
import com.android.hht.superstudent.utils.SuperConstants;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;

import stubserver.StubServer;

/** Answering a homework with photos and voice, from its row in the homework tab. */
@RunWith(RobolectricTestRunner.class)
public class HomeWorkSubmitTest {
    /**
     * Set by setUp; tests read its recorded state and its base URL to check what an upload stored.
     */
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = Backend.start();
        Backend.signIn();
    }

    /** A small real PNG file, as the camera or the gallery would leave it. */
    static String picture(String name) throws Exception {
        // The file goes under the app's cache dir with the given name, so two calls with one name
        // overwrite the same file; a test that needs two files of one name moves the first away
        // before the second call.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // A 40x30 ARGB bitmap compressed as PNG at quality 100 gives a file that decodes as a
            // real image.
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getPath();
    }

    /**
     * Waits for the next screen started for a result that is of the given class, or has the given
     * action; Robolectric keeps one queue for the whole app, so others are passed over.
     */
    static Intent started(Activity from, String classOrAction) throws InterruptedException {
        // One-slot array because the lambda can only capture effectively final locals, yet must
        // hand the match back.
        Intent[] found = new Intent[1];
        Backend.waitFor(() -> {
            ShadowActivity.IntentForResult next;
            // Each entry is popped as it is read, so unmatched intents taken here are gone for
            // later calls; callers must ask in the order the screen starts things.
            while ((next = shadowOf(from).getNextStartedActivityForResult()) != null) {
                Intent intent = next.intent;
                // Matches an implicit intent by its action, as for the camera, or an explicit one
                // by its component's class name.
                if (classOrAction.equals(intent.getAction())
                        || (intent.getComponent() != null && classOrAction.equals(intent.getComponent().getClassName()))) {
                    found[0] = intent;
                    return true;
                }
            }
            // Queue empty with no match: false keeps the wait going.
            return false;
        });
        return found[0];
    }

    /** Runs a dialog activity that the screen started for a result, and hands its result back. */
    static Activity runForResult(Activity from, Class<? extends Activity> dialog) throws Exception {
        Intent started = started(from, dialog.getName());
        // setup() runs create, start and resume with the very intent the screen sent, so the
        // dialog sees its extras.
        Activity running = Robolectric.buildActivity(dialog, started).setup().get();
        // The dialog finishes itself when its work ends; only then are its result code and result
        // intent final.
        Backend.waitFor(running::isFinishing);
        // Delivered through the shadow, so the calling screen's onActivityResult runs as if the
        // system returned the result.
        shadowOf(from).receiveResult(started, shadowOf(running).getResultCode(), shadowOf(running).getResultIntent());
        return running;
    }

    /** Opens the homework in the list row's position and fetches its attachments. */
    static HomeWorkSubmitActivity openWork(int position, boolean history) throws Exception {
        SuperActivity main = HomeWorkTabTest.openHomeworkTab();
        if (history) {
            // Switching to history fetches another list, so the test waits for rows before picking
            // a position.
            main.findViewById(R.id.radio_history).performClick();
            Backend.waitFor(() -> HomeWorkTabTest.rows(main) != null && HomeWorkTabTest.rows(main).getCount() > 0);
        }
        Intent detail = HomeWorkTabTest.open(main, position);
        // Built from the exact intent the row tap started, so the screen gets the row's extras.
        HomeWorkSubmitActivity submit = Robolectric.buildActivity(HomeWorkSubmitActivity.class, detail).setup().get();
        // Runs whatever setup posted to the main looper, so the test's first step sees a settled
        // screen.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return submit;
    }

    /** The screen's own attachment strip (the detail view in fl_container has one too). */
    private static ViewGroup lastFiles(HomeWorkSubmitActivity submit) {
        // The lookup starts at ll_op rather than at the whole screen; that is what picks this
        // strip, since an unscoped lookup could return the detail view's one.
        return (ViewGroup) submit.findViewById(R.id.ll_op).findViewById(R.id.ll_files);
    }

    @Test
    public void detailFetchesItsAttachmentsWhichOpenByTheirKind() throws Exception {
        // Row 0 of today's list, the same first row HomeWorkTabTest checks.
        HomeWorkSubmitActivity submit = openWork(0, false);
        // The download dialog runs to completion before the strip is read.
        runForResult(submit, DownloadWorkDialog.class);
        ViewGroup detailFiles = (ViewGroup) submit.findViewById(R.id.fl_container).findViewById(R.id.ll_files);
        // Three attachments, in the order a picture, an audio file and a PDF, as the clicks below
        // rely on.
        assertEquals(3, detailFiles.getChildCount());
        String audio = SuperConstants.WORK_DATA_PATH + "work/201/reading.mp3";
        // The MP3 must be on disk, as the player below is given this path.
        assertTrue(new File(audio).exists());

        detailFiles.getChildAt(0).performClick();
        // A picture opens the in-app PictureShowOperateActivity.
        Intent viewer = shadowOf(submit).getNextStartedActivity();
        assertEquals(PictureShowOperateActivity.class.getName(), viewer.getComponent().getClassName());

        // Robolectric's media player needs info registered for a data source before it can prepare
        // it: a 12000 ms duration and no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(audio), new ShadowMediaPlayer.MediaInfo(12000, 0));
        detailFiles.getChildAt(1).performClick();
        // Idling lets the player's callbacks run, and they swap the row's icon.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        ImageView icon = detailFiles.getChildAt(1).findViewById(R.id.iv_photo);
        // While playing, the row shows the pause drawable, identified by the resource id it was
        // created from.
        assertEquals(R.drawable.mp3_pause, shadowOf(icon.getDrawable()).getCreatedFromResId());

        detailFiles.getChildAt(2).performClick();
        Intent document = shadowOf(submit).getNextStartedActivity();
        // Other kinds go to the system as ACTION_VIEW with their MIME type, here application/pdf.
        assertEquals(Intent.ACTION_VIEW, document.getAction());
        assertEquals("application/pdf", document.getType());
    }

    @Test
    public void photosAndVoiceAreUploadedThenRecordedAsTheAnswer() throws Exception {
        HomeWorkSubmitActivity submit = openWork(0, false);
        runForResult(submit, DownloadWorkDialog.class);

        // The screen hands the camera an output URI. The test puts a real PNG there and returns OK
        // with no data, as a camera that writes to EXTRA_OUTPUT would.
        submit.findViewById(R.id.iv_takephotos).performClick();
        Intent camera = started(submit, MediaStore.ACTION_IMAGE_CAPTURE);
        Uri shot = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // renameTo moves the fresh PNG onto the exact path the screen will read.
        new File(picture("shot.png")).renameTo(new File(shot.getPath()));
        // Null data: the screen has to find the shot through the path it gave, not through the
        // result.
        shadowOf(submit).receiveResult(camera, Activity.RESULT_OK, null);

        submit.findViewById(R.id.iv_picture).performClick();
        Intent picker = started(submit, SelectPicturesActivity.class.getName());
        // The picker hands back paths as a String array under
        // SelectPicturesActivity.selectedPicturePath.
        shadowOf(submit).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra(
                "SelectPicturesActivity.selectedPicturePath", new String[] {picture("a.png"), picture("b.png")}));

        submit.findViewById(R.id.iv_record).performClick();
        Intent record = started(submit, HomeWorkRecordActivity.class.getName());
        File voice = new File(RuntimeEnvironment.getApplication().getCacheDir(), "voice.mp3");
        // An empty file is enough; only its path and the recordlength of 7 travel back.
        new FileOutputStream(voice).close();
        shadowOf(submit).receiveResult(record, Activity.RESULT_OK,
                new Intent().putExtra("recordpath", voice.getPath()).putExtra("recordlength", 7));
        ViewGroup files = lastFiles(submit);
        // One shot, two picked pictures and one voice make 4 entries: shot, a, b, voice.
        assertEquals(4, files.getChildCount());

        // Deleting index 2, the picture b, asks first; the strip shrinks only once the dialog's
        // confirm is clicked.
        files.getChildAt(2).findViewById(R.id.iv_del).performClick();
        Dialog ask = ShadowDialog.getLatestDialog();
        ask.findViewById(R.id.dialog_confrim).performClick();
        assertEquals(3, files.getChildCount());

        // Tapping the title text starts the upload dialog.
        submit.findViewById(R.id.title_text).performClick();
        runForResult(submit, UploadWorkDialog.class);
        // The toast is read only after the screen has closed on the upload's result.
        Backend.waitFor(submit::isFinishing);
        assertEquals("作业提交成功", ShadowToast.getTextOfLatestToast());

        // The stub server's state lists the replies it recorded; this answer is the first.
        JSONObject reply = server.state().getJSONArray("replies").getJSONObject(0);
        // 301 is the id of the first row, the same id HomeWorkTabTest answers for row 0.
        assertEquals("301", reply.getString("re_wcid"));
        JSONArray sent = reply.getJSONArray("files");
        assertEquals(3, sent.length());
        // After the delete the voice moved from index 3 to index 2, and its length of 7 went with
        // it.
        assertEquals(7, sent.getJSONObject(2).getInt("hwf_length"));
        for (int i = 0; i < sent.length(); i++) {
            // each answer file is in the server's storage where the reply says
            new URL(server.url() + sent.getJSONObject(i).getString("hwf_url")).openStream().close();
        }
        // Back in a fresh tab, the counter reads 1 of 4 instead of 0 of 4.
        assertEquals("1/4", ((android.widget.TextView) HomeWorkTabTest.visible(HomeWorkTabTest.openHomeworkTab(),
                R.id.finishnum)).getText().toString());
    }

    @Test
    public void photoTakenWhileTheScreenWasRebuiltIsAttached() throws Exception {
        // Built through a controller rather than openWork, so recreate can be called on it.
        ActivityController<HomeWorkSubmitActivity> screen = Robolectric.buildActivity(HomeWorkSubmitActivity.class,
                HomeWorkTabTest.open(HomeWorkTabTest.openHomeworkTab(), 0)).setup();
        screen.get().findViewById(R.id.iv_takephotos).performClick();
        Intent camera = started(screen.get(), MediaStore.ACTION_IMAGE_CAPTURE);
        Uri shot = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        new File(picture("shot.png")).renameTo(new File(shot.getPath()));
        // The activity is destroyed and rebuilt before the result arrives, so the shot can be
        // attached only if the output path outlived the old instance.
        screen.recreate();
        // screen.get() is now the new instance; it gets the intent the old one started.
        shadowOf(screen.get()).receiveResult(camera, Activity.RESULT_OK, null);
        // One attachment: the shot alone.
        assertEquals(1, lastFiles(screen.get()).getChildCount());
    }

    @Test
    public void backBeforeTheFirstFileStartsCancelsTheUpload() throws Exception {
        // UploadWorkDialog runs on its own with a work whose attachment list holds one picture.
        WorkInfoEntity work = new WorkInfoEntity();
        work.strAttachmentFilePath = new ArrayList<String>(Arrays.asList(picture("early.png")));
        UploadWorkDialog dialog = Robolectric.buildActivity(UploadWorkDialog.class, new Intent().putExtra("work", work)).setup().get();
        // Back comes at once after setup, before the first file's upload can start.
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(dialog.isFinishing());
        // About two seconds, 100 rounds of 20 ms, of idling the main looper let any late upload
        // report back; the result must still be cancelled.
        for (int i = 0; i < 100; i++) {
            shadowOf(android.os.Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertEquals(Activity.RESULT_CANCELED, shadowOf(dialog).getResultCode());
    }

    @Test
    public void sentAgainRightAfterABackEachFileIsSentOnceUnderItsOwnFolder() throws Exception {
        WorkInfoEntity work = new WorkInfoEntity();
        work.strAttachmentFilePath = new ArrayList<String>(Arrays.asList(picture("again.png")));
        // The first dialog is backed out at once. The same work object is then reused with a voice
        // file added.
        UploadWorkDialog cancelled = Robolectric.buildActivity(UploadWorkDialog.class, new Intent().putExtra("work", work)).setup().get();
        cancelled.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        File voice = new File(RuntimeEnvironment.getApplication().getCacheDir(), "again.mp3");
        new FileOutputStream(voice).close();
        work.strAttachmentFilePath.add(voice.getPath());
        // The second dialog's intent carries both paths, picture first.
        UploadWorkDialog again = Robolectric.buildActivity(UploadWorkDialog.class, new Intent().putExtra("work", work)).setup().get();
        Backend.waitFor(again::isFinishing);
        Intent result = shadowOf(again).getResultIntent();
        // One URL per file, in the order of the attachment list.
        String[] urls = result.getStringArrayExtra("UploadWorkDialog.uploadWorkResult");
        // Each URL, cut from its 1001/ segment on, must equal the result's path extra plus the
        // file name. So each file is sent once, under the folder this run reports, whatever the
        // cancelled run left.
        assertEquals(Arrays.asList(result.getStringExtra("path") + "again.png", result.getStringExtra("path") + "again.mp3"),
                Arrays.asList(urls[0].substring(urls[0].indexOf("1001/")), urls[1].substring(urls[1].indexOf("1001/"))));
    }

    @Test
    public void sameNamesFromTwoFoldersAreUploadedToTwoAddresses() throws Exception {
        File other = new File(RuntimeEnvironment.getApplication().getFilesDir(), "same.png");
        // The first same.png is written to the cache dir and moved into the files dir. The next
        // call writes a new same.png in the cache dir, giving two files of one name.
        new File(picture("same.png")).renameTo(other);
        WorkInfoEntity work = new WorkInfoEntity();
        work.strAttachmentFilePath = new ArrayList<String>(Arrays.asList(picture("same.png"), other.getPath()));
        UploadWorkDialog dialog = Robolectric.buildActivity(UploadWorkDialog.class, new Intent().putExtra("work", work)).setup().get();
        Backend.waitFor(dialog::isFinishing);
        String[] urls = shadowOf(dialog).getResultIntent().getStringArrayExtra("UploadWorkDialog.uploadWorkResult");
        // Two distinct URLs mean one upload did not land on the other's address.
        assertNotEquals(urls[0], urls[1]);
    }

    @Test
    public void signTheStorageRefusesEndsTheUploadAsFailed() throws Exception {
        // Seeds the work preferences with the current time, a bucket and a sign the storage
        // refuses. commit() writes at once, so the dialog sees the values when it starts.
        RuntimeEnvironment.getApplication().getSharedPreferences("work", 0).edit().putLong("time", System.currentTimeMillis())
                .putString("bucket", "superstudent").putString("sign", "stale").commit();
        WorkInfoEntity work = new WorkInfoEntity();
        work.strAttachmentFilePath = new ArrayList<String>(Arrays.asList(picture("refused.png")));
        UploadWorkDialog dialog = Robolectric.buildActivity(UploadWorkDialog.class, new Intent().putExtra("work", work)).setup().get();
        Backend.waitFor(dialog::isFinishing);
        // The refusal ends the dialog with RESULT_CANCELED rather than a result.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(dialog).getResultCode());
    }

    @Test
    public void atMostTenAttachments() throws Exception {
        HomeWorkSubmitActivity submit = openWork(0, false);
        submit.findViewById(R.id.iv_picture).performClick();
        Intent picker = started(submit, SelectPicturesActivity.class.getName());
        // With nothing attached yet, the picker is told a cap of 10.
        assertEquals(10, picker.getIntExtra("SelectPicturesActivity.MaxPictureNumber", 0));
        String[] ten = new String[10];
        for (int i = 0; i < 10; i++) {
            ten[i] = picture("p" + i + ".png");
        }
        shadowOf(submit).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra("SelectPicturesActivity.selectedPicturePath", ten));
        // Once ten are attached, the picture, camera and record buttons each refuse with the same
        // toast.
        for (int id : new int[] {R.id.iv_picture, R.id.iv_takephotos, R.id.iv_record}) {
            // Reset so a toast left by the previous click cannot pass the check.
            ShadowToast.reset();
            submit.findViewById(id).performClick();
            assertEquals("最多只能添加10个附件", ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void answerAfterTheDeadlineSaysItIsLate() throws Exception {
        // Row 0 of the history list, whose item is past its deadline.
        HomeWorkSubmitActivity submit = openWork(0, true);
        submit.findViewById(R.id.iv_picture).performClick();
        shadowOf(submit).receiveResult(started(submit, SelectPicturesActivity.class.getName()), Activity.RESULT_OK,
                new Intent().putExtra("SelectPicturesActivity.selectedPicturePath", new String[] {picture("late.png")}));
        submit.findViewById(R.id.title_text).performClick();
        runForResult(submit, UploadWorkDialog.class);
        Backend.waitFor(submit::isFinishing);
        // Even past the deadline the answer is sent; the toast says it was late instead of the
        // success message.
        assertEquals("作业已提交，但已超过截止时间", ShadowToast.getTextOfLatestToast());
    }
}

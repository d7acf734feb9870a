/*
 * Covers completing a profile after sign-up. A class code entered and then left looks up the class
 * and any same-name students; sex, avatar crop, roll number and time card follow, and confirm
 * joins the class. Further tests cover a new account merging with a picked same-name student,
 * wrong class codes, and a crop that returns no picture. The child's id and name are seeded in
 * ChildInfo, and results are read back from there and from the stub server's URL and student
 * record.
 */
package com.android.hht.superstudent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.android.hht.superstudent.code.CaptureActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class PerfectInfoActivityTest {
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = Backend.start();
    }

    /**
     * ChildInfo holds the child's id, name, mobile, class, card key and avatar as the tests read
     * and seed them.
     */
    private static SharedPreferences child() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("ChildInfo", 0);
    }

    /** Types the class code and leaves the field, which looks up same-name students. */
    private static PerfectInfoActivity enterClassCode(String code) throws Exception {
        PerfectInfoActivity perfect = Robolectric.buildActivity(PerfectInfoActivity.class).setup().get();
        EditText classNumber = perfect.findViewById(R.id.class_number);
        classNumber.setText(code);
        // The focus listener called with false acts as leaving the field, which starts the lookup.
        classNumber.getOnFocusChangeListener().onFocusChange(classNumber, false);
        // A fixed pause, then a wait whose condition is already met; callers wait for their own
        // signs of the lookup's answer.
        Thread.sleep(300);
        Backend.waitFor(() -> true);
        return perfect;
    }

    @Test
    public void profileWithSexAvatarRollNumberAndCardJoinsTheClass() throws Exception {
        // Seeds the child id and real name the screen reads from ChildInfo.
        child().edit().putString("child_id", "1002").putString("child_realname", "张丽").commit();
        PerfectInfoActivity perfect = enterClassCode("300101");
        Backend.type(perfect, R.id.school_number, "20230202");

        perfect.findViewById(R.id.rl_child_sex).performClick();
        Dialog sex = ShadowDialog.getLatestDialog();
        // Picks the female option and confirms, which fills the sex row.
        sex.findViewById(R.id.newfolder_name_et_woman).performClick();
        sex.findViewById(R.id.newfolder_ok_tv).performClick();
        assertEquals("女", ((TextView) perfect.findViewById(R.id.child_sex)).getText().toString());

        perfect.findViewById(R.id.rl_time_card).performClick();
        Intent scan = shadowOf(perfect).getNextStartedActivity();
        assertEquals(CaptureActivity.class.getName(), scan.getComponent().getClassName());
        // The scanner's code_tag becomes the card key saved as child_nfckey.
        shadowOf(perfect).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("code_tag", "CARD-77"));

        // the system crop hands back the picked picture as a bitmap
        Intent crop = new Intent().putExtra("data", Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888));
        // Request code 3 is the crop result, fed in directly with a 200x200 bitmap under data.
        perfect.onActivityResult(3, Activity.RESULT_OK, crop);

        // Confirming saves class 11, the card key and an avatar URL under the stub's files/avatar/
        // folder.
        Intent next = Backend.click(perfect, R.id.confirm_perfect);
        assertEquals(SuperActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("11", child().getString("child_class_id", null));
        assertEquals("CARD-77", child().getString("child_nfckey", null));
        assertTrue(child().getString("child_avatar", "").startsWith(server.url() + "files/avatar/"));
    }

    @Test
    public void wrongClassCodeShowsServerMessage() throws Exception {
        child().edit().putString("child_id", "1002").putString("child_realname", "张丽").commit();
        PerfectInfoActivity perfect = enterClassCode("999999");
        // The lookup's error toast comes first; confirm is then refused with the same message and
        // starts nothing.
        Backend.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("班级编号不存在", ShadowToast.getTextOfLatestToast());
        assertNull(Backend.click(perfect, R.id.confirm_perfect));
        assertEquals("班级编号不存在", ShadowToast.getTextOfLatestToast());
    }

    /** Enters the class code of a class with a student of the same name and picks that student. */
    private static PerfectInfoActivity pickSameNameStudent() throws Exception {
        PerfectInfoActivity perfect = enterClassCode("300101");
        // Waits for the dialog listing same-name students.
        Backend.waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.audit_list) != null);

        Dialog audit = ShadowDialog.getLatestDialog();
        ListView students = audit.findViewById(R.id.audit_list);
        // populateItems lays out the list's rows, so getChildAt can return them.
        shadowOf(students).populateItems();
        // The candidate's phone shows with its middle digits masked.
        assertEquals("137****0001", ((TextView) students.getChildAt(0).findViewById(R.id.audit_cellphone)).getText().toString());
        students.performItemClick(students.getChildAt(0), 0, 0);
        audit.findViewById(R.id.audit_append).performClick();
        // Once a student is appended, the class code field is locked.
        assertFalse(((EditText) perfect.findViewById(R.id.class_number)).isEnabled());
        return perfect;
    }

    @Test
    public void newAccountMergesWithSameNameStudentOfTheClass() throws Exception {
        RegisterActivityTest.registerAccount(server, "13811115555", "李明");
        // The existing student's avatar points at a work file, so the check below can see it
        // replaced by a new upload.
        Backend.student().put("avatar", server.url() + "files/work/201/lesson3.png");
        PerfectInfoActivity perfect = pickSameNameStudent();

        Dialog phones = ShadowDialog.getLatestDialog();
        ListView mobiles = phones.findViewById(R.id.select_mobile_list);
        shadowOf(mobiles).populateItems();
        mobiles.performItemClick(mobiles.getChildAt(0), 0, 0);
        // The mobile dialog follows the audit dialog; its first entry is picked and confirmed.
        phones.findViewById(R.id.select_phone_determine).performClick();

        View confirm = perfect.findViewById(R.id.confirm_perfect);
        confirm.performClick();
        // Peeks rather than pops, so the intent stays queued for the next line.
        Backend.waitFor(() -> shadowOf(perfect).peekNextStartedActivity() != null);
        assertEquals(SuperActivity.class.getName(), shadowOf(perfect).getNextStartedActivity().getComponent().getClassName());
        assertEquals("1001", child().getString("child_id", null));
        // The avatar was uploaded again, under a name starting with the merged student's id 1001.
        assertTrue(Backend.student().getString("avatar").startsWith(server.url() + "files/avatar/1001-"));

        // The new phone and password now log in as child 1001.
        assertEquals(SuperActivity.class.getName(),
                LoginActivityTest.login("13811115555", "abcdef").getComponent().getClassName());
        assertEquals("1001", child().getString("child_id", null));
    }

    @Test
    public void accountWithoutStoredMobileJoinsWithThePickedStudentsClass() throws Exception {
        RegisterActivityTest.registerAccount(server, "13811115555", "李明");
        // With no stored mobile, confirm follows the student pick with no phone choice, and still
        // reaches the main screen.
        child().edit().remove("child_mobile").commit();
        PerfectInfoActivity perfect = pickSameNameStudent();
        assertEquals(SuperActivity.class.getName(), Backend.click(perfect, R.id.confirm_perfect).getComponent().getClassName());
    }

    @Test
    public void cropWithoutPictureKeepsTheScreen() {
        PerfectInfoActivity perfect = Robolectric.buildActivity(PerfectInfoActivity.class).setup().get();
        // An OK crop result without a data bitmap leaves the screen open.
        perfect.onActivityResult(3, Activity.RESULT_OK, new Intent());
        assertFalse(perfect.isFinishing());
    }
}

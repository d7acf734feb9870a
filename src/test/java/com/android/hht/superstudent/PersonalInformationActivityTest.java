/*
 * Drives the profile screen against a stub backend that is started and signed into before each
 * test, and checks both what the screen shows and what the backend's student record ends up
 * holding. open() builds the activity and returns only after the realname row has text, so every
 * test starts once the profile load has landed. value() reads one row's value text by the row's
 * id. follow() clicks a row and turns the started intent into a real activity. The edit tests then
 * hand that activity's result back to the profile screen themselves, because Robolectric does not
 * carry results between activities on its own.
 */
package com.android.hht.superstudent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.hht.superstudent.code.CaptureActivity;
import com.android.hht.superstudent.utils.Session;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StubServer;

/** The student's profile screen and the screens its rows open. */
@RunWith(RobolectricTestRunner.class)
public class PersonalInformationActivityTest {
    /**
     * Kept so the avatar test can check that the uploaded picture's URL points at this stub, by
     * its server.url() prefix.
     */
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = Backend.start();
        Backend.signIn();
    }

    /**
     * Each row is an included layout with its own personal_info_value_tv, so the lookup starts
     * from the row view. Searching the whole activity would return the first row's value view
     * whatever row was asked for.
     */
    private static String value(Activity activity, int row) {
        return ((TextView) activity.findViewById(row).findViewById(R.id.personal_info_value_tv)).getText().toString();
    }

    private static PersonalInformationActivity open() throws Exception {
        PersonalInformationActivity info = Robolectric.buildActivity(PersonalInformationActivity.class).setup().get();
        // The profile is filled in from the server after setup() returns. An empty realname means
        // the data has not arrived, and assertions made then would read blank rows.
        Backend.waitFor(() -> !value(info, R.id.user_private_info_realname).isEmpty());
        return info;
    }

    /** Opens a row's screen, runs it to its result and hands that back. */
    private static Activity follow(Activity from, int row) {
        // The row's click listener starts the screen, and the intent is picked up from the profile
        // activity's shadow.
        from.findViewById(row).performClick();
        Intent intent = shadowOf(from).getNextStartedActivity();
        try {
            // The class named in the intent's component is loaded and built with that same intent,
            // so the screen receives the extras the profile screen put in. A missing class becomes
            // a test failure instead of a checked exception.
            return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent)
                    .setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void showsEveryRowFromTheServer() throws Exception {
        PersonalInformationActivity info = open();
        assertEquals("李明", value(info, R.id.user_private_info_realname));
        assertEquals("男", value(info, R.id.user_private_info_sex));
        assertEquals("三年级一班", value(info, R.id.user_private_info_classname));
        assertEquals("实验小学", value(info, R.id.user_private_info_schoolname));
        assertEquals("20230101", value(info, R.id.user_private_info_roll_number));
    }

    @Test
    public void realNameSexAndRollNumberAreSavedAndShown() throws Exception {
        PersonalInformationActivity info = open();

        Activity name = follow(info, R.id.user_private_info_realname);
        Backend.type(name, R.id.input_update_info_et, "李小明");
        // The title_text view acts as the save button. Saving goes to the server first, so the
        // test waits for the screen to finish before it reads the result.
        name.findViewById(R.id.title_text).performClick();
        Backend.waitFor(name::isFinishing);
        // The profile screen started the edit screen for a result, so its request intent is taken
        // from getNextStartedActivityForResult and replayed with the edit screen's result code and
        // data. Only after this does the profile row show the new name.
        shadowOf(info).receiveResult(shadowOf(info).getNextStartedActivityForResult().intent,
                shadowOf(name).getResultCode(), shadowOf(name).getResultIntent());
        assertEquals("李小明", value(info, R.id.user_private_info_realname));
        // Checks the server's student record as well as the row, so a change that was only shown
        // and never saved would fail here.
        assertEquals("李小明", Backend.student().getString("realname"));

        // Sex is picked in a dialog rather than on a new screen. After choosing the
        // newfolder_name_et_woman option and confirming, the server's gender field becomes "2" and
        // the row shows the matching label.
        info.findViewById(R.id.user_private_info_sex).performClick();
        Dialog sex = ShadowDialog.getLatestDialog();
        sex.findViewById(R.id.newfolder_name_et_woman).performClick();
        sex.findViewById(R.id.newfolder_ok_tv).performClick();
        Backend.waitFor(() -> "2".equals(Backend.student().optString("gender")));
        assertEquals("女", value(info, R.id.user_private_info_sex));

        Activity roll = follow(info, R.id.user_private_info_roll_number);
        Backend.type(roll, R.id.input_update_info_et, "20239999");
        roll.findViewById(R.id.title_text).performClick();
        Backend.waitFor(roll::isFinishing);
        shadowOf(info).receiveResult(shadowOf(info).getNextStartedActivityForResult().intent,
                shadowOf(roll).getResultCode(), shadowOf(roll).getResultIntent());
        assertEquals("20239999", value(info, R.id.user_private_info_roll_number));
        // The roll number row is saved under the server field creditid, not under a field of its
        // own name.
        assertEquals("20239999", Backend.student().getString("creditid"));
    }

    @Test
    public void croppedAvatarIsUploadedAndShownOnTheTab() throws Exception {
        PersonalInformationActivity info = open();
        // the system crop hands back the picked picture as a bitmap
        Intent crop = new Intent().putExtra("data", Bitmap.createBitmap(128, 128, Bitmap.Config.ARGB_8888));
        // Calls onActivityResult directly with request code 5 and the crop intent, without any
        // started activity in between.
        info.onActivityResult(5, Activity.RESULT_OK, crop);
        // The first wait proves the picture was uploaded to this stub. The second proves that the
        // same URL was then saved locally under child_avatar in ChildInfo.
        Backend.waitFor(() -> Backend.student().optString("avatar").startsWith(server.url()));
        Backend.waitFor(() -> Backend.student().optString("avatar").equals(
                RuntimeEnvironment.getApplication().getSharedPreferences("ChildInfo", 0).getString("child_avatar", "")));
        assertNotNull(Session.getSession().get("avatar"));

        // The me tab, built afresh, must show the avatar as a bitmap drawable, so the uploaded
        // picture reaches other screens too.
        SuperActivity main = UserFragmentTest.openMeTab();
        ImageView avatar = main.findViewById(R.id.fragment_user_avatar);
        assertTrue(avatar.getDrawable() instanceof BitmapDrawable);
    }

    @Test
    public void timeCardIsScannedAndSaved() throws Exception {
        PersonalInformationActivity info = open();
        Activity card = follow(info, R.id.user_private_info_time_card);
        // On the time card screen the update_phone_number_btn starts the scanner, and the test
        // checks that CaptureActivity is the screen it opened.
        card.findViewById(R.id.update_phone_number_btn).performClick();
        Intent scan = shadowOf(card).getNextStartedActivity();
        assertEquals(CaptureActivity.class.getName(), scan.getComponent().getClassName());
        // The scan result is handed back by hand, with the card text under "code_tag". The screen
        // saves it and then finishes.
        shadowOf(card).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("code_tag", "CARD-88"));
        Backend.waitFor(card::isFinishing);
        assertEquals("CARD-88", Backend.student().getString("nfckey"));
        // The card is stored both on the server as nfckey and locally as child_nfckey.
        assertEquals("CARD-88", RuntimeEnvironment.getApplication().getSharedPreferences("ChildInfo", 0).getString("child_nfckey", null));
    }

    @Test
    public void qrCodeHoldsTheStudentsId() throws Exception {
        Activity qr = follow(open(), R.id.user_private_info_qr_code);
        Bitmap bitmap = ((BitmapDrawable) ((ImageView) qr.findViewById(R.id.iv_band_erweima)).getDrawable()).getBitmap();
        // getPixels fills ARGB ints row by row, and RGBLuminanceSource turns them into brightness
        // values. HybridBinarizer splits those into dark and light before QRCodeReader decodes the
        // code, which must carry the signed-in student's id "1001".
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        RGBLuminanceSource source = new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels);
        assertEquals("1001", new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText());
    }
}

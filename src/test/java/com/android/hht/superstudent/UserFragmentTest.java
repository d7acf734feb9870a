/*
 * Exercises the "me" tab of SuperActivity against the stub backend, signing in before each test.
 * openMeTab clicks radio_user and waits until fragment_user_name exists, because the tab's views
 * appear only after its fragment is attached. PersonalInformationActivityTest reuses this helper.
 * Tests change server.state() before opening the tab to steer the profile refresh and the update
 * check. They then read the outcome from the started intent, the latest toast or the latest
 * dialog.
 */
package com.android.hht.superstudent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import stubserver.StubServer;

/** The "me" tab of SuperActivity and what it opens directly. */
@RunWith(RobolectricTestRunner.class)
public class UserFragmentTest {
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = Backend.start();
        Backend.signIn();
    }

    /**
     * Package-private and static so other test classes can open the tab the same way.
     */
    static SuperActivity openMeTab() throws Exception {
        SuperActivity main = Robolectric.buildActivity(SuperActivity.class).setup().get();
        main.findViewById(R.id.radio_user).performClick();
        Backend.waitFor(() -> main.findViewById(R.id.fragment_user_name) != null);
        return main;
    }

    private static String text(SuperActivity main, int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    @Test
    public void tabShowsProfileAndRefreshesItFromServerOnResume() throws Exception {
        // The server's name is changed before the tab opens. Class and school are asserted without
        // waiting, while the new name is awaited because it arrives only from the refresh.
        server.state().getJSONArray("students").getJSONObject(0).put("realname", "李明明");
        SuperActivity main = openMeTab();
        assertEquals("三年级一班", text(main, R.id.fragment_user_classname));
        assertEquals("实验小学", text(main, R.id.fragment_user_schoolname));
        Backend.waitFor(() -> "李明明".equals(text(main, R.id.fragment_user_name)));
    }

    @Test
    public void entriesOpenTheirScreens() throws Exception {
        SuperActivity main = openMeTab();
        // Entries and screens are paired by index. Each getNextStartedActivity call takes that
        // click's intent off the queue, so the next pass sees its own.
        int[] entries = {R.id.fragment_update_user_info_iv, R.id.fragment_user_reset_password_include,
            R.id.fragment_user_reset_phonenumber_include, R.id.fragment_user_feedback_include, R.id.fragment_user_about_us_include};
        Class<?>[] screens = {PersonalInformationActivity.class, ResetPasswordActivity.class,
            RebindPhoneNumberActivity.class, FeedBackActivity.class, AboutUsActivity.class};
        for (int i = 0; i < entries.length; i++) {
            main.findViewById(entries[i]).performClick();
            assertEquals(screens[i].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void aboutShowsVersion() {
        AboutUsActivity about = Robolectric.buildActivity(AboutUsActivity.class).setup().get();
        assertEquals("版本：v1.0", ((TextView) about.findViewById(R.id.about_us_version)).getText().toString());
    }

    @Test
    public void logOutAsksThenClearsTheChildAndOpensLogin() throws Exception {
        SuperActivity main = openMeTab();
        // Logging out first shows a confirmation dialog. Confirming removes child_id from
        // ChildInfo, starts login and finishes the main screen.
        main.findViewById(R.id.exit_login).performClick();
        Dialog ask = ShadowDialog.getLatestDialog();
        assertEquals("确定要退出登录吗？", ((TextView) ask.findViewById(R.id.dialog_content)).getText().toString());
        ask.findViewById(R.id.dialog_confrim).performClick();

        assertNull(RuntimeEnvironment.getApplication().getSharedPreferences("ChildInfo", 0).getString("child_id", null));
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertTrue(main.isFinishing());
    }

    @Test
    public void noUpdateSaysSo() throws Exception {
        SuperActivity main = openMeTab();
        main.findViewById(R.id.fragment_user_apk_update_include).performClick();
        // The update check answers after a server round trip, so the test waits for any toast
        // before reading its text.
        Backend.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("没有可用更新", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void newerVersionDownloadsFromServerAndHandsApkToInstaller() throws Exception {
        // An apk left over from an earlier run is deleted, so the size check at the end proves a
        // fresh download.
        new File("/mnt/sdcard/SuperFile/SuperAppStudent-1.1.apk").delete();
        // The stub now offers version 1.1, with its notes and a download URL on the stub itself,
        // newer than the app's v1.0.
        server.state().getJSONObject("update").put("version", "1.1").put("firewarelog", "修复问题")
                .put("firewareurl", server.url() + "files/SuperAppStudent-1.1.apk");
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService("connectivity");
        // A connected Wi-Fi network is set as active before the tab is opened.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        SuperActivity main = openMeTab();
        main.findViewById(R.id.fragment_user_apk_update_include).performClick();
        Backend.waitFor(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.update_find_version) != null);
        Dialog update = ShadowDialog.getLatestDialog();
        assertEquals("发现新版本：1.1", ((TextView) update.findViewById(R.id.update_find_version)).getText().toString());
        assertEquals("修复问题", ((TextView) update.findViewById(R.id.update_contents)).getText().toString());

        update.findViewById(R.id.newfolder_ok_tv).performClick();
        // The one-element array lets the lambda store the intent it finds, since a lambda cannot
        // assign a local variable.
        Intent[] install = new Intent[1];
        Backend.waitFor(() -> (install[0] = shadowOf(main).getNextStartedActivity()) != null);
        assertEquals(Intent.ACTION_VIEW, install[0].getAction());
        assertEquals("application/vnd.android.package-archive", install[0].getType());
        // The install intent points at the downloaded file, which must be non-empty.
        assertTrue(new File(install[0].getData().getPath()).length() > 0);
    }

    @Test
    public void forcedUpdateCannotBeDismissed() throws Exception {
        // With forceupdate set to 1, the update dialog cannot be cancelled, and back leaves it
        // showing.
        server.state().getJSONObject("update").put("version", "1.1").put("forceupdate", 1)
                .put("firewareurl", server.url() + "files/SuperAppStudent-1.1.apk");
        SuperActivity main = openMeTab();
        main.findViewById(R.id.fragment_user_apk_update_include).performClick();
        Backend.waitFor(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.update_find_version) != null);
        Dialog update = ShadowDialog.getLatestDialog();
        assertFalse(shadowOf(update).isCancelable());
        update.onBackPressed();
        assertTrue(update.isShowing());
    }
}

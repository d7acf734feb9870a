package com.android.hht.superstudent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import stubserver.StubServer;

/** Password, bound phone, feedback and the LeKeTang download, as opened from the "me" tab. */
@RunWith(RobolectricTestRunner.class)
public class AccountSettingsTest {
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = Backend.start();
        Backend.signIn();
    }

    private static String changePassword(String old, String fresh, String again) throws Exception {
        ResetPasswordActivity reset = Robolectric.buildActivity(ResetPasswordActivity.class).setup().get();
        Backend.type(reset, R.id.reset_password_old, old);
        Backend.type(reset, R.id.reset_password_new, fresh);
        Backend.type(reset, R.id.reset_password_sure_new, again);
        Backend.click(reset, R.id.title_text);
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void passwordChangeNeedsTheOldOneAndThenTheNewOneLogsIn() throws Exception {
        assertEquals("原密码错误", changePassword("000000", "abcdef", "abcdef"));
        assertEquals("密码修改成功", changePassword("123456", "abcdef", "abcdef"));
        assertEquals(SuperActivity.class.getName(),
                LoginActivityTest.login("13800000001", "abcdef").getComponent().getClassName());
    }

    @Test
    public void passwordScreenChecks() throws Exception {
        assertEquals("请输入旧密码", changePassword("", "abcdef", "abcdef"));
        assertEquals("请输入新密码", changePassword("123456", "", ""));
        assertEquals("密码长度为6-16位", changePassword("123456", "abc", "abc"));
        assertEquals("请再次输入新密码", changePassword("123456", "abcdef", ""));
        assertEquals("两次输入的新密码不一致", changePassword("123456", "abcdef", "abcdeg"));
        assertEquals("123456", Backend.student().optString("password"));
    }

    /** Opens the bound-phone screen from the tab, and the new-number screen from it. */
    private static Activity[] rebindScreens() throws Exception {
        SuperActivity main = UserFragmentTest.openMeTab();
        main.findViewById(R.id.fragment_user_reset_phonenumber_include).performClick();
        Activity rebind = Robolectric.buildActivity(RebindPhoneNumberActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        assertEquals("当前手机号：13800000001",
                ((TextView) rebind.findViewById(R.id.update_phone_number_tv)).getText().toString());
        rebind.findViewById(R.id.update_phone_number_btn).performClick();
        Intent next = shadowOf(rebind).getNextStartedActivity();
        Activity reset = Robolectric.buildActivity(ResetPhoneNumberActivity.class, next).setup().get();
        return new Activity[] {rebind, reset};
    }

    private String newNumberAndCode(Activity[] screens, String mobile, boolean rightCode) throws Exception {
        Activity reset = screens[1];
        Backend.type(reset, R.id.et_phone_num, mobile);
        reset.findViewById(R.id.btn_send).performClick();
        Backend.waitFor(() -> server.sentCode(mobile) != null);
        String code = server.sentCode(mobile);
        Backend.type(reset, R.id.et_validate_code, rightCode ? code : String.valueOf((Integer.parseInt(code) + 1) % 1000000));
        reset.findViewById(R.id.title_text).performClick();
        Backend.waitFor(reset::isFinishing);
        shadowOf(screens[0]).receiveResult(shadowOf(screens[0]).getNextStartedActivityForResult().intent,
                shadowOf(reset).getResultCode(), shadowOf(reset).getResultIntent());
        return Backend.click(screens[0], R.id.update_phone_number_btn) == null ? ShadowToast.getTextOfLatestToast() : null;
    }

    @Test
    public void newPhoneIsBoundWithTheCodeSentToIt() throws Exception {
        Activity[] screens = rebindScreens();
        assertEquals("手机号绑定成功", newNumberAndCode(screens, "13899998888", true));
        assertTrue(screens[0].isFinishing());
        assertEquals("13899998888", Backend.student().getString("mobile"));
        assertEquals("13899998888", RuntimeEnvironment.getApplication().getSharedPreferences("ChildInfo", 0)
                .getString("child_mobile", null));
    }

    @Test
    public void wrongCodeIsRefused() throws Exception {
        Activity[] screens = rebindScreens();
        assertEquals("验证码错误", newNumberAndCode(screens, "13899998888", false));
        assertFalse(screens[0].isFinishing());
        assertEquals("13800000001", Backend.student().getString("mobile"));
    }

    @Test
    public void newPhoneScreenChecks() throws Exception {
        Activity reset = rebindScreens()[1];
        String[][] cases = {{"", "1234", "请输入新手机号"}, {"12345", "1234", "请输入正确的手机号"},
            {"13899998888", "", "请输入验证码"}, {"13800000002", "1234", "该手机号已绑定其他账号"}};
        for (String[] c : cases) {
            Backend.type(reset, R.id.et_phone_num, c[0]);
            Backend.type(reset, R.id.et_validate_code, c[1]);
            assertNull(Backend.click(reset, R.id.title_text));
            assertEquals(c[2], ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void feedbackIsRefusedEmptyAndKeptByServer() throws Exception {
        FeedBackActivity feedback = Robolectric.buildActivity(FeedBackActivity.class).setup().get();
        Backend.click(feedback, R.id.title_text);
        assertEquals("请输入反馈内容", ShadowToast.getTextOfLatestToast());

        Backend.type(feedback, R.id.et_suggess, "作业图片加载慢");
        Backend.type(feedback, R.id.et_phone_num, "13800000001");
        Backend.click(feedback, R.id.title_text);
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
        assertTrue(feedback.isFinishing());
        JSONObject report = server.state().getJSONArray("reports").getJSONObject(0);
        assertEquals("作业图片加载慢", report.getString("content"));
        assertEquals("1001", report.getString("uid"));
    }

    @Test
    public void leKeTangIsDownloadedFromTheSettingsUrlAndInstalled() throws Exception {
        new File("/mnt/sdcard/SuperFile/SchoolFantasyDalteria.apk").delete();
        LeKeTangApkDownloadActivity download = Robolectric.buildActivity(LeKeTangApkDownloadActivity.class).setup().get();
        download.findViewById(R.id.leketang_apk_download_btn).performClick();
        Backend.waitFor(download::isFinishing);
        Intent[] install = new Intent[1];
        Backend.waitFor(() -> (install[0] = shadowOf(download).getNextStartedActivity()) != null);
        assertEquals("application/vnd.android.package-archive", install[0].getType());
        assertEquals(22, new File("/mnt/sdcard/SuperFile/SchoolFantasyDalteria.apk").length());
    }
}

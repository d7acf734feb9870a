/*
 * Walks registration through RegisterActivity and then AuthCodeActivity, against a fresh stub
 * backend for each test. register() fills in phone, password and name and presses register.
 * enterCode() builds the code screen from the intent that register produced and submits a code.
 * Both return what Backend.click hands back. The tests read that as the next screen's intent, or
 * as null when the screen stays put and shows a toast. server.sentCode(phone) reads the code the
 * stub sent to that phone, and registerAccount chains both steps so other test classes can create
 * accounts.
 */
package com.android.hht.superstudent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.content.Intent;
import android.view.View;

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
public class RegisterActivityTest {
    /**
     * Kept so tests can read the code sent to each phone.
     */
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = Backend.start();
    }

    private static Intent register(String phone, String password, String name) throws Exception {
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        Backend.type(register, R.id.regist_user, phone);
        Backend.type(register, R.id.regist_pwd, password);
        Backend.type(register, R.id.regist_name, name);
        return Backend.click(register, R.id.regist_btn);
    }

    /**
     * Package-private and static so other test classes can reuse it.
     */
    static Intent enterCode(Intent authIntent, String code) throws Exception {
        AuthCodeActivity auth = Robolectric.buildActivity(AuthCodeActivity.class, authIntent).setup().get();
        Backend.type(auth, R.id.et_auth_num, code);
        return Backend.click(auth, R.id.btn_finish);
    }

    /** Registers through both screens with the code sent; returns where the app goes next. */
    static Intent registerAccount(StubServer server, String phone, String name) throws Exception {
        // Every account made this way gets the password "abcdef", six characters, which meets the
        // length rule checked below.
        return enterCode(register(phone, "abcdef", name), server.sentCode(phone));
    }

    @Test
    public void codeSentToPhoneCreatesAccountThatCanLogIn() throws Exception {
        Intent auth = register("13811112222", "abcdef", "王小明");
        assertEquals(AuthCodeActivity.class.getName(), auth.getComponent().getClassName());

        // A correct code leads on to PerfectInfoActivity and stores the phone locally as
        // child_mobile.
        Intent next = enterCode(auth, server.sentCode("13811112222"));
        assertEquals(PerfectInfoActivity.class.getName(), next.getComponent().getClassName());
        Context app = RuntimeEnvironment.getApplication();
        assertEquals("13811112222", app.getSharedPreferences("ChildInfo", 0).getString("child_mobile", null));

        // Logging in with the new phone and password reaches the same screen, which proves the
        // account exists on the server.
        assertEquals(PerfectInfoActivity.class.getName(),
                LoginActivityTest.login("13811112222", "abcdef").getComponent().getClassName());
    }

    @Test
    public void onlyTheCodeSentToThatMobileIsAccepted() throws Exception {
        Intent auth = register("13811113333", "abcdef", "王小明");
        // The second registration gets its own code. Because it belongs to a different phone,
        // entering it on the first phone's code screen must fail.
        register("13811114444", "abcdef", "赵六");
        assertNull(enterCode(auth, server.sentCode("13811114444")));
        assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
        // An empty code gets its own message, separate from the wrong-code one.
        assertNull(enterCode(auth, ""));
        assertEquals("验证码不能为空", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void registeredMobileIsRefused() throws Exception {
        // 13800000001 is already in the stub's accounts, so registering it is refused with a
        // toast.
        assertNull(register("13800000001", "abcdef", "王小明"));
        assertEquals("该手机号已注册", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void inputChecksComeBeforeTheServer() throws Exception {
        // Each case breaks one rule while every field before it is valid, so the toast shows which
        // check fires. For example, "1381111" has 7 digits and fails the phone format check, and
        // "abc" is under the six-character minimum.
        String[][] cases = {
            {"", "abcdef", "王小明", "请输入手机号"},
            {"1381111", "abcdef", "王小明", "请输入正确的手机号"},
            {"13811112222", "", "王小明", "密码不能为空"},
            {"13811112222", "abc", "王小明", "密码长度为6-16位"},
            {"13811112222", "abcdef", "", "请输入真实姓名"},
            {"13811112222", "abcdef", "a", "真实姓名至少两个字符"},
        };
        for (String[] c : cases) {
            assertNull(register(c[0], c[1], c[2]));
            assertEquals(c[3], ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void resendAndVoiceCodeEachSendANewCode() throws Exception {
        // The code screen is built from the intent register returned, so it knows which phone it
        // serves.
        AuthCodeActivity auth = Robolectric.buildActivity(AuthCodeActivity.class,
                register("13811116666", "abcdef", "王小明")).setup().get();
        // The first code is saved before the resend and voice requests replace it.
        String first = server.sentCode("13811116666");
        Backend.click(auth, R.id.btn_result_send);
        assertEquals("验证码已发送", ShadowToast.getTextOfLatestToast());
        Backend.click(auth, R.id.voice_verification_code);
        Backend.waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.voice_call_know) != null);
        assertEquals(View.VISIBLE, auth.findViewById(R.id.resending_voice).getVisibility());

        String voice = server.sentCode("13811116666");
        // If the voice code happened to equal the first one, "x" is used instead, so this call
        // always submits a code that is no longer current. The latest voice code is then accepted.
        assertNull(enterCode(auth.getIntent(), first.equals(voice) ? "x" : first));
        assertEquals(PerfectInfoActivity.class.getName(), enterCode(auth.getIntent(), voice).getComponent().getClassName());
    }
}

/*
 * Drives the password-reset screen against a server started fresh before each test. sendCode opens
 * the screen, enters a phone number and taps send, then expects the sent-code toast. reset fills
 * in the code and the new password twice, then confirms. The tests then check, through
 * LoginActivityTest.login, which password the server now accepts.
 */
package com.android.hht.superstudent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class ForgetPasswordActivityTest {
    /**
     * Read back for the code the server recorded as sent to a number.
     */
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = Backend.start();
    }

    private ForgetPasswordActivity sendCode() throws Exception {
        ForgetPasswordActivity forget = Robolectric.buildActivity(ForgetPasswordActivity.class).setup().get();
        // The same number is used for the reset and the later logins, so they all act on one
        // account.
        Backend.type(forget, R.id.et_phone_num, "13800000001");
        Backend.click(forget, R.id.btn_send);
        assertEquals("验证码已发送", ShadowToast.getTextOfLatestToast());
        return forget;
    }

    private static void reset(ForgetPasswordActivity forget, String code, String password) throws Exception {
        Backend.type(forget, R.id.et_validate_code, code);
        Backend.type(forget, R.id.new_password, password);
        Backend.type(forget, R.id.affirm, password);
        Backend.click(forget, R.id.confirm);
    }

    @Test
    public void codeResetsPasswordSoOnlyTheNewOneLogsIn() throws Exception {
        ForgetPasswordActivity forget = sendCode();
        // The code is taken from the server's own record, so the test works whatever way codes are
        // made.
        reset(forget, server.sentCode("13800000001"), "654321");
        assertEquals("密码重置成功", ShadowToast.getTextOfLatestToast());
        assertTrue(forget.isFinishing());

        assertEquals(SuperActivity.class.getName(),
                LoginActivityTest.login("13800000001", "654321").getComponent().getClassName());
        // A null result means the login is refused, so the old password stopped working.
        assertNull(LoginActivityTest.login("13800000001", "123456"));
    }

    @Test
    public void wrongCodeIsRefusedWithServerMessage() throws Exception {
        ForgetPasswordActivity forget = sendCode();
        // Always submits a wrong code: if "000000" was sent it uses "111111", otherwise "000000".
        reset(forget, "000000".equals(server.sentCode("13800000001")) ? "111111" : "000000", "654321");
        assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
        // The new password must not log in, so a refused code leaves the account unchanged.
        assertNull(LoginActivityTest.login("13800000001", "654321"));
    }
}

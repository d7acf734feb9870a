/*
 * Checks the login screen against the stub server. A student with a class goes to SuperActivity
 * with its ids stored in ChildInfo, while one without a class goes to PerfectInfoActivity. Bad
 * input, no network or a wrong password leave the screen with a toast. A last test checks that
 * PublicUtils builds its progress dialog on the new activity after an earlier one was cancelled.
 */
package com.android.hht.superstudent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.android.hht.superstudent.utils.PublicUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    @Before
    public void setUp() throws Exception {
        Backend.start();
    }

    /**
     * Returns the intent the click started, or null when nothing started, which is how a failure
     * is asserted.
     */
    static Intent login(String user, String password) throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        Backend.type(login, R.id.login_user, user);
        Backend.type(login, R.id.login_pwd, password);
        return Backend.click(login, R.id.login_btn);
    }

    @Test
    public void studentWithClassGoesToMainScreen() throws Exception {
        Intent next = login("13800000001", "123456");
        assertEquals(SuperActivity.class.getName(), next.getComponent().getClassName());
        Context app = RuntimeEnvironment.getApplication();
        assertEquals("1001", app.getSharedPreferences("ChildInfo", 0).getString("child_id", null));
        assertEquals("11", app.getSharedPreferences("ChildInfo", 0).getString("child_class_id", null));
    }

    @Test
    public void studentWithoutClassGoesToPerfectInfo() throws Exception {
        Intent next = login("13800000002", "123456");
        assertEquals(PerfectInfoActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void wrongPasswordShowsServerMessage() throws Exception {
        assertNull(login("13800000001", "999999"));
        assertEquals("用户名或密码错误", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void inputAndNetworkChecksComeBeforeTheServer() throws Exception {
        // An empty user, an empty password and a 5-character password; each is refused locally
        // with its own toast.
        String[][] cases = {
            {"", "123456", "用户名不能为空"},
            {"13800000001", "", "密码不能为空"},
            {"13800000001", "12345", "密码长度为6-16位"},
        };
        for (String[] c : cases) {
            assertNull(login(c[0], c[1]));
            assertEquals(c[2], ShadowToast.getTextOfLatestToast());
        }
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no network even valid credentials stop at the offline toast, before the server is
        // asked.
        shadowOf(cm).setActiveNetworkInfo(null);
        assertNull(login("13800000001", "123456"));
        assertEquals("网络不可用，请检查网络设置", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void progressCancelledWithBackIsBuiltAgainForTheNextScreen() {
        LoginActivity first = Robolectric.buildActivity(LoginActivity.class).setup().get();
        PublicUtils.showProgress(first);
        // Cancelled as back would, then the first activity finishes, so a dialog kept from it
        // would point at a dead screen.
        ShadowDialog.getLatestDialog().cancel();
        first.finish();
        LoginActivity second = Robolectric.buildActivity(LoginActivity.class).setup().get();
        PublicUtils.showProgress(second);
        // The new dialog's base context must be the second activity, not the finished first one.
        assertSame(second, ((ContextWrapper) ShadowDialog.getLatestDialog().getContext()).getBaseContext());
        PublicUtils.cancelProgress();
    }
}

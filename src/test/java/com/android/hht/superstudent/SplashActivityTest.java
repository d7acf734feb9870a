/*
 * Checks where SplashActivity sends the user, based on two preference files. "settings" holds the
 * intro-seen flag under the key "settings". "ChildInfo" holds the logged-in child's id, class id
 * and login time in seconds. Without the flag, the two-page intro shows and its button opens
 * login. With the flag, the screen waits and then starts either login or SuperActivity, so those
 * tests advance the main looper 1500 ms before reading the started intent.
 */
package com.android.hht.superstudent;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    @Test
    public void firstRunShowsIntroWhoseButtonOpensLogin() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        ViewPager pager = splash.findViewById(R.id.viewpager);
        View button = splash.findViewById(R.id.exp_btn);
        assertEquals(2, pager.getAdapter().getCount());
        // The intro button stays hidden on the first page and appears only on the last one.
        assertEquals(View.INVISIBLE, button.getVisibility());

        pager.setCurrentItem(1);
        assertEquals(View.VISIBLE, button.getVisibility());
        button.performClick();

        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void introSeenAndNobodyLoggedInGoesToLoginAfterDelay() {
        RuntimeEnvironment.getApplication().getSharedPreferences("settings", Context.MODE_PRIVATE)
                .edit().putBoolean("settings", true).commit();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // idleFor moves the paused main looper's clock forward. Without it, the delayed start
        // never runs and no intent would be found.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));

        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
    }

    private static Intent startAfterLogin(long loginTimeSeconds) {
        Context app = RuntimeEnvironment.getApplication();
        // commit writes the preferences at once, before the activity built next reads them.
        app.getSharedPreferences("settings", Context.MODE_PRIVATE).edit().putBoolean("settings", true).commit();
        app.getSharedPreferences("ChildInfo", Context.MODE_PRIVATE).edit().putString("child_id", "1001")
                .putString("child_class_id", "11").putString("logintime", String.valueOf(loginTimeSeconds)).commit();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        return shadowOf(splash).getNextStartedActivity();
    }

    @Test
    public void freshLoginSkipsLoginButOneOlderThan29DaysMustLogInAgain() {
        // Login times are in seconds, so the current time is divided down from milliseconds. One
        // day ago (now - 86400) still goes straight to SuperActivity.
        long now = System.currentTimeMillis() / 1000;
        assertEquals(SuperActivity.class.getName(), startAfterLogin(now - 86400).getComponent().getClassName());

        // Thirty days ago (now - 2,592,000) sends the user to login, with the relogin extra set to
        // true.
        Intent next = startAfterLogin(now - 30 * 86400);
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(true, next.getBooleanExtra("relogin", false));
    }

    @Test
    public void startFromOutsideStoresTheHandedToken() {
        // A start carrying flag "1" with uid and usertoken extras saves the token locally under
        // child_usertoken.
        Intent outside = new Intent().putExtra("flag", "1").putExtra("uid", "1001").putExtra("usertoken", "token-1001");
        Robolectric.buildActivity(SplashActivity.class, outside).setup();
        assertEquals("token-1001", RuntimeEnvironment.getApplication().getSharedPreferences("ChildInfo", Context.MODE_PRIVATE)
                .getString("child_usertoken", null));
    }
}

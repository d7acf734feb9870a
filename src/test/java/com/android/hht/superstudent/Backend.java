package com.android.hht.superstudent;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/** The stand-in server for the tests, started once and set back to its seed for each test. */
public final class Backend {
    private static StubServer server;

    public static StubServer start() throws Exception {
        if (server == null) {
            server = StubServer.start("stubs/server/seed.json", 0);
            System.setProperty("superstudent.api_url", server.url());
            System.setProperty("superstudent.update_url", server.url().substring(0, server.url().length() - 1));
            System.setProperty("superstudent.leketang_url", server.url() + "files/SchoolFantasyDalteria.apk");
        }
        server.reset();
        return server;
    }

    /** The seed's student 1001 as the server holds it now. */
    public static JSONObject student() {
        return server.state().optJSONArray("students").optJSONObject(0);
    }

    /** Signs in the seed's student 1001 of class 11, as a login leaves the app. */
    public static void signIn() {
        RuntimeEnvironment.getApplication().getSharedPreferences("ChildInfo", 0).edit().putString("child_id", "1001")
                .putString("child_realname", "李明").putString("child_class_id", "11").putString("child_class_name", "三年级一班")
                .putString("child_school_name", "实验小学").putString("child_mobile", "13800000001").commit();
    }

    /** Types into the EditText with that id. */
    public static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** Clicks the view with that id and waits for a started activity or a toast; returns the activity's intent or null. */
    public static Intent click(Activity activity, int id) throws InterruptedException {
        ShadowToast.reset();
        activity.findViewById(id).performClick();
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null
                || ShadowToast.getTextOfLatestToast() != null);
        return next[0];
    }

    /** Runs the main looper until the condition holds, while background tasks go on. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        boolean done = false;
        for (int i = 0; i < 1000 && !(done = condition.getAsBoolean()); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue("timed out", done);
    }
}

package com.android.hht.superstudent;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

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
        }
        server.reset();
        return server;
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

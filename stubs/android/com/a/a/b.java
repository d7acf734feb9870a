// Stand-in for an analytics SDK's event call (its published name is obfuscated): it only logs the event.
package com.a.a;

import android.content.Context;
import android.util.Log;

public class b {
    public static void a(Context context, String event, String label) {
        Log.i("analytics", event + ": " + label);
    }
}

package com.android.hht.superstudent;

public final class BuildConfig {
    public final static boolean DEBUG = true;

}

package com.android.hht.superstudent;

import android.app.Activity;

/**
 * 大部分界面的基类
 */
public class RootActivity extends Activity {
}

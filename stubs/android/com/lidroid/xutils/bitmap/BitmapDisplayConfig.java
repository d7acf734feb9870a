// Stand-in for the xUtils library's BitmapDisplayConfig: no options are used.
package com.lidroid.xutils.bitmap;

public class BitmapDisplayConfig {
}

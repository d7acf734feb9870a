/*
 * Pairs a callback of a given CallbackBundleType with a filter key string.
 */
package com.android.hht.superstudent.entity;

import com.android.hht.superstudent.utils.CallbackBundle;

public class CallbackBundleEntity {
	 public  CallbackBundleType type;

	 public  CallbackBundle     cb;
	 public  String       key; // filter string
}

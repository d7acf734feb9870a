/*
 * Callback contract with two hooks: one takes a Bundle, one a List.
 */
package com.android.hht.superstudent.utils;

import android.os.Bundle;

import java.util.List;

public interface CallbackBundle {
	public void callback(Bundle bundle);

	public void IMcallback(List list);
}

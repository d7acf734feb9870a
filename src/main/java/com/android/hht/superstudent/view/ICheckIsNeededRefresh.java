/*
 * Declares one callback, checkRefresh, taking and returning nothing.
 */
package com.android.hht.superstudent.view;

public interface ICheckIsNeededRefresh {
    void checkRefresh();
}

/*
 * Sends error text to the Android log under one fixed tag.
 */
package com.fy.common.utils;

import android.util.Log;

public class FLog {
    private static final String TAG = "FLog";

    public static void e(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }
}

package com.tools.utils;

import android.util.Log;

import com.tools.Common;

/**
 * Push log under its own tag, written only while Common.isDemoTest is on.
 */
public class JPushLog {
    private final static String TAG = "JPushLog";

    private static final boolean isDebug = Common.isDemoTest;

    public static void e(String msg) {
        if (isDebug) {
            Log.e(TAG, msg);
        }
    }
}

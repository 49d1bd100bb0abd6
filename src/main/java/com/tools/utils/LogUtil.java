/*
 * Writes debug and error messages to Logcat, all gated by one flag read from Common.isDemoTest
 * when the class loads.
 */
package com.tools.utils;

import android.util.Log;

import com.tools.Common;

/**
 * App log, written only while Common.isDemoTest is on.
 */
public class LogUtil {
    private final static String TAG = "LogInfo";

    private static final boolean isDebug = Common.isDemoTest;

    public static void d(String msg) {
        if (isDebug) {
            Log.d(TAG, msg);
        }
    }

    public static void e(String msg) {
        if (isDebug) {
            Log.e(TAG, msg);
        }
    }

    /**
     * Same gate, but under the caller's tag instead of TAG.
     */
    public static void e(String tag, String msg) {
        if (isDebug) {
            Log.e(tag, msg);
        }
    }
}

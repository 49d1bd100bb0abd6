// Stand-in for the TalkingData analytics SDK: nothing is reported; init and the crash-report switch
// are only recorded (and logged when LOG_ON).
package com.tendcloud.tenddata;

import android.content.Context;
import android.util.Log;

public class TCAgent {

    private static final String TAG = "TCAgent";

    public static boolean LOG_ON = false;

    private static String appId;
    private static String channel;
    private static boolean reportUncaughtExceptions;

    public static void init(Context context, String appId, String channel) {
        TCAgent.appId = appId;
        TCAgent.channel = channel;
        if (LOG_ON) {
            Log.d(TAG, "init appId = " + appId + ", channel = " + channel);
        }
    }

    public static void setReportUncaughtExceptions(boolean report) {
        reportUncaughtExceptions = report;
        if (LOG_ON) {
            Log.d(TAG, "reportUncaughtExceptions = " + report);
        }
    }
}

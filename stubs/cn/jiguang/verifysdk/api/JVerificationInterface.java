// Stand-in for the JVerification SDK (one-tap sign-in through the mobile operator). This machine
// has no operator service, so every request answers CODE_NOT_AVAILABLE through its listener.
package cn.jiguang.verifysdk.api;

import android.content.Context;
import android.util.Log;

public class JVerificationInterface {

    private static final String TAG = "JVerification";

    public static final int CODE_NOT_AVAILABLE = 2016;
    private static final String MSG_NOT_AVAILABLE = "verification service not available";

    private static boolean debugMode;

    public static void setDebugMode(boolean debug) {
        debugMode = debug;
    }

    public static void init(Context context) {
        if (debugMode) {
            Log.d(TAG, "init: " + MSG_NOT_AVAILABLE);
        }
    }

    public static void getToken(Context context, VerifyListener listener) {
        listener.onResult(CODE_NOT_AVAILABLE, MSG_NOT_AVAILABLE, null);
    }

    public static void verifyNumber(Context context, String countryCode, String phone, VerifyListener listener) {
        listener.onResult(CODE_NOT_AVAILABLE, MSG_NOT_AVAILABLE, null);
    }
}

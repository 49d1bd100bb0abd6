// Stand-in for the cosmo pay SDK, which hands a payment order (its track id) to the WeChat or
// Alipay app and reports back whether it was paid. Neither pay app exists here, so every payment
// answers unpaid ("cancelled") on the main thread, as when the user comes back without paying;
// a test may call setAnswerPaid(true) to have payments answer paid instead.
package com.cosmo.paybase.api;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class CosmoPay {

    private static final String TAG = "CosmoPay";

    private static boolean answerPaid = false;

    /**
     * For tests: whether later payments answer paid (true) or unpaid (false, the default).
     */
    public static void setAnswerPaid(boolean paid) {
        answerPaid = paid;
    }

    public static void payByWeChat(Activity activity, String trackId, PayResponseHandler handler) {
        pay("WeChat", trackId, handler);
    }

    public static void payByAliPay(Activity activity, String trackId, PayResponseHandler handler) {
        pay("Alipay", trackId, handler);
    }

    private static void pay(final String payApp, final String trackId, final PayResponseHandler handler) {
        final boolean paid = answerPaid;
        Log.d(TAG, payApp + " payment for " + trackId + (paid ? ": paid" : ": cancelled"));
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                handler.response(paid, paid ? "支付成功" : "支付已取消");
            }
        });
    }
}

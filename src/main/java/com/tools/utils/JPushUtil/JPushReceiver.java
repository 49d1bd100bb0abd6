/*
 * Handles JPush intents by action and logs each one with its extras. Custom messages are
 * rebroadcast inside the app as "JPUSH_MESSAGE_RECEIVED_ACTION" for JPushBroadcastReceiver. An
 * opened notification's alert text goes to the listener set through JPushSetUtil. Other actions
 * are only logged.
 */
package com.tools.utils.JPushUtil;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.tools.utils.JPushLog;

public class JPushReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // Any exception thrown while reading extras is caught and printed, so the receiver still
        // returns normally.
        try {
            Bundle bundle = intent.getExtras();
            JPushLog.e("[JPushReceiver] onReceive - " + intent.getAction() + ", extras: " + JPushToolUtil.printBundle(bundle));

            if ("cn.jpush.android.intent.REGISTRATION".equals(intent.getAction())) {
                String registrationID = bundle.getString("cn.jpush.android.REGISTRATION_ID");
                JPushLog.e("[JPushReceiver] 接收Registration Id: " + registrationID);
            } else if ("cn.jpush.android.intent.MESSAGE_RECEIVED".equals(intent.getAction())) {
                JPushLog.e("[JPushReceiver] 接收到推送下来的自定义消息: " + bundle.getString("cn.jpush.android.MESSAGE"));
                processCustomMessage(context, bundle);
            } else if ("cn.jpush.android.intent.NOTIFICATION_RECEIVED".equals(intent.getAction())) {
                JPushLog.e("[JPushReceiver] 接收到推送下来的通知: " + bundle.getString("cn.jpush.android.ALERT"));
                JPushLog.e("[JPushReceiver] 接收到推送下来的通知的ID: " + bundle.getInt("cn.jpush.android.NOTIFICATION_ID"));
            } else if ("cn.jpush.android.intent.NOTIFICATION_OPENED".equals(intent.getAction())) {
                JPushLog.e("[JPushReceiver] 用户点击打开了通知");
                processNoticeMessage(context, bundle);
            } else if ("cn.jpush.android.intent.ACTION_RICHPUSH_CALLBACK".equals(intent.getAction())) {
                JPushLog.e("[JPushReceiver] 用户收到到RICH PUSH CALLBACK: " + bundle.getString("cn.jpush.android.EXTRA"));
            } else if ("cn.jpush.android.intent.CONNECTION".equals(intent.getAction())) {
                // Defaults to false when the extra is absent.
                boolean connected = intent.getBooleanExtra("cn.jpush.android.CONNECTION_CHANGE", false);
                JPushLog.e("[JPushReceiver]" + intent.getAction() + " connected state change to " + connected);
            } else {
                JPushLog.e("[JPushReceiver] Unhandled intent - " + intent.getAction());
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Passes only the alert text. refreshListener does nothing when no listener is set, and the
     * listener receives the text as a plain Object.
     */
    public void processNoticeMessage(Context context, Bundle bundle) {
        String message = bundle.getString("cn.jpush.android.ALERT");
        JPushSetUtil.refreshListener(context, message);
    }

    public void processCustomMessage(Context context, Bundle bundle) {
        String message = bundle.getString("cn.jpush.android.MESSAGE");
        String extras = bundle.getString("cn.jpush.android.EXTRA");

        // setPackage limits delivery to this app's own receivers. The "extras" value is attached,
        // but JPushBroadcastReceiver reads only "message".
        Intent msgIntent = new Intent("JPUSH_MESSAGE_RECEIVED_ACTION");
        msgIntent.setPackage(context.getPackageName());
        msgIntent.putExtra("message", message);
        msgIntent.putExtra("extras", extras);
        context.sendBroadcast(msgIntent);
    }

}

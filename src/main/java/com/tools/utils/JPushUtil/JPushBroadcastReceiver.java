/*
 * Relays custom push messages to an app Handler: registerBroadcastReceiver listens for the in-app
 * "JPUSH_MESSAGE_RECEIVED_ACTION" broadcast that JPushReceiver sends, and each one becomes a
 * Handler message with what 1 and the "message" extra as obj. The shared singleton keeps the
 * context and handler from register until unregister, so unregister must come after register.
 */
package com.tools.utils.JPushUtil;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.Message;

import com.tools.utils.JPushLog;

public class JPushBroadcastReceiver {
    private static JPushBroadcastReceiver instance = null;

    private MessageReceiver mMessageReceiver;
    private Handler mHandler;
    private Context context;

    private JPushBroadcastReceiver() {
    }

    public static JPushBroadcastReceiver getInstance() {
        if (instance == null) {
            instance = new JPushBroadcastReceiver();
        }

        return instance;
    }

    // 广播接收器
    public void registerBroadcastReceiver(Context context, Handler mHandler) {
        this.context = context;
        this.mHandler = mHandler;

        IntentFilter filter = new IntentFilter();
        filter.setPriority(1000);
        filter.addAction("JPUSH_MESSAGE_RECEIVED_ACTION");
        this.mMessageReceiver = new MessageReceiver();
        // RECEIVER_NOT_EXPORTED exists from API 33 and stops broadcasts from other apps reaching
        // this receiver.
        if (Build.VERSION.SDK_INT >= 33) {
            context.registerReceiver(mMessageReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(mMessageReceiver, filter);
        }

        JPushLog.e("注册JPush广播成功");
    }

    /**
     * Uses the context and receiver stored by the latest register call, so it removes only that
     * receiver.
     */
    public void unregisterBroadcastReceiver() {
        this.context.unregisterReceiver(mMessageReceiver);

        JPushLog.e("删除JPush广播成功");
    }


    class MessageReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("JPUSH_MESSAGE_RECEIVED_ACTION")) {
                // obj is null when the broadcast carries no "message" extra.
                Message message = mHandler.obtainMessage(1, intent.getStringExtra("message"));
                mHandler.sendMessage(message);
            }
        }


    }
}

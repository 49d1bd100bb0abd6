// Stand-in for the JPush SDK: the receiver the app extends and declares in its manifest (action
// cn.jpush.android.intent.RECEIVE_MESSAGE). The stand-in push service (JPushInterface) sends it an
// intent; onReceive turns the intent back into the message object and calls the matching callback
// with the app context. Every callback does nothing unless the app overrides it.
package cn.jpush.android.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.jpush.android.api.CmdMessage;
import cn.jpush.android.api.CustomMessage;
import cn.jpush.android.api.JPushMessage;
import cn.jpush.android.api.NotificationMessage;

import java.util.ArrayList;
import java.util.LinkedHashSet;

/**
 * Rebuilds a message object from a stub broadcast's KIND and extras and calls the matching
 * callback; any other action or KIND is ignored. Unlike the real SDK, nothing here ever calls
 * onRegister, onConnected, onCommandResult or onNotifyMessageDismiss.
 */
public abstract class JPushMessageReceiver extends BroadcastReceiver {

    public static final String ACTION_RECEIVE_MESSAGE = "cn.jpush.android.intent.RECEIVE_MESSAGE";

    // what the intent carries (extra KIND) and the fields of each kind
    public static final String KIND = "cn.jpush.android.stub.KIND";
    public static final String KIND_MESSAGE = "message";
    public static final String KIND_NOTIFICATION_ARRIVED = "notification_arrived";
    public static final String KIND_NOTIFICATION_OPENED = "notification_opened";
    public static final String KIND_ALIAS = "alias";
    public static final String KIND_TAGS = "tags";
    public static final String MSG_ID = "cn.jpush.android.stub.MSG_ID";
    public static final String NOTIFICATION_ID = "cn.jpush.android.stub.NOTIFICATION_ID";
    public static final String TITLE = "cn.jpush.android.stub.TITLE";
    public static final String CONTENT = "cn.jpush.android.stub.CONTENT";
    public static final String EXTRA = "cn.jpush.android.stub.EXTRA";
    public static final String SEQUENCE = "cn.jpush.android.stub.SEQUENCE";
    public static final String ERROR_CODE = "cn.jpush.android.stub.ERROR_CODE";
    public static final String ALIAS = "cn.jpush.android.stub.ALIAS";
    public static final String TAGS = "cn.jpush.android.stub.TAGS";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!ACTION_RECEIVE_MESSAGE.equals(intent.getAction())) {
            return;
        }
        String kind = intent.getStringExtra(KIND);
        if (KIND_MESSAGE.equals(kind)) {
            CustomMessage message = new CustomMessage();
            message.messageId = intent.getStringExtra(MSG_ID);
            message.title = intent.getStringExtra(TITLE);
            message.message = intent.getStringExtra(CONTENT);
            message.extra = intent.getStringExtra(EXTRA);
            onMessage(context, message);
        } else if (KIND_NOTIFICATION_ARRIVED.equals(kind) || KIND_NOTIFICATION_OPENED.equals(kind)) {
            NotificationMessage message = new NotificationMessage();
            message.msgId = intent.getStringExtra(MSG_ID);
            message.notificationId = intent.getIntExtra(NOTIFICATION_ID, 0);
            message.notificationTitle = intent.getStringExtra(TITLE);
            message.notificationContent = intent.getStringExtra(CONTENT);
            message.notificationExtras = intent.getStringExtra(EXTRA);
            if (KIND_NOTIFICATION_ARRIVED.equals(kind)) {
                onNotifyMessageArrived(context, message);
            } else {
                onNotifyMessageOpened(context, message);
            }
        } else if (KIND_ALIAS.equals(kind) || KIND_TAGS.equals(kind)) {
            ArrayList<String> tags = intent.getStringArrayListExtra(TAGS);
            // Missing SEQUENCE or ERROR_CODE extras read as 0, so an absent error code looks like
            // success; a missing TAGS list leaves the tags null.
            JPushMessage message = new JPushMessage(intent.getIntExtra(SEQUENCE, 0), intent.getIntExtra(ERROR_CODE, 0),
                    intent.getStringExtra(ALIAS), tags == null ? null : new LinkedHashSet<>(tags));
            if (KIND_ALIAS.equals(kind)) {
                onAliasOperatorResult(context, message);
            } else {
                onTagOperatorResult(context, message);
            }
        }
    }

    public void onMessage(Context context, CustomMessage customMessage) {
    }

    public void onNotifyMessageArrived(Context context, NotificationMessage notificationMessage) {
    }

    public void onNotifyMessageOpened(Context context, NotificationMessage notificationMessage) {
    }

    public void onNotifyMessageDismiss(Context context, NotificationMessage notificationMessage) {
    }

    public void onRegister(Context context, String registrationId) {
    }

    public void onConnected(Context context, boolean isConnected) {
    }

    public void onCommandResult(Context context, CmdMessage cmdMessage) {
    }

    public void onTagOperatorResult(Context context, JPushMessage jPushMessage) {
    }

    public void onAliasOperatorResult(Context context, JPushMessage jPushMessage) {
    }
}

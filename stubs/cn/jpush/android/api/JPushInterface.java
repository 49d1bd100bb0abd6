// Stand-in for the JPush SDK: the push service's client API. There is no push server here: init,
// channel, alias and tags are recorded in memory, and alias/tag operations are answered as accepted
// (error code 0) through the app's JPushMessageReceiver, as the service would answer them.
// deliverCustomMessage / deliverNotification / openNotification let a test or console play the
// push service's part: each sends the old-style broadcast (cn.jpush.android.intent.MESSAGE_RECEIVED,
// NOTIFICATION_RECEIVED, NOTIFICATION_OPENED with the cn.jpush.android.* extras) and the matching
// callback to the JPushMessageReceiver, both to the app's own package.
package cn.jpush.android.api;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import cn.jpush.android.service.JPushMessageReceiver;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.Set;

public class JPushInterface {

    private static final String TAG = "JPush";

    private static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.intent.MESSAGE_RECEIVED";
    private static final String ACTION_NOTIFICATION_RECEIVED = "cn.jpush.android.intent.NOTIFICATION_RECEIVED";
    private static final String ACTION_NOTIFICATION_OPENED = "cn.jpush.android.intent.NOTIFICATION_OPENED";
    private static final String EXTRA_MSG_ID = "cn.jpush.android.MSG_ID";
    private static final String EXTRA_TITLE = "cn.jpush.android.TITLE";
    private static final String EXTRA_MESSAGE = "cn.jpush.android.MESSAGE";
    private static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";
    private static final String EXTRA_NOTIFICATION_ID = "cn.jpush.android.NOTIFICATION_ID";
    private static final String EXTRA_NOTIFICATION_TITLE = "cn.jpush.android.NOTIFICATION_CONTENT_TITLE";
    private static final String EXTRA_ALERT = "cn.jpush.android.ALERT";

    private static boolean debugMode;
    private static Context appContext;
    private static String channel;
    private static String alias;
    private static Set<String> tags = new LinkedHashSet<>();
    private static int lastMsgId = 0;

    public static void setDebugMode(boolean debug) {
        debugMode = debug;
    }

    public static void init(Context context) {
        appContext = context.getApplicationContext();
        log("init " + appContext.getPackageName());
    }

    public static void setChannel(Context context, String channelName) {
        channel = channelName;
        log("channel = " + channel);
    }

    public static void setAlias(Context context, int sequence, String newAlias) {
        alias = newAlias;
        log("setAlias " + sequence + " " + alias);
        answer(context, JPushMessageReceiver.KIND_ALIAS, sequence, alias, null);
    }

    public static void deleteAlias(Context context, int sequence) {
        alias = null;
        log("deleteAlias " + sequence);
        answer(context, JPushMessageReceiver.KIND_ALIAS, sequence, null, null);
    }

    public static void addTags(Context context, int sequence, Set<String> newTags) {
        tags.addAll(newTags);
        log("addTags " + sequence + " " + newTags);
        answer(context, JPushMessageReceiver.KIND_TAGS, sequence, null, newTags);
    }

    public static void cleanTags(Context context, int sequence) {
        tags.clear();
        log("cleanTags " + sequence);
        answer(context, JPushMessageReceiver.KIND_TAGS, sequence, null, tags);
    }

    // ---- the push service's side, for tests and the console ----

    /**
     * The alias the app last set (null after deleteAlias or before any setAlias).
     */
    public static String getRecordedAlias() {
        return alias;
    }

    public static Set<String> getRecordedTags() {
        return new LinkedHashSet<>(tags);
    }

    public static String getRecordedChannel() {
        return channel;
    }

    /**
     * Delivers a custom message to the app, as the push service does when one arrives.
     */
    public static void deliverCustomMessage(Context context, String title, String message, String extras) {
        String msgId = String.valueOf(++lastMsgId);
        Intent legacy = new Intent(ACTION_MESSAGE_RECEIVED);
        legacy.putExtra(EXTRA_MSG_ID, msgId);
        legacy.putExtra(EXTRA_TITLE, title);
        legacy.putExtra(EXTRA_MESSAGE, message);
        legacy.putExtra(EXTRA_EXTRA, extras);
        send(context, legacy);

        Intent callback = receiverIntent(JPushMessageReceiver.KIND_MESSAGE);
        callback.putExtra(JPushMessageReceiver.MSG_ID, msgId);
        callback.putExtra(JPushMessageReceiver.TITLE, title);
        callback.putExtra(JPushMessageReceiver.CONTENT, message);
        callback.putExtra(JPushMessageReceiver.EXTRA, extras);
        send(context, callback);
    }

    /**
     * Delivers a notification to the app, as the push service does when it has shown one.
     */
    public static void deliverNotification(Context context, int notificationId, String title, String alert, String extras) {
        notification(context, ACTION_NOTIFICATION_RECEIVED, JPushMessageReceiver.KIND_NOTIFICATION_ARRIVED, notificationId, title, alert, extras);
    }

    /**
     * Tells the app that the user tapped a notification, as the push service does.
     */
    public static void openNotification(Context context, int notificationId, String title, String alert, String extras) {
        notification(context, ACTION_NOTIFICATION_OPENED, JPushMessageReceiver.KIND_NOTIFICATION_OPENED, notificationId, title, alert, extras);
    }

    private static void notification(Context context, String action, String kind, int notificationId, String title, String alert, String extras) {
        String msgId = String.valueOf(++lastMsgId);
        Intent legacy = new Intent(action);
        legacy.putExtra(EXTRA_MSG_ID, msgId);
        legacy.putExtra(EXTRA_NOTIFICATION_ID, notificationId);
        legacy.putExtra(EXTRA_NOTIFICATION_TITLE, title);
        legacy.putExtra(EXTRA_ALERT, alert);
        legacy.putExtra(EXTRA_EXTRA, extras);
        send(context, legacy);

        Intent callback = receiverIntent(kind);
        callback.putExtra(JPushMessageReceiver.MSG_ID, msgId);
        callback.putExtra(JPushMessageReceiver.NOTIFICATION_ID, notificationId);
        callback.putExtra(JPushMessageReceiver.TITLE, title);
        callback.putExtra(JPushMessageReceiver.CONTENT, alert);
        callback.putExtra(JPushMessageReceiver.EXTRA, extras);
        send(context, callback);
    }

    private static void answer(Context context, String kind, int sequence, String answerAlias, Set<String> answerTags) {
        Intent callback = receiverIntent(kind);
        callback.putExtra(JPushMessageReceiver.SEQUENCE, sequence);
        callback.putExtra(JPushMessageReceiver.ERROR_CODE, 0);
        callback.putExtra(JPushMessageReceiver.ALIAS, answerAlias);
        if (answerTags != null) {
            callback.putStringArrayListExtra(JPushMessageReceiver.TAGS, new ArrayList<>(answerTags));
        }
        send(context, callback);
    }

    private static Intent receiverIntent(String kind) {
        Intent intent = new Intent(JPushMessageReceiver.ACTION_RECEIVE_MESSAGE);
        intent.putExtra(JPushMessageReceiver.KIND, kind);
        return intent;
    }

    private static void send(Context context, Intent intent) {
        Context app = context.getApplicationContext();
        intent.setPackage(app.getPackageName());
        log("send " + intent.getAction() + " " + intent.getExtras());
        app.sendBroadcast(intent);
    }

    private static void log(String msg) {
        if (debugMode) {
            Log.d(TAG, msg);
        }
    }
}

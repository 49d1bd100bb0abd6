/*
 * Small helpers for push handling: checking tag and alias text, checking connectivity, dumping a
 * Bundle for the log, and posting or clearing notifications through one NotificationManager
 * lookup.
 */
package com.tools.utils.JPushUtil;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import java.util.regex.Pattern;

/**
 * Helpers for the push code. The notification methods use the context JPushSetUtil.Init keeps.
 */
public class JPushToolUtil {
    /**
     * Used both to create the channel and to build each notification, so on Android 8.0 and later
     * every notification lands in that channel.
     */
    private static final String CHANNEL_ID = "message";

    /**
     * Tags and aliases may hold only Chinese characters, letters, digits and _!@#$&*+=.|
     */
    public static boolean isValidTagAndAlias(String s) {
        // The whole string must match and the class must occur at least once, so an empty string
        // is rejected.
        return Pattern.compile("^[\u4E00-\u9FA50-9a-zA-Z_!@#$&*+=.|]+$").matcher(s).matches();
    }

    public static boolean isConnected(Context context) {
        ConnectivityManager conn = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = conn.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * One "key:value" line per extra, for the log.
     */
    public static String printBundle(Bundle bundle) {
        StringBuilder sb = new StringBuilder();
        if (bundle == null) {
            return sb.toString();
        }
        for (String key : bundle.keySet()) {
            // Each entry starts with a newline, so a non-empty result begins with one and an empty
            // bundle gives an empty string.
            sb.append("\nkey:").append(key).append(", value:").append(bundle.get(key));
        }
        return sb.toString();
    }

    /**
     * Removes every notification the app shows, push ones included.
     */
    public static void clearNotification() {
        getManager(JPushSetUtil.getInstance().getContext()).cancelAll();
    }

    /**
     * Shows a notification that opens cls when tapped and then disappears.
     */
    public static void sendNotification(int icon, String title, String content, Class<?> cls) {
        Context context = JPushSetUtil.getInstance().getContext();
        NotificationManager manager = getManager(context);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Channels exist only from Android 8.0; creating one with an existing id does not add
            // a second.
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "消息通知", NotificationManager.IMPORTANCE_DEFAULT));
        }
        Intent intent = new Intent(context, cls);
        // The context need not be an Activity, and starting an activity from a non-Activity
        // context needs a new task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(icon)
                .setContentTitle(title)
                .setContentText(content)
                .setContentIntent(pendingIntent)
                .setAutoCancel(true)
                .setDefaults(NotificationCompat.DEFAULT_ALL);
        // The id is the low 32 bits of the current time, so calls in different milliseconds post
        // separate notifications while two in the same millisecond replace each other.
        manager.notify((int) System.currentTimeMillis(), builder.build());
    }

    private static NotificationManager getManager(Context context) {
        return (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }
}

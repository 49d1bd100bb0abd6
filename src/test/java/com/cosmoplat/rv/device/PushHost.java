package com.cosmoplat.rv.device;

import cn.jpush.android.api.JPushInterface;

/** The push service's part for the console: hands a message to the app through the JPush stand-in. */
final class PushHost {

    private static int notificationId = 1;

    private PushHost() {
    }

    /** push: a custom message (the JSON the server sends); notify / open-notification: a notification's text. */
    static void deliver(Phone phone, String kind, String text) {
        if ("push".equals(kind)) {
            JPushInterface.deliverCustomMessage(phone.app(), "", text, "{}");
        } else if ("notify".equals(kind)) {
            JPushInterface.deliverNotification(phone.app(), notificationId++, "", text, "{}");
        } else {
            JPushInterface.openNotification(phone.app(), notificationId++, "", text, "{}");
        }
        phone.settle();
    }
}

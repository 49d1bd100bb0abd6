package com.jalvovik.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.cosmoplat.rv.R;
import com.cosmoplat.rv.device.AppTestRunner;
import com.cosmoplat.rv.device.Phone;
import com.jalvovik.haiertravel.AppRequests;
import com.jalvovik.haiertravel.MainActivity;
import com.jalvovik.haiertravel.ServerCalls;
import com.jalvovik.haiertravel.personal.message.MessageActivity;
import com.jalvovik.haiertravel.personal.order.OrderPayActivity;
import com.jalvovik.haiertravel.personal.order.OrderPaySuccessActivity;
import com.jalvovik.haiertravel.personal.order.detail.OrderCampBookDetailActivity;
import com.tools.utils.JPushUtil.JPushSetUtil;

import java.util.ArrayList;
import java.util.List;

import backend.BackendServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * S8: pushes (custom messages and tapped notifications, through the push service's stand-in) reach
 * SysApplication's handler and from there the screens it names, only for the logged-in user.
 */
@RunWith(AppTestRunner.class)
public class PushJobsTest {

    private final Phone phone = new Phone();

    /** A later run, the update offer put off, logged in as 13800000002 (id 2) on the personal tab. */
    private void loggedInOnPersonalTab() {
        phone.home();
        assertTrue(phone.until(() -> !phone.find("android:button2").isEmpty()));
        phone.tap("android:button2");
        phone.tap("btn_layout3");
        phone.tap("btn_login");
        phone.loginAs("13800000002", "abc123");
        assertEquals(MainActivity.class, phone.top().getClass());
    }

    private boolean shown(java.util.function.BooleanSupplier condition) {
        return phone.until(() -> {
            phone.waitFor(100);
            return condition.getAsBoolean();
        });
    }

    private boolean visible(String id) {
        return !phone.find(id).isEmpty();
    }

    private void push(String json) {
        JPushInterface.deliverCustomMessage(phone.app(), "", json, "{}");
        phone.settle();
    }

    private static String message(String userId, String content) throws Exception {
        return new JSONObject().put("flag", "2").put("userId", userId).put("id", "900").put("content", content).toString();
    }

    /** The texts of the notifications the app shows now (the push code posts through the context it was set up with). */
    private List<String> notifications() {
        Context context = JPushSetUtil.getInstance().getContext();
        List<String> out = new ArrayList<>();
        for (Notification n : shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications()) {
            out.add(n.extras.getString(Notification.EXTRA_TITLE) + "|" + n.extras.getCharSequence(Notification.EXTRA_TEXT));
        }
        return out;
    }

    @Test
    public void messagePushRefreshesBadgeAndOrdersAndNotifiesOnlyForTheUser() throws Exception {
        JSONObject order = ServerCalls.unpaidCampOrder("2", "13800000002");
        String cancelled = "订单【" + order.getString("bookNum") + "】已取消!";
        try {
            loggedInOnPersonalTab();
            assertTrue(shown(() -> visible("layout_order") && visible("txt_num")));
            String before = phone.text("txt_num");

            // for another user: dropped
            push(message("1", cancelled));
            phone.waitFor(500);
            assertTrue(visible("layout_order"));
            assertTrue(notifications().toString(), !notifications().toString().contains(cancelled));

            // the order is cancelled elsewhere; its push refreshes the order card, the badge and posts a notification
            ServerCalls.cancel(order, "2");
            push(message("2", cancelled));
            assertTrue(shown(() -> !visible("layout_order")));
            String after = String.valueOf(ServerCalls.unread("2"));
            assertTrue(shown(() -> after.equals(phone.text("txt_num"))));
            assertTrue(!before.equals(after));
            assertEquals(1, notifications().size());
            assertEquals("您收到一条新消息|" + cancelled, notifications().get(0));
        } finally {
            ServerCalls.cancel(order, "2");
        }
    }

    @Test
    public void messagePushReloadsAnOpenMessageScreenWithoutNotification() throws Exception {
        loggedInOnPersonalTab();
        phone.tap("btn_layout4");
        assertEquals(MessageActivity.class, phone.top().getClass());
        assertTrue(shown(() -> contents().size() > 0));
        int notified = notifications().size();

        // a booking elsewhere files a message on the server, and its push reaches the open screen
        JSONObject order = ServerCalls.unpaidCampOrder("2", "13800000002");
        try {
            String filed = "您的营地订单【" + order.getString("bookNum") + "】已提交，请在15分钟内完成支付。";
            push(message("2", filed));
            assertTrue(shown(() -> contents().contains(filed)));
            assertEquals(notified, notifications().size());
        } finally {
            ServerCalls.cancel(order, "2");
        }
    }

    private List<String> contents() {
        List<String> out = new ArrayList<>();
        RecyclerView list = (RecyclerView) phone.view("content_view");
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView text = list.getChildAt(i).findViewById(R.id.txt_content);
            if (text != null) {
                out.add(text.getText().toString());
            }
        }
        return out;
    }

    /** The card's order detail, then its pay button: the cashier. */
    private OrderPayActivity cashier() {
        assertTrue(shown(() -> visible("layout_order")));
        phone.tap("layout_order");
        assertEquals(OrderCampBookDetailActivity.class, phone.top().getClass());
        assertTrue(shown(() -> visible("btn_pay")));
        AppRequests.answered(phone);
        phone.tap("btn_pay");
        assertEquals(OrderPayActivity.class, phone.top().getClass());
        AppRequests.answered(phone);
        return (OrderPayActivity) phone.top();
    }

    @Test
    public void payResultPushOpensSuccessAndCancelPushClosesTheCashier() throws Exception {
        JSONObject order = ServerCalls.unpaidCampOrder("2", "13800000002");
        try {
            loggedInOnPersonalTab();
            cashier();
            String paid = new JSONObject().put("flag", "1").put("userId", "2").put("id", order.getString("id"))
                    .put("orderNum", order.getString("bookNum")).toString();

            // another user's pay result is dropped
            push(paid.replace("\"userId\":\"2\"", "\"userId\":\"1\""));
            assertEquals(OrderPayActivity.class, phone.top().getClass());

            // paid with the provider: its result push, wrapped as the push service's custom message, opens the success page
            assertTrue(BackendServer.markPaid(order.getString("id")));
            push(new JSONObject().put("msg_content", paid).toString());
            assertEquals(OrderPaySuccessActivity.class, phone.top().getClass());
        } finally {
            ServerCalls.cancel(order, "2");
        }
    }

    @Test
    public void cancelPushClosesTheCashier() throws Exception {
        JSONObject order = ServerCalls.unpaidCampOrder("2", "13800000002");
        try {
            loggedInOnPersonalTab();
            OrderPayActivity pay = cashier();
            ServerCalls.cancel(order, "2");
            push(message("2", "订单【" + order.getString("bookNum") + "】已取消!"));
            assertTrue(pay.isFinishing() || pay.isDestroyed());
            assertTrue(phone.top() != pay);
        } finally {
            ServerCalls.cancel(order, "2");
        }
    }

    @Test
    public void tappedNotificationReachesTheHandlerAndAnArrivedOneOrPlainTextDoesNothing() throws Exception {
        loggedInOnPersonalTab();
        int notified = notifications().size();

        // only shown by the push service: nothing for the app to do yet
        JPushInterface.deliverNotification(phone.app(), 1, "", message("2", "通知已到达"), "{}");
        phone.settle();
        assertEquals(notified, notifications().size());

        // a plain text notification (not the server's JSON) is ignored
        JPushInterface.openNotification(phone.app(), 2, "", "今日特惠", "{}");
        phone.settle();
        assertEquals(notified, notifications().size());
        assertEquals(MainActivity.class, phone.top().getClass());

        // the user taps a message notification: the handler takes it as a message push
        JPushInterface.openNotification(phone.app(), 3, "", message("2", "通知已点开"), "{}");
        phone.settle();
        assertTrue(notifications().contains("您收到一条新消息|通知已点开"));
    }
}

/*
 * Exercises the personal tab on a simulated Phone: its header logged out and after login, the
 * share row, the unpaid-order card with its countdown, and the four order tabs. personalTab gets
 * every test to the tab by dismissing the update dialog first; shown polls a condition with 100 ms
 * passing before each check. ServerCalls sets up server state, the unread count and an unpaid
 * order, and the order is cancelled in finally so it does not carry over to later runs.
 */
package com.jalvovik.haiertravel.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cosmoplat.rv.device.AppTestRunner;
import com.cosmoplat.rv.device.Phone;
import com.jalvovik.extend.models.order.OrderCampBookModel;
import com.jalvovik.haiertravel.AppRequests;
import com.jalvovik.haiertravel.MainActivity;
import com.jalvovik.haiertravel.ServerCalls;
import com.jalvovik.haiertravel.personal.order.OrderBookActivity;
import com.jalvovik.haiertravel.personal.order.detail.OrderCampBookDetailActivity;
import com.jalvovik.haiertravel.personal.setting.LoginActivity;

import java.time.Duration;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;

/** S6: the personal tab's header logged out and in, sharing the app, the unpaid-order card and its countdown, the order tabs. */
@RunWith(AppTestRunner.class)
public class PersonalJobsTest {

    private final Phone phone = new Phone();

    /** A later run, the update offer put off, then the personal tab. */
    private void personalTab() {
        phone.home();
        // android:button2 is the negative button of a system AlertDialog, here the update offer.
        assertTrue(phone.until(() -> !phone.find("android:button2").isEmpty()));
        phone.tap("android:button2");
        phone.tap("btn_layout3");
        // btn_tab0 exists only on the personal tab, so one match shows that tab is up.
        assertEquals(1, phone.find("btn_tab0").size());
    }

    /**
     * Advances the clock 100 ms before each check so timed updates such as the countdown and loads
     * can happen.
     */
    private boolean shown(java.util.function.BooleanSupplier condition) {
        return phone.until(() -> {
            phone.waitFor(100);
            return condition.getAsBoolean();
        });
    }

    private boolean visible(String id) {
        return !phone.find(id).isEmpty();
    }

    /**
     * Parses "mm:ss" into seconds; "14:59" gives 14 × 60 + 59 = 899.
     */
    private static int seconds(String clock) {
        String[] mmss = clock.split(":");
        return Integer.parseInt(mmss[0]) * 60 + Integer.parseInt(mmss[1]);
    }

    @Test
    public void loggedOutHeaderAsksForLoginThenShowsTheUserAndBadge() throws Exception {
        personalTab();
        assertTrue(visible("btn_login"));
        assertTrue(!visible("txt_user") && !visible("txt_num") && !visible("img_flag"));
        assertTrue(!visible("layout_order"));

        // an order tab while logged out asks for login first
        phone.tap("btn_tab1");
        assertEquals(LoginActivity.class, phone.top().getClass());
        phone.loginAs("13900000003", "rv2019");
        assertEquals(MainActivity.class, phone.top().getClass());
        assertTrue(shown(() -> visible("txt_user")));
        assertEquals("房车老张", phone.text("txt_user"));
        assertTrue(!visible("btn_login"));

        // the unread badge is the server's count (user/getMessageCount)
        int unread = ServerCalls.unread("3");
        if (unread > 0) {
            assertTrue(shown(() -> visible("txt_num")));
            assertEquals(String.valueOf(unread), phone.text("txt_num"));
            assertTrue(visible("img_flag"));
        } else {
            phone.waitFor(500);
            assertTrue(!visible("txt_num") && !visible("img_flag"));
        }
    }

    @Test
    public void shareRowOffersWeChatAndMomentsAndHandsTheShareToWeChat() {
        personalTab();
        AppRequests.answered(phone);
        phone.tap("btn_layout5");
        assertTrue(visible("微信") && visible("朋友圈"));
        // the share goes to WeChat's SDK, which finds no WeChat app on this phone
        phone.tap("朋友圈");
        assertTrue(shown(() -> "朋友圈分享失败".equals(phone.toast())));
    }

    @Test
    public void unpaidOrderCardCountsDownAgainstServerTimeAndDropsWhenExpired() throws Exception {
        // The unpaid order is created on the server before login so the personal tab loads it.
        JSONObject order = ServerCalls.unpaidCampOrder("3", "13900000003");
        try {
            personalTab();
            phone.tap("btn_login");
            phone.loginAs("13900000003", "rv2019");
            assertTrue(shown(() -> visible("layout_order") && visible("layout_clock")));
            assertEquals("营地订单", phone.text("txt_order_type"));
            assertEquals("崂山森林露营地", phone.text("txt_order"));
            TextView clock = (TextView) ((ViewGroup) phone.view("layout_clock")).getChildAt(1);
            int left = seconds(clock.getText().toString());
            // Right after login the clock shows between 14:00 (exclusive) and 15:00.
            assertTrue(clock.getText().toString(), left > 14 * 60 && left <= 15 * 60);
            phone.waitFor(3000);
            int later = seconds(clock.getText().toString());
            // After 3 s the clock has dropped, by no more than 6 s, which allows for timing slack.
            assertTrue(left + " then " + later, later < left && later >= left - 6);

            // the card opens the order's detail
            phone.tap("layout_order");
            assertEquals(OrderCampBookDetailActivity.class, phone.top().getClass());
            AppRequests.answered(phone);
            assertEquals(order.getString("id"),
                    ((OrderCampBookModel) phone.top().getIntent().getParcelableExtra("model")).getOrderId());
            phone.top().finish();
            phone.settle();

            // fifteen minutes on the server's clock: the order is dropped from the card
            assertTrue(shown(() -> visible("layout_clock")));
            // idleFor moves the main looper's clock on 15 minutes, so the countdown runs out and
            // the card is taken away.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(15));
            assertTrue(shown(() -> !visible("layout_order")));
        } finally {
            ServerCalls.cancel(order, "3");
        }
    }

    @Test
    public void orderTabsOpenOrderBookAtTheirTabAndBackReturnsToThePersonalTab() {
        personalTab();
        phone.tap("btn_login");
        phone.loginAs("13800000002", "abc123");
        String[] tabs = {"btn_tab0", "btn_tab1", "btn_tab2", "btn_tab3"};
        // A tab title drawn in font_content counts as the selected tab.
        int selected = phone.app().getResources().getColor(com.cosmoplat.rv.R.color.font_content);
        for (int i = 0; i < tabs.length; i++) {
            phone.tap(tabs[i]);
            OrderBookActivity book = (OrderBookActivity) phone.top();
            AppRequests.answered(phone);
            // Personal tab i opens OrderBookActivity with flag i, and only its title btn_tab(i+1)
            // is drawn in the selected colour.
            assertEquals(i, book.getIntent().getIntExtra("flag", -1));
            for (int t = 1; t <= 4; t++) {
                TextView title = (TextView) ((ViewGroup) phone.view("btn_tab" + t)).getChildAt(0);
                assertEquals("tab " + t + " from " + tabs[i], t == i + 1, title.getCurrentTextColor() == selected);
            }
            // Back finishes the order book and returns to the personal tab, ready for the next
            // iteration.
            phone.back();
            assertEquals(MainActivity.class, phone.top().getClass());
            assertTrue(book.isFinishing() || book.isDestroyed());
            assertEquals(1, phone.find("btn_tab0").size());
        }
    }
}

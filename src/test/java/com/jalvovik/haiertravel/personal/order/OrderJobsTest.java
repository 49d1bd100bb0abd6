/*
 * Exercises the order lists against orders created with OrderSteps, and after each test cancels
 * orders still placed. Each unpaid row shows a pay countdown. An order made with argument 1 shows
 * 13 or 14 minutes left, and one made with 2 shows 12 or 13, so these tests rely on a window of
 * about 15 minutes. Tests that watch expiry create orders placed 14 minutes ago and use oneTick to
 * advance the main looper one second at a time. They read HelperData.lstOrderCancel, where expired
 * ids collect, to tell an expiry apart from a row that merely vanished.
 */
package com.jalvovik.haiertravel.personal.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cosmoplat.rv.device.AppTestRunner;
import com.cosmoplat.rv.device.Phone;
import com.jalvovik.extend.helpers.HelperData;
import com.jalvovik.extend.models.order.OrderCampBookModel;
import com.jalvovik.extend.models.order.OrderLineBookModel;
import com.jalvovik.haiertravel.personal.order.detail.OrderCampBookDetailActivity;
import com.jalvovik.haiertravel.personal.order.detail.OrderLineBookDetailActivity;

import java.time.Duration;
import java.util.Collections;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;

import backend.BackendServer;

/** O1: the order list by status tab with the pay countdown, cancel, pay and open. */
@RunWith(AppTestRunner.class)
public class OrderJobsTest {

    private final Phone phone = new Phone();

    @After
    public void cancelOpenOrders() {
        OrderSteps.cancelPlaced();
    }

    private String clock(String orderId) {
        // The clock's second child holds the mm:ss text; a hidden clock reads as "".
        View clock = OrderSteps.row(phone, orderId).findViewById(com.cosmoplat.rv.R.id.layout_clock);
        return clock.getVisibility() == View.VISIBLE ? ((TextView) ((ViewGroup) clock).getChildAt(1)).getText().toString() : "";
    }

    @Test
    public void unpaidTabCountsDownCancelsPaysAndOpensOrders() throws Exception {
        JSONObject camp = OrderSteps.campOrder(1);
        JSONObject line = OrderSteps.lineOrder(2);
        OrderSteps.openOrders(phone, "btn_tab1");
        assertEquals(OrderBookActivity.class, phone.top().getClass());
        assertTrue(OrderSteps.position(phone, camp.getString("id")) >= 0);
        assertTrue(OrderSteps.position(phone, line.getString("id")) >= 0);
        // The clock is filled only after the server data arrives, so it is polled; an order 1
        // minute old has 13:xx or 14:xx left.
        assertTrue(phone.until(() -> clock(camp.optString("id")).matches("1[34]:\\d\\d")));
        assertTrue(clock(line.getString("id")).matches("1[23]:\\d\\d"));

        // cancel asks first, then cancels in the stand-in and drops the row from the unpaid tab
        OrderSteps.tapRow(phone, camp.getString("id"), "btn_cancel");
        phone.tap("confirm_btn");
        assertTrue(phone.until(() -> OrderSteps.position(phone, camp.optString("id")) < 0));
        assertEquals("订单已取消", phone.toast());
        // Status 3 is what the backend reports for the cancelled order.
        assertEquals(3, OrderSteps.status(camp));

        // pay opens the cashier on this order
        OrderSteps.tapRow(phone, line.getString("id"), "btn_pay");
        assertEquals(OrderPayActivity.class, phone.top().getClass());
        assertEquals(line.getString("bookNum"), phone.text("txt_order_num"));
        phone.back();
        // Leaving the cashier asks for confirmation, and confirming returns to the list.
        phone.tap("confirm_btn");
        assertEquals(OrderBookActivity.class, phone.top().getClass());

        // the row opens the tour order's detail
        OrderSteps.tapRow(phone, line.getString("id"), null);
        assertEquals(OrderLineBookDetailActivity.class, phone.top().getClass());
        // The detail screen receives the order as a parcelled model under "model".
        assertEquals(line.getString("id"), ((OrderLineBookModel) phone.top().getIntent().getParcelableExtra("model")).getOrderId());
        assertTrue(phone.until(() -> !phone.find("txt_order_num").isEmpty() && phone.text("txt_order_num").equals(line.optString("bookNum"))));
    }

    /** After the order list has its rows and the server time, one second of the app's clock: one countdown tick. */
    private void oneTick() {
        assertTrue(phone.until(() -> HelperData.SYSTEM_TIME > 0));
        phone.settle();
        // idleFor runs the looper tasks due within one second of simulated time, so a per-second
        // countdown fires once.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        phone.settle();
    }

    /**
     * Counts how many of the given orders currently have a row in the list.
     */
    private int listedOf(JSONObject... orders) {
        int n = 0;
        for (JSONObject order : orders) {
            n += OrderSteps.position(phone, order.optString("id")) >= 0 ? 1 : 0;
        }
        return n;
    }

    @Test
    public void ordersExpiringTogetherLeaveTheUnpaidTabOnTheSameTick() throws Exception {
        JSONObject live = OrderSteps.campOrder(1);
        // One shared creation time makes all three orders reach their deadline in the same second.
        String sameSecond = OrderSteps.ago(14);
        JSONObject[] expiring = {OrderSteps.campOrder(OrderSteps.USER_ID, sameSecond),
                OrderSteps.campOrder(OrderSteps.USER_ID, sameSecond), OrderSteps.campOrder(OrderSteps.USER_ID, sameSecond)};
        OrderSteps.openOrders(phone, "btn_tab1");
        assertEquals(3, listedOf(expiring));
        int left = 3;
        // At most 90 ticks; the loop stops as soon as any of the three leaves, so ending at 0
        // proves all three left on that one tick.
        for (int second = 0; second < 90 && left == 3; second++) {
            oneTick();
            left = listedOf(expiring);
        }
        assertEquals(0, left);
        for (JSONObject order : expiring) {
            assertTrue(HelperData.lstOrderCancel.contains(order.getString("id")));
        }
        // The order placed 1 minute ago is untouched and still counting down.
        assertTrue(clock(live.getString("id")).matches("1[23]:\\d\\d"));
    }

    @Test
    public void lastUnpaidOrderExpiringEmptiesTheUnpaidTab() throws Exception {
        // a user whose unpaid tab holds just this order
        JSONObject order = OrderSteps.campOrder("3", OrderSteps.ago(14));
        OrderSteps.openOrders(phone, "btn_tab1", "13900000003", "rv2019", "3");
        assertEquals(1, OrderSteps.data(phone).size());
        // Ticks until the list data is empty, for at most 90 seconds.
        for (int second = 0; second < 90 && !OrderSteps.data(phone).isEmpty(); second++) {
            oneTick();
        }
        // the list lays out its rows and footer with the row gone
        phone.waitFor(500);
        // No child views remain in the list once its last order has expired.
        assertEquals(0, ((RecyclerView) phone.view("content_view")).getChildCount());
        assertTrue(HelperData.lstOrderCancel.contains(order.getString("id")));
    }

    @Test
    public void orderExpiringOnTheAllTabTurnsCancelledOnce() throws Exception {
        // a user of its own (editor), so that the order stays on the first page of all orders
        JSONObject order = OrderSteps.campOrder("9", OrderSteps.ago(14));
        OrderSteps.openOrders(phone, "btn_tab0", "13900000009", "editor9", "9");
        // Ticks until the order is recorded as cancelled; the three extra ticks then check that
        // the row is not cancelled again.
        for (int second = 0; second < 90 && !HelperData.lstOrderCancel.contains(order.getString("id")); second++) {
            oneTick();
        }
        oneTick();
        oneTick();
        oneTick();
        View row = OrderSteps.row(phone, order.getString("id"));
        // On the all tab, the row stays in place, shows the cancelled status and hides its pay
        // button.
        assertEquals("已取消", ((TextView) row.findViewById(com.cosmoplat.rv.R.id.txt_status)).getText().toString());
        assertEquals(View.GONE, row.findViewById(com.cosmoplat.rv.R.id.btn_pay).getVisibility());
        // A frequency of 1 shows the later ticks did not add the id a second time.
        assertEquals(1, Collections.frequency(HelperData.lstOrderCancel, order.getString("id")));
    }

    @Test
    public void openedOrderCarriesItsInvoiceStatus() throws Exception {
        // Extra key and value pairs go into the order as its invoice fields.
        JSONObject paid = OrderSteps.campOrder(5, "isInvoice", "3", "invoiceTitle", "昆明示例商贸有限公司",
                "vatTaxRegisterNo", "91530100MA6K000000", "getInvoiceWay", "3");
        assertTrue(BackendServer.markPaid(paid.getString("id")));
        OrderSteps.openOrders(phone, "btn_tab2");
        OrderSteps.tapRow(phone, paid.getString("id"), null);
        OrderCampBookModel passed = phone.top().getIntent().getParcelableExtra("model");
        assertEquals(paid.getString("id"), passed.getOrderId());
        // The model passed to the detail screen carries invoice status 1 for this paid order.
        assertEquals(1, passed.getInvoiceStatus());
        // the detail offers the paper invoice of a paid order with a company invoice
        assertTrue(phone.until(() -> !phone.find("btn_invoice").isEmpty()));
    }

    @Test
    public void scrollingToTheEndLoadsTheNextPage() throws Exception {
        // 26 cancelled orders are one more than the first page of 25, so a second page must exist.
        for (int i = 0; i < 26; i++) {
            JSONObject old = OrderSteps.campOrder("9", OrderSteps.ago(60 * 24 * 30 + i));
            OrderSteps.post("camp/cancelOrder", "id", old.getString("id"), "cancelPerson", "旅行小编");
        }
        OrderSteps.openOrders(phone, "btn_tab3", "13900000009", "editor9", "9");
        assertEquals(25, OrderSteps.data(phone).size());
        RecyclerView list = (RecyclerView) phone.view("content_view");
        // Jumping near the end first keeps the smooth scroll short, so reaching the end triggers
        // the next page load.
        list.scrollToPosition(20);
        phone.settle();
        list.smoothScrollToPosition(25);
        phone.waitFor(1500);
        assertTrue(phone.until(() -> OrderSteps.data(phone).size() > 25));
    }

    private boolean listed(JSONObject order) {
        // Checks that the list exists before asking for a row position.
        return !phone.find("content_view").isEmpty() && OrderSteps.position(phone, order.optString("id")) >= 0;
    }

    @Test
    public void campAndTourListsShowTheirKindByTabAndCancelPayOrOpen() throws Exception {
        JSONObject camp = OrderSteps.campOrder(1);
        JSONObject line = OrderSteps.lineOrder(1);
        OrderSteps.openOrders(phone, "btn_tab0");

        // nothing in this build opens the per-kind lists; they start as the order list does, on the first tab
        phone.start(new Intent(phone.app(), OrderCampBookActivity.class));
        assertTrue(phone.until(() -> listed(camp)));
        // The tour order does not appear in the camp-only list.
        assertEquals(-1, OrderSteps.position(phone, line.getString("id")));
        phone.tap("btn_tab4");
        // Tab 4 does not hold the unpaid camp order, but tab 2 does; after the cancel, it shows up
        // on tab 4.
        assertTrue(phone.until(() -> !listed(camp)));
        phone.tap("btn_tab2");
        assertTrue(phone.until(() -> listed(camp)));
        OrderSteps.tapRow(phone, camp.getString("id"), "btn_cancel");
        phone.tap("confirm_btn");
        assertTrue(phone.until(() -> !listed(camp)));
        assertEquals(3, OrderSteps.status(camp));
        phone.tap("btn_tab4");
        assertTrue(phone.until(() -> listed(camp)));
        OrderSteps.tapRow(phone, camp.getString("id"), null);
        assertEquals(OrderCampBookDetailActivity.class, phone.top().getClass());
        assertEquals(camp.getString("id"), ((OrderCampBookModel) phone.top().getIntent().getParcelableExtra("model")).getOrderId());

        phone.start(new Intent(phone.app(), OrderLineBookActivity.class));
        assertTrue(phone.until(() -> listed(line)));
        assertEquals(-1, OrderSteps.position(phone, camp.getString("id")));
        OrderSteps.tapRow(phone, line.getString("id"), "btn_pay");
        assertEquals(OrderPayActivity.class, phone.top().getClass());
        // The tour list opens the cashier with flag 2001.
        assertEquals(2001, phone.top().getIntent().getIntExtra("flag", 0));
        assertEquals(line.getString("bookNum"), phone.text("txt_order_num"));
        phone.back();
        phone.tap("confirm_btn");
        OrderSteps.tapRow(phone, line.getString("id"), null);
        assertEquals(OrderLineBookDetailActivity.class, phone.top().getClass());
        assertEquals(line.getString("id"), ((OrderLineBookModel) phone.top().getIntent().getParcelableExtra("model")).getOrderId());
    }
}

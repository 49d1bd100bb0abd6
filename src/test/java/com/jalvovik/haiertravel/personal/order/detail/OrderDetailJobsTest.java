/*
 * Robolectric tests drive the camp, tour and rental order detail screens through the shared Phone
 * helper. Camp and tour orders are placed in the backend by OrderSteps and opened from their row
 * on the personal tab's order list; the @After hook cancels whatever each test placed. Rental
 * details are started directly with a model built in memory. The private helpers read visibility
 * up the view tree, read the label that sits beside a value, and move the main looper's clock
 * forward to run the payment countdown.
 */
package com.jalvovik.haiertravel.personal.order.detail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cosmoplat.rv.device.AppTestRunner;
import com.cosmoplat.rv.device.Phone;
import com.jalvovik.extend.helpers.HelperData;
import com.jalvovik.extend.models.order.OrderCarRentModel;
import com.jalvovik.extend.models.single.TypeModel;
import com.jalvovik.extend.models.travel.camp.CampModel;
import com.jalvovik.extend.models.travel.car.CarModel;
import com.jalvovik.haiertravel.AppRequests;
import com.jalvovik.haiertravel.camp.CampDetailActivity;
import com.jalvovik.haiertravel.line.LineDetailActivity;
import com.jalvovik.haiertravel.personal.invoice.InvoiceDetailActivity;
import com.jalvovik.haiertravel.personal.order.OrderPayActivity;
import com.jalvovik.haiertravel.personal.order.OrderSteps;
import com.jalvovik.haiertravel.personal.smart.SmartACActivity;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;

import backend.BackendServer;

/** O2: the camp and tour order details (countdown, price breakdown, cancel, pay, invoice, product link). */
@RunWith(AppTestRunner.class)
public class OrderDetailJobsTest {

    /**
     * JUnit creates a new instance for each test, so each test drives its own Phone.
     */
    private final Phone phone = new Phone();

    /**
     * Runs after every test, even a failed one, so unpaid orders placed through OrderSteps are
     * cancelled and its list of placed orders is cleared; without it, later tests that log in as
     * user 2 would find extra open orders in their lists.
     */
    @After
    public void cancelOpenOrders() {
        OrderSteps.cancelPlaced();
    }

    /** The text of a view on screen, or "" while it is hidden. */
    private String shownText(String id) {
        // Checking find first lets the polling lambdas compare against "" while the view is not
        // there yet, instead of reading the text of a view that cannot be found.
        return phone.find(id).isEmpty() ? "" : phone.text(id);
    }

    /** The order's detail, opened from its row on the order list's tab (btn_tab0..3 of the personal tab). */
    private void openDetail(String entry, JSONObject order) throws Exception {
        OrderSteps.openOrders(phone, entry);
        // A null button makes tapRow click the row itself, which opens the order's detail.
        OrderSteps.tapRow(phone, order.getString("id"), null);
        // The order number on screen must equal the bookNum the backend returned when the order
        // was placed; this proves the detail shows this order and has loaded before any assertion
        // reads it.
        assertTrue(phone.until(() -> order.optString("bookNum").equals(shownText("txt_order_num"))));
        AppRequests.answered(phone);
    }

    private void tick(int seconds) {
        // Waits until HelperData.SYSTEM_TIME is above zero before moving the clock forward; the
        // first settle runs pending work so the countdown is already posted when the time jumps.
        assertTrue(phone.until(() -> HelperData.SYSTEM_TIME > 0));
        phone.settle();
        // idleFor advances Robolectric's main looper clock, running every delayed task that falls
        // due within the span; the settle after it lets their effects reach the views.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
        phone.settle();
    }

    private String label(String valueId) {
        // Assumes the label is the first child of the value's parent group; for txt_total_price
        // that label reads "海景C型房车*1".
        return ((TextView) ((ViewGroup) phone.view(valueId).getParent()).getChildAt(0)).getText().toString();
    }

    private boolean shown(String id) {
        // Resolves the id through the app's resources, so any id name from the layouts can be
        // passed in as a string.
        View v = phone.top().findViewById(phone.app().getResources().getIdentifier(id, "id", phone.app().getPackageName()));
        // Walks up from the view through each parent that is a View; a single ancestor that is
        // INVISIBLE or GONE makes the view count as hidden, even when the view's own visibility is
        // VISIBLE.
        for (; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
            if (v.getVisibility() != View.VISIBLE) {
                return false;
            }
        }
        return true;
    }

    @Test
    public void campDetailCountsDownBreaksDownThePricePaysCancelsAndLinksToTheCamp() throws Exception {
        // The order is one minute old, so the countdown has most of its time still left.
        JSONObject order = OrderSteps.campOrder(1);
        openDetail("btn_tab1", order);
        assertEquals(OrderCampBookDetailActivity.class, phone.top().getClass());
        assertEquals("待支付", phone.text("txt_order_status"));
        assertEquals("青岛金沙滩房车露营地", ((TextView) ((ViewGroup) phone.view("layout_name")).getChildAt(0)).getText().toString());
        tick(1);
        assertTrue(shown("layout_clock"));
        // The clock's second child holds the time left as mm:ss; an order one minute old plus one
        // ticked second must show 13 or 14 minutes, and the regex allows for either.
        assertTrue(((TextView) ((ViewGroup) phone.view("layout_clock")).getChildAt(1)).getText().toString().matches("1[34]:\\d\\d"));

        // the price breakdown: the room's nights for one room, the order's total; back closes it first
        phone.tap("btn_detail");
        assertTrue(shown("layout_detail"));
        assertEquals("海景C型房车*1", label("txt_total_price"));
        // The total row shows the backend's price with a currency sign, while txt_total_money
        // shows the same amount without one.
        assertEquals("￥" + money(order.getDouble("price")), phone.text("txt_total_price"));
        assertEquals(money(order.getDouble("price")), phone.text("txt_total_money"));
        assertTrue(!shown("txt_coupon_price"));
        phone.back();
        assertTrue(!shown("layout_detail"));
        assertEquals(OrderCampBookDetailActivity.class, phone.top().getClass());

        // pay opens the cashier for this order from the detail
        phone.tap("btn_pay");
        assertEquals(OrderPayActivity.class, phone.top().getClass());
        assertTrue(phone.top().getIntent().getBooleanExtra("orderDetail", false));
        // After going back from the cashier, confirm_btn must be tapped before the detail is on
        // top again.
        phone.back();
        phone.tap("confirm_btn");
        assertEquals(OrderCampBookDetailActivity.class, phone.top().getClass());

        // cancel asks, cancels in the stand-in and shows the order cancelled
        phone.tap("btn_cancel");
        phone.tap("confirm_btn");
        assertTrue(phone.until(() -> "已取消".equals(shownText("txt_order_status"))));
        // Cancelling from the app sets status 3 in the backend, and the detail then hides pay,
        // cancel and the clock.
        assertEquals(3, OrderSteps.status(order));
        assertTrue(!shown("btn_pay") && !shown("btn_cancel") && !shown("layout_clock"));

        // the camp's name opens the camp
        phone.tap("layout_name");
        assertTrue(phone.until(() -> phone.top() instanceof CampDetailActivity));
    }

    @Test
    public void countdownRunningOutShowsTheOrderCancelled() throws Exception {
        // Placed 14 minutes ago, so 70 more seconds run the countdown out.
        JSONObject order = OrderSteps.campOrder(14);
        openDetail("btn_tab1", order);
        tick(1);
        assertTrue(shown("layout_clock"));
        tick(70);
        assertTrue(phone.until(() -> "已取消".equals(shownText("txt_order_status"))));
        assertTrue(!shown("btn_pay") && !shown("layout_clock"));
        // Running out only changes what the screen shows: the backend still reports status 1, not
        // the 3 that an explicit cancel produced in the test above.
        assertEquals(1, OrderSteps.status(order));
    }

    @Test
    public void paidCampOrderShowsItsPaymentAndPaperInvoice() throws Exception {
        // The extra pairs are put after campOrder's defaults, so they replace its default
        // isInvoice and add the invoice title, tax number and delivery way.
        JSONObject order = OrderSteps.campOrder(5, "isInvoice", "3", "invoiceTitle", "昆明示例商贸有限公司",
                "vatTaxRegisterNo", "91530100MA6K000000", "getInvoiceWay", "3");
        // The order is marked paid before the list opens, and it is looked up on btn_tab2 rather
        // than btn_tab1.
        assertTrue(BackendServer.markPaid(order.getString("id")));
        openDetail("btn_tab2", order);
        assertEquals("支付成功，等待出行", phone.text("txt_order_status"));
        assertTrue(shown("txt_pay_num") && shown("txt_pay_time") && shown("txt_pay_type"));
        // Only the first character of the pay number is fixed; the rest varies.
        assertEquals("P", phone.text("txt_pay_num").substring(0, 1));
        assertEquals("银联", phone.text("txt_pay_type"));
        assertTrue(phone.text("txt_invoice_title").contains("昆明示例商贸有限公司"));
        assertTrue(!shown("btn_pay") && !shown("btn_cancel") && !shown("btn_comment"));
        phone.tap("btn_invoice");
        assertEquals(InvoiceDetailActivity.class, phone.top().getClass());
    }

    @Test
    public void tourDetailListsTheGuestsPricesEachPersonAndLinksToTheTour() throws Exception {
        // Three adults of product 202 with isAddOrder "2", as the booking sends it for this
        // product.
        JSONObject order = OrderSteps.lineOrder(1, "202", 3, "2");
        openDetail("btn_tab1", order);
        assertEquals(OrderLineBookDetailActivity.class, phone.top().getClass());
        assertEquals("待支付", phone.text("txt_order_status"));
        assertEquals("（3人）", phone.text("txt_persons"));
        assertEquals(3, ((ViewGroup) phone.view("layout_guest")).getChildCount());
        tick(1);
        assertTrue(shown("layout_clock"));

        // standard price per person and the share difference (4 to a car, 3 booked)
        phone.tap("btn_detail");
        assertEquals("标准价*3", label("txt_person_total_price"));
        // Three standard prices are 3 * 4580 = 13740, shown as "￥13740".
        assertEquals("￥" + money(3 * 4580), phone.text("txt_person_total_price"));
        assertEquals("￥" + money(800), phone.text("txt_diff_total_price"));
        assertTrue(!shown("txt_adult_total_price") && !shown("txt_child_total_price"));
        // The total adds the share difference: 13740 + 800 = 14540, shown without a currency sign
        // or decimals.
        assertEquals(money(3 * 4580 + 800), phone.text("txt_total_money"));
        phone.tap("btn_close");

        phone.tap("btn_cancel");
        phone.tap("confirm_btn");
        assertTrue(phone.until(() -> "已取消".equals(shownText("txt_order_status"))));
        assertEquals(3, OrderSteps.status(order));

        phone.tap("layout_name");
        assertTrue(phone.until(() -> phone.top() instanceof LineDetailActivity));
    }

    /** A rental as the car booking hands it on (the rental screens run on their own sample data). */
    private static OrderCarRentModel rental(int status) {
        // Built entirely in memory; no backend call supplies it, so the screen can show only what
        // this model carries.
        OrderCarRentModel order = new OrderCarRentModel();
        order.setTrackId("RVR20190901");
        order.setOrderId("R1");
        order.setOrderNum("873534958048610");
        // Ordered one minute before now, so the countdown is still running when the test ticks.
        order.setOrderTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis() - 60000)));
        order.setOrderMoney(3000);
        order.setStatus(status);
        order.setBookPerson("王芳");
        order.setBookPhone(OrderSteps.ACCOUNT);
        order.setBookCardType("1");
        order.setBookCardNum("530102199203041528");
        CarModel car = new CarModel();
        car.setId("");
        car.setName("上汽大通 C型RV80");
        car.setTypes(new ArrayList<>(Arrays.asList(new TypeModel("", "", "自动挡"), new TypeModel("", "", "C1驾照"))));
        car.setBeginTime("2019-10-01 11:00:00");
        car.setEndTime("2019-10-04 11:00:00");
        car.setDays(3);
        CampModel camp = new CampModel();
        camp.setId("");
        camp.setName("威海荣成那香海营地");
        camp.setAddress("威海市环海路6699号");
        car.setCamp(camp);
        order.setCar(car);
        return order;
    }

    @Test
    public void rentalDetailCountsDownButCannotBeCancelledOrPaidHere() throws Exception {
        // nothing in this build (no car tab) opens the rental screens; the rental booking would open this detail
        phone.start(new Intent(phone.app(), OrderCarRentDetailActivity.class).putExtra("model", rental(1)));
        // Polling on the order number confirms the detail has bound the model passed in the
        // intent.
        assertTrue(phone.until(() -> "873534958048610".equals(shownText("txt_order_num"))));
        assertEquals("待支付", phone.text("txt_order_status"));
        tick(1);
        assertTrue(shown("layout_clock"));
        assertTrue(!shown("layout_smart"));

        // a rental can't be cancelled from the app, and the cashier starts no payment for it
        phone.tap("btn_cancel");
        // Tapping cancel brings up no confirmation dialog, and the status text stays unpaid.
        assertTrue(phone.find("confirm_btn").isEmpty());
        assertEquals("待支付", phone.text("txt_order_status"));
        phone.tap("btn_pay");
        assertEquals(OrderPayActivity.class, phone.top().getClass());
        // The cashier is started with flag 2003 for this rental.
        assertEquals(2003, phone.top().getIntent().getIntExtra("flag", 0));
        phone.tap("btn_submit");
        assertEquals(OrderPayActivity.class, phone.top().getClass());
        // Submitting leaves the cashier on top and shows no loading view, so no payment request is
        // started.
        assertTrue(phone.find("loading").isEmpty());
    }

    @Test
    public void paidRentalOffersTheCarsSmartControls() {
        // Status 2 is shown as paid, which brings up the smart controls.
        phone.start(new Intent(phone.app(), OrderCarRentDetailActivity.class).putExtra("model", rental(2)));
        assertTrue(phone.until(() -> "支付成功".equals(shownText("txt_order_status"))));
        assertTrue(shown("layout_smart") && shown("btn_smart1") && shown("btn_smart2"));
        // btn_smart toggles the controls: the first tap hides btn_smart1 while layout_smart stays
        // visible, and the second tap shows it again so it can be tapped.
        phone.tap("btn_smart");
        assertTrue(shown("layout_smart") && !shown("btn_smart1"));
        phone.tap("btn_smart");
        phone.tap("btn_smart1");
        assertEquals(SmartACActivity.class, phone.top().getClass());
    }

    /** Money as the details show it (whole amounts without decimals). */
    private static String money(double value) {
        // Math.rint equals the value only for whole numbers, so 13740.0 prints as "13740" while
        // 12.5 keeps its decimals as "12.5".
        return value == Math.rint(value) ? String.valueOf((long) value) : String.valueOf(value);
    }
}

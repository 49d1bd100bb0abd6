/*
 * Drives the app's car-rental flow through the Phone test helper: it opens the hidden Car tab,
 * picks a city and a date range in their own activities, lists cars, and books one with driver
 * details, a coupon and an invoice. The private helpers poll for conditions, tap list rows and
 * click views found by their text. openCarList chains openCarTab, the city choice and two tapDay
 * calls, so most tests start from the same three-day rental in 青岛. The tests then check tab
 * colours, the listed car and camp, a rented-out camp, and the validation toasts and totals before
 * OrderPayActivity is reached.
 */
package com.jalvovik.haiertravel.car;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cosmoplat.rv.R;
import com.cosmoplat.rv.device.AppTestRunner;
import com.cosmoplat.rv.device.Phone;
import com.jalvovik.haiertravel.personal.order.OrderPayActivity;
import com.jalvovik.haiertravel.single.calendar.CalendarActivity;
import com.jalvovik.haiertravel.single.city.CityChoiceActivity;
import com.tools.Common;
import com.tools.utils.TimeUtil;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * R1-R2: choose a car and book it. The Car tab is shown only in the isSindar build; this build hides
 * it (Common.isSindar is false), so the tests tap the hidden tab, whose handler is the same.
 */
@RunWith(AppTestRunner.class)
public class CarJobsTest {

    /**
     * JUnit 4 makes a new test-class instance for each test method, so each test gets its own
     * Phone, which all the helpers share.
     */
    private final Phone phone = new Phone();

    // ---- steps ----

    private boolean await(java.util.function.BooleanSupplier condition) {
        // Polls up to 100 times with waitFor(100) between tries, then checks once more so a
        // condition that turns true during the last wait still counts. It returns false rather
        // than throwing, so callers wrap it in assertTrue.
        for (int i = 0; i < 100; i++) {
            if (condition.getAsBoolean()) {
                return true;
            }
            phone.waitFor(100);
        }
        return condition.getAsBoolean();
    }

    private void row(String listId, int n) {
        RecyclerView list = (RecyclerView) phone.view(listId);
        // Scrolling first binds the row; findViewHolderForAdapterPosition returns null for a
        // position with no attached holder, and itemView would then throw NullPointerException.
        list.scrollToPosition(n);
        phone.waitFor(50);
        list.findViewHolderForAdapterPosition(n).itemView.performClick();
        phone.settle();
    }

    /**
     * Depth-first search for a TextView whose text equals the given text. A label usually has no
     * listener of its own, so the loop climbs to the nearest ancestor that has one. If that click
     * returns false, the search goes on to later siblings.
     */
    private static boolean clickText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            while (!view.hasOnClickListeners() && view.getParent() instanceof View) {
                view = (View) view.getParent();
            }
            return view.performClick();
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (clickText(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    private String child(String id, int n) {
        // The n-th child of the container must be a TextView, or the cast throws
        // ClassCastException.
        return ((TextView) ((ViewGroup) phone.view(id)).getChildAt(n)).getText().toString();
    }

    private void openCarTab() {
        // Checks the premise in the class comment. performClick calls the listener even on a GONE
        // view, which is how the hidden tab is reached.
        assertFalse(Common.isSindar);
        phone.home();
        assertEquals(View.GONE, phone.top().findViewById(R.id.btn_layout4).getVisibility());
        phone.top().findViewById(R.id.btn_layout4).performClick();
        phone.settle();
        // The Car page counts as loaded once a layout_city_from view exists.
        assertTrue(await(() -> !phone.find("layout_city_from").isEmpty()));
    }

    /** In CalendarActivity: pages to the month of the day that many days from today and taps it. */
    private void tapDay(int fromToday) {
        // If today is the 30th of a 31-day month, tapDay(2) targets the 1st of next month, so
        // btn_next is tapped until txt_month's tag equals that "yyyy-MM". The cap of 200 taps
        // stops the loop if the tag never matches.
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DATE, fromToday);
        String month = TimeUtil.Time2String(day.getTime(), "yyyy-MM");
        for (int i = 0; i < 200 && !month.equals(phone.view("txt_month").getTag()); i++) {
            phone.tap("btn_next");
        }
        RecyclerView days = (RecyclerView) phone.view("content_view");
        String text = String.valueOf(day.get(Calendar.DAY_OF_MONTH));
        phone.waitFor(50);
        // A day number may lie outside the laid-out rows, so the second try scrolls to the last
        // item before searching again.
        if (!clickText(days, text)) {
            days.scrollToPosition(days.getAdapter().getItemCount() - 1);
            phone.waitFor(50);
            assertTrue(clickText(days, text));
        }
        phone.settle();
    }

    /** From the Car tab: city 青岛, pick-up in 2 days, return 3 days later, then the car list. */
    private void openCarList() {
        openCarTab();
        phone.tap("layout_city_from");
        assertTrue(phone.top() instanceof CityChoiceActivity);
        assertTrue(clickText(phone.view("content_view"), "青岛"));
        phone.settle();
        assertEquals("青岛", child("layout_city_from", 1));

        phone.tap("layout_begin_time");
        assertTrue(phone.top() instanceof CalendarActivity);
        // The first tap sets pick-up 2 days out and the second sets return 5 days out; 5 − 2 gives
        // the "3天" checked below.
        tapDay(2);
        tapDay(5);
        phone.tap("btn_submit");
        assertEquals("3天", phone.text("txt_days"));

        phone.tap("btn_submit");
        assertTrue(phone.top() instanceof CarActivity);
        // Waits for more than one item, not just a non-empty list, before any car row is read.
        assertTrue(await(() -> ((RecyclerView) phone.view("content_view")).getAdapter().getItemCount() > 1));
    }

    // ---- R1 ----

    @Test
    public void tabsSwitchTheSelectedTab() {
        openCarTab();
        int selected = phone.app().getResources().getColor(R.color.main_theme);
        phone.tap("btn_tab2");
        assertEquals(selected, ((TextView) phone.view("btn_tab2")).getCurrentTextColor());
        assertNotEquals(selected, ((TextView) phone.view("btn_tab1")).getCurrentTextColor());
        phone.tap("btn_tab1");
        assertEquals(selected, ((TextView) phone.view("btn_tab1")).getCurrentTextColor());
        assertNotEquals(selected, ((TextView) phone.view("btn_tab2")).getCurrentTextColor());
    }

    @Test
    public void chooseCityDatesAndACampsCar() {
        openCarList();
        assertEquals("青岛", ((TextView) ((ViewGroup) ((ViewGroup) phone.view("btn_city")).getChildAt(0)).getChildAt(0)).getText().toString());
        assertEquals("3", phone.text("txt_days"));
        assertTrue(phone.find("txt_tips").isEmpty());
        phone.waitFor(50);
        assertEquals("上汽大通 C型RV80", ((TextView) phone.find("txt_title").get(1)).getText().toString());
        assertEquals("预订", ((TextView) phone.view("btn_book", 0)).getText().toString());

        phone.tap("btn_book", 0);
        assertTrue(phone.top() instanceof CarRentActivity);
        assertEquals("威海荣成那香海营地", phone.text("txt_camp_from"));
        // The first car costs 1578 a day, and 1578 × 3 = 4734 for the three days.
        assertEquals(String.valueOf(1578 * 3), phone.text("txt_total_money"));
    }

    @Test
    public void aRentedOutCampCannotBeBooked() {
        openCarList();
        // the second car's second camp has no car left
        phone.waitFor(50);
        assertEquals("已租完", ((TextView) phone.view("btn_book", 3)).getText().toString());
        // Tapping the rented-out button must leave CarActivity on top.
        phone.tap("btn_book", 3);
        assertTrue(phone.top() instanceof CarActivity);
    }

    // ---- R2 ----

    @Test
    public void bookACarWithDriverIdCouponAndInvoice() {
        openCarList();
        phone.tap("btn_book", 0);
        assertTrue(phone.top() instanceof CarRentActivity);

        phone.tap("btn_submit");
        // With nothing filled in, the missing driver name is reported first.
        assertEquals("请输入驾驶员姓名", phone.toast());
        phone.type("txt_person", "王小明");
        phone.type("txt_phone", "13900000001");
        phone.type("txt_card", "370202199001011230");
        phone.tap("btn_submit");
        assertEquals("请输入有效证件号码", phone.toast());

        // ID type: passport, which clears the number typed for the ID card
        assertEquals("居民身份证", child("btn_card", 0));
        phone.tap("btn_card");
        row("content_view", 1);
        assertEquals("护照", child("btn_card", 0));
        assertEquals("", phone.text("txt_card"));
        phone.type("txt_card", "E12345678");

        // coupon: of the sample coupons only the 3000 one without a threshold fits 4734
        phone.tap("btn_coupon");
        assertEquals(1, ((RecyclerView) phone.view("content_view")).getAdapter().getItemCount());
        row("content_view", 0);
        phone.waitFor(100);
        // 4734 − 3000 = 1734. The shown discount may use the full-width yen sign, so it is
        // normalised before comparing.
        assertEquals(String.valueOf(1578 * 3 - 3000), phone.text("txt_total_money"));
        assertEquals("已优惠¥3000", phone.text("txt_total_coupon").replace('￥', '¥'));

        phone.tap("btn_detail");
        assertEquals("车辆租赁费*3天", ((TextView) ((ViewGroup) phone.view("txt_total_price").getParent()).getChildAt(0)).getText().toString());
        assertTrue(phone.text("txt_coupon_price").contains("3000"));
        phone.tap("btn_close");
        // Closing the price detail removes layout_detail from the view tree.
        assertTrue(phone.find("layout_detail").isEmpty());

        phone.tap("btn_invoice");
        // Picking the second invoice tab and confirming sets the invoice label to 个人.
        phone.tap("btn_tab2");
        phone.tap("btn_submit");
        assertEquals("个人", child("btn_invoice", 0));

        phone.tap("btn_submit");
        // With the name, phone, passport number, coupon and invoice set, submit opens the payment
        // screen.
        assertTrue(phone.top() instanceof OrderPayActivity);
    }
}

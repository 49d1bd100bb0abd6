/*
 * Runs the tour flows end to end on a simulated phone: the tour list with its sort and type
 * pop-ups and paging, the tour detail with favourite and share, the booking form with its quote,
 * and traveller entry up to the pay screen. Every test enters through openTours; most then call
 * openTour by title and book, which logs in when the detail sends it to LoginActivity and waits
 * for a quote. A quote counts as ready when txt_total_money carries a tag and no loading dialog
 * shows, and the cancel test checks both halves of that. Row counts come from the adapter and run
 * one above the number of tours, hence the 20 + 1 and 21 + 1.
 */
package com.jalvovik.haiertravel.line;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cosmoplat.rv.device.AppTestRunner;
import com.cosmoplat.rv.device.Phone;
import com.jalvovik.app.SysApplication;
import com.jalvovik.haiertravel.AppRequests;
import com.jalvovik.haiertravel.personal.order.OrderPayActivity;
import com.jalvovik.haiertravel.personal.setting.LoginActivity;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/** L1-L4: browse tours, tour detail, book a tour, enter a traveller. */
@RunWith(AppTestRunner.class)
public class LineJobsTest {

    /**
     * Two ID numbers the traveller form accepts; a copy of ID1 with only its last character
     * changed is refused in travellerIdIsCheckedAndADuplicateRefused, and ID1 entered twice tests
     * the duplicate rule.
     */
    private static final String ID1 = "11010519491231002X";
    private static final String ID2 = "370202199202022346";

    private final Phone phone = new Phone();

    // ---- steps ----

    /** Lets the app's clock run (the screens poll their loads every 100 ms) until the condition holds. */
    private boolean await(java.util.function.BooleanSupplier condition) {
        // Up to 100 polls, about 10 s of app clock; the check after the loop lets a condition met
        // during the last wait still count.
        for (int i = 0; i < 100; i++) {
            if (condition.getAsBoolean()) {
                return true;
            }
            phone.waitFor(100);
        }
        return condition.getAsBoolean();
    }

    /** Taps row n of a RecyclerView, as a finger on that row does. */
    private void row(String listId, int n) {
        RecyclerView list = (RecyclerView) phone.view(listId);
        // Scrolling first matters because findViewHolderForAdapterPosition returns null for rows
        // not laid out; the 50 ms wait lets a layout pass run.
        list.scrollToPosition(n);
        phone.waitFor(50);
        list.findViewHolderForAdapterPosition(n).itemView.performClick();
        phone.settle();
    }

    private int rows(String listId) {
        // Gives 0 while the list is not on screen; otherwise it is the adapter's full count, not
        // just the visible children.
        return phone.find(listId).isEmpty() ? 0 : ((RecyclerView) phone.view(listId)).getAdapter().getItemCount();
    }

    /** The tour list, from the home tab's "more tours". */
    private void openTours() {
        phone.home();
        // Waits up to 50 × 100 ms for the button without asserting; if it never appears, the tap
        // below fails instead.
        for (int i = 0; i < 50 && phone.find("btn_line").isEmpty(); i++) {
            phone.waitFor(100);
        }
        phone.tap("btn_line");
        assertTrue(phone.top() instanceof LineActivity);
        // More than one row means at least one tour besides the extra row the adapter counts.
        assertTrue(await(() -> rows("content_view") > 1));
    }

    /** The title shown on row n, once a frame has laid the row out. */
    private String title(int n) {
        RecyclerView list = (RecyclerView) phone.view("content_view");
        // Waits until the row is laid out and holds a title view, since either can be missing
        // right after a scroll or a reload.
        assertTrue(phone.until(() -> list.findViewHolderForAdapterPosition(n) != null
                && list.findViewHolderForAdapterPosition(n).itemView.findViewById(com.cosmoplat.rv.R.id.txt_title) != null));
        return ((TextView) list.findViewHolderForAdapterPosition(n).itemView.findViewById(com.cosmoplat.rv.R.id.txt_title)).getText().toString();
    }

    /** From the list, the detail of the tour with this title, loaded. */
    private void openTour(String name) {
        // The extra last row is skipped; if no title matches, nothing is tapped and the assertion
        // below fails.
        for (int i = 0; i < rows("content_view") - 1; i++) {
            if (title(i).equals(name)) {
                row("content_view", i);
                break;
            }
        }
        assertTrue(phone.top() instanceof LineDetailActivity);
        // The detail counts as loaded only when it shows the requested name and the price view
        // exists; the 200 ms after that gives the rest of the screen time to fill.
        assertTrue(await(() -> phone.text("txt_name").equals(name) && !phone.find("txt_price").isEmpty()));
        phone.waitFor(200);
    }

    /** Taps "book" on the detail; logs in first when the app asks. */
    private void book() {
        phone.tap("btn_submit");
        // Only when login is demanded: after loginAs the detail is on top again, so submit is
        // tapped a second time.
        if (phone.top() instanceof LoginActivity) {
            phone.loginAs("13800000001", "123456");
            phone.tap("btn_submit");
        }
        assertTrue(phone.top() instanceof LineBookActivity);
        waitQuote();
    }

    private void waitQuote() {
        // The tag is what separates a received quote from one that is still empty or was
        // cancelled; see cancelledQuoteClosesTheLoadingDialog.
        assertTrue(await(() -> phone.view("txt_total_money").getTag() != null && !loadingShown()));
    }

    private boolean loadingShown() {
        // Only the latest dialog is checked, and it counts only as a LoadingDialogView that is
        // still showing.
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog instanceof com.tools.views.LoadingDialogView && dialog.isShowing();
    }

    /** Adds one traveller through GuestActivity. */
    private void addGuest(String name, String id, String phoneNum) {
        // Whether submit returns to the booking form or stays with a toast is left to the caller
        // to assert; both cases are used.
        phone.tap("btn_add_guest");
        assertTrue(phone.top() instanceof GuestActivity);
        phone.type("txt_name", name);
        phone.type("txt_card_num", id);
        phone.type("txt_phone", phoneNum);
        phone.tap("btn_submit");
    }

    /** The picker stand-in's "确定" (confirm) in the top window. */
    private void confirmPicker() {
        // The last root is the top-most window, which is where the picker opened.
        assertTrue(clickText(phone.roots().get(phone.roots().size() - 1), "确定"));
        phone.settle();
    }

    /** Taps the text shown in this window (the row or button holding it). */
    private static boolean clickText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            // Climbs to the nearest ancestor with a click listener, so a label inside a clickable
            // row clicks the row; when none has one, the click lands on the window root.
            while (!view.hasOnClickListeners() && view.getParent() instanceof View) {
                view = (View) view.getParent();
            }
            return view.performClick();
        }
        if (view instanceof ViewGroup) {
            // Depth-first, and it stops at the first match in child order.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (clickText(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    // ---- L1 ----

    @Test
    public void browseToursBySortAndType() {
        openTours();
        // The sort button uses the same nested label layout: first child group, then its second
        // child.
        assertEquals("最热", ((TextView) ((ViewGroup) ((ViewGroup) phone.view("btn_order")).getChildAt(0)).getChildAt(1)).getText().toString());
        assertEquals("新西兰南岛房车自驾10日游", title(0));

        phone.tap("btn_order");
        // The order pop-up offers two rows; row 1 selects the other order, and the new first title
        // proves the reload.
        assertEquals(2, rows("content_pop"));
        row("content_pop", 1);
        assertTrue(phone.find("content_pop").isEmpty());
        assertTrue(await(() -> rows("content_view") > 1 && title(0).equals("澳大利亚大洋路房车8日游")));
        // The re-sorted list again holds a full page of 20 tours plus the extra row.
        assertEquals(20 + 1, rows("content_view"));

        phone.tap("btn_type");
        // Six type rows; row 2 leaves a single tour, so the count waited for is 2.
        assertEquals(6, rows("content_pop"));
        row("content_pop", 2);
        AppRequests.answered(phone);
        assertTrue(await(() -> rows("content_view") == 2));
        assertEquals("三亚亲子房车露营4日游", title(0));
        // While a type filter is active, the type button's second child must be visible.
        assertEquals(View.VISIBLE, ((ViewGroup) phone.view("btn_type")).getChildAt(1).getVisibility());

        phone.tap("btn_type");
        // Row 0 returns the list to a full page.
        row("content_pop", 0);
        assertTrue(await(() -> rows("content_view") == 20 + 1));
    }

    /** Drags the list up with a finger until its last row shows (at least once). */
    private void scrollToEnd(RecyclerView list) {
        // The same finger drag as the feed test: the first pass always runs, then at most 30
        // passes while the list can still scroll down.
        for (int n = 0; n == 0 || n < 30 && list.canScrollVertically(1); n++) {
            int x = list.getWidth() / 2, from = list.getHeight() - 10, to = 10;
            long t = SystemClock.uptimeMillis();
            list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, from, 0));
            for (int i = 1; i <= 10; i++) {
                list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, x, from + (to - from) * i / 10, 0));
            }
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_MOVE, x, to, 0));
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, x, to, 0));
            phone.waitFor(100);
        }
    }

    @Test
    public void tourListLoadsTheNextPageAtTheEndAndStopsAfterAShortPage() {
        openTours();
        assertEquals(20 + 1, rows("content_view"));
        RecyclerView list = (RecyclerView) phone.view("content_view");
        scrollToEnd(list);
        // The second page added one tour, giving 21 tours plus the extra row.
        assertTrue(await(() -> rows("content_view") == 21 + 1));
        assertEquals("草原慢游线路16", title(20));
        // page 2 held 1 tour: no page 3 is asked for
        scrollToEnd(list);
        // 2.5 s of clock lets any unwanted third-page request arrive before the recount.
        phone.waitFor(2500);
        assertEquals(21 + 1, rows("content_view"));
        // Here start is a private field of the activity itself, read by reflection.
        assertEquals(2, (int) ReflectionHelpers.getField(phone.top(), "start"));
    }

    // ---- L2 ----

    @Test
    public void tourDetailFavouriteAfterLoginAndShareFailsWithoutWeChat() {
        openTours();
        openTour("大理-丽江房车环线6日游");
        assertEquals("云南省丽江市 | 6天", phone.text("txt_place"));
        assertEquals("4580", phone.text("txt_price"));

        // Favourite while logged out leads to login, and login returns to the same detail.
        phone.tap("btn_favorite");
        assertTrue(phone.top() instanceof LoginActivity);
        phone.loginAs("13800000001", "123456");
        assertTrue(phone.top() instanceof LineDetailActivity);
        phone.waitFor(300);

        phone.tap("btn_favorite");
        // Each tap toggles the favourite: the first adds it and the second removes it, each
        // confirmed by its own toast.
        assertTrue(await(() -> "已加入收藏".equals(phone.toast())));
        phone.tap("btn_favorite");
        assertTrue(await(() -> "已移出收藏".equals(phone.toast())));

        // share: the WeChat app is not on this phone, so the SDK refuses and the app says so
        phone.tap("btn_action");
        // The share choices open in a new top window, so the option's text is clicked there.
        assertTrue(clickText(phone.roots().get(phone.roots().size() - 1), "微信"));
        phone.settle();
        assertTrue(await(() -> "微信分享失败".equals(phone.toast())));
    }

    // ---- L3 ----

    @Test
    public void bookFixedPriceTourWithOneTravellerOpensCashier() {
        openTours();
        openTour("大理-丽江房车环线6日游");
        book();
        // This tour's form shows layout_2 with one person preset.
        assertEquals(View.VISIBLE, phone.view("layout_2").getVisibility());
        assertEquals("1", phone.text("txt_persons"));
        // The total with the vehicle shared is kept for comparing after the switch and for
        // checking the pay screen.
        String shared = phone.text("txt_total_money");

        // not sharing the RV: the empty places are charged
        phone.tap("btn_switch");
        waitQuote();
        // Switching must raise the total, and switching back must restore exactly the same text.
        assertTrue(Double.parseDouble(phone.text("txt_total_money")) > Double.parseDouble(shared));
        phone.tap("btn_switch");
        waitQuote();
        assertEquals(shared, phone.text("txt_total_money"));

        addGuest("王小明", ID1, "13900000001");
        assertTrue(phone.top() instanceof LineBookActivity);
        // One traveller row has been added to the form.
        assertEquals(1, ((ViewGroup) phone.view("layout_guest")).getChildCount());

        phone.tap("btn_submit");
        assertTrue(await(() -> phone.top() instanceof OrderPayActivity));
        // The pay screen's amount must contain the quoted total string.
        assertTrue(phone.text("txt_order_money").contains(shared));
    }

    @Test
    public void bookAdultChildTourNeedsATravellerPerHeadAndTakesAnInvoice() {
        openTours();
        openTour("青岛-威海海岸线房车自驾5日游");
        book();
        // This tour's form shows layout_1, where adults and children are counted separately.
        assertEquals(View.VISIBLE, phone.view("layout_1").getVisibility());
        // Adding a child triggers a new quote, which must finish before the count is read.
        phone.tap("btn_add_children");
        waitQuote();
        assertEquals("1", phone.text("txt_children"));

        phone.tap("btn_detail");
        assertEquals(View.VISIBLE, phone.view("layout_detail").getVisibility());
        // The label sits as the first sibling of the adult total inside the same parent, reading
        // the adult price times one.
        assertEquals("成人价*1", ((TextView) ((ViewGroup) phone.view("txt_adult_total_price").getParent()).getChildAt(0)).getText().toString());
        // Back closes only the price detail panel; the booking form stays on top.
        phone.back();
        assertTrue(phone.find("layout_detail").isEmpty());
        assertTrue(phone.top() instanceof LineBookActivity);

        addGuest("王小明", ID1, "13900000001");
        // With one traveller for two heads, submit is refused with a dialog and the form stays
        // open; confirm_btn dismisses it.
        phone.tap("btn_submit");
        assertTrue(phone.top() instanceof LineBookActivity);
        assertEquals("填写的出行人数量与订单中的出行总人数不一致，请调整", ((TextView) phone.view("message")).getText().toString());
        phone.tap("confirm_btn");

        addGuest("王小丽", ID2, "13900000002");
        assertEquals(2, ((ViewGroup) phone.view("layout_guest")).getChildCount());

        phone.tap("btn_invoice");
        phone.tap("btn_tab2");
        phone.tap("btn_submit");
        // After choosing the second tab and submitting the invoice screen, the invoice button on
        // the form shows the chosen kind.
        assertEquals("个人", ((TextView) ((ViewGroup) phone.view("btn_invoice")).getChildAt(0)).getText().toString());

        // the contact's phone is the last txt_phone on the form, after the travellers' rows
        List<View> phones = phone.find("txt_phone");
        ((TextView) phones.get(phones.size() - 1)).setText("1380000");
        // A contact phone that is too short is refused by a toast before any order is made.
        phone.tap("btn_submit");
        assertEquals("请输入正确的联系人手机号", phone.toast());
        ((TextView) phones.get(phones.size() - 1)).setText("13800000001");
        phone.tap("btn_submit");
        assertTrue(await(() -> phone.top() instanceof OrderPayActivity));
    }

    @Test
    public void cancelledQuoteClosesTheLoadingDialog() {
        openTours();
        openTour("大理-丽江房车环线6日游");
        book();
        // performClick with no settle afterwards leaves the quote request in flight for the
        // loading check below.
        phone.view("btn_add_persons").performClick();
        assertTrue(loadingShown());
        // another screen's back cancels the app's pending requests, this quote among them
        SysApplication.getInstance().cancelPendingRequests();
        // Once settled, the dialog must be closed and the tag still null, so no quote counts as
        // received.
        phone.settle();
        assertFalse(loadingShown());
        assertNull(phone.view("txt_total_money").getTag());
        // Without a quote, submit keeps the booking form open.
        phone.tap("btn_submit");
        assertTrue(phone.top() instanceof LineBookActivity);
    }

    // ---- L4 ----

    @Test
    public void foreignTravellerGetsPinyinPickedDatesAndPassport() {
        openTours();
        openTour("新西兰南岛房车自驾10日游");
        book();
        phone.tap("btn_add_guest");
        // For this tour the traveller form opens with layout_1 visible.
        assertEquals(View.VISIBLE, phone.view("layout_1").getVisibility());
        phone.type("txt_name", "张晓明");
        // A short clock advance lets the name's derived surname and given-name fields fill before
        // they are read.
        phone.waitFor(20);
        assertEquals("ZHANG", phone.text("txt_family_name"));
        assertEquals("XIAOMING", phone.text("txt_last_name"));
        phone.type("txt_card_num", "E12345678");
        phone.type("txt_phone", "13900000003");

        phone.tap("btn_submit");
        // The missing fields are reported one at a time: birth date first, then card validity.
        assertEquals("请完善出生日期", phone.toast());
        phone.tap("btn_birthday");
        confirmPicker();
        // The date picker's confirm writes the chosen date into the button's first child.
        assertEquals("2000-01-01", ((TextView) ((ViewGroup) phone.view("btn_birthday")).getChildAt(0)).getText().toString());
        phone.tap("btn_submit");
        assertEquals("请完善证件有效期", phone.toast());
        phone.tap("btn_card_validity");
        confirmPicker();
        phone.tap("btn_sex_female");
        phone.tap("btn_submit");

        assertTrue(phone.top() instanceof LineBookActivity);
        // Back on the form, the new traveller row shows the document type and number entered.
        assertEquals("护照", ((TextView) phone.view("txt_type")).getText().toString());
        assertEquals("E12345678", ((TextView) phone.view("txt_code")).getText().toString());
    }

    @Test
    public void travellerIdIsCheckedAndADuplicateRefused() {
        openTours();
        openTour("青岛-威海海岸线房车自驾5日游");
        book();
        addGuest("王小明", ID1, "13900000001");
        assertTrue(phone.top() instanceof LineBookActivity);

        addGuest("王小丽", "110105194912310021", "13900000002");
        // An ID that fails the check keeps GuestActivity open with a toast.
        assertTrue(phone.top() instanceof GuestActivity);
        assertEquals("请输入有效证件号码", phone.toast());
        phone.type("txt_card_num", ID1);
        phone.tap("btn_submit");
        // Reusing an ID already on the form is refused.
        assertEquals("该证件号信息已存在", phone.toast());
        phone.type("txt_card_num", ID2);
        phone.type("txt_phone", "1390000");
        phone.tap("btn_submit");
        // A phone number that is too short is refused after the ID passes.
        assertEquals("手机号格式错误", phone.toast());
        phone.type("txt_phone", "13900000002");
        phone.tap("btn_submit");
        assertTrue(phone.top() instanceof LineBookActivity);
        assertEquals(2, ((ViewGroup) phone.view("layout_guest")).getChildCount());

        // editing a traveller keeps their own ID without calling it a duplicate
        phone.tap("btn_edit", 0);
        // Edit on the first row opens GuestActivity with that traveller's data.
        assertTrue(phone.top() instanceof GuestActivity);
        phone.type("txt_phone", "13900000009");
        phone.tap("btn_submit");
        assertTrue(phone.top() instanceof LineBookActivity);
        // The first row's phone shows the edited number.
        assertEquals("13900000009", ((TextView) phone.view("txt_phone", 0)).getText().toString());

        phone.tap("btn_delete", 0);
        // Delete asks for confirmation, and the message names the traveller.
        assertEquals("您确认要删除当前出行人\"王小明\" 吗？", phone.text("message"));
        phone.tap("confirm_btn");
        assertEquals(1, ((ViewGroup) phone.view("layout_guest")).getChildCount());
        assertEquals(ID2, ((TextView) phone.view("txt_code")).getText().toString());
        // The remaining traveller moves up and is renumbered as the first person.
        assertEquals("人员1", ((TextView) phone.view("txt_index")).getText().toString());
    }
}

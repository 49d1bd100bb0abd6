/*
 * Drives the custom-trip flow on a simulated Phone: opening the destination picker from a home
 * banner, picking cities from tabbed grids, moving on to the booking form, filling and confirming
 * it, and checking the result screen. The helpers build on one another: openRequest calls
 * openDestinations then pick and next, pick finds a city's position with grid and taps it with
 * row, and next gets past the login screen when it appears. Every step uses the shared Phone field
 * and waits with waitFor, settle or await so the app's timed loads finish before the next
 * assertion, so steps have to run in the order a user would take them.
 */
package com.jalvovik.haiertravel.custom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cosmoplat.rv.device.AppTestRunner;
import com.cosmoplat.rv.device.Phone;
import com.jalvovik.haiertravel.line.LineDetailActivity;
import com.jalvovik.haiertravel.personal.setting.LoginActivity;
import com.jalvovik.haiertravel.single.city.CitySearchActivity;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;

/** L5-L7: pick destinations, send a custom-trip request, open a matching product. */
@RunWith(AppTestRunner.class)
public class CustomJobsTest {

    /**
     * JUnit creates a new test-class instance for each test, so each test gets a fresh Phone.
     */
    private final Phone phone = new Phone();

    // ---- steps ----

    /** Lets the app's clock run (the screens poll their loads every 100 ms) until the condition holds. */
    private boolean await(java.util.function.BooleanSupplier condition) {
        // At most 100 checks 100 ms apart bound the wait to about 10 s.
        for (int i = 0; i < 100; i++) {
            if (condition.getAsBoolean()) {
                return true;
            }
            phone.waitFor(100);
        }
        // After the last wait it returns the condition's current value instead of throwing, so the
        // caller's assertTrue reports the failure.
        return condition.getAsBoolean();
    }

    /**
     * Taps adapter position n of the named RecyclerView.
     */
    private void row(String listId, int n) {
        RecyclerView list = (RecyclerView) phone.view(listId);
        // findViewHolderForAdapterPosition returns null for a position not laid out, so the list
        // is scrolled there and given 50 ms to lay out before the holder is read.
        list.scrollToPosition(n);
        phone.waitFor(50);
        list.findViewHolderForAdapterPosition(n).itemView.performClick();
        phone.settle();
    }

    private int rows(String listId) {
        // Returns 0 while the list is not on screen instead of failing in phone.view, which lets
        // await poll before the screen exists.
        return phone.find(listId).isEmpty() ? 0 : ((RecyclerView) phone.view(listId)).getAdapter().getItemCount();
    }

    /** Names on the city grid of the tab on screen. */
    private List<String> grid() {
        // The short wait lets a grid redrawn after a tap be read rather than the old one; names
        // come in the order phone.find returns the txt views, which pick takes to be the adapter
        // order of content_view_right.
        phone.waitFor(50);
        List<String> names = new ArrayList<>();
        for (View v : phone.find("txt")) {
            names.add(((TextView) v).getText().toString());
        }
        return names;
    }

    private void pick(String city) {
        // indexOf gives -1 for a missing city, and the assertion message then lists the grid that
        // was searched.
        int n = grid().indexOf(city);
        assertTrue(city + " on " + grid(), n >= 0);
        row("content_view_right", n);
    }

    /**
     * Reads the picked-city chips: the first child of each chip in layout_city is its label; the
     * second child is the close mark tapped in the first test.
     */
    private List<String> chips() {
        List<String> names = new ArrayList<>();
        ViewGroup layout = (ViewGroup) phone.view("layout_city");
        for (int i = 0; i < layout.getChildCount(); i++) {
            names.add(((TextView) ((ViewGroup) layout.getChildAt(i)).getChildAt(0)).getText().toString());
        }
        return names;
    }

    /** The custom-trip banner on the home tab opens the destination picker. */
    private void openDestinations() {
        phone.home();
        // Waits up to 50 × 100 ms for the home banner tap areas to appear.
        for (int i = 0; i < 50 && phone.find("layout_btn").isEmpty(); i++) {
            phone.waitFor(100);
        }
        ((ViewGroup) phone.view("layout_btn")).getChildAt(4).performClick();
        // Child 4 of layout_btn is the banner tap area that opens CustomActivity, the same index
        // HomeJobsTest taps.
        phone.settle();
        assertTrue(phone.top() instanceof CustomActivity);
        assertTrue(await(() -> rows("content_view_right") > 0));
    }

    /** Picks the cities, then "next", logging in when asked. */
    private void openRequest(String... cities) {
        openDestinations();
        for (String city : cities) {
            pick(city);
        }
        next();
    }

    /**
     * A first submit while logged out lands on LoginActivity; after login the app returns to
     * CustomActivity, so submit is tapped a second time.
     */
    private void next() {
        phone.tap("btn_submit");
        if (phone.top() instanceof LoginActivity) {
            phone.loginAs("13800000001", "123456");
            assertTrue(phone.top() instanceof CustomActivity);
            phone.tap("btn_submit");
        }
        assertTrue(phone.top() instanceof CustomBookActivity);
    }

    /**
     * Depth-first search for a TextView whose whole text equals text; contentEquals is an exact
     * match, so "2" does not match "12".
     */
    private static boolean clickText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            // The label often has no listener of its own, so the click goes to the nearest
            // ancestor that has one; the result is performClick's, false if no listener ran.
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

    private View topWindow() {
        return phone.roots().get(phone.roots().size() - 1);
    }

    /** In the open calendar, taps the day that many days from today. */
    private void tapDay(int fromToday) {
        Calendar day = Calendar.getInstance();
        Calendar now = Calendar.getInstance();
        day.add(Calendar.DATE, fromToday);
        // Month offset from the current month, which the calendar list is taken to start at; for
        // example, today Dec 30 plus 3 days is Jan 2 of the next year, giving 1 × 12 + 0 − 11 = 1.
        int month = (day.get(Calendar.YEAR) - now.get(Calendar.YEAR)) * 12 + day.get(Calendar.MONTH) - now.get(Calendar.MONTH);
        RecyclerView months = (RecyclerView) phone.view("content_view");
        months.scrollToPosition(month);
        phone.waitFor(50);
        // Only that month's item view is searched, so the same day number in another month is not
        // hit.
        assertTrue(clickText(months.findViewHolderForAdapterPosition(month).itemView, String.valueOf(day.get(Calendar.DAY_OF_MONTH))));
        phone.settle();
    }

    // ---- L5 ----

    @Test
    public void pickUpToFiveDestinationsThenLogInForNext() {
        // Picks are tracked across all tabs; a city tapped again is unpicked, and layout_city
        // leaves the screen once no chip remains.
        openDestinations();
        assertEquals(View.VISIBLE, phone.view("btn_tab1").getVisibility());
        pick("青岛");
        assertEquals(List.of("青岛"), chips());
        List<View> count = phone.find("txt_count");
        // Several txt_count views can be found, so the last one is read.
        assertEquals("1", ((TextView) count.get(count.size() - 1)).getText().toString());
        pick("青岛");
        assertTrue(phone.find("layout_city").isEmpty());

        // Three cities from tab 1 and two from tab 2's first two left-hand rows fill the limit of
        // five.
        pick("青岛");
        pick("威海");
        pick("大理");
        phone.tap("btn_tab2");
        row("content_view_left", 0);
        pick("北京");
        row("content_view_left", 1);
        pick("上海");
        assertEquals(5, chips().size());
        phone.tap("btn_tab3");
        // A sixth pick only shows the limit toast and adds no chip.
        pick("奥克兰");
        assertEquals("最多选择5个城市", phone.toast());
        assertEquals(5, chips().size());

        // the chip's close mark takes a city off again
        ((ViewGroup) ((ViewGroup) phone.view("layout_city")).getChildAt(1)).getChildAt(1).performClick();
        phone.settle();
        // Removing chip 1 drops the second pick and keeps the order of the rest; a new pick is
        // appended at the end.
        assertEquals(List.of("青岛", "大理", "北京", "上海"), chips());
        phone.tap("btn_tab1");
        pick("威海");
        assertEquals(List.of("青岛", "大理", "北京", "上海", "威海"), chips());

        phone.tap("btn_submit");
        assertTrue(phone.top() instanceof LoginActivity);
        phone.loginAs("13800000001", "123456");
        phone.tap("btn_submit");
        assertTrue(phone.top() instanceof CustomBookActivity);
        // The booking form joins the chip labels with commas in pick order.
        assertEquals("青岛,大理,北京,上海,威海", phone.text("txt_place_to"));
    }

    @Test
    public void abroadCityOpensItsPlacesToPick() {
        openDestinations();
        phone.tap("btn_tab3");
        // Left row 1 of the abroad tab is the region whose grid holds the two cities checked next.
        row("content_view_left", 1);
        assertEquals(List.of("悉尼", "墨尔本"), grid());
        pick("墨尔本");
        assertEquals(List.of("墨尔本"), chips());
        // the picked city spans the row and lists its places
        assertEquals(List.of("悉尼", "墨尔本", "大洋路", "菲利普岛"), grid());

        // The first content_view found is the places list that opens under the picked city.
        RecyclerView places = (RecyclerView) phone.find("content_view").get(0);
        places.findViewHolderForAdapterPosition(0).itemView.performClick();
        phone.settle();
        assertEquals(List.of("墨尔本", "大洋路"), chips());
        phone.waitFor(50);
        places = (RecyclerView) phone.find("content_view").get(0);
        // The tapped place is added as a chip and only its row shows the check mark.
        assertEquals(View.VISIBLE, places.findViewHolderForAdapterPosition(0).itemView.findViewById(com.cosmoplat.rv.R.id.img_chk).getVisibility());
        assertEquals(View.GONE, places.findViewHolderForAdapterPosition(1).itemView.findViewById(com.cosmoplat.rv.R.id.img_chk).getVisibility());

        // Tapping the same place again removes it and leaves only the city chip.
        places.findViewHolderForAdapterPosition(0).itemView.performClick();
        phone.settle();
        assertEquals(List.of("墨尔本"), chips());
    }

    // ---- L6 ----

    @Test
    public void customRequestIsCheckedConfirmedAndSent() {
        openRequest("威海");
        assertEquals("李明", phone.text("txt_person"));

        // Submitting checks the fields one at a time in this order: theme, travel dates, departure
        // city, budget, with a toast for the first one missing.
        phone.tap("btn_submit");
        assertEquals("请选择定制主题", phone.toast());
        phone.tap("btn_tab2");
        phone.tap("btn_submit");
        assertEquals("请选择出行日期", phone.toast());

        phone.tap("txt_time");
        // Two day taps set a start and an end; the submit inside the calendar closes it and writes
        // a range joined by " 至 ".
        tapDay(3);
        tapDay(6);
        phone.tap("btn_submit");
        phone.waitFor(100);
        assertTrue(phone.text("txt_time").contains(" 至 "));

        phone.tap("btn_submit");
        assertEquals("请选择出发城市", phone.toast());
        phone.tap("txt_place_from");
        assertTrue(phone.top() instanceof CitySearchActivity);
        // The city search screen loads its list first; the search action then filters it, and row
        // 0 of the results is chosen.
        assertTrue(await(() -> rows("content_view") > 0));
        phone.type("txt_search", "济南");
        phone.action("txt_search");
        phone.waitFor(50);
        phone.tap("txt_name", 0);
        assertTrue(phone.top() instanceof CustomBookActivity);
        assertEquals("济南", phone.text("txt_place_from"));

        // Each add button raises its count by one, taking adults to 2 and children to 1.
        phone.tap("btn_add_persons");
        phone.tap("btn_add_children");
        assertEquals("2", phone.text("txt_persons"));
        assertEquals("1", phone.text("txt_children"));
        phone.tap("btn_submit");
        assertEquals("请选择人均预算", phone.toast());
        phone.tap("txt_price");
        // Budget row 2 gives the 3000–5000 range.
        row("content_view", 2);
        assertEquals("3000~5000元/人", phone.text("txt_price"));
        assertTrue(clickText(phone.view("layout"), "酒店"));
        phone.type("txt_remark", "想看海");
        phone.waitFor(20);
        // txt_num counts the remark's characters: three typed give "3".
        assertEquals("3", phone.text("txt_num"));

        // The confirm dialog comes first: cancel keeps the form, confirm sends it, and the result
        // screen follows once the request is answered.
        phone.tap("btn_submit");
        assertEquals("确认提交定制需求？", phone.text("message"));
        phone.tap("cancel_btn");
        assertTrue(phone.top() instanceof CustomBookActivity);
        phone.tap("btn_submit");
        phone.tap("confirm_btn");
        assertTrue(await(() -> phone.top() instanceof CustomResultActivity));
    }

    // ---- L7 ----

    @Test
    public void matchingProductsOpenTheirDetails() {
        // Same form as above but with budget row 8; the result lists the products matching the
        // destination.
        openRequest("威海");
        phone.tap("btn_tab1");
        phone.tap("txt_time");
        tapDay(2);
        tapDay(4);
        phone.tap("btn_submit");
        phone.tap("txt_place_from");
        assertTrue(await(() -> rows("content_view") > 0));
        phone.type("txt_search", "青岛");
        phone.action("txt_search");
        phone.waitFor(50);
        phone.tap("txt_name", 0);
        phone.tap("txt_price");
        row("content_view", 8);
        phone.tap("btn_submit");
        phone.tap("confirm_btn");
        assertTrue(await(() -> phone.top() instanceof CustomResultActivity));
        assertTrue(await(() -> !phone.find("layout_list").isEmpty()));

        // 威海: the coast tour and the 威海 camp
        ViewGroup list = (ViewGroup) phone.view("content_view");
        // Two matching products are expected, and the first opens its line detail.
        assertEquals(2, list.getChildCount());
        list.getChildAt(0).performClick();
        phone.settle();
        assertTrue(phone.top() instanceof LineDetailActivity);
        // The detail name is loaded after the screen opens, hence the await.
        assertTrue(await(() -> phone.text("txt_name").equals("青岛-威海海岸线房车自驾5日游")));
    }

    @Test
    public void noMatchingProductShowsTheTips() {
        // A destination with no matching product: the result screen shows layout_tips and no
        // layout_list.
        openDestinations();
        phone.tap("btn_tab3");
        pick("奥克兰");
        next();
        phone.tap("btn_tab4");
        phone.tap("txt_time");
        tapDay(1);
        tapDay(2);
        phone.tap("btn_submit");
        phone.tap("txt_place_from");
        assertTrue(await(() -> rows("content_view") > 0));
        phone.type("txt_search", "北京");
        phone.action("txt_search");
        phone.waitFor(50);
        phone.tap("txt_name", 0);
        phone.tap("txt_price");
        row("content_view", 0);
        phone.tap("btn_submit");
        phone.tap("confirm_btn");
        assertTrue(await(() -> phone.top() instanceof CustomResultActivity));
        assertTrue(await(() -> !phone.find("layout_tips").isEmpty()));
        assertTrue(phone.find("layout_list").isEmpty());
    }
}

/*
 * Tests the three city pickers, CitySearchActivity, CitySelectActivity and CityChoiceActivity.
 * Each test walks the app to a picker from the home screen, taps a city, and reads the name back
 * on the calling screen. The helpers read the picker's content_view RecyclerView and its letter
 * index bar, a view named layout. rows reads only laid-out rows and firstVisible the first fully
 * shown one, so letter taps are checked by which city scrolls to the top. home dismisses the
 * startup dialog before each test heads for its screen.
 */
package com.jalvovik.haiertravel.single.city;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cosmoplat.rv.R;
import com.cosmoplat.rv.device.AppTestRunner;
import com.cosmoplat.rv.device.Phone;
import com.jalvovik.haiertravel.camp.CampActivity;
import com.jalvovik.haiertravel.custom.CustomActivity;
import com.jalvovik.haiertravel.custom.CustomBookActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;

/** X1: the three city pickers, each opened the way the app opens it, each handing the tapped city back. */
@RunWith(AppTestRunner.class)
public class CityJobsTest {

    private final Phone phone = new Phone();

    private void home() {
        phone.home();
        // The wait for the dialog's negative button is not asserted; the tap follows either way.
        phone.until(() -> !phone.find("android:button2").isEmpty());
        phone.tap("android:button2");
    }

    private boolean until(BooleanSupplier condition) {
        // Same helper as in the calendar tests: a 100 ms pause precedes every check.
        return phone.until(() -> {
            phone.waitFor(100);
            return condition.getAsBoolean();
        });
    }

    /** The city names the picker's list shows, in order. */
    private List<String> rows() {
        RecyclerView list = (RecyclerView) phone.view("content_view");
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            // Every row is expected to hold a txt_name TextView; only children the list has laid
            // out are read.
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.txt_name)).getText().toString());
        }
        return names;
    }

    /** The name on the list's first visible row. */
    private String firstVisible() {
        RecyclerView list = (RecyclerView) phone.view("content_view");
        // This is the first row shown in full, so its holder is bound.
        int first = ((LinearLayoutManager) list.getLayoutManager()).findFirstCompletelyVisibleItemPosition();
        return ((TextView) list.findViewHolderForAdapterPosition(first).itemView.findViewById(R.id.txt_name)).getText().toString();
    }

    /** Taps the index bar's letter. */
    private void letter(String letter) {
        ViewGroup bar = (ViewGroup) phone.view("layout");
        for (int i = 0; i < bar.getChildCount(); i++) {
            // Each child of the bar is a TextView holding one letter. The first with equal text is
            // clicked, followed by a short wait for the list to scroll.
            if (letter.equals(((TextView) bar.getChildAt(i)).getText().toString())) {
                bar.getChildAt(i).performClick();
                phone.waitFor(100);
                return;
            }
        }
        throw new AssertionError("no letter " + letter);
    }

    /** The home banner "私人定制旅行" (the fifth), which opens the custom trip's destinations. */
    private void customTripBanner() {
        // Waits until the banner has more than four buttons, so that index 4 exists.
        assertTrue(until(() -> !phone.find("layout_btn").isEmpty() && ((ViewGroup) phone.view("layout_btn")).getChildCount() > 4));
        ViewGroup buttons = (ViewGroup) phone.view("layout_btn");
        ViewPager pager = (ViewPager) phone.view("view_pager");
        // Swipes the pager one page further until the fifth button is visible, then clicks that
        // button directly.
        while (buttons.getChildAt(4).getVisibility() != View.VISIBLE) {
            phone.swipe("view_pager", pager.getCurrentItem() + 1);
        }
        buttons.getChildAt(4).performClick();
        phone.settle();
        assertEquals(CustomActivity.class, phone.top().getClass());
    }

    private void row(String listId, int position) {
        ((RecyclerView) phone.view(listId)).findViewHolderForAdapterPosition(position).itemView.performClick();
        phone.settle();
    }

    private void tapCity(String name) {
        // The name's position among the laid-out rows is passed as the index of the txt_name view
        // to tap.
        phone.tap("txt_name", rows().indexOf(name));
    }

    @Test
    public void departureCitySearchReturnsTheTappedCity() {
        home();
        customTripBanner();
        // Waits for more than one view named layout, then picks the first destination in the
        // right-hand list.
        assertTrue(until(() -> phone.find("layout").size() > 1));
        row("content_view_right", 0);
        phone.tap("btn_submit");
        // The first submit leads to a login, so submit is tapped again after logging in.
        phone.loginAs("13800000001", "123456");
        phone.tap("btn_submit");
        assertTrue(until(() -> phone.top() instanceof CustomBookActivity));
        phone.tap("txt_place_from");
        assertEquals(CitySearchActivity.class, phone.top().getClass());
        assertEquals("北京", rows().get(0));

        phone.type("txt_search", "昆");
        // Typing alone filters after a one-second pause; 昆 leaves only 昆明.
        phone.waitFor(1000);
        assertEquals("[昆明]", rows().toString());
        tapCity("昆明");
        // Tapping a city closes the search and writes its name into txt_place_from.
        assertEquals(CustomBookActivity.class, phone.top().getClass());
        assertEquals("昆明", phone.text("txt_place_from"));
    }

    @Test
    public void citySearchMatchesPinyinAndItsLetterIndexScrollsTheFilteredList() {
        home();
        customTripBanner();
        assertTrue(until(() -> phone.find("layout").size() > 1));
        row("content_view_right", 0);
        phone.tap("btn_submit");
        phone.loginAs("13800000001", "123456");
        phone.tap("btn_submit");
        assertTrue(until(() -> phone.top() instanceof CustomBookActivity));
        phone.tap("txt_place_from");

        // i matches by pinyin rather than by characters and is sent with the action key: eleven
        // cities remain, with 北京 first.
        phone.type("txt_search", "i");
        phone.action("txt_search");
        assertEquals("北京", firstVisible());
        assertEquals(11, ((RecyclerView) phone.view("content_view")).getAdapter().getItemCount());
        // Letters scroll the filtered list: J brings 济南 to the top, and K brings 昆明.
        letter("J");
        assertEquals("济南", firstVisible());
        letter("K");
        assertEquals("昆明", firstVisible());

        // zz matches nothing and empties the adapter; backing out then leaves txt_place_from
        // empty.
        phone.type("txt_search", "zz");
        phone.action("txt_search");
        assertEquals(0, ((RecyclerView) phone.view("content_view")).getAdapter().getItemCount());
        phone.tap("btn_back");
        assertEquals(CustomBookActivity.class, phone.top().getClass());
        assertEquals("", phone.text("txt_place_from"));
    }

    @Test
    public void campCitySelectHasALetterIndexAndReturnsTheCity() {
        home();
        assertTrue(until(() -> !phone.find("btn_camp").isEmpty()));
        phone.tap("btn_camp");
        assertTrue(until(() -> phone.top() instanceof CampActivity));
        // A fixed pause after CampActivity appears, before its city button is tapped.
        phone.waitFor(500);
        phone.tap("btn_city");
        assertEquals(CitySelectActivity.class, phone.top().getClass());
        // The camp picker's list starts with the 全部 row.
        assertEquals("全部", rows().get(0));
        ViewGroup bar = (ViewGroup) phone.view("layout");
        StringBuilder letters = new StringBuilder();
        for (int i = 0; i < bar.getChildCount(); i++) {
            letters.append(((TextView) bar.getChildAt(i)).getText());
        }
        // The joined index letters must all be capitals and include Q and Y. The distinct count
        // equal to the length checks that no letter repeats.
        assertTrue(letters.toString(), letters.toString().matches("[A-Z]*Q[A-Z]*") && letters.toString().contains("Y"));
        assertEquals(letters.length(), letters.chars().distinct().count());
        letter("Y");
        assertTrue(rows().contains("烟台市"));
        tapCity("烟台市");
        assertEquals(CampActivity.class, phone.top().getClass());
        // CampActivity shows the chosen city in the first TextView of btn_city's first child.
        ViewGroup label = (ViewGroup) ((ViewGroup) phone.view("btn_city")).getChildAt(0);
        assertEquals("烟台市", ((TextView) label.getChildAt(0)).getText().toString());
    }

    @Test
    public void rentalCityChoiceReturnsTheTappedCity() {
        home();
        // The Car tab shows only in isSindar builds; this build keeps its button, hidden, in the tab bar.
        phone.top().findViewById(R.id.btn_layout4).performClick();
        phone.settle();
        phone.tap("layout_city_from");
        assertEquals(CityChoiceActivity.class, phone.top().getClass());
        assertEquals("城市选择", phone.text("txt_title"));
        // The rental picker lists exactly these five cities in this order.
        assertEquals("[青岛, 威海, 淄博, 烟台, 潍坊]", rows().toString());
        tapCity("烟台");
        // Choosing a departure city also fills the return city with the same name.
        assertEquals("烟台", ((TextView) ((ViewGroup) phone.view("layout_city_from")).getChildAt(1)).getText().toString());
        assertEquals("烟台", ((TextView) ((ViewGroup) phone.view("layout_city_to")).getChildAt(1)).getText().toString());

        phone.tap("layout_city_to");
        // Backing out of the return picker without a tap leaves the departure city as it was.
        phone.tap("btn_back");
        assertEquals("烟台", ((TextView) ((ViewGroup) phone.view("layout_city_from")).getChildAt(1)).getText().toString());
    }
}

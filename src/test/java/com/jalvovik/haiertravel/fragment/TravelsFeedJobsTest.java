/*
 * Drives the app's Travels feed on a simulated phone and checks four behaviours: the sort toggle
 * with the type filter pop-up, paging at the end of the list, opening a row into one of two detail
 * screens, and the new-note button gated by login. Every test starts with travelsTab, which goes
 * home, dismisses the dialog that opens there and switches tab. titles and tapRow read only the
 * RecyclerView's currently attached child rows, while feed reads the adapter's data and so also
 * counts rows off screen. All waits go through shown, which advances the app clock between checks
 * so the feed's own polling can run.
 */
package com.jalvovik.haiertravel.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cosmoplat.rv.R;
import com.cosmoplat.rv.device.AppTestRunner;
import com.cosmoplat.rv.device.Phone;
import com.jalvovik.extend.models.travel.travel.TravelsModel;
import com.jalvovik.haiertravel.AppRequests;
import com.jalvovik.haiertravel.personal.setting.LoginActivity;
import com.jalvovik.haiertravel.personal.travels.TravelsNewActivity;
import com.jalvovik.haiertravel.travels.StrategyDetailActivity;
import com.jalvovik.haiertravel.travels.TravelsDetailActivity;
import com.tools.adapters.ViewFooterAdapter;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.util.ReflectionHelpers;

/** S5: the Travels tab's two-column feed: hottest/newest, type filter, opening a note or a strategy, "new" after login. */
@RunWith(AppTestRunner.class)
public class TravelsFeedJobsTest {

    /**
     * One simulated device per test instance, and every helper acts on it, so the screen one step
     * reaches is the one the next step queries.
     */
    private final Phone phone = new Phone();

    private void travelsTab() {
        phone.home();
        // the update offer (S3) comes first: not now
        assertTrue(phone.until(() -> !phone.find("android:button2").isEmpty()));
        // button2 is the platform dialog's second button; the until above must first see it, or
        // the tap would run before the dialog exists.
        phone.tap("android:button2");
        phone.tap("btn_layout2");
        // More than three laid-out titles proves the first page arrived, so a feed that failed to
        // load stops the test here.
        assertTrue(shown(() -> titles().size() > 3));
    }

    /** Waits (the app's clock running too: the feed redraws from a 100 ms poll) until the condition holds. */
    private boolean shown(java.util.function.BooleanSupplier condition) {
        return phone.until(() -> {
            // The wait comes before the check, so every poll advances the clock at least 100 ms,
            // even when the condition already holds.
            phone.waitFor(100);
            return condition.getAsBoolean();
        });
    }

    /** The titles the feed shows, in list order. */
    private List<String> titles() {
        List<String> out = new ArrayList<>();
        List<View> found = phone.find("content_view");
        // A list not on screen, for example while it is hidden, yields no titles instead of
        // failing, which lets polling callers keep waiting.
        if (found.isEmpty()) {
            return out;
        }
        RecyclerView list = (RecyclerView) found.get(0);
        // Only attached children are read, so titles scrolled off screen are absent; rows without
        // txt_title, such as a footer, are skipped by the null check.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView title = list.getChildAt(i).findViewById(R.id.txt_title);
            if (title != null) {
                out.add(title.getText().toString());
            }
        }
        return out;
    }

    /** Taps the row of the list (feed or type pop-up) that holds this text. */
    private void tapRow(String listId, int textId, String text) {
        RecyclerView list = (RecyclerView) phone.view(listId);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView label = list.getChildAt(i).findViewById(textId);
            if (label != null && text.equals(label.getText().toString())) {
                // Clicks the row's root as a finger would, and settle lets the resulting screen
                // change or pop-up close finish before the caller asserts.
                list.getChildAt(i).performClick();
                phone.settle();
                return;
            }
        }
        throw new AssertionError("no row " + text + " in " + listId);
    }

    private String label(String buttonId) {
        // Assumes the button's first child is a group whose second child is the label TextView; a
        // change to that nesting breaks every label read.
        return ((TextView) ((ViewGroup) ((ViewGroup) phone.view(buttonId)).getChildAt(0)).getChildAt(1)).getText().toString();
    }

    @Test
    public void feedSortsHottestThenNewestAndFiltersByType() {
        travelsTab();
        assertEquals("最热", label("btn_order"));
        assertEquals("房车旅行新手攻略", titles().get(0));
        assertEquals("露营装备清单", titles().get(1));

        // One tap switches the order directly, with no pop-up, unlike btn_type below.
        phone.tap("btn_order");
        assertEquals("最新", label("btn_order"));
        // The first title changing shows that the reload under the new order has reached the
        // screen.
        assertTrue(shown(() -> !titles().get(0).equals("房车旅行新手攻略")));
        // newest first: the release times run down the list
        RecyclerView list = (RecyclerView) phone.view("content_view");
        List<String> times = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            times.add(((TextView) list.getChildAt(i).findViewById(R.id.txt_time)).getText().toString());
        }
        // The times are compared as strings, which matches time order only for a fixed-width
        // format that puts the largest unit first.
        for (int i = 1; i < times.size(); i++) {
            assertTrue(times.toString(), times.get(i - 1).compareTo(times.get(i)) >= 0);
        }

        // type filter (common/getTypesList type 13): 亲子 keeps only the notes with that label
        phone.tap("btn_type");
        assertEquals(1, phone.find("content_pop").size());
        tapRow("content_pop", R.id.txt_name, "亲子");
        // Choosing a row must close the pop-up again.
        assertTrue(phone.find("content_pop").isEmpty());
        assertEquals("亲子", label("btn_type"));
        AppRequests.answered(phone);
        // Also requiring a non-empty list keeps a cleared list during reload from passing as
        // filtered.
        assertTrue(shown(() -> !titles().isEmpty() && !titles().contains("房车旅行新手攻略")));
        assertTrue(titles().contains("带娃去三亚露营"));
        assertFalse(titles().contains("威海海岸线自驾记"));

        // 全部 lifts the filter again
        phone.tap("btn_type");
        tapRow("content_pop", R.id.txt_name, "全部");
        assertEquals("全部", label("btn_type"));
        // Same threshold as travelsTab: the unfiltered feed is back.
        assertTrue(shown(() -> titles().size() > 3));
    }

    /** Drags the feed up with a finger until its last row shows (at least once). */
    private void scrollToEnd(RecyclerView list) {
        // && binds tighter than ||, so the first pass always runs and later ones run only while
        // the list can still scroll down, up to 30 drags.
        for (int n = 0; n == 0 || n < 30 && list.canScrollVertically(1); n++) {
            int x = list.getWidth() / 2, from = list.getHeight() - 10, to = 10;
            long t = SystemClock.uptimeMillis();
            list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, from, 0));
            // Ten moves 20 ms apart; with height 1000, from is 990 and to is 10, so step 5 lands
            // at 990 + (-980) * 5 / 10 = 500.
            for (int i = 1; i <= 10; i++) {
                list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, x, from + (to - from) * i / 10, 0));
            }
            // The finger rests at the end point until almost a second later, so the release
            // carries little velocity.
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_MOVE, x, to, 0));
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, x, to, 0));
            phone.waitFor(100);
        }
    }

    /** The notes the feed holds, in order. */
    private static List<?> feed(RecyclerView list) {
        // Counts every loaded item whatever is laid out; the cast fails if the list gets another
        // adapter type.
        return ((ViewFooterAdapter) list.getAdapter()).data;
    }

    @Test
    public void feedLoadsTheNextPageAtTheEndAndStopsAfterAShortPage() {
        travelsTab();
        RecyclerView list = (RecyclerView) phone.view("content_view");
        assertTrue(shown(() -> feed(list).size() == 20));
        scrollToEnd(list);
        // 21 means the second page added exactly one note after the first page of 20.
        assertTrue(shown(() -> feed(list).size() == 21));
        assertEquals("草原骑行手记14", ((TravelsModel) feed(list).get(20)).getTitle());
        // page 2 held 1 note: no page 3 is asked for
        scrollToEnd(list);
        // 2.5 s of clock gives any third-page request time to land before the count is checked
        // again.
        phone.waitFor(2500);
        assertEquals(21, feed(list).size());
        TravelsFragment feed = null;
        // The last TravelsFragment found among the top activity's fragments wins.
        for (Fragment f : ((FragmentActivity) phone.top()).getSupportFragmentManager().getFragments()) {
            if (f instanceof TravelsFragment) {
                feed = (TravelsFragment) f;
            }
        }
        // Reads the fragment's private start field by reflection, so renaming it breaks this test
        // only at run time.
        assertEquals(2, (int) ReflectionHelpers.getField(feed, "start"));
    }

    @Test
    public void feedOpensANoteOrAStrategy() {
        travelsTab();
        tapRow("content_view", R.id.txt_title, "房车旅行新手攻略");
        assertEquals(StrategyDetailActivity.class, phone.top().getClass());
        // The opened screen receives the tapped row's TravelsModel as the "model" parcelable
        // extra.
        assertEquals("311", ((TravelsModel) phone.top().getIntent().getParcelableExtra("model")).getId());
        // Back must return to the screen that hosts the feed.
        phone.back();
        assertEquals(com.jalvovik.haiertravel.MainActivity.class, phone.top().getClass());

        tapRow("content_view", R.id.txt_title, "洱海边的房车之夜");
        assertEquals(TravelsDetailActivity.class, phone.top().getClass());
        assertEquals("302", ((TravelsModel) phone.top().getIntent().getParcelableExtra("model")).getId());
    }

    @Test
    public void newNoteAsksForLoginFirst() {
        travelsTab();
        phone.tap("btn_new");
        // The test starts logged out, so the button leads to login first.
        assertEquals(LoginActivity.class, phone.top().getClass());
        phone.loginAs("13800000002", "abc123");
        // After login the app comes back to the feed, where btn_new is found exactly once.
        assertEquals(1, phone.find("btn_new").size());

        phone.tap("btn_new");
        assertEquals(TravelsNewActivity.class, phone.top().getClass());
    }
}

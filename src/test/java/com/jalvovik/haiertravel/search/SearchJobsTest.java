/*
 * Drives the search screen end to end through the shared Phone helper. Each test reaches it from
 * the home tab, types or taps a word, and reads what the screen shows straight from its views.
 * Word lists are read as rows of TextViews, and results as the laid-out rows of the content_view
 * RecyclerView. opens taps a result, checks the detail screen and its model id, then returns to
 * the results. searched waits out the one-second pause the screen takes after typing, so
 * assertions on a typed or tapped word must call it first.
 */
package com.jalvovik.haiertravel.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Parcelable;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cosmoplat.rv.R;
import com.cosmoplat.rv.device.AppTestRunner;
import com.cosmoplat.rv.device.Phone;
import com.jalvovik.extend.models.travel.camp.CampModel;
import com.jalvovik.haiertravel.AppRequests;
import com.jalvovik.extend.models.travel.line.LineModel;
import com.jalvovik.extend.models.travel.travel.TravelsModel;
import com.jalvovik.haiertravel.camp.CampDetailActivity;
import com.jalvovik.haiertravel.line.LineDetailActivity;
import com.jalvovik.haiertravel.travels.StrategyDetailActivity;
import com.jalvovik.haiertravel.travels.TravelsDetailActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;

/** S7: hot words, kept and cleared history, results by tab opening their details, an empty search. */
@RunWith(AppTestRunner.class)
public class SearchJobsTest {

    /**
     * One Phone per test instance; every helper finds views through it, so all of them share its
     * idea of the top screen.
     */
    private final Phone phone = new Phone();

    /** A later run: the home tab loads (with it the hot words), then its search box. */
    private void openSearch() {
        phone.home();
        // The fixed two seconds come before polling, and the polled result is asserted, so a home
        // tab that never shows content_line fails here rather than at the search button.
        phone.waitFor(2000);
        assertTrue(phone.until(() -> !phone.find("content_line").isEmpty()));
        phone.tap("btn_search");
        assertEquals(SearchActivity.class, phone.top().getClass());
    }

    private boolean visible(String id) {
        return !phone.find(id).isEmpty();
    }

    /** The labels of a word list (hot words or history). */
    private List<String> words(String id) {
        List<String> out = new ArrayList<>();
        // An absent list gives an empty result instead of casting a missing view, so callers can
        // ask about a hidden list, as with layout_history before any search.
        if (!visible(id)) {
            return out;
        }
        // The list is two levels deep: each child of the list is a row, and each child of a row is
        // a word label.
        ViewGroup rows = (ViewGroup) phone.view(id);
        for (int r = 0; r < rows.getChildCount(); r++) {
            ViewGroup row = (ViewGroup) rows.getChildAt(r);
            for (int i = 0; i < row.getChildCount(); i++) {
                out.add(((TextView) row.getChildAt(i)).getText().toString());
            }
        }
        return out;
    }

    private void tapWord(String id, String word) {
        ViewGroup rows = (ViewGroup) phone.view(id);
        for (int r = 0; r < rows.getChildCount(); r++) {
            ViewGroup row = (ViewGroup) rows.getChildAt(r);
            for (int i = 0; i < row.getChildCount(); i++) {
                // The first label equal to the word is clicked and the walk stops, so a duplicate
                // word only ever reaches its first copy; when nothing matches, the method ends in
                // an AssertionError.
                if (word.equals(((TextView) row.getChildAt(i)).getText().toString())) {
                    row.getChildAt(i).performClick();
                    phone.settle();
                    return;
                }
            }
        }
        throw new AssertionError("no word " + word);
    }

    /** The result titles of the tab on screen. */
    private List<String> results() {
        List<String> out = new ArrayList<>();
        RecyclerView list = (RecyclerView) phone.view("content_view");
        // Only children the RecyclerView has laid out are read, so titles scrolled off screen are
        // missing; rows without txt_title are skipped.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView title = list.getChildAt(i).findViewById(R.id.txt_title);
            if (title != null) {
                out.add(title.getText().toString());
            }
        }
        return out;
    }

    /** Waits out the 1 s after typing, then the answer. */
    private void searched() {
        // The fixed wait comes first. Polling then continues until the list layout shows either
        // the empty hint or at least one title, so both a match and no match end the wait.
        phone.waitFor(1000);
        assertTrue(phone.until(() -> visible("layout_list") && (visible("layout_empty") || !results().isEmpty())));
    }

    /** Taps the result with this title, checks the detail it opens and its model id, and comes back once it has loaded. */
    private void opens(String title, Class<?> screen, String id) {
        RecyclerView list = (RecyclerView) phone.view("content_view");
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView t = list.getChildAt(i).findViewById(R.id.txt_title);
            if (t != null && title.equals(t.getText().toString())) {
                list.getChildAt(i).performClick();
                phone.settle();
                Activity top = phone.top();
                assertEquals(screen, top.getClass());
                // A CampModel or LineModel gives its id directly, and anything else is cast to
                // TravelsModel, so a different parcelable in "model" makes this line throw.
                Parcelable model = top.getIntent().getParcelableExtra("model");
                String modelId = model instanceof CampModel ? ((CampModel) model).getId()
                        : model instanceof LineModel ? ((LineModel) model).getId() : ((TravelsModel) model).getId();
                assertEquals(id, modelId);
                // This is called while the detail is still on top, before finish. After finishing,
                // the screen under it must again be SearchActivity.
                AppRequests.answered(phone);
                top.finish();
                phone.settle();
                assertEquals(SearchActivity.class, phone.top().getClass());
                return;
            }
        }
        // The message lists the titles that were on screen, which shows whether the wanted row was
        // merely not laid out.
        throw new AssertionError("no result " + title + " in " + results());
    }

    @Test
    public void hotWordSearchShowsResultsByTabEachOpeningItsDetail() {
        openSearch();
        // Hot words are present and history is hidden on the first search screen, so this expects
        // nothing to have been searched yet in the run.
        assertTrue(words("layout_hot").contains("青岛"));
        assertTrue(!visible("layout_history"));

        tapWord("layout_hot", "青岛");
        // Tapping a hot word fills the search box with it; the search then follows the typing
        // pause, hence searched.
        assertEquals("青岛", phone.text("txt_search"));
        searched();
        assertTrue(visible("btn_tab1") && visible("btn_tab2") && visible("btn_tab3"));
        assertTrue(results().contains("青岛-威海海岸线房车自驾5日游"));
        // The first tab holds lines, so the camp with the same city in its name must show up only
        // after switching to the second tab.
        assertTrue(!results().contains("青岛金沙滩房车露营地"));
        opens("青岛-威海海岸线房车自驾5日游", LineDetailActivity.class, "201");

        // Tab switches are read at once, without searched, so each tab's results come from the
        // single search already done.
        phone.tap("btn_tab2");
        assertTrue(results().contains("青岛金沙滩房车露营地"));
        assertTrue(!results().contains("青岛-威海海岸线房车自驾5日游"));
        opens("崂山森林露营地", CampDetailActivity.class, "104");

        phone.tap("btn_tab3");
        opens("青岛金沙滩房车露营初体验", TravelsDetailActivity.class, "301");
    }

    @Test
    public void searchKeyKeepsHistoryWhichReopensAndClears() {
        openSearch();
        phone.type("txt_search", "攻略");
        phone.action("txt_search");
        // 攻略 is sent with the keyboard action instead of waiting out the pause, so the poll only
        // needs a non-empty list.
        assertTrue(phone.until(() -> visible("layout_list") && !results().isEmpty()));
        // notes and strategies only: a single tab, so no tab bar
        assertTrue(!visible("btn_tab1") && !visible("btn_tab3"));
        assertTrue(results().contains("房车旅行新手攻略"));
        opens("房车旅行新手攻略", StrategyDetailActivity.class, "311");

        // the history is kept (newest last) and shown again on a new search screen
        phone.type("txt_search", "");
        // Emptying the box and waiting the same second brings back layout_init, the view that
        // holds the history.
        phone.waitFor(1000);
        assertTrue(visible("layout_init"));
        assertTrue(words("layout_history").contains("攻略"));
        // Leaving and reopening from the home tab checks that the history outlives this
        // SearchActivity.
        phone.back();
        phone.tap("btn_search");
        assertEquals(SearchActivity.class, phone.top().getClass());
        assertTrue(words("layout_history").contains("攻略"));

        // a history word searches again; clearing hides the history
        tapWord("layout_history", "攻略");
        // A history word searches the same way a hot word does: it fills the box and needs the
        // typing pause.
        searched();
        assertTrue(results().contains("房车旅行新手攻略"));
        phone.type("txt_search", "");
        phone.waitFor(1000);
        // btn_clear is tapped from the initial view, which is why the box is emptied first.
        // Afterwards, the history stays hidden even on a new search screen.
        phone.tap("btn_clear");
        assertTrue(!visible("layout_history"));
        phone.back();
        phone.tap("btn_search");
        assertTrue(!visible("layout_history"));
    }

    @Test
    public void blankSearchSendsNothingAndNoMatchShowsTheEmptyHint() {
        openSearch();
        // With spaces only, the action key sends nothing: the initial view stays and no history
        // entry is kept.
        phone.type("txt_search", "   ");
        phone.action("txt_search");
        phone.waitFor(1000);
        assertTrue(visible("layout_init") && !visible("layout_list"));
        assertTrue(!visible("layout_history"));

        // A word with no match is typed without the action key, so the typing pause alone starts
        // the search.
        phone.type("txt_search", "火星营地");
        searched();
        assertTrue(visible("layout_empty"));
        assertEquals("换个关键词再搜一下？", phone.text("txt_empty"));
        // With no results, none of the three tab buttons shows.
        assertTrue(!visible("btn_tab1") && !visible("btn_tab2") && !visible("btn_tab3"));
        phone.type("txt_search", "");
        phone.waitFor(1000);
        // The no-match word still lands in history once the box is emptied, so history records
        // searches whether or not they found anything.
        assertTrue(words("layout_history").contains("火星营地"));
    }
}

/*
 * Checks the home tab against server data: it waits for the banner strip and the travel, camp and
 * tour lists to fill, then taps banners, cards, rows and buttons and checks which screen opens and
 * which model id its intent carries. opens is the shared path: tap, check the top activity and its
 * id through modelId, let AppRequests.answered finish that screen's loads, then finish it and
 * settle so the next tap starts from home again. tapBanner swipes the pager until a banner's tap
 * area shows, and webPage returns the url a web banner passes on. Two tests send the app's
 * requests through AppRequests, one holding answers while the phone is turned, one going offline.
 */
package com.jalvovik.haiertravel.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.Network;
import com.android.volley.RequestQueue;
import com.cosmoplat.rv.device.AppTestRunner;
import com.cosmoplat.rv.device.Phone;
import com.jalvovik.extend.models.travel.camp.CampModel;
import com.jalvovik.haiertravel.AppRequests;
import com.jalvovik.extend.models.travel.line.LineModel;
import com.jalvovik.extend.models.travel.travel.TravelsModel;
import com.jalvovik.haiertravel.camp.CampActivity;
import com.jalvovik.haiertravel.camp.CampDetailActivity;
import com.jalvovik.haiertravel.custom.CustomActivity;
import com.jalvovik.haiertravel.line.LineActivity;
import com.jalvovik.haiertravel.line.LineDetailActivity;
import com.jalvovik.haiertravel.search.SearchActivity;
import com.jalvovik.haiertravel.single.web.WebActivity;
import com.jalvovik.haiertravel.travels.StrategyDetailActivity;
import com.jalvovik.haiertravel.travels.TravelsDetailActivity;
import com.tools.utils.VolleyUtil.VolleyInit;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Semaphore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.util.ReflectionHelpers;

/** S4: the home tab fills from the server; banners, blocks and buttons open their screens; reload after a failed load. */
@RunWith(AppTestRunner.class)
public class HomeJobsTest {

    private final Phone phone = new Phone();

    /** A later run to the home tab, waiting out the tab's 2 s delay and the three lists. */
    private void homeLoaded() {
        phone.home();
        phone.waitFor(2000);
        // Ready means all three lists have children and exactly one banner strip is on screen.
        assertTrue(phone.until(() -> rows("content_travel") > 0 && rows("content_camp") > 0 && rows("content_line") > 0
                && phone.find("layout_btn").size() == 1));
    }

    /**
     * These lists are plain ViewGroups, so rows counts the direct children of the first match, or
     * 0 when the id is absent.
     */
    private int rows(String id) {
        List<View> found = phone.find(id);
        return found.isEmpty() ? 0 : ((ViewGroup) found.get(0)).getChildCount();
    }

    /**
     * Keeps the text of each id view that has an ancestor named parentId; the upward walk stops at
     * the first match, so each text counts once.
     */
    private List<String> texts(String parentId, String id) {
        List<String> out = new ArrayList<>();
        for (View v : phone.find(id)) {
            for (View p = v; p != null && p.getParent() instanceof View; p = (View) p.getParent()) {
                // Views without an id are skipped because getResourceEntryName throws for an id it
                // cannot resolve.
                if (p.getId() != View.NO_ID && parentId.equals(p.getResources().getResourceEntryName(p.getId()))) {
                    out.add(((TextView) v).getText().toString());
                    break;
                }
            }
        }
        return out;
    }

    /**
     * The "model" extra is checked for CampModel then LineModel, and anything else is cast to
     * TravelsModel.
     */
    private String modelId(Activity activity) {
        Parcelable model = activity.getIntent().getParcelableExtra("model");
        if (model instanceof CampModel) return ((CampModel) model).getId();
        if (model instanceof LineModel) return ((LineModel) model).getId();
        return ((TravelsModel) model).getId();
    }

    /** Taps a view, checks the screen it opens (and the model id it carries), then comes back once it has loaded. */
    private void opens(Runnable tap, Class<?> screen, String id) {
        tap.run();
        phone.settle();
        Activity top = phone.top();
        assertEquals(screen, top.getClass());
        if (id != null) {
            assertEquals(id, modelId(top));
        }
        // The opened screen's requests are answered before it is finished, so no load for it is
        // left pending when the next tap runs.
        AppRequests.answered(phone);
        top.finish();
        phone.settle();
    }

    /** The banner on screen: the pager swiped on until picture number index shows, then the tap area over it. */
    private void tapBanner(int index) {
        ViewGroup buttons = (ViewGroup) phone.view("layout_btn");
        android.support.v4.view.ViewPager pager = (android.support.v4.view.ViewPager) phone.view("view_pager");
        // a page at a time, as a finger swipes, until that picture is on screen
        while (buttons.getChildAt(index).getVisibility() != View.VISIBLE) {
            phone.swipe("view_pager", pager.getCurrentItem() + 1);
        }
        // Every visible tap area is counted and clicked; the assertion that exactly one was
        // visible means the click reached only the shown banner.
        int shown = 0;
        for (int i = 0; i < buttons.getChildCount(); i++) {
            if (buttons.getChildAt(i).getVisibility() == View.VISIBLE) {
                shown++;
                buttons.getChildAt(i).performClick();
            }
        }
        assertEquals(1, shown);
        phone.settle();
    }

    @Test
    public void homeFillsWithBannersTravelBlockCampsAndTours() {
        homeLoaded();
        // Seven banner tap areas; the header's btn_action only appears when there are no banners.
        assertEquals(7, ((ViewGroup) phone.view("layout_btn")).getChildCount());
        assertTrue(phone.find("btn_action").isEmpty());
        // travel block: big and two small cards, then the list rows
        for (String card : new String[]{"layout_travel1", "layout_travel2", "layout_travel3"}) {
            assertTrue(phone.view(card).getTag() != null);
        }
        // Three list rows under the three cards.
        assertEquals(3, rows("content_travel"));
        assertTrue(texts("content_travel", "txt_title").contains("新西兰南岛房车自驾10日游"));
        // featured camps, two a row, and featured tours with their prices
        List<String> camps = texts("content_camp", "txt_title");
        // Four featured camps and four tours; the first tour's title and price are checked.
        assertEquals(4, camps.size());
        assertTrue(camps.contains("青岛金沙滩房车露营地"));
        List<String> tours = texts("content_line", "txt_title");
        assertEquals(4, tours.size());
        assertEquals("青岛-威海海岸线房车自驾5日游", tours.get(0));
        assertEquals("￥3280", texts("content_line", "txt_price").get(0));
        assertTrue(phone.find("layout_empty").isEmpty());
    }

    @Test
    public void bannerTapOpensTheScreenOfItsJumpType() {
        homeLoaded();
        // Each banner index opens a different screen, and the id is the model carried to it.
        opens(() -> tapBanner(0), CampDetailActivity.class, "101");
        opens(() -> tapBanner(1), LineDetailActivity.class, "202");
        opens(() -> tapBanner(2), StrategyDetailActivity.class, "311");
        // Banner 3 is a web page whose url carries the id as a query parameter.
        assertTrue(webPage(3).endsWith("/appDetail/activity?id=4"));
        opens(() -> tapBanner(4), CustomActivity.class, null);
        opens(() -> tapBanner(5), TravelsDetailActivity.class, "302");
        // jumpType 3: the page gets the logged-in user's id
        assertTrue(webPage(6).endsWith("/appDetail/activity/7"));
        // Logging in from the personal tab and tapping bottom button 1 returns to home, where
        // banner 6's url now ends with the user's id.
        phone.tap("btn_layout3");
        phone.tap("btn_login");
        phone.loginAs("13800000002", "abc123");
        phone.tap("btn_layout1", 1);
        assertTrue(webPage(6).endsWith("/appDetail/activity/7?userId=2"));
    }

    /** Taps a web banner: the web page opens; its address. */
    private String webPage(int index) {
        // Kept apart from opens because it needs the url from the intent and there is no model id
        // to check.
        tapBanner(index);
        assertEquals(WebActivity.class, phone.top().getClass());
        String url = phone.top().getIntent().getStringExtra("url");
        AppRequests.answered(phone);
        phone.top().finish();
        phone.settle();
        return url;
    }

    @Test
    public void blocksOpenTheirDetailsAndButtonsTheirScreens() {
        homeLoaded();
        opens(() -> phone.tap("layout_travel1"), CampDetailActivity.class, "101");
        opens(() -> phone.tap("layout_travel2"), TravelsDetailActivity.class, "301");
        opens(() -> phone.tap("layout_travel3"), StrategyDetailActivity.class, "311");
        // The first list row under the travel cards opens a tour rather than a travel note.
        opens(() -> ((ViewGroup) phone.view("content_travel")).getChildAt(0).performClick(), LineDetailActivity.class, "203");
        opens(() -> clickRowOf("content_camp"), CampDetailActivity.class, "101");
        opens(() -> clickRowOf("content_line"), LineDetailActivity.class, "201");
        opens(() -> phone.tap("btn_search"), SearchActivity.class, null);
        opens(() -> phone.tap("btn_camp"), CampActivity.class, null);
        opens(() -> phone.tap("btn_line"), LineActivity.class, null);
        // "more" travel notes switches to the Travels tab
        phone.tap("btn_travel");
        assertEquals(1, phone.find("btn_new").size());
        assertTrue(phone.find("btn_search").isEmpty());
    }

    /** The first camp card or tour row. */
    private void clickRowOf(String parentId) {
        ViewGroup content = (ViewGroup) phone.view(parentId);
        View row = content.getChildAt(0);
        if ("content_camp".equals(parentId)) {
            row = ((ViewGroup) row.findViewById(com.cosmoplat.rv.R.id.layout_1)).getChildAt(0);
        }
        row.performClick();
        phone.settle();
    }

    @Test
    public void answersForAHomeLeftByTurningThePhoneAreDropped() {
        phone.home();
        // The app's Volley queue and its Network are read by reflection so every request can go
        // through a wrapper that still uses the real network.
        RequestQueue online = ReflectionHelpers.getField(VolleyInit.getInstance(), "mRequestQueue");
        Network network = ReflectionHelpers.getField(online, "mNetwork");
        // With no permits, each request waits until the test releases one; acquire then release
        // passes the permit on, so one release lets all held requests through.
        Semaphore held = new Semaphore(0);
        AppRequests.through(request -> {
            held.acquireUninterruptibly();
            held.release();
            return network.performRequest(request);
        }, () -> {
            // the home's requests are out when the phone is turned
            phone.waitFor(2000);
            // The turn recreates the home while its requests are held; they are let through only
            // afterwards.
            phone.turn();
            held.release();
            phone.waitFor(2000);
            // The test passes when the home on screen after the turn fills its lists.
            assertTrue(phone.until(() -> rows("content_line") == 4 && rows("content_camp") > 0));
        });
    }

    @Test
    public void failedLoadShowsReloadWhichFillsTheHome() {
        phone.home();
        // Inside offline every load fails, so the home shows the reload button and the error text.
        AppRequests.offline(() -> {
            phone.waitFor(2000);
            assertTrue(phone.until(() -> phone.find("btn_reload").size() == 1));
            assertEquals("网络连接出错了", phone.text("txt_empty"));
            // without banners the custom-trip button stands in the header
            opens(() -> phone.tap("btn_action"), CustomActivity.class, null);
        });
        // Back online, reload fills the lists and banner strip and the reload button goes away.
        phone.tap("btn_reload");
        assertTrue(phone.until(() -> rows("content_line") == 4 && rows("content_camp") > 0 && phone.find("layout_btn").size() == 1));
        assertTrue(phone.find("btn_reload").isEmpty());
    }
}

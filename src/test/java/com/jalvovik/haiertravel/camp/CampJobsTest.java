/*
 * Job tests for the camp screens: finding a camp by keyword, city, sort and type; list paging; the
 * camp map and its markers; the camp detail; booking with its checks, coupons and failures; and
 * the daily price calendar. Every step goes through a Phone that taps views by id name and moves
 * the app's clock forward, and await polls that clock until an asynchronous load has finished.
 * Expected prices and order contents come from the same server the app talks to, through post, so
 * each test compares the screen against the server's own numbers. Every order id a test creates is
 * kept in orders and cancelled after the test.
 */
package com.jalvovik.haiertravel.camp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.TransitionDrawable;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.SystemClock;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.Marker;
import com.cosmoplat.rv.R;
import com.cosmoplat.rv.device.AppTestRunner;
import com.cosmoplat.rv.device.Phone;
import com.jalvovik.extend.models.order.OrderCampBookModel;
import com.jalvovik.extend.models.travel.camp.CampModel;
import com.jalvovik.haiertravel.AppRequests;
import com.jalvovik.haiertravel.personal.invoice.InvoiceChoiceActivity;
import com.jalvovik.haiertravel.personal.order.OrderPayActivity;
import com.jalvovik.haiertravel.personal.order.detail.OrderCampBookDetailActivity;
import com.jalvovik.haiertravel.personal.setting.LoginActivity;
import com.jalvovik.haiertravel.single.city.CitySelectActivity;
import com.jalvovik.haiertravel.single.comment.CommentActivity;
import com.jalvovik.haiertravel.single.image.ImageActivity;
import com.jalvovik.haiertravel.single.map.MapActivity;
import com.tools.adapters.ViewFooterAdapter;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.function.BooleanSupplier;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.util.ReflectionHelpers;

/** C1-C5: find a camp, the camp map, the camp detail, booking a camp room and the daily price calendar. */
@RunWith(AppTestRunner.class)
public class CampJobsTest {

    /**
     * JUnit makes a new instance for each test, so both this Phone and the orders list below start
     * fresh each time.
     */
    private final Phone phone = new Phone();
    /** Orders a test made: cancelled afterwards, so no unpaid order (or used coupon) outlives the test. */
    private final List<String> orders = new ArrayList<>();

    /**
     * JUnit runs this after every test, failed or not, so the orders recorded before a failing
     * assert are still cancelled; with an empty list it posts nothing.
     */
    @After
    public void cancelOrders() throws Exception {
        for (String id : orders) {
            // The cancel is posted with the person "test" rather than the user who booked.
            post("camp/cancelOrder", "id", id, "cancelPerson", "test");
        }
    }

    // ---- steps ----

    /** Lets the app's clock run (its pollers tick every 100 ms) until the condition holds, up to 10 s. */
    private void await(BooleanSupplier condition) {
        // At most 100 rounds of 100 ms, so 10 s of app clock; the condition is checked before the
        // first wait, so one that already holds costs no time.
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            phone.waitFor(100);
        }
        // The failure message names the top screen and the last toast, the usual clue to why a
        // load never finished.
        assertTrue("waited in vain on " + phone.top() + ", last toast " + phone.toast(), condition.getAsBoolean());
    }

    /** From the main screen (update offer declined) to the camp list, loaded. */
    private void openCamps() {
        phone.home();
        // Waits for both the update dialog's negative button and the camp entry, because the
        // dialog has to be dismissed before the camp entry can be tapped.
        await(() -> !phone.find("android:button2").isEmpty() && !phone.find("btn_camp").isEmpty());
        phone.tap("android:button2");
        phone.tap("btn_camp");
        assertEquals(CampActivity.class, phone.top().getClass());
        listLoaded();
    }

    private void listLoaded() {
        // The list counts as loaded once its swipe-refresh has stopped spinning.
        await(() -> !((SwipeRefreshLayout) phone.view("refreshable_view")).isRefreshing());
    }

    /** The camps the list holds, in order. */
    @SuppressWarnings("unchecked")
    private List<String> camps() {
        List<String> names = new ArrayList<>();
        // Reads the adapter's data field, not the rows on screen, so camps that are not laid out
        // yet are counted too.
        for (Object m : ((ViewFooterAdapter) list("content_view").getAdapter()).data) {
            names.add(((CampModel) m).getName());
        }
        return names;
    }

    /** Texts of the views with this id name inside a list's rows, in row order. */
    private List<String> texts(String listId, String idName) {
        List<String> out = new ArrayList<>();
        RecyclerView list = list(listId);
        // Resolves the id name in the app's package at run time; the lookup covers only the
        // children attached now, that is the rows laid out, and skips views that are not VISIBLE.
        int id = phone.app().getResources().getIdentifier(idName, "id", phone.app().getPackageName());
        for (int i = 0; i < list.getChildCount(); i++) {
            View v = list.getChildAt(i).findViewById(id);
            if (v instanceof TextView && v.getVisibility() == View.VISIBLE) {
                out.add(((TextView) v).getText().toString());
            }
        }
        return out;
    }

    private RecyclerView list(String id) {
        return (RecyclerView) phone.view(id);
    }

    /** Taps the row of a list whose view idName reads text, scrolling the list to it when needed. */
    private void tapRow(String listId, String idName, String text) {
        RecyclerView list = list(listId);
        int id = phone.app().getResources().getIdentifier(idName, "id", phone.app().getPackageName());
        for (int pos = 0; pos < list.getAdapter().getItemCount(); pos++) {
            // Each position is scrolled to and given 100 ms so its holder is bound; a null holder
            // is skipped, the first row whose text matches exactly is clicked, and the test fails
            // if none does.
            list.scrollToPosition(pos);
            phone.waitFor(100);
            RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(pos);
            View v = holder == null ? null : holder.itemView.findViewById(id);
            if (v instanceof TextView && ((TextView) v).getText().toString().equals(text)) {
                holder.itemView.performClick();
                phone.settle();
                return;
            }
        }
        fail("no row " + text + " in " + listId);
    }

    private void tapCamp(int position) {
        RecyclerView list = list("content_view");
        list.scrollToPosition(position);
        phone.waitFor(100);
        // The position must be inside the list; a holder that is still not bound after the scroll
        // would throw here.
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        phone.settle();
    }

    private void search(String keyword) {
        phone.type("txt_search", keyword);
        // Gives the app a second of clock after the typing before the refresh state is checked.
        phone.waitFor(1000);
        listLoaded();
    }

    /** The camp detail of the camp the keyword finds first, loaded. */
    private void openDetail(String keyword) {
        openCamps();
        search(keyword);
        tapCamp(0);
        assertEquals(CampDetailActivity.class, phone.top().getClass());
        detailLoaded();
    }

    private void detailLoaded() {
        // The detail disables its refresh view once its data has arrived.
        await(() -> !phone.view("refreshable_view").isEnabled());
    }

    private String detailCampId() {
        // The camp id comes from the argsModel field of the detail screen on top.
        return ((CampModel) ReflectionHelpers.getField(phone.top(), "argsModel")).getId();
    }

    /** On the detail: books the room type at this row, logging in first when the app asks. */
    private void book(int room, String account, String password) {
        // The room index picks the room-th btn_submit, one per room row on the detail.
        phone.tap("btn_submit", room);
        // A booking without a login opens the login screen; after logging in, the detail reloads,
        // and the same room is tapped again.
        if (phone.top() instanceof LoginActivity) {
            phone.loginAs(account, password);
            detailLoaded();
            phone.tap("btn_submit", room);
        }
        assertEquals(CampBookActivity.class, phone.top().getClass());
        // The booking screen's quote is ready once layout_detail carries a tag.
        await(() -> phone.top().findViewById(R.id.layout_detail).getTag() != null);
    }

    private static String day(Calendar c) {
        // The yyyy-MM-dd form serves both as the server's arriveTime and as the key when days are
        // compared.
        return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(c.getTime());
    }

    private static Calendar today(int plusDays) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, plusDays);
        return c;
    }

    /** In the open date popup: taps the cell of this day. */
    private void tapDay(Calendar date) {
        String month = new SimpleDateFormat("yyyy年MM月", Locale.CHINA).format(date.getTime());
        // Today's cell reads 今天 instead of its number; any other day is labelled by its day of
        // month, so the 5th is "5".
        String label = day(date).equals(day(today(0))) ? "今天" : String.valueOf(date.get(Calendar.DAY_OF_MONTH));
        RecyclerView months = list("content_view");
        for (int pos = 0; pos < months.getAdapter().getItemCount(); pos++) {
            months.scrollToPosition(pos);
            phone.waitFor(100);
            RecyclerView.ViewHolder holder = months.findViewHolderForAdapterPosition(pos);
            ViewGroup row = holder == null ? null : (ViewGroup) holder.itemView;
            // Each month row starts with a yyyy年MM月 title, and rows for other months, or rows not
            // bound yet, are skipped.
            if (row == null || !month.equals(((TextView) row.getChildAt(0)).getText().toString())) {
                continue;
            }
            // The row's second child is a nested list of day cells, of which only the attached
            // cells are searched.
            RecyclerView days = (RecyclerView) row.getChildAt(1);
            for (int i = 0; i < days.getChildCount(); i++) {
                TextView cell = days.getChildAt(i).findViewById(R.id.txt_date);
                if (label.equals(cell.getText().toString())) {
                    days.getChildAt(i).performClick();
                    phone.settle();
                    return;
                }
            }
        }
        fail("no day " + day(date));
    }

    /** On the detail: picks a stay in the date popup and waits for the rooms of those dates. */
    private void chooseStay(Calendar arrive, Calendar leave) {
        // Arrival is tapped before departure, then the popup is confirmed, and the test waits
        // until room rows for the new dates are laid out.
        phone.tap("btn_date");
        tapDay(arrive);
        tapDay(leave);
        phone.tap("btn_submit");
        phone.waitFor(500);
        await(() -> list("content_view").getChildCount() > 0);
    }

    /** Posts a form to the stand-in, as the app does (path after ".../interfaces/"). */
    private static JSONObject post(String path, String... keyValues) throws Exception {
        // The arguments come in key, value order and must be even in number; only the values are
        // URL-encoded.
        StringBuilder body = new StringBuilder();
        for (int i = 0; i < keyValues.length; i += 2) {
            body.append(i == 0 ? "" : "&").append(keyValues[i]).append('=').append(URLEncoder.encode(keyValues[i + 1], "UTF-8"));
        }
        // The server's base URL comes from the rv.server system property, the same server the app
        // uses.
        HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty("rv.server") + "/sindar/smartourist/app/interfaces/" + path).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
        try (OutputStream os = c.getOutputStream()) {
            os.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // HttpURLConnection throws on an error status here, so a failing endpoint ends the test
        // instead of returning a reply.
        try (InputStream in = c.getInputStream()) {
            in.transferTo(out);
        }
        return new JSONObject(out.toString("UTF-8"));
    }

    /** The stand-in's price of each night of a stay, in order. */
    private static List<Double> nights(String campId, String roomId, Calendar arrive, int days) throws Exception {
        // The reply's data field is itself a JSON string, parsed a second time; its rows hold one
        // price per night, in order.
        JSONArray rows = new JSONObject(post("camp/getTimeRoomPrice", "campId", campId, "categoryId", roomId,
                "arriveTime", day(arrive), "days", String.valueOf(days)).getString("data")).getJSONArray("rows");
        List<Double> prices = new ArrayList<>();
        for (int i = 0; i < rows.length(); i++) {
            prices.add(rows.getJSONObject(i).getDouble("realPrice"));
        }
        return prices;
    }

    private static double sum(List<Double> values) {
        double s = 0;
        for (double v : values) {
            s += v;
        }
        return s;
    }

    private static String money(double v) {
        // Whole amounts lose their ".0": 358.0 gives "358", while 358.5 stays "358.5".
        return v == Math.floor(v) ? String.valueOf((long) v) : String.valueOf(v);
    }

    // ---- C1 find a camp ----

    @Test
    public void c1FindACampByKeywordCitySortAndTypeThenOpenIt() {
        openCamps();
        // The first page holds 10 camps.
        assertEquals(10, camps().size());
        // The sort tab's label is the second child of its first child and starts at the ascending
        // price sort.
        assertEquals("价格升序", ((TextView) ((ViewGroup) ((ViewGroup) phone.view("btn_order")).getChildAt(0)).getChildAt(1)).getText().toString());

        search("日照");
        assertEquals(List.of("日照竹洞天露营区", "日照万平口露营公园", "日照灯塔广场露营区", "日照桃花岛露营基地", "日照五莲山露营区", "日照森林公园露营区"), camps());
        // An empty keyword brings the full list back before the city is picked.
        search("");

        phone.tap("btn_city");
        assertEquals(CitySelectActivity.class, phone.top().getClass());
        phone.tap("青岛市");
        assertEquals(CampActivity.class, phone.top().getClass());
        listLoaded();
        assertEquals(List.of("崂山森林露营地", "青岛金沙滩房车露营地"), camps());

        phone.tap("btn_order");
        tapRow("content_pop", "txt_name", "热度排序");
        listLoaded();
        // Sorting by popularity reverses the two camps of the city.
        assertEquals(List.of("青岛金沙滩房车露营地", "崂山森林露营地"), camps());

        phone.tap("btn_type");
        tapRow("content_pop", "txt_name", "森林型");
        listLoaded();
        assertEquals(List.of("崂山森林露营地"), camps());
        // Picking a type closes its popup.
        assertTrue(phone.find("content_pop").isEmpty());

        tapCamp(0);
        assertEquals(CampDetailActivity.class, phone.top().getClass());
        // The detail opens with the one camp that is left.
        assertEquals("104", detailCampId());
    }

    /** A finger drags the list up, slowly, until its last row shows, and lets go. */
    private void scrollToEnd(RecyclerView list) {
        android.support.v7.widget.LinearLayoutManager layout = (android.support.v7.widget.LinearLayoutManager) list.getLayoutManager();
        // Always makes at least one drag and at most 30, stopping once the last visible row is the
        // adapter's last item.
        for (int n = 0; n == 0 || n < 30 && layout.findLastVisibleItemPosition() + 1 < list.getAdapter().getItemCount(); n++) {
            // The finger goes down 10 px above the bottom and moves in 10 steps of 20 ms to 10 px
            // from the top.
            int x = list.getWidth() / 2, from = list.getHeight() - 10, to = 10;
            long t = SystemClock.uptimeMillis();
            list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, from, 0));
            for (int i = 1; i <= 10; i++) {
                list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, x, from + (to - from) * i / 10, 0));
            }
            // The finger then rests at the top until 1000 ms before lifting, so the release
            // carries almost no speed and the list does not fling.
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_MOVE, x, to, 0));
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, x, to, 0));
            // 100 ms between drags lets the next page load.
            phone.waitFor(100);
        }
    }

    @Test
    public void c1ListLoadsTheNextPageAtTheEndAndStopsAfterAShortPage() {
        openCamps();
        RecyclerView list = list("content_view");
        scrollToEnd(list);
        // The second page adds 2 camps, for 12 in all.
        await(() -> camps().size() == 12);
        assertEquals(List.of("威海那香海房车营地", "大理洱海房车营地"), camps().subList(10, 12));
        // page 2 held 2 camps: no page 3 is asked for
        scrollToEnd(list);
        // A second drag to the end and 2500 ms of clock add no rows, and the screen's start field
        // stays at 2, so no third page is asked for.
        phone.waitFor(2500);
        assertEquals(12, camps().size());
        assertEquals(2, (int) ReflectionHelpers.getField(phone.top(), "start"));
    }

    @Test
    public void c1CityAllLiftsTheCityAndAKeywordWithoutMatchLeavesTheListEmpty() {
        openCamps();
        phone.tap("btn_city");
        phone.tap("全部");
        listLoaded();
        // Choosing 全部 resets the city tab's label to 位置 and brings all 10 camps of the first page
        // back.
        assertEquals("位置", ((TextView) ((ViewGroup) ((ViewGroup) phone.view("btn_city")).getChildAt(0)).getChildAt(0)).getText().toString());
        assertEquals(10, camps().size());

        search("沙漠");
        assertTrue(camps().isEmpty());
        // A keyword with no match leaves no rows laid out.
        assertEquals(0, list("content_view").getChildCount());
        // the type tab's list opens and closes again on a second tap
        phone.tap("btn_type");
        // The type tab toggles its popup, opening it on the first tap and closing it on the
        // second.
        assertEquals(1, phone.find("content_pop").size());
        phone.tap("btn_type");
        assertTrue(phone.find("content_pop").isEmpty());
    }

    // ---- C2 camp map ----

    private List<Marker> markers() {
        // The markers come from the map screen's lstMarker field.
        return ReflectionHelpers.getField(phone.top(), "lstMarker");
    }

    /** A finger on a marker: AMap hands the marker to the click listener the screen set on the map. */
    private void tapMarker(String campName) {
        AMap map = ((MapView) phone.view("mapView")).getMap();
        // Looks up, inside the map's mapDelegate, the click listeners registered under the
        // OnMarkerClickListener interface's hash code, and calls the first one directly, as a tap
        // on the marker would.
        Object listeners = ReflectionHelpers.getField(ReflectionHelpers.getField(map, "mapDelegate"), "v");
        List<AMap.OnMarkerClickListener> clicks = ReflectionHelpers.callInstanceMethod(listeners, "a",
                ReflectionHelpers.ClassParameter.from(int.class, AMap.OnMarkerClickListener.class.hashCode()));
        for (Marker marker : markers()) {
            // Each marker carries its CampModel as its object, which is how the camp is matched by
            // name.
            if (((CampModel) marker.getObject()).getName().equals(campName)) {
                // The listener returns true, so the click is consumed.
                assertTrue(clicks.get(0).onMarkerClick(marker));
                phone.settle();
                return;
            }
        }
        fail("no marker " + campName);
    }

    @Test
    public void c2MapShowsEveryCampAsAMarkerWhosePanelOpensTheDetail() {
        openCamps();
        phone.tap("btn_map");
        assertEquals(CampMapActivity.class, phone.top().getClass());
        // Both pages' camps, 12 of them, become markers.
        await(() -> markers().size() == 12);
        assertEquals(35.9723, markers().get(0).getPosition().latitude, 1e-6);
        // No panel shows until a marker is tapped.
        assertTrue(phone.find("btn_detail").isEmpty());

        tapMarker("青岛金沙滩房车露营地");
        assertEquals("青岛金沙滩房车露营地", phone.text("txt_name"));
        assertEquals("电话：0532-80000101", phone.text("txt_phone"));
        assertEquals("地址：山东省青岛市黄岛区金沙滩路1号", phone.text("txt_address"));
        phone.tap("btn_detail");
        assertEquals(CampDetailActivity.class, phone.top().getClass());
        assertEquals("101", detailCampId());
    }

    @Test
    public void c2SameMarkerAgainHidesThePanelAndAlarmsBelongToTheMapBuild() {
        openCamps();
        phone.tap("btn_map");
        await(() -> markers().size() == 12);
        tapMarker("崂山森林露营地");
        tapMarker("大理洱海房车营地");
        assertEquals("大理洱海房车营地", phone.text("txt_name"));
        int checked = 0;
        for (Marker marker : markers()) {
            checked += ((CampModel) marker.getObject()).isChecked() ? 1 : 0;
        }
        // After two different markers are tapped, only the second camp's model is checked.
        assertEquals(1, checked);
        tapMarker("大理洱海房车营地");
        // Tapping the marker that is already checked hides the panel again.
        assertTrue(phone.find("btn_detail").isEmpty());

        // this build has no location layer, and an alarm push leaves the map as it is
        assertFalse(((MapView) phone.view("mapView")).getMap().isMyLocationEnabled());
        // The alarm hook is called with the app's context and leaves the map without a nearby
        // panel.
        CampMapActivity.refreshAlarmListener(phone.app(), "您的房车水箱水量不足");
        phone.settle();
        assertTrue(phone.find("btn_detail_nearly").isEmpty());
        phone.back();
        assertEquals(CampActivity.class, phone.top().getClass());
    }

    // ---- C3 camp detail ----

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void c3DetailShowsRoomsAndReviewsAndOpensGalleryMapCallAndMoreReviews() throws Exception {
        openDetail("金沙");
        assertEquals("青岛金沙滩房车露营地", phone.text("txt_name"));
        // the gallery's panorama is the server's picture, faded in over the placeholder
        ImageView panorama = (ImageView) phone.view("img_pic");
        // The picture fades in over the placeholder, so it ends up as layer 1 of a
        // TransitionDrawable.
        assertTrue(phone.until(() -> panorama.getDrawable() instanceof TransitionDrawable));
        Bitmap shown = ((BitmapDrawable) ((TransitionDrawable) panorama.getDrawable()).getDrawable(1)).getBitmap();
        Bitmap served;
        // The same picture is fetched straight from the server, and the centre pixels are
        // compared; in native graphics mode the decoded bitmaps hold real pixels.
        try (InputStream in = new URL("http://app.example/resources/camp/101_pano.jpg").openStream()) {
            served = BitmapFactory.decodeStream(in);
        }
        assertEquals(served.getPixel(served.getWidth() / 2, served.getHeight() / 2),
                shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2));
        // A new detail defaults to a two-day stay.
        assertEquals("- 共2天 -", ((TextView) ((ViewGroup) phone.view("btn_date")).getChildAt(1)).getText().toString());
        assertEquals(List.of("海景C型房车", "亲子B型房车", "星空帐篷"), texts("content_view", "txt_name"));
        // Each of the three rooms shows its count.
        assertEquals(3, texts("content_view", "txt_count").size());
        assertEquals(3, ((ViewGroup) phone.view("layout_comment")).getChildCount());
        assertEquals("查看全部点评", phone.text("btn_comment"));

        phone.tap("btn_img");
        assertEquals(ImageActivity.class, phone.top().getClass());
        // The gallery receives all three pictures.
        assertEquals(3, phone.top().getIntent().getExtras().getParcelableArrayList("list").size());
        phone.back();
        phone.tap("btn_address");
        assertEquals(MapActivity.class, phone.top().getClass());
        assertEquals("101", ((CampModel) phone.top().getIntent().getParcelableExtra("model")).getId());
        phone.back();
        phone.tap("btn_comment");
        assertEquals(CommentActivity.class, phone.top().getClass());
        // The review list is opened with flag 2 and the camp's id.
        assertEquals(2, phone.top().getIntent().getIntExtra("flag", 0));
        assertEquals("101", phone.top().getIntent().getStringExtra("id"));
        phone.back();

        // Standard output is swapped for a buffer only around the tap and restored in finally; the
        // check reads what the tap printed, a DIAL intent with a tel: URI.
        PrintStream out = System.out;
        ByteArrayOutputStream host = new ByteArrayOutputStream();
        System.setOut(new PrintStream(host, true));
        try {
            phone.tap("btn_phone");
        } finally {
            System.setOut(out);
        }
        assertTrue(host.toString(), host.toString().contains("act=android.intent.action.DIAL dat=tel:"));

        // share goes to WeChat, which this phone lacks
        phone.tap("btn_action");
        ((ViewGroup) phone.view("layout")).getChildAt(0).performClick();
        // The share ends in a failure toast.
        await(() -> "微信分享失败".equals(phone.toast()));
    }

    @Test
    public void c3FavouriteAsksForLoginThenTurnsOnAndOff() {
        openDetail("威海");
        phone.tap("btn_favorite");
        assertEquals(LoginActivity.class, phone.top().getClass());
        phone.loginAs("13800000002", "abc123");
        detailLoaded();
        // An empty tag marks the camp as not a favourite; the detail reloads after the login, and
        // only then is the state known.
        await(() -> "".equals(phone.view("btn_favorite").getTag()));

        phone.tap("btn_favorite");
        // Each tap flips the tag and shows its toast, first for adding and then for removing.
        await(() -> !"".equals(phone.view("btn_favorite").getTag()));
        assertEquals("已加入收藏", phone.toast());
        phone.tap("btn_favorite");
        await(() -> "".equals(phone.view("btn_favorite").getTag()));
        assertEquals("已移出收藏", phone.toast());
    }

    @Test
    public void c3NewDatesReloadTheRoomsWithTheirAverageNightlyPrice() throws Exception {
        openDetail("崂山");
        // Arriving in 7 days and leaving in 10 makes 3 nights.
        Calendar arrive = today(7), leave = today(10);
        chooseStay(arrive, leave);
        assertEquals("- 共3天 -", ((TextView) ((ViewGroup) phone.view("btn_date")).getChildAt(1)).getText().toString());
        await(() -> phone.find("txt_name").size() > 2);
        // The shown price is the ceiling of the average night: nights of 300, 320 and 330 sum to
        // 950, and 950 / 3 = 316.67 shows as "317".
        double average = Math.ceil(sum(nights("104", "1041", arrive, 3)) / 3);
        // The price is the second child of the first room's btn_price.
        TextView price = (TextView) ((ViewGroup) phone.view("btn_price", 0)).getChildAt(1);
        assertEquals(money(average), price.getText().toString());
    }

    /** The display draws the panorama's frames while its smooth scroll runs (a drawn frame computes the scroll). */
    private void drawFrames() {
        // Five frames 100 ms apart, each computing the scroll, let the pointer follow the smooth
        // scroll.
        for (int i = 0; i < 5; i++) {
            phone.waitFor(100);
            phone.view("horizontalScrollView").computeScroll();
        }
    }

    @Test
    public void c3TiltingThePhoneTurnsThePanoramaPointerWhileTheScreenIsShown() {
        SensorManager sensors = (SensorManager) phone.app().getSystemService(Context.SENSOR_SERVICE);
        ShadowSensorManager shadow = shadowOf(sensors);
        Sensor accelerometer = org.robolectric.shadows.ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        // The accelerometer has to exist before the detail opens, because the screen registers on
        // it when shown.
        shadow.addSensor(accelerometer);
        openDetail("金沙");
        View pointer = phone.view("img_pointer");
        // Waits until the model's origin is positive before any sensor event is sent.
        await(() -> ((CampModel) ReflectionHelpers.getField(phone.top(), "argsModel")).getOrigin() > 0);
        assertEquals(1, shadow.getListeners().size());
        assertEquals(0f, pointer.getRotation(), 0.5f);

        // A tilt of +1 on x turns the pointer past 5 degrees one way, and −1 past 5 degrees the
        // other way.
        shadow.sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[]{1f, 0f, 9.8f}).build());
        drawFrames();
        assertTrue(String.valueOf(pointer.getRotation()), pointer.getRotation() > 5);
        shadow.sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[]{-1f, 0f, 9.8f}).build());
        drawFrames();
        assertTrue(String.valueOf(pointer.getRotation()), pointer.getRotation() < -5);

        // a finger on the panorama holds the pointer; leaving the screen lets go of the sensor
        View panorama = phone.view("horizontalScrollView");
        long now = SystemClock.uptimeMillis();
        // Touching down on the panorama unregisters the sensor listener, and lifting the finger
        // registers it again.
        panorama.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        assertTrue(shadow.getListeners().isEmpty());
        panorama.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 10, 10, 0));
        assertEquals(1, shadow.getListeners().size());
        phone.tap("btn_img");
        // Opening the gallery takes the detail off screen and unregisters the listener.
        assertTrue(shadow.getListeners().isEmpty());
    }

    // ---- C4 book a camp room ----

    @Test
    public void c4BookARoomCreatesTheOrderAndOpensTheCashier() throws Exception {
        openDetail("崂山");
        // Room row 1 is booked with a login asked for on the way.
        book(1, "13900000003", "rv2019");
        // The default stay is 2 nights from today for room 1042, and the total equals the server's
        // sum for them.
        double stay = sum(nights("104", "1042", today(0), 2));
        assertEquals(money(stay), phone.text("txt_total_money"));

        phone.tap("btn_add_rooms");
        // A second room doubles the total.
        await(() -> money(stay * 2).equals(phone.text("txt_total_money")));
        phone.tap("btn_add_persons");
        phone.tap("btn_add_persons");
        assertEquals("3", phone.text("txt_persons"));

        // The checks run in order: an empty name, then a 10-digit phone, then the first card
        // number are each refused with their own toast, and the second card number is accepted.
        phone.type("txt_person", "");
        phone.tap("btn_submit");
        assertEquals("请输入入住人姓名", phone.toast());
        phone.type("txt_person", "张三");
        phone.type("txt_phone", "1380000000");
        phone.tap("btn_submit");
        assertEquals("请输入正确的入住人手机号", phone.toast());
        phone.type("txt_phone", "13900000003");
        phone.type("txt_card", "370202199001011234");
        phone.tap("btn_submit");
        assertEquals("请输入有效证件号码", phone.toast());
        phone.type("txt_card", "370202199001011237");

        phone.tap("btn_invoice");
        assertEquals(InvoiceChoiceActivity.class, phone.top().getClass());
        // The third invoice tab takes a company name and a tax code, and the booking screen then
        // shows the 公司 invoice.
        phone.tap("btn_tab3");
        phone.type("txt_name", "青岛房车科技有限公司");
        phone.type("txt_code", "91370200MA3C000000");
        phone.tap("btn_submit");
        assertEquals(CampBookActivity.class, phone.top().getClass());
        assertEquals("公司", ((TextView) ((ViewGroup) phone.view("btn_invoice")).getChildAt(0)).getText().toString());

        phone.tap("btn_submit");
        await(() -> phone.top() instanceof OrderPayActivity);
        assertEquals("订单提交成功", phone.toast());
        OrderCampBookModel model = phone.top().getIntent().getParcelableExtra("model");
        // The id is recorded before the asserts below, so the order is cancelled even when one
        // fails.
        orders.add(model.getOrderId());
        assertEquals(stay * 2, model.getOrderMoney(), 0.001);
        // The server's copy of the order holds the room type, 2 rooms, 3 people, the name and the
        // invoice number entered.
        JSONObject order = post("camp/getOrderDel", "id", model.getOrderId()).getJSONObject("data");
        assertEquals("1042", order.getString("categoryId"));
        assertEquals(2, order.getInt("houseCount"));
        assertEquals(3, order.getInt("peopleNum"));
        assertEquals("张三", order.getString("camper"));
        assertEquals(3, order.getInt("isInvoice"));
        assertEquals("91370200MA3C000000", order.getJSONObject("invoice").getString("invoiceNum"));
    }

    @Test
    public void c4QuoteTakesTheBestCouponThenTheChosenOneOnEveryRoomChange() throws Exception {
        openDetail("金沙");
        book(0, "13800000001", "123456");
        double stay = sum(nights("101", "1011", today(0), 2));
        // the camp 10%-off coupon saves most
        assertEquals(money(Math.round(stay * 0.9 * 100) / 100.0), phone.text("txt_total_money"));
        assertEquals("营地预订9折，无门槛", ((TextView) ((ViewGroup) phone.view("btn_coupon")).getChildAt(0)).getText().toString());

        phone.tap("btn_coupon");
        tapRow("content_view", "txt_name", "金沙滩营地专享100元");
        phone.waitFor(100);
        // With the 100 coupon chosen, the total becomes the stay minus 100.
        await(() -> money(stay - 100).equals(phone.text("txt_total_money")));
        assertEquals("已优惠￥100", phone.text("txt_total_coupon"));

        phone.tap("btn_add_rooms");
        // The chosen coupon is kept when a room is added: twice the stay minus 100.
        await(() -> money(stay * 2 - 100).equals(phone.text("txt_total_money")));
        phone.tap("btn_detail");
        assertEquals("￥" + money(stay * 2), phone.text("txt_total_price"));
        assertEquals("-￥100", phone.text("txt_coupon_price"));
        phone.back();
        // Going back closes the price detail.
        assertTrue(phone.find("txt_total_price").isEmpty());
    }

    @Test
    public void c4AQuoteThatFailsOfflineIsNotSubmittedAsAFreeOrder() throws Exception {
        openDetail("金沙");
        book(0, "13800000001", "123456");
        // Only the room change runs offline, so its quote fails with the network toast and leaves
        // no valid total.
        AppRequests.offline(() -> {
            phone.tap("btn_add_rooms");
            await(() -> "网络异常，请检查网络后重试".equals(phone.toast()));
        });
        phone.type("txt_person", "张三");
        phone.type("txt_card", "370202199001011237");
        phone.tap("btn_submit");
        // Submitting without a valid quote is refused with a toast, and the booking screen stays.
        assertEquals("总价异常，请重新计算", phone.toast());
        assertEquals(CampBookActivity.class, phone.top().getClass());
    }

    @Test
    public void c4RoomsTakenMeanwhileAreRefusedAndAFreeOrderOpensTheOrderDetail() throws Exception {
        openDetail("五莲山");
        book(0, "13900000009", "editor9");
        phone.type("txt_person", "赵六");
        for (int i = 0; i < 4; i++) {
            phone.tap("btn_add_rooms");
        }
        // The room count reads 4 after these taps.
        assertEquals("4", phone.text("txt_rooms"));
        // the coupon covers the whole stay
        await(() -> "0".equals(phone.text("txt_total_money")) && !phone.find("txt_total_coupon").isEmpty());
        // someone else takes a room of this type meanwhile
        JSONObject other = post("camp/saveBookOrder", "camperId", "3", "campId", "110", "categoryId", "1101", "camper", "王五",
                "phone", "13900000003", "cardType", "6", "cardNum", "E12345678", "arriveTime", day(today(0)) + " 14:00:00",
                "days", "2", "houseCount", "1", "peopleNum", "1", "price", money(sum(nights("110", "1101", today(0), 2))));
        assertEquals("T", other.getString("success"));
        orders.add(other.getJSONObject("data").getString("id"));
        phone.type("txt_card", "370202199001011237");
        phone.tap("btn_submit");
        await(() -> !phone.find("confirm_btn").isEmpty());
        // The submit is refused in a dialog saying only 3 rooms are left for the dates.
        assertEquals("所选日期该房型仅剩3间", phone.text("message"));
        phone.tap("confirm_btn");
        assertEquals(CampBookActivity.class, phone.top().getClass());

        // Cutting to 3 rooms and waiting for the quote keeps the total at 0.
        phone.tap("btn_cut_rooms");
        assertEquals("3", phone.text("txt_rooms"));
        phone.waitFor(500);
        await(() -> "0".equals(phone.text("txt_total_money")));
        phone.tap("btn_submit");
        // A free order skips the cashier and opens the order detail.
        await(() -> phone.top() instanceof OrderCampBookDetailActivity);
        OrderCampBookModel model = phone.top().getIntent().getParcelableExtra("model");
        orders.add(model.getOrderId());
        assertEquals(0, model.getOrderMoney(), 0.001);
        JSONObject order = post("camp/getOrderDel", "id", model.getOrderId()).getJSONObject("data");
        assertEquals(3, order.getInt("houseCount"));
        // The server records the coupon's amount on the order.
        assertTrue(order.getDouble("couponPrice") > 0);
    }

    // ---- C5 daily price calendar ----

    private List<String> priceDays() {
        // Only cells whose description is visible, the days with a price, are listed as "day
        // price".
        List<String> out = new ArrayList<>();
        RecyclerView grid = list("content_view");
        for (int i = 0; i < grid.getChildCount(); i++) {
            TextView desc = grid.getChildAt(i).findViewById(R.id.txt_desc);
            if (desc.getVisibility() == View.VISIBLE) {
                out.add(((TextView) grid.getChildAt(i).findViewById(R.id.txt_date)).getText() + " " + desc.getText());
            }
        }
        return out;
    }

    @Test
    public void c5PriceCalendarShowsTheStaysNightsMonthByMonth() throws Exception {
        openDetail("洱海");
        Calendar arrive = today(0);
        // Arriving on the last day of this month and leaving 3 days later splits the nights: in a
        // 30-day month, the nights of the 30th, the 1st and the 2nd.
        arrive.set(Calendar.DAY_OF_MONTH, arrive.getActualMaximum(Calendar.DAY_OF_MONTH));
        Calendar leave = (Calendar) arrive.clone();
        leave.add(Calendar.DATE, 3);
        chooseStay(arrive, leave);
        book(0, "13800000002", "abc123");
        List<Double> prices = nights("105", "1051", arrive, 3);
        // The price label shows the ceiling of the average night per day.
        assertEquals("￥" + money(Math.ceil(sum(prices) / 3)) + "/天", phone.text("txt_price"));

        phone.tap("txt_price");
        assertEquals(CampPriceActivity.class, phone.top().getClass());
        String thisMonth = new SimpleDateFormat("yyyy年MM月", Locale.CHINA).format(arrive.getTime());
        String nextMonth = new SimpleDateFormat("yyyy年MM月", Locale.CHINA).format(leave.getTime());
        await(() -> !priceDays().isEmpty());
        assertEquals(thisMonth, phone.text("txt_month"));
        // The first cell reads 今天 when today is itself the last day of the month.
        String first = day(arrive).equals(day(today(0))) ? "今天" : String.valueOf(arrive.get(Calendar.DAY_OF_MONTH));
        assertEquals(List.of(first + " ￥" + money(prices.get(0))), priceDays());
        // The calendar does not go back before the arrival month.
        phone.tap("btn_prev");
        assertEquals(thisMonth, phone.text("txt_month"));

        phone.tap("btn_next");
        assertEquals(nextMonth, phone.text("txt_month"));
        await(() -> priceDays().size() == 2);
        // The next month shows the remaining 2 nights, the 1st and the 2nd, with their server
        // prices.
        assertEquals(List.of("1 ￥" + money(prices.get(1)), "2 ￥" + money(prices.get(2))), priceDays());
        phone.tap("btn_next");
        // The calendar does not go past the month of departure.
        assertEquals(nextMonth, phone.text("txt_month"));
    }
}

/*
 * Checks the place map and the AMap place-search screens on a simulated phone. The map cases open
 * a featured camp's detail, go to MapActivity, read the drawn markers out of the map by
 * reflection, and use the navigation panel: tapping an app row either starts that app with a route
 * URI or, when its package is missing, shows a toast. The search cases start MapPOIActivity with a
 * fixed location, follow it to MapInputActivity and expect empty results.
 */
package com.jalvovik.haiertravel.single.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.Marker;
import com.cosmoplat.rv.device.AppTestRunner;
import com.cosmoplat.rv.device.Phone;
import com.jalvovik.haiertravel.camp.CampDetailActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.util.ReflectionHelpers;

/** X3: the place map with the hand-off to a navigation app, and the AMap place search screens. */
@RunWith(AppTestRunner.class)
public class MapJobsTest {

    private final Phone phone = new Phone();

    /**
     * Polls the condition, advancing the app clock 100 ms before each check.
     */
    private boolean until(BooleanSupplier condition) {
        return phone.until(() -> {
            phone.waitFor(100);
            return condition.getAsBoolean();
        });
    }

    /** The first featured camp's detail (青岛金沙滩房车露营地), then its map. */
    private void openCampMap() {
        phone.home();
        // Waits for the main screen's dialog and dismisses it with its second button.
        phone.until(() -> !phone.find("android:button2").isEmpty());
        phone.tap("android:button2");
        assertTrue(until(() -> !phone.find("layout_1").isEmpty()));
        ((ViewGroup) phone.view("layout_1")).getChildAt(0).performClick();
        phone.settle();
        assertEquals(CampDetailActivity.class, phone.top().getClass());
        // Waits until the detail's refresh view is disabled before using the address button.
        assertTrue(until(() -> !phone.view("refreshable_view").isEnabled()));
        phone.tap("btn_address");
        assertEquals(MapActivity.class, phone.top().getClass());
    }

    /** Taps a navigation app's row in the map's panel; returns the intent the app started, if any. */
    private Intent chooseNavigation(int row) {
        // Clears the queue of started activities so the peek sees only what this tap starts; the
        // peek comes before settle, and null means nothing was started.
        shadowOf(phone.app()).clearNextStartedActivities();
        RecyclerView apps = (RecyclerView) phone.view("content_view");
        apps.findViewHolderForAdapterPosition(row).itemView.findViewById(com.cosmoplat.rv.R.id.btn_name).performClick();
        Intent started = shadowOf(phone.app()).peekNextStartedActivity();
        phone.settle();
        return started;
    }

    /** The markers drawn on the map. */
    private List<Marker> markers() {
        // Reaches AMap's internals by reflection: the delegate's overlay layer holds a map of
        // overlays, from which only the Marker values are kept, in that map's iteration order.
        AMap map = ((MapView) phone.view("mapView")).getMap();
        Object layer = ReflectionHelpers.callInstanceMethod(ReflectionHelpers.getField(map, "mapDelegate"), "getGlOverlayLayer");
        Map<String, Object> overlays = ReflectionHelpers.getField(layer, "h");
        List<Marker> markers = new ArrayList<>();
        for (Object overlay : overlays.values()) {
            if (overlay instanceof Marker) {
                markers.add((Marker) overlay);
            }
        }
        return markers;
    }

    private void install(String packageName) {
        // A PackageInfo with only its package name is enough for the shadow package manager to
        // list the app as installed.
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        shadowOf(phone.app().getPackageManager()).installPackage(info);
    }

    @Test
    public void campMapShowsItsMarkerAndHandsTheRouteToBaiduMapInBaiduCoordinates() {
        openCampMap();
        assertEquals("青岛金沙滩房车露营地", phone.text("txt_title"));
        List<Marker> markers = markers();
        assertEquals(1, markers.size());
        assertEquals(35.9723, markers.get(0).getPosition().latitude, 1e-9);
        assertEquals(120.2535, markers.get(0).getPosition().longitude, 1e-9);

        install("com.baidu.BaiduMap");
        // Opens the navigation panel; row 0 is AMap and row 1 is Baidu Map, as both tests assert.
        phone.tap("btn_action");
        assertEquals("百度地图", ((TextView) phone.find("btn_name").get(1)).getText().toString());
        Intent navigation = chooseNavigation(1);
        assertEquals(Intent.ACTION_VIEW, navigation.getAction());
        assertEquals("com.baidu.BaiduMap", navigation.getPackage());
        Uri uri = navigation.getData();
        assertEquals("baidumap", uri.getScheme());
        String destination = uri.getQueryParameter("destination");
        assertTrue(destination, destination.startsWith("latlng:") && destination.contains("|name:"));
        // The destination reads latlng:LAT,LNG|name:..., so the coordinates start after the seven
        // characters of "latlng:" and end at the first bar; for latlng:35.978569,120.259899|name:x
        // the split gives the two numbers.
        String[] latLng = destination.substring(7, destination.indexOf('|')).split(",");
        // GCJ-02 35.9723 N, 120.2535 E in Baidu's BD-09
        assertEquals(35.978569, Double.parseDouble(latLng[0]), 1e-6);
        assertEquals(120.259899, Double.parseDouble(latLng[1]), 1e-6);
        // Choosing an app also closes the panel.
        assertTrue(phone.find("layout_detail").isEmpty());
    }

    @Test
    public void navigationAppMissingIsToldAndBackClosesThePanelFirst() {
        openCampMap();
        phone.tap("btn_action");
        assertEquals("高德地图", ((TextView) phone.find("btn_name").get(0)).getText().toString());
        // With the AMap package missing, the tap starts nothing and a toast asks for it to be
        // installed.
        assertEquals(null, chooseNavigation(0));
        assertEquals("请安装高德地图", phone.toast());

        install("com.autonavi.minimap");
        phone.tap("btn_action");
        Intent navigation = chooseNavigation(0);
        assertEquals("com.autonavi.minimap", navigation.getPackage());
        // AMap gets the camp's coordinates unconverted, exactly as the marker holds them, unlike
        // the Baidu route.
        assertEquals("35.9723", navigation.getData().getQueryParameter("dlat"));
        assertEquals("120.2535", navigation.getData().getQueryParameter("dlon"));

        phone.tap("btn_action");
        // The first back only closes the open panel and stays on the map; the second leaves it.
        phone.back();
        assertTrue(phone.find("layout_detail").isEmpty());
        assertEquals(MapActivity.class, phone.top().getClass());
        phone.back();
        assertEquals(CampDetailActivity.class, phone.top().getClass());
    }

    /**
     * A fixed location with coordinates, city and city code, handed to MapPOIActivity as an intent
     * extra.
     */
    private AMapLocation qingdao() {
        AMapLocation location = new AMapLocation("gps");
        location.setLatitude(36.0671);
        location.setLongitude(120.3826);
        location.setCity("青岛市");
        location.setCityCode("0532");
        return location;
    }

    @Test
    public void nearbyPlacesAskAMapAndShowNoneWhenItCannotBeReached() {
        Intent intent = new Intent(phone.app(), MapPOIActivity.class);
        intent.putExtra("location", qingdao());
        intent.putExtra("address", "金沙滩");
        Activity screen = phone.start(intent);
        assertEquals("所在位置", phone.text("txt_title"));
        SwipeRefreshLayout spinner = (SwipeRefreshLayout) phone.view("refreshable_view");
        // The list starts refreshing as soon as the screen opens; once the refresh ends it holds
        // no rows.
        assertTrue(spinner.isRefreshing());
        assertTrue(until(() -> !spinner.isRefreshing()));
        assertEquals(0, ((RecyclerView) phone.view("content_view")).getAdapter().getItemCount());

        phone.tap("btn_action");
        assertEquals(MapInputActivity.class, phone.top().getClass());
        // Counts adapter change notices: the result list is empty both before and after the
        // search, so only a notice shows that the search has ended.
        final int[] refreshed = {0};
        ((RecyclerView) phone.view("content_view")).getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                refreshed[0]++;
            }
        });
        phone.type("txt_search", "金沙滩");
        // Sends the search field's keyboard action, which starts the search.
        phone.action("txt_search");
        assertTrue(until(() -> refreshed[0] > 0));
        assertEquals(MapInputActivity.class, phone.top().getClass());
        assertEquals(0, ((RecyclerView) phone.view("content_view")).getAdapter().getItemCount());
        phone.tap("btn_back");
        assertEquals(MapPOIActivity.class, phone.top().getClass());
        // Back from the input screen returns to the same MapPOIActivity instance, still alive.
        assertFalse(screen.isFinishing());
    }
}

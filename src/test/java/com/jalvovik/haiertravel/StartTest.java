/*
 * Drives the app's start, from the splash to the main screen, through a Phone that launches
 * screens, taps views by id name and moves the app's clock forward. The flag read by
 * HelperShared.isFirstLogin and the stored version name decide whether the splash leads to the
 * guide or straight to the main screen, so each test sets them first. Later tests check the main
 * screen's permission result, its update dialog, the static preload lists in HelperData, the
 * unread badge after a login and HelperMethod.goHomePage. Some steps read and change data on the
 * server through ServerCalls.
 */
package com.jalvovik.haiertravel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.Fragment;

import cn.jpush.android.api.JPushInterface;

import com.cosmoplat.rv.device.AppTestRunner;
import com.cosmoplat.rv.device.Phone;
import com.jalvovik.extend.helpers.HelperData;
import com.jalvovik.extend.helpers.HelperMethod;
import com.jalvovik.extend.helpers.HelperShared;
import com.tools.utils.SharedPreferenceUtil;

import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * S1/S2: the splash, then the guide on a first run or after an upgrade, or straight to the main screen later.
 * S3: the main shell's permission request then update offer, its preloads and unread badge.
 */
@RunWith(AppTestRunner.class)
public class StartTest {

    /**
     * JUnit builds a new test instance for each test method, so every test starts with its own
     * Phone.
     */
    private final Phone phone = new Phone();

    @Test
    public void firstRunShowsWelcomeThenGuideThenMainTabs() {
        assertTrue(HelperShared.isFirstLogin());
        assertEquals(WelcomeActivity.class, phone.launch().getClass());
        // After 2900 ms of app clock the splash is still on top, and after another 200 ms the
        // guide is, so the switch falls between 2900 and 3100 ms.
        phone.waitFor(2900);
        assertEquals(WelcomeActivity.class, phone.top().getClass());
        phone.waitFor(200);
        assertEquals(GuideActivity.class, phone.top().getClass());

        phone.swipe("view_pager", 3);
        // The enter button is tapped only after the guide's pager has been swiped three times.
        phone.tap("btn_enter");
        assertEquals(MainActivity.class, phone.top().getClass());
        // Entering the main screen from the guide clears the first-run flag, so the next start
        // skips the guide.
        assertFalse(HelperShared.isFirstLogin());
        assertEquals(1, phone.find("btn_layout1").size());
        assertEquals(1, phone.find("btn_layout3").size());
    }

    @Test
    public void laterRunGoesStraightToMain() {
        // A cleared first-run flag stands for a later run, so after the splash's 3 s the main
        // screen opens with no guide.
        HelperShared.setFirstLogin(false);
        phone.launch();
        phone.waitFor(3000);
        assertEquals(MainActivity.class, phone.top().getClass());
    }

    @Test
    public void turningThePhoneOnTheSplashOpensOneMainScreenShowingOneTab() {
        HelperShared.setFirstLogin(false);
        phone.launch();
        // The phone is turned while the splash's timer is still pending; the asserts below check
        // that this still yields exactly one main screen.
        phone.turn();
        phone.waitFor(3000);
        assertEquals(MainActivity.class, phone.top().getClass());
        // turned again on the main screen, the tabs are not laid over each other
        phone.turn();
        // Counts the fragments that are visible after the second turn; more than one would mean
        // tabs laid over each other.
        int shown = 0;
        for (Fragment fragment : ((MainActivity) phone.top()).getSupportFragmentManager().getFragments()) {
            shown += fragment.isVisible() ? 1 : 0;
        }
        assertEquals(1, shown);
        // and leaving it finds no second one under it
        phone.top().finish();
        phone.settle();
        // With the main screen finished nothing is left on top, which shows the turn on the splash
        // did not start a second main screen.
        assertNull(phone.top());
    }

    @Test
    public void anUpgradeShowsTheGuideAgainTheSameVersionDoesNot() {
        HelperShared.setFirstLogin(false);
        // Recording the installed version while it matches the stored one leaves the first-run
        // flag cleared.
        HelperShared.setVersionName(phone.app());
        assertFalse(HelperShared.isFirstLogin());

        // the phone had 0.9 before this install: the start marks a first run again
        new SharedPreferenceUtil(phone.app()).setVersionName("0.9");
        // With "0.9" stored, setVersionName finds a different version, sets the first-run flag
        // again and stores the installed one, which is why "1.0" is read back below.
        HelperShared.setVersionName(phone.app());
        assertTrue(HelperShared.isFirstLogin());
        phone.launch();
        phone.waitFor(3000);
        assertEquals(GuideActivity.class, phone.top().getClass());
        assertEquals("1.0", new SharedPreferenceUtil(phone.app()).getVersionName());
    }

    @Test
    public void startSetsUpIdentityAndPushAndBackOnceOnlyWarns() {
        // The UUID set up at start is 32 lowercase hex digits.
        assertTrue(HelperShared.getUUID().matches("[0-9a-f]{32}"));
        // The channel JPushInterface recorded when the app set up push at start.
        assertEquals("cosmoplat", JPushInterface.getRecordedChannel());
        // the back key on the splash and the guide (a second press within 2 s would end the process)
        phone.launch();
        // The first back press only shows the warning toast and leaves the splash on top.
        phone.top().onBackPressed();
        assertEquals("再按一次退出程序", phone.toast());
        assertEquals(WelcomeActivity.class, phone.top().getClass());
        phone.waitFor(3000);
        assertEquals(GuideActivity.class, phone.top().getClass());
        phone.top().onBackPressed();
        assertEquals("再按一次退出程序", phone.toast());
        assertEquals(GuideActivity.class, phone.top().getClass());
    }

    @Test
    public void mainAsksPermissionsThenOffersTheUpdateAndPreloads() {
        // as in a new process (these lists are static)
        HelperData.SHARE_APP = "";
        HelperData.lstCity.clear();
        HelperData.lstHotSearch.clear();
        phone.home();
        // RECORD_AUDIO is granted by the time the main screen has started.
        assertEquals(PackageManager.PERMISSION_GRANTED, phone.app().checkSelfPermission(android.Manifest.permission.RECORD_AUDIO));
        assertTrue(phone.until(() -> !phone.find("android:button2").isEmpty()));
        // The update dialog's title names the version the server offers.
        assertEquals("是否升级到1.1.0版本？", phone.text("android:alertTitle"));
        // not forced: "取消" leaves the user on the main screen
        phone.tap("android:button2");
        assertTrue(phone.find("android:button2").isEmpty());
        assertEquals(MainActivity.class, phone.top().getClass());

        phone.waitFor(2000);
        // Waits until the share text, the city list and the hot search list are all filled again.
        assertTrue(phone.until(() -> !HelperData.SHARE_APP.isEmpty() && !HelperData.lstCity.isEmpty()
                && !HelperData.lstHotSearch.isEmpty()));

        // refused permissions: a hint, and no update check
        phone.top().onRequestPermissionsResult(8, new String[]{android.Manifest.permission.RECORD_AUDIO},
                new int[]{PackageManager.PERMISSION_DENIED});
        phone.waitFor(500);
        // A denied permission result produces the settings hint, and no update dialog follows.
        assertEquals("请到系统设置中打开所需权限", phone.toast());
        assertTrue(phone.find("android:button2").isEmpty());
    }

    @Test
    public void unreadBadgeShowsForALoggedInUserOnALaterRun() throws Exception {
        // a booking made elsewhere files an unread message for 13800000002
        ServerCalls.cancel(ServerCalls.unpaidCampOrder("2", "13800000002"), "2");
        // Booking and then cancelling makes the server file a message, so the user has at least
        // one unread message.
        assertTrue(ServerCalls.unread("2") > 0);
        phone.home();
        phone.waitFor(2000);
        assertTrue(phone.until(() -> !phone.find("android:button2").isEmpty()));
        // No unread flag shows before anyone is logged in.
        assertTrue(phone.find("img_flag").isEmpty());
        phone.tap("android:button2");
        phone.tap("btn_layout3");
        phone.tap("btn_login");
        phone.loginAs("13800000002", "abc123");

        // Launching again plays a later run with the login kept, and the flag appears once the
        // unread count is loaded.
        phone.launch();
        phone.waitFor(5000);
        assertEquals(MainActivity.class, phone.top().getClass());
        assertTrue(phone.until(() -> !phone.find("img_flag").isEmpty()));
    }

    @Test
    public void goHomePageClosesTheScreensAboveMainButLeavesTheCallerToItself() {
        phone.home();
        phone.waitFor(2000);
        assertTrue(phone.until(() -> !phone.find("android:button2").isEmpty()));
        phone.tap("android:button2");
        phone.tap("btn_search");
        Activity search = phone.top();
        phone.type("txt_search", "攻略");
        phone.action("txt_search");
        assertTrue(phone.until(() -> !phone.find("content_view").isEmpty()
                && ((android.view.ViewGroup) phone.view("content_view")).getChildCount() > 0));
        ((android.view.ViewGroup) phone.view("content_view")).getChildAt(0).performClick();
        phone.settle();
        AppRequests.answered(phone);
        Activity detail = phone.top();
        assertEquals(com.jalvovik.haiertravel.travels.StrategyDetailActivity.class, detail.getClass());

        // goHomePage, called from the detail, finishes the search screen under it but not the
        // detail itself; only once the detail finishes does the main screen come back on top.
        HelperMethod.goHomePage(detail, 2);
        assertTrue(search.isFinishing());
        assertFalse(detail.isFinishing());
        detail.finish();
        phone.settle();
        assertEquals(MainActivity.class, phone.top().getClass());
        assertEquals(1, phone.find("btn_tab0").size());
    }
}

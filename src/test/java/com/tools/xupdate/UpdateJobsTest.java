/*
 * Drives the update check end to end. Opening the home screen starts a check whose dialog offers
 * version 1.1.0 with its size and notes and can be dismissed. The settings screen's check offers
 * it again, and accepting queues one download of the package. With the installed version set to
 * 1.1.0, neither check shows a dialog and the settings check toasts that the app is current.
 */
package com.tools.xupdate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.database.Cursor;

import com.cosmoplat.rv.device.AppTestRunner;
import com.cosmoplat.rv.device.Phone;
import com.jalvovik.haiertravel.MainActivity;
import com.jalvovik.haiertravel.personal.setting.SettingActivity;
import com.tools.Common;
import com.xuexiang.xupdate.XUpdate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.util.ReflectionHelpers;

/** X6: the update check (XUpdate with CustomUpdateParser) against the version the server names. */
@RunWith(AppTestRunner.class)
public class UpdateJobsTest {

    private final Phone phone = new Phone();

    private boolean checking() {
        // XUpdate's static isChecking is reached through reflection so a test can wait until a
        // check has ended.
        return ReflectionHelpers.callStaticMethod(XUpdate.class, "isChecking");
    }

    @Test
    public void newerVersionIsOfferedNotForcedAndUpgradeDownloadsIt() {
        phone.home();
        // phone.until polls until the offer's positive button exists, which marks the dialog as
        // shown.
        assertTrue(phone.until(() -> !phone.find("android:button1").isEmpty()));
        assertEquals("是否升级到1.1.0版本？", phone.text("android:alertTitle"));
        String message = phone.text("android:message");
        assertTrue(message, message.startsWith("新版本大小：64KB"));
        assertTrue(message, message.contains("1. 新增房车智能设备控制\n2. 营地预订支持选择优惠券"));
        assertEquals("取消", phone.text("android:button2"));
        // Back closes the offer, so the update is optional rather than forced, and the main screen
        // stays on top.
        phone.back();
        assertTrue(phone.find("android:button1").isEmpty());
        assertEquals(MainActivity.class, phone.top().getClass());

        phone.tap("btn_layout3");
        phone.tap("btn_layout0", 0);
        phone.tap("btn_layout2");
        assertTrue(phone.until(() -> !phone.find("android:button1").isEmpty()));
        // Accepting hands the package to the system DownloadManager, read here through
        // Robolectric's shadow: exactly one request, for the version's package under
        // Common.apkUrl.
        phone.tap("android:button1");
        DownloadManager downloads = (DownloadManager) phone.app().getSystemService(Context.DOWNLOAD_SERVICE);
        ShadowDownloadManager shadow = shadowOf(downloads);
        assertEquals(1, shadow.getRequestCount());
        Cursor queued = downloads.query(new DownloadManager.Query());
        assertTrue(queued.moveToFirst());
        assertEquals(Common.apkUrl + "SmartTourist_1.1.0.apk", queued.getString(queued.getColumnIndex(DownloadManager.COLUMN_URI)));
    }

    @Test
    public void theSameVersionOffersNothingAndTheSettingsCheckSaysSo() {
        PackageInfo installed = shadowOf(phone.app().getPackageManager()).getInternalMutablePackageInfo(phone.app().getPackageName());
        // This is set before home() so that the startup check already sees the server's version as
        // the installed one.
        installed.versionName = "1.1.0";
        phone.home();
        assertTrue(phone.until(() -> !checking()));
        // Once checking has ended, the extra half second gives a late dialog time to appear before
        // its absence is asserted.
        phone.waitFor(500);
        assertTrue(phone.find("android:button1").isEmpty());

        phone.tap("btn_layout3");
        phone.tap("btn_layout0", 0);
        assertEquals(SettingActivity.class, phone.top().getClass());
        phone.tap("btn_layout2");
        // The loading dialog is captured right after the tap so it can be shown closed once the
        // toast arrives.
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(phone.until(() -> "当前已是最新版本".equals(phone.toast())));
        assertFalse(loading.isShowing());
        assertTrue(phone.find("android:button1").isEmpty());
    }
}

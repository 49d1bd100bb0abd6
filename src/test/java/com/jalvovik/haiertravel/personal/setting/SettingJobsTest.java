/*
 * Tests the settings screen reached from the personal tab. The tests cover changing the password
 * and the logout it causes, the update check, a hidden channel display on About, clearing the
 * cache, and a confirmed logout. Most tests sign in a new account by SMS and then check toasts,
 * HelperShared's login state, the alias recorded by JPushInterface, and the screens on top.
 * rowValue reads a settings row's value text by fixed child positions, and changePassword fills
 * the password form and submits it.
 */
package com.jalvovik.haiertravel.personal.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.cosmoplat.rv.device.AppTestRunner;
import com.cosmoplat.rv.device.Phone;
import com.jalvovik.extend.helpers.HelperShared;
import com.jalvovik.haiertravel.MainActivity;
import com.leon.channel.helper.ChannelReaderUtil;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;
import cn.jpush.android.api.JPushInterface;

/** A7: settings: change password, update check, About, clear cache, log out. */
@RunWith(AppTestRunner.class)
public class SettingJobsTest {

    /**
     * JUnit 4 makes a new instance, and so a new Phone, for each test method.
     */
    private final Phone phone = new Phone();

    /** A new account (no password yet), signed in by SMS from the personal tab, the update offer declined. */
    private void signInNewAccount(String number) {
        // This follows the same path as ProfileJobsTest: decline the dialog, open the personal
        // tab, log in by image code and SMS code, and tick the agreement.
        phone.home();
        assertTrue(phone.until(() -> !phone.find("android:button2").isEmpty()));
        phone.tap("android:button2");
        phone.tap("btn_layout3");
        phone.tap("btn_login");
        assertTrue(phone.until(() -> ((ImageView) phone.view("btn_img_code")).getDrawable() != null));
        phone.type("txt_phone", number);
        phone.type("txt_img_code", BackendServer.captchaCode());
        phone.tap("btn_code");
        assertTrue(phone.until(() -> BackendServer.smsCode(number) != null));
        phone.type("txt_code", BackendServer.smsCode(number));
        phone.tap("btn_chk_agreement");
        phone.tap("btn_login_sms");
        assertTrue(phone.until(() -> phone.top() instanceof MainActivity));
    }

    /** The value shown on a settings row (version, cache size). */
    private String rowValue(String row) {
        // Expects the row to be a LinearLayout whose first child is a LinearLayout holding the
        // value TextView at index 1; any other layout makes the casts or getText throw.
        return ((TextView) ((LinearLayout) ((LinearLayout) phone.view(row)).getChildAt(0)).getChildAt(1)).getText().toString();
    }

    /**
     * Pass null for old when the form has no current-password field, as with an account made by
     * SMS. The toast is read by the caller after btn_submit.
     */
    private void changePassword(String old, String new1, String new2) {
        if (old != null) {
            phone.type("txt_password_old", old);
        }
        phone.type("txt_password_new", new1);
        phone.type("txt_password_new2", new2);
        phone.tap("btn_submit");
    }

    @Test
    public void changePasswordLogsOutAndTheNewOneWorks() {
        signInNewAccount("13700000071");
        // Sign-in registers the phone number as the push alias.
        assertEquals("13700000071", JPushInterface.getRecordedAlias());
        phone.tap("btn_layout0");
        assertTrue(phone.top() instanceof SettingActivity);
        phone.tap("btn_layout1");
        assertTrue(phone.top() instanceof ModifyPasswordActivity);
        // an account made by SMS has no password yet: no "current password" row
        assertTrue(phone.find("txt_password_old").isEmpty());

        // "rv7" has 3 characters, below the minimum of six, so it is refused.
        changePassword(null, "rv7", "rv7");
        assertEquals("请输入新密码，且密码长度至少六位", phone.toast());
        changePassword(null, "rvpass71", "rvpass17");
        assertEquals("两次密码输入不一致", phone.toast());
        // A valid change logs the user out. The exit button is gone, and the alias is cleared
        // later, so the alias is polled.
        changePassword(null, "rvpass71", "rvpass71");
        assertTrue(phone.until(() -> phone.top() instanceof SettingActivity));
        assertEquals("密码修改成功，请重新登录", phone.toast());
        assertFalse(HelperShared.isLogin());
        assertTrue(phone.find("btn_exit").isEmpty());
        assertTrue(phone.until(() -> JPushInterface.getRecordedAlias() == null));

        phone.back();
        phone.tap("btn_login");
        // The password just set now works for a password login.
        phone.loginAs("13700000071", "rvpass71");
        assertTrue(phone.top() instanceof MainActivity);
        assertTrue(HelperShared.isLogin());

        // now the current password is asked for and checked
        phone.tap("btn_layout0");
        phone.tap("btn_layout1");
        // The current password is "rvpass71", so "rvpass17" is refused and the screen stays open.
        changePassword("rvpass17", "rvpass72", "rvpass72");
        assertEquals("当前密码输入错误", phone.toast());
        assertTrue(phone.top() instanceof ModifyPasswordActivity);
    }

    @Test
    public void updateCheckOffersTheNewerVersionWithoutForcing() {
        signInNewAccount("13700000072");
        phone.tap("btn_layout0");
        // The installed version reads "V1.0" while the backend offers 1.1.0. Declining with
        // button2 closes the dialog and leaves settings on top, so the update is not forced.
        assertEquals("V1.0", rowValue("btn_layout2"));
        phone.tap("btn_layout2");
        assertTrue(phone.until(() -> !phone.find("android:alertTitle").isEmpty()));
        assertEquals("是否升级到1.1.0版本？", phone.text("android:alertTitle"));
        phone.tap("android:button2");
        assertTrue(phone.find("android:alertTitle").isEmpty());
        assertTrue(phone.top() instanceof SettingActivity);
    }

    @Test
    public void aboutShowsTheChannelOnTheFiftiethTap() {
        // The channel is set before About opens and is reset in finally, so later tests in this
        // process never see it.
        ChannelReaderUtil.setChannel("huawei");
        try {
            phone.home();
            phone.tap("btn_layout3");
            phone.tap("btn_layout0");
            phone.tap("btn_layout3");
            assertTrue(phone.top() instanceof AboutActivity);
            // Resetting toasts makes the null check cover only the first 49 taps, and the toast
            // appears on the 50th.
            ShadowToast.reset();
            for (int i = 0; i < 49; i++) {
                phone.tap("img");
            }
            assertNull(phone.toast());
            phone.tap("img");
            assertEquals("huawei", phone.toast());
        } finally {
            ChannelReaderUtil.setChannel(null);
        }
    }

    @Test
    public void clearCacheEmptiesTheImageCaches() throws Exception {
        // Glide is one per process; an earlier test's instance would still point at that test's files
        Glide.tearDown();
        phone.home();
        // 2048 bytes in Glide's photo cache show as 2048 / 1024 = "2.00KB". share.jpg is empty and
        // adds nothing to the size, but it must still be deleted.
        File glide = Glide.getPhotoCacheDir(phone.app());
        try (FileOutputStream os = new FileOutputStream(new File(glide, "cached-photo.0"))) {
            os.write(new byte[2048]);
        }
        File saved = new File(com.tools.helpers.HelperMethod.getPathCache(phone.app()), "share.jpg");
        saved.getParentFile().mkdirs();
        assertTrue(saved.createNewFile());

        phone.tap("btn_layout3");
        phone.tap("btn_layout0");
        // The cache size is filled in after the screen opens, so the test waits before reading it.
        phone.waitFor(500);
        assertEquals("2.00KB", rowValue("btn_layout4"));
        phone.tap("btn_layout4");
        // share.jpg is gone as soon as the tap is handled. The Glide folder is emptied later, so
        // it is polled, and list() returning null also counts as empty.
        assertFalse(saved.exists());
        assertTrue(phone.until(() -> glide.list() == null || glide.list().length == 0));
        phone.waitFor(500);
        assertEquals("0.00KB", rowValue("btn_layout4"));
    }

    @Test
    public void logOutAsksThenClearsLoginAndAlias() {
        signInNewAccount("13700000073");
        phone.tap("btn_layout0");
        phone.tap("btn_exit");
        // Cancelling the confirmation keeps the user logged in.
        phone.tap("cancel_btn");
        assertTrue(HelperShared.isLogin());

        phone.tap("btn_exit");
        phone.tap("confirm_btn");
        assertFalse(HelperShared.isLogin());
        assertTrue(phone.find("btn_exit").isEmpty());
        // After logout, the row held by btn_layout1 on this screen is hidden as well as the exit
        // button.
        assertFalse(phone.top().findViewById(com.cosmoplat.rv.R.id.btn_layout1).isShown());
        assertTrue(phone.until(() -> JPushInterface.getRecordedAlias() == null));
        phone.back();
        assertTrue(phone.top() instanceof MainActivity);
        // Back on MainActivity, the login button shows again.
        assertEquals(View.VISIBLE, phone.view("btn_login").getVisibility());
    }
}

/*
 * Drives the profile screen end to end through a simulated phone, and each test uses its own
 * number so it gets a new account. Each test signs in by SMS, opens the personal info screen from
 * the personal tab, and checks what the screen shows, what the backend keeps and what HelperShared
 * stores. The first test edits the text fields, picks a sex from a list window, sets an address on
 * three wheels and sets a gallery picture as the avatar. It then saves and reopens the screen to
 * read every value back. The second test checks that an unchanged sex and a blank nickname are
 * turned away. The helpers all and withText walk the view tree to reach views that have no id.
 */
package com.jalvovik.haiertravel.personal.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.cosmoplat.rv.device.AppTestRunner;
import com.cosmoplat.rv.device.Gallery;
import com.cosmoplat.rv.device.Phone;
import com.jalvovik.extend.helpers.HelperShared;
import com.jalvovik.haiertravel.MainActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import backend.BackendServer;

/** A6: the profile screen loads the user, edits every field and the avatar, and keeps them. */
@RunWith(AppTestRunner.class)
public class ProfileJobsTest {

    /**
     * JUnit 4 makes a new test-class instance for each test method, so each test gets its own
     * Phone.
     */
    private final Phone phone = new Phone();

    /** A new account, signed in by SMS from the personal tab (the update offer declined). */
    private void signInNewAccount(String number) {
        phone.home();
        // The dialog can show after home() returns, so the wait for its second button must come
        // before the tap.
        assertTrue(phone.until(() -> !phone.find("android:button2").isEmpty()));
        phone.tap("android:button2");
        phone.tap("btn_layout3");
        phone.tap("btn_login");
        // Waiting until the captcha image has a drawable means the captcha request has finished
        // before the code from BackendServer is typed.
        assertTrue(phone.until(() -> ((ImageView) phone.view("btn_img_code")).getDrawable() != null));
        phone.type("txt_phone", number);
        phone.type("txt_img_code", BackendServer.captchaCode());
        phone.tap("btn_code");
        // btn_code asks for the SMS, which arrives later; the code is polled until non-null, then
        // read again to fill txt_code.
        assertTrue(phone.until(() -> BackendServer.smsCode(number) != null));
        phone.type("txt_code", BackendServer.smsCode(number));
        phone.tap("btn_chk_agreement");
        phone.tap("btn_login_sms");
        // Sign-in is complete only once MainActivity is back on top.
        assertTrue(phone.until(() -> phone.top() instanceof MainActivity));
    }

    /** One picture in the phone's gallery, as MediaStore lists it. */
    private File addGalleryPicture() throws Exception {
        // Writes a real 8x8 PNG so the picker has a decodable file to list.
        File file = new File(phone.app().getExternalFilesDir(null), "IMG_0001.png");
        try (FileOutputStream os = new FileOutputStream(file)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, os);
        }
        final String path = file.getPath();
        // Registers the Gallery provider under the MediaStore authority, so the app's MediaStore
        // queries are answered from Gallery.paths.
        Robolectric.setupContentProvider(Gallery.class, MediaStore.AUTHORITY);
        // Gallery.paths is static and outlives a single test, so it is cleared first and this file
        // is the only one listed.
        Gallery.paths.clear();
        Gallery.paths.add(path);
        return file;
    }

    /**
     * Walks the tree depth first and adds a view before its children, in child-index order, so the
     * list is in pre-order. The result is the same list passed as found, and callers pass a new
     * one. For a group holding a picker P1 and a group holding P2 and P3, the result is [P1, P2,
     * P3].
     */
    private static <T extends View> List<T> all(View root, Class<T> type, List<T> found) {
        if (type.isInstance(root)) {
            found.add(type.cast(root));
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                all(((ViewGroup) root).getChildAt(i), type, found);
            }
        }
        return found;
    }

    /**
     * Returns the first TextView in pre-order whose text equals the string exactly; contentEquals
     * compares the characters of any CharSequence. Buttons are TextViews too, so labels such as
     * "确定" are found. When there is no match, the AssertionError fails the test with the missing
     * text.
     */
    private static TextView withText(View root, String text) {
        for (TextView view : all(root, TextView.class, new ArrayList<>())) {
            if (text.contentEquals(view.getText())) {
                return view;
            }
        }
        throw new AssertionError("no \"" + text + "\" on screen");
    }

    @Test
    public void profileEditsEveryFieldAndKeepsThem() throws Exception {
        signInNewAccount("13700000061");
        phone.tap("txt_user");
        assertTrue(phone.top() instanceof PersonalInfoActivity);
        // The profile loads after the screen opens, so the phone number is polled. The default
        // nickname is "用户" plus the number's last four digits: 13700000061 gives "用户0061".
        assertTrue(phone.until(() -> "13700000061".equals(phone.text("txt_phone"))));
        assertEquals("用户0061", phone.text("txt_nickname"));

        phone.type("txt_nickname", "房车达人");
        phone.type("txt_name", "赵六");
        phone.type("txt_signature", "一路向西");

        // The sex choice opens a new window, taken as the last of phone.roots(); the click goes to
        // the parent of the "女" label, the row that handles it.
        phone.tap("btn_layout4");
        ((View) withText(phone.roots().get(phone.roots().size() - 1), "女").getParent()).performClick();
        phone.settle();
        assertEquals("女", phone.text("txt_sex"));

        // The wheels come out of all() in pre-order, taken as province, city, district. Public
        // setValue does not notify the change listener, so the private setValueInternal is called
        // with notify true to make the later wheels refill. Only then are the city and district
        // values read.
        phone.tap("btn_layout5");
        Dialog picker = ShadowDialog.getLatestDialog();
        List<NumberPicker> wheels = all(picker.getWindow().getDecorView(), NumberPicker.class, new ArrayList<>());
        ReflectionHelpers.callInstanceMethod(NumberPicker.class, wheels.get(0), "setValueInternal",
                ClassParameter.from(int.class, 1), ClassParameter.from(boolean.class, true));
        String province = wheels.get(0).getDisplayedValues()[1];
        String city = wheels.get(1).getDisplayedValues()[wheels.get(1).getValue()];
        String district = wheels.get(2).getDisplayedValues()[wheels.get(2).getValue()];
        withText(picker.getWindow().getDecorView(), "确定").performClick();
        phone.settle();
        assertEquals(province + city + district, phone.text("txt_address"));

        // The picture must be in the gallery before img opens the picker.
        File picture = addGalleryPicture();
        phone.tap("img");
        phone.tap("btn_tab1");
        ListView list = all(phone.view("layout"), ListView.class, new ArrayList<>()).get(0);
        // Item 0 of the list is the one file added above, shown by its file name.
        assertEquals(picture.getName(), list.getAdapter().getItem(0));
        list.performItemClick(list.getChildAt(0), 0, 0);
        withText(phone.view("layout"), "完成").performClick();
        phone.settle();
        assertTrue(phone.top() instanceof PersonalInfoActivity);
        assertTrue(phone.until(() -> phone.view("img_user").getTag() == null));

        phone.tap("btn_action");
        phone.tap("confirm_btn");
        // Saving needs btn_action followed by the confirm button, and success shows the toast
        // "更新成功".
        assertTrue(phone.until(() -> "更新成功".equals(phone.toast())));
        String avatar = HelperShared.getUserInfo().getImage();
        // The stored avatar now points at a server upload path, which the reopened screen must
        // keep unchanged.
        assertTrue(avatar.contains("/upload/"));
        assertEquals("房车达人", HelperShared.getUserInfo().getNickName());

        // a later run shows what the server kept
        phone.back();
        // phone.back() leaves the profile, and the same path used at sign-in reaches txt_user,
        // which now shows the saved nickname.
        phone.home();
        assertTrue(phone.until(() -> !phone.find("android:button2").isEmpty()));
        phone.tap("android:button2");
        phone.tap("btn_layout3");
        assertEquals("房车达人", phone.text("txt_user"));
        phone.tap("txt_user");
        assertTrue(phone.until(() -> "房车达人".equals(phone.text("txt_nickname"))));
        assertEquals("赵六", phone.text("txt_name"));
        assertEquals("女", phone.text("txt_sex"));
        assertEquals(province + city + district, phone.text("txt_address"));
        assertEquals("一路向西", phone.text("txt_signature"));
        assertEquals(avatar, HelperShared.getUserInfo().getImage());
    }

    @Test
    public void profileRefusesAnEmptyNicknameAndAnUnchangedSex() {
        signInNewAccount("13700000062");
        phone.tap("txt_user");
        assertTrue(phone.until(() -> "13700000062".equals(phone.text("txt_phone"))));
        // A new account's sex is "保密".
        assertEquals("保密", phone.text("txt_sex"));

        phone.tap("btn_layout4");
        ((View) withText(phone.roots().get(phone.roots().size() - 1), "保密").getParent()).performClick();
        phone.settle();
        assertEquals("您的性别没有修改", phone.toast());

        // A nickname of one space counts as empty. The save is refused before the confirm dialog,
        // and the stored nickname stays the default.
        phone.type("txt_nickname", " ");
        phone.tap("btn_action");
        assertEquals("请设置昵称", phone.toast());
        assertTrue(phone.find("confirm_btn").isEmpty());
        assertEquals("用户0062", HelperShared.getUserInfo().getNickName());
    }
}

package com.jalvovik.haiertravel.personal.smart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;

import com.cosmoplat.rv.R;
import com.cosmoplat.rv.device.AppTestRunner;
import com.cosmoplat.rv.device.Phone;
import com.jalvovik.extend.models.travel.car.CarModel;
import com.jalvovik.haiertravel.personal.PersonalSteps;
import com.tools.utils.BitmapUtil;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * P5: the RV's air conditioner and lights, read from and switched through the RV gateway. A paid car-rental order's
 * detail (OrderCarRentDetailActivity) opens them with the rented car; car orders exist only in the rental builds'
 * sample data, so the screens are started here with the intent that detail builds (the sample car, whose gateway has
 * the empty id).
 */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SmartJobsTest {

    private final Phone phone = new Phone();

    private void openSmart(Class<?> screen) {
        CarModel car = new CarModel();
        car.setId("");
        car.setName("上汽大通 C型RV80");
        phone.start(new Intent(phone.app(), screen).putExtra("model", car));
        PersonalSteps.await(phone, () -> ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());
    }

    /** Taps a control and waits until the screen's loading dialog is gone, as a finger must. */
    private void press(String id) {
        phone.tap(id);
        PersonalSteps.await(phone, () -> ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());
    }

    /** The gateway's report on one device of the sample RV: 0 air conditioner, 1 lights, 2 modes. */
    private static JSONObject device(int n) {
        return PersonalSteps.post("rvGateway/getRvGatewayEquipmentList", "id", "").optJSONArray("data").optJSONObject(n);
    }

    private boolean shows(View view, int drawable) {
        Bitmap shown = ((BitmapDrawable) view.getBackground()).getBitmap();
        return shown.sameAs(BitmapUtil.readBitMap(phone.app(), drawable));
    }

    @Test
    public void theAirConditionerIsSwitchedOnSetAndSwitchedOff() {
        openSmart(SmartACActivity.class);
        assertEquals(SmartACActivity.class, phone.top().getClass());
        JSONObject ac = device(0);
        assertEquals("2", ac.optString("status"));
        assertTrue(PersonalSteps.await(phone, () -> phone.text("txt_temp").equals(String.valueOf(device(0).optInt("num")))));
        View power = phone.view("btn_power");
        View animation = ((ViewGroup) power.getParent()).getChildAt(0);
        assertEquals(View.VISIBLE, ((ViewGroup) power).getChildAt(0).getVisibility());

        // warmer while it is off: the gateway refuses and nothing changes
        int temp = ac.optInt("num");
        press("btn_temp_up");
        assertEquals(temp, device(0).optInt("num"));
        assertEquals(String.valueOf(temp), phone.text("txt_temp"));

        press("btn_power");
        assertTrue(PersonalSteps.await(phone, () -> "1".equals(device(0).optString("status")) && animation.getVisibility() == View.VISIBLE));
        assertEquals("空调已开启", phone.toast());
        assertTrue(((AnimationDrawable) animation.getBackground()).isRunning());
        assertEquals(View.GONE, ((ViewGroup) power).getChildAt(0).getVisibility());

        press("btn_temp_up");
        assertTrue(PersonalSteps.await(phone, () -> phone.text("txt_temp").equals(String.valueOf(temp + 1))));
        press("btn_temp_down");
        assertTrue(PersonalSteps.await(phone, () -> phone.text("txt_temp").equals(String.valueOf(temp))));
        press("btn_temp_down");
        assertTrue(PersonalSteps.await(phone, () -> device(0).optInt("num") == temp - 1 && phone.text("txt_temp").equals(String.valueOf(temp - 1))));

        int speed = device(0).optInt("speed");
        press("btn_speed");
        assertEquals(speed % 3 + 1, device(0).optInt("speed"));
        assertEquals("空调风速已设置", phone.toast());
        press("btn_hot");
        assertTrue(PersonalSteps.await(phone, () -> "heat".equals(device(0).optString("mode"))));
        press("btn_cold");
        assertTrue(PersonalSteps.await(phone, () -> "cool".equals(device(0).optString("mode"))));

        press("btn_power");
        assertTrue(PersonalSteps.await(phone, () -> "2".equals(device(0).optString("status")) && animation.getVisibility() == View.GONE));
        assertEquals("空调已关闭", phone.toast());
        assertEquals(View.VISIBLE, ((ViewGroup) power).getChildAt(0).getVisibility());
    }

    @Test
    public void lightsAndModesAreSwitchedAndTheMasterSwitchFollowsTheLights() {
        openSmart(SmartLightActivity.class);
        assertEquals(SmartLightActivity.class, phone.top().getClass());
        // lights: door, ceiling, ambience; the ceiling light alone is on
        assertEquals("212", device(1).optString("status"));
        View master = ((ViewGroup) phone.view("btn_power")).getChildAt(0);
        View ceiling = ((ViewGroup) phone.view("btn_layout1")).getChildAt(0);
        assertTrue(PersonalSteps.await(phone, () -> shows(ceiling, R.drawable.img_smart_light_11)));
        assertTrue(shows(master, R.drawable.img_smart_power01));

        // the last light off: the master switch shows off too
        press("btn_layout1");
        assertTrue(PersonalSteps.await(phone, () -> "222".equals(device(1).optString("status")) && shows(ceiling, R.drawable.img_smart_light_10)));
        assertEquals("顶灯已关闭", phone.toast());
        assertTrue(PersonalSteps.await(phone, () -> shows(master, R.drawable.img_smart_power00)));

        // the master switch turns every light on
        press("btn_power");
        assertTrue(PersonalSteps.await(phone, () -> "111".equals(device(1).optString("status")) && shows(master, R.drawable.img_smart_power01)));
        assertTrue(shows(((ViewGroup) phone.view("btn_layout3")).getChildAt(0), R.drawable.img_smart_light_31));

        // one mode at a time: sleep, then welcome
        press("btn_layout4");
        assertTrue(PersonalSteps.await(phone, () -> "212".equals(device(2).optString("status"))));
        press("btn_layout5");
        assertTrue(PersonalSteps.await(phone, () -> "122".equals(device(2).optString("status"))
                && shows(((ViewGroup) phone.view("btn_layout5")).getChildAt(0), R.drawable.img_smart_mode_21)
                && shows(((ViewGroup) phone.view("btn_layout4")).getChildAt(0), R.drawable.img_smart_mode_10)));
    }
}

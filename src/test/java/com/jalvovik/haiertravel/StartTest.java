package com.jalvovik.haiertravel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.cosmoplat.rv.device.AppTestRunner;
import com.cosmoplat.rv.device.Phone;
import com.jalvovik.extend.helpers.HelperShared;

import org.junit.Test;
import org.junit.runner.RunWith;

/** S1/S2: the splash, then the guide on a first run or straight to the main screen later. */
@RunWith(AppTestRunner.class)
public class StartTest {

    private final Phone phone = new Phone();

    @Test
    public void firstRunShowsWelcomeThenGuideThenMainTabs() {
        assertTrue(HelperShared.isFirstLogin());
        assertEquals(WelcomeActivity.class, phone.launch().getClass());
        phone.waitFor(2900);
        assertEquals(WelcomeActivity.class, phone.top().getClass());
        phone.waitFor(200);
        assertEquals(GuideActivity.class, phone.top().getClass());

        phone.swipe("view_pager", 3);
        phone.tap("btn_enter");
        assertEquals(MainActivity.class, phone.top().getClass());
        assertFalse(HelperShared.isFirstLogin());
        assertEquals(1, phone.find("btn_layout1").size());
        assertEquals(1, phone.find("btn_layout3").size());
    }

    @Test
    public void laterRunGoesStraightToMain() {
        HelperShared.setFirstLogin(false);
        phone.launch();
        phone.waitFor(3000);
        assertEquals(MainActivity.class, phone.top().getClass());
    }
}

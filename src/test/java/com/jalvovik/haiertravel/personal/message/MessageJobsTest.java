/*
 * Checks unread messages end to end. A saved travel requirement gives user 3 an unread message,
 * and the server's count of status 2 messages gives the expected number. The main screen's badge
 * must show that number with one flag. Opening the message list must bring the server count to
 * zero and clear both badges once back on the main screen.
 */
package com.jalvovik.haiertravel.personal.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.cosmoplat.rv.device.AppTestRunner;
import com.cosmoplat.rv.device.Phone;
import com.jalvovik.extend.helpers.HelperShared;
import com.jalvovik.haiertravel.MainActivity;
import com.jalvovik.haiertravel.personal.PersonalSteps;

import org.junit.Test;
import org.junit.runner.RunWith;

/** P3: messages, the unread ones marked read, and the badges on the main screen. */
@RunWith(AppTestRunner.class)
public class MessageJobsTest {

    private final Phone phone = new Phone();

    private static int unread(String userId) {
        // Status 2 counts unread messages; optInt gives 0 when total is absent.
        return PersonalSteps.post("user/getMessageCount", "userId", userId, "status", "2").optInt("total");
    }

    @Test
    public void openingTheListMarksUnreadMessagesReadAndClearsTheBadges() {
        // a custom-trip request leaves the traveller an unread message
        PersonalSteps.post("other/saveTravelRequirement", "userId", "3", "peopleName", "张三", "phone", "13900000003",
                "trJson", "{\"placeTo\":\"大理\",\"beginTime\":\"2030-05-01\",\"persons\":2}");
        // The count is taken before login, so the badge text below is compared with the server's
        // own figure.
        int unread = unread("3");
        assertTrue(unread > 0);
        phone.home();
        HelperShared.setExit();
        // After setExit, a dialog appears, and its negative button dismisses it.
        PersonalSteps.await(phone, () -> !phone.find("android:button2").isEmpty());
        phone.tap("android:button2");
        phone.tap("btn_layout3");
        // Index 0 picks the first view with this id on screen.
        phone.tap("btn_layout4", 0);
        phone.loginAs("13900000003", "rv2019");
        // The badges appear only after login, so both the number and a single flag are awaited.
        assertTrue(PersonalSteps.await(phone, () -> !phone.find("txt_num").isEmpty() && phone.find("img_flag").size() == 1));
        assertEquals(String.valueOf(unread), phone.text("txt_num"));
        phone.tap("btn_layout4", 0);
        PersonalSteps.await(phone, () -> phone.top() instanceof MessageActivity && !PersonalSteps.texts(phone, "content_view", "txt_content").isEmpty());
        assertTrue(PersonalSteps.texts(phone, "content_view", "txt_content").contains("您的定制需求（大理）已提交，旅行顾问将尽快与您联系。"));
        // Marking messages read happens on the server, so the count is polled until it reaches
        // zero.
        assertTrue(PersonalSteps.await(phone, () -> unread("3") == 0));

        phone.back();
        assertEquals(MainActivity.class, phone.top().getClass());
        // The main screen is polled until both badge views are gone.
        assertTrue(PersonalSteps.await(phone, () -> phone.find("txt_num").isEmpty() && phone.find("img_flag").isEmpty()));
    }
}

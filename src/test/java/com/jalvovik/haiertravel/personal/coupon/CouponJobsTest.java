/*
 * Drives the coupon screen on a simulated phone. Each test logs in through the personal entry and
 * waits until the coupon activity shows both lists. It then finds rows by their name text: usable
 * coupons are in the first list and the others in the second. Rows are clicked directly, and
 * settle lets the resulting navigation finish before the assertions read the top activity.
 */
package com.jalvovik.haiertravel.personal.coupon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.cosmoplat.rv.device.AppTestRunner;
import com.cosmoplat.rv.device.Phone;
import com.cosmoplat.rv.R;
import com.jalvovik.haiertravel.camp.CampActivity;
import com.jalvovik.haiertravel.camp.CampDetailActivity;
import com.jalvovik.haiertravel.line.LineActivity;
import com.jalvovik.haiertravel.personal.PersonalSteps;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;

/** P1: my coupons, usable and others, the usage note and "use". */
@RunWith(AppTestRunner.class)
public class CouponJobsTest {

    private final Phone phone = new Phone();

    private void open() {
        PersonalSteps.openEntry(phone, "btn_layout3", "13800000001", "123456");
        // Waiting for the second list to have children, not just for the activity, ensures both
        // lists are filled before any row is looked up by name.
        PersonalSteps.await(phone, () -> phone.top() instanceof CouponActivity && !phone.find("content_view_2").isEmpty());
    }

    private View rowNamed(String listId, String name) {
        return PersonalSteps.rowWith(phone, listId, "txt_name", name);
    }

    private void use(String name) {
        rowNamed("content_view_1", name).findViewById(R.id.btn_view).performClick();
        // settle lets the activity started by the click reach the top before the caller checks its
        // class.
        phone.settle();
    }

    @Test
    public void usableAndOtherCouponsShowTheirNoteAndUseOpensTheList() {
        open();
        // Every usable row carries a use button, so the number of button texts equals the list's
        // child count.
        assertTrue(PersonalSteps.texts(phone, "content_view_1", "btn_view").size()
                == PersonalSteps.list(phone, "content_view_1").getChildCount());
        assertTrue(PersonalSteps.texts(phone, "content_view_2", "txt_name").contains("春季特惠券"));
        // Rows in the second list show no use button at all.
        assertTrue(PersonalSteps.texts(phone, "content_view_2", "btn_view").isEmpty());

        rowNamed("content_view_1", "营地9折券").findViewById(R.id.btn_action).performClick();
        phone.settle();
        assertEquals(List.of("使用说明：此优惠券仅限营地产品使用"), PersonalSteps.texts(phone, "content_view_1", "txt_desc"));

        use("营地9折券");
        assertEquals(CampActivity.class, phone.top().getClass());
        // back returns to the coupon screen, so the second use starts from the same list.
        phone.back();
        use("旅行立减200");
        assertEquals(LineActivity.class, phone.top().getClass());
    }

    @Test
    public void couponForOneCampOpensThatCampsDetail() {
        open();
        use("金沙滩营地专享100元");
        assertTrue(PersonalSteps.await(phone, () -> phone.top() instanceof CampDetailActivity));
    }

    @Test
    public void onlyOneUsageNoteIsOpenAcrossBothListsAndASecondTapClosesIt() {
        open();
        View usable = rowNamed("content_view_1", "满500减50");
        View expired = rowNamed("content_view_2", "春季特惠券");
        usable.findViewById(R.id.btn_action).performClick();
        phone.settle();
        // Opening a note in the other list must close the one already open in the first list.
        expired.findViewById(R.id.btn_action).performClick();
        phone.settle();
        assertTrue(PersonalSteps.texts(phone, "content_view_1", "txt_desc").isEmpty());
        assertEquals(List.of("使用说明：此优惠券适用于平台所有商品"), PersonalSteps.texts(phone, "content_view_2", "txt_desc"));
        // The row is looked up again rather than reusing expired, so the click goes to the row as
        // it is currently bound.
        rowNamed("content_view_2", "春季特惠券").findViewById(R.id.btn_action).performClick();
        phone.settle();
        assertTrue(PersonalSteps.texts(phone, "content_view_2", "txt_desc").isEmpty());
    }
}

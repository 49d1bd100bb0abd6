/*
 * Checks the favourites screen against server data created with PersonalSteps.post. Each test
 * first saves favourites, and in one case notes, for a user, then logs in and reads the list's
 * titles. Every id it saves goes into added or notes, and the @After method deletes them after
 * each test, so later tests meet the same server data. The tab helper waits for the swipe refresh
 * to stop, so titles are only read after a reload has finished.
 */
package com.jalvovik.haiertravel.personal.favorite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;

import com.cosmoplat.rv.device.AppTestRunner;
import com.cosmoplat.rv.device.Phone;
import com.jalvovik.haiertravel.line.LineDetailActivity;
import com.jalvovik.haiertravel.personal.PersonalSteps;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;

/** P2: my favourites, by tab, paged, opened and removed with a long press. */
@RunWith(AppTestRunner.class)
public class FavoriteJobsTest {

    private final Phone phone = new Phone();
    /**
     * Ids returned by collect, passed to updateUserCollection after the test in the order they
     * were saved.
     */
    private final List<String> added = new ArrayList<>();
    /**
     * Ids of notes created by travel/saveNotes, deleted after the favourites are undone.
     */
    private final List<String> notes = new ArrayList<>();

    private void collect(String userId, String type, String mainId) {
        // The save response's data.id is the record id, not the mainId that was favourited.
        added.add(PersonalSteps.post("common/saveUserCollection", "userId", userId, "type", type, "mainId", mainId)
                .optJSONObject("data").optString("id"));
    }

    /** Leaves the stand-in's favourites and notes as the test found them (other tests share it). */
    @After
    public void removeWhatWasAdded() {
        for (String id : added) {
            PersonalSteps.post("common/updateUserCollection", "id", id);
        }
        for (String id : notes) {
            PersonalSteps.post("travel/deleteNotes", "id", id);
        }
    }

    private Set<String> titles() {
        // A set ignores order and duplicates, so assertions hold whatever order the server sorts
        // the rows in.
        return new HashSet<>(PersonalSteps.texts(phone, "content_view", "txt_title"));
    }

    private void tab(String id) {
        phone.tap(id);
        // Reading titles while the refresh is running could still see the previous tab's rows.
        PersonalSteps.await(phone, () -> !((android.support.v4.widget.SwipeRefreshLayout) phone.view("refreshable_view")).isRefreshing());
    }

    @Test
    public void tabsFilterByKindAndALongPressRemovesOne() {
        collect("3", "8", "101");
        collect("3", "9", "201");
        collect("3", "3", "301");
        collect("3", "4", "311");
        PersonalSteps.openEntry(phone, "btn_layout2", "13900000003", "rv2019");
        // Four favourites of four different types were saved, and the default tab shows all of
        // them.
        PersonalSteps.await(phone, () -> phone.top() instanceof MyFavoriteActivity && titles().size() == 4);
        assertEquals(Set.of("青岛金沙滩房车露营地", "青岛-威海海岸线房车自驾5日游", "青岛金沙滩房车露营初体验", "房车旅行新手攻略"), titles());

        // The first tab keeps only the type 9 favourite, whose row opens a tour detail.
        tab("btn_tab1");
        assertEquals(Set.of("青岛-威海海岸线房车自驾5日游"), titles());
        PersonalSteps.row(phone, "content_view", 0).performClick();
        phone.settle();
        assertEquals(LineDetailActivity.class, phone.top().getClass());
        phone.back();

        tab("btn_tab3");
        assertEquals(Set.of("青岛金沙滩房车露营初体验", "房车旅行新手攻略"), titles());
        // A long press asks for confirmation, and confirm_btn then removes the favourite.
        PersonalSteps.rowWith(phone, "content_view", "txt_title", "房车旅行新手攻略").performLongClick();
        phone.settle();
        phone.tap("confirm_btn");
        assertTrue(PersonalSteps.await(phone, () -> titles().equals(Set.of("青岛金沙滩房车露营初体验"))));
        assertTrue(ShadowToast.showedToast("取消收藏成功"));
        // The type filter "3,4" asks for both kinds shown on this tab; one of the two remains
        // after the removal.
        JSONArray left = PersonalSteps.post("user/getUserCollectionList", "userId", "3", "type", "3,4").optJSONArray("data");
        assertEquals(1, left.length());
    }

    @Test
    public void theNextPageLoadsWhenTheListIsScrolledToItsEnd() {
        // User 9 gets 3 note favourites of type 3, then 6 of type 8, 5 of type 9 and 8 more of
        // type 3, which is 22 in all.
        for (int i = 0; i < 3; i++) {
            String id = PersonalSteps.post("travel/saveNotes", "userId", "9", "title", "小编游记" + i, "content", "正文", "code", "2")
                    .optJSONObject("data").optString("id");
            notes.add(id);
            collect("9", "3", id);
        }
        for (String id : new String[]{"101", "102", "103", "104", "105", "106"}) collect("9", "8", id);
        for (String id : new String[]{"201", "202", "203", "204", "205"}) collect("9", "9", id);
        for (String id : new String[]{"301", "302", "303", "305", "311", "312", "313"}) collect("9", "3", id);
        collect("9", "3", "304");
        PersonalSteps.openEntry(phone, "btn_layout2", "13900000009", "editor9");
        // A one-element array lets the lambda below read a list assigned after the array is
        // created.
        RecyclerView[] list = new RecyclerView[1];
        PersonalSteps.await(phone, () -> phone.top() instanceof MyFavoriteActivity && !phone.find("content_view").isEmpty());
        list[0] = PersonalSteps.list(phone, "content_view");
        // The first page shows 20 of the 22 favourites, plus one extra adapter item.
        assertEquals(20 + 1, list[0].getAdapter().getItemCount());
        list[0].smoothScrollToPosition(list[0].getAdapter().getItemCount() - 1);
        // The smooth scroll needs real time to reach the end and trigger the next page load.
        phone.waitFor(2500);
        // After the next page loads, all 22 are shown, still with the one extra item.
        assertTrue(PersonalSteps.await(phone, () -> list[0].getAdapter().getItemCount() == 22 + 1));
    }
}

/*
 * Tests the user's travel notes as a fixed account opened through PersonalSteps.openEntry. A note
 * is written with a type and a picture and then published, a seeded note is opened and deleted by
 * long press, and a draft is kept, edited and published. The tests also check what a note needs
 * before it can be kept or published. Each check looks at both the screens and what
 * travel/getNotesList returns for user id 2. addPicture answers the media picker's request
 * directly, and deleteTheNotesWritten runs after every test to remove the notes these tests
 * create.
 */
package com.jalvovik.haiertravel.personal.travels;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;

import com.cosmoplat.rv.R;
import com.cosmoplat.rv.device.AppTestRunner;
import com.cosmoplat.rv.device.Phone;
import com.jalvovik.haiertravel.personal.PersonalSteps;
import com.jalvovik.haiertravel.travels.TravelsDetailActivity;
import com.util.PickerActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** P4: my travel notes: write one (types, pictures), publish or keep as a draft, open and delete. */
@RunWith(AppTestRunner.class)
public class TravelNotesJobsTest {

    /**
     * JUnit 4 makes a new instance, and so a new Phone, for each test method.
     */
    private final Phone phone = new Phone();

    private void openMyNotes() {
        // The list counts as loaded once MyTravelsActivity is on top and shows at least one
        // cardView, so the user must already have a note.
        PersonalSteps.openEntry(phone, "btn_layout1", "13800000002", "abc123");
        PersonalSteps.await(phone, () -> phone.top() instanceof MyTravelsActivity && !phone.find("cardView").isEmpty());
    }

    private List<String> titles() {
        return PersonalSteps.texts(phone, "content_view", "txt_title");
    }

    private void tickType(String name) {
        // Tapping a type row toggles its tick; settle lets the row redraw before the next check.
        PersonalSteps.rowWith(phone, "content_view_type", "txt_name", name).performClick();
        phone.settle();
    }

    /**
     * Taps the "add" tile and picks one new picture. The media picker (PickerActivity) embeds its pages with a
     * LocalActivityManager, which Robolectric cannot start, so the picker's answer is handed back as it returns it.
     */
    private void addPicture(String name) throws Exception {
        // The add tile is always the last child of content_view: 1 child with no pictures, 2 after
        // one picture.
        PersonalSteps.row(phone, "content_view", PersonalSteps.list(phone, "content_view").getChildCount() - 1).performClick();
        // Takes the result request that the tap started, so it can be answered below with the same
        // intent.
        ShadowActivity.IntentForResult request = shadowOf(phone.top()).getNextStartedActivityForResult();
        assertEquals(PickerActivity.class.getName(), request.intent.getComponent().getClassName());
        File file = new File(phone.app().getCacheDir(), name);
        try (FileOutputStream os = new FileOutputStream(file)) {
            // A 40x30 JPEG in the cache dir gives the form a real file to upload.
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, os);
        }
        ArrayList<String> paths = new ArrayList<>();
        paths.add(file.getPath());
        // Hands the path list back under "data" with RESULT_OK, as the picker returns it.
        shadowOf(phone.top()).receiveResult(request.intent, Activity.RESULT_OK, new Intent().putStringArrayListExtra("data", paths));
        phone.settle();
    }

    /** The user's note (code 1 draft, 2 published) whose field has this value, as the stand-in lists it. */
    private static JSONObject myNote(String userId, String code, String key, String value) {
        // Only the first 100 notes are searched. The first note whose field equals value is
        // returned, and null when none matches or the list is missing.
        JSONArray notes = PersonalSteps.post("travel/getNotesList", "userId", userId, "code", code, "limit", "100").optJSONArray("data");
        for (int i = 0; notes != null && i < notes.length(); i++) {
            if (value.equals(notes.optJSONObject(i).optString(key))) {
                return notes.optJSONObject(i);
            }
        }
        return null;
    }

    /** Deletes the notes these tests write, which would otherwise show in everyone's travels feed. */
    @After
    public void deleteTheNotesWritten() {
        // Checks drafts ("1") and published notes ("2") for each title or content these tests use.
        // Only the first match per field and code is deleted.
        for (String code : new String[]{"1", "2"}) {
            for (String[] field : new String[][]{{"title", "洱海骑行"}, {"title", "待删除的游记"}, {"title", "还在写的游记"}, {"content", "有了内容"}}) {
                JSONObject note = myNote("2", code, field[0], field[1]);
                if (note != null) {
                    PersonalSteps.post("travel/deleteNotes", "id", note.optString("id"));
                }
            }
        }
    }

    @Test
    public void aNoteWrittenWithATypeAndAPictureIsPublishedToMyList() throws Exception {
        openMyNotes();
        phone.tap("btn_new");
        assertEquals("写游记", phone.text("txt_title"));
        phone.type("txt_name", "洱海骑行");
        phone.type("txt_content", "环海一圈，风很大。");
        tickType("摄影");
        addPicture("erhai.jpg");
        // The new picture plus the add tile make 2 children.
        assertEquals(2, PersonalSteps.list(phone, "content_view").getChildCount());

        phone.tap("btn_action");
        phone.tap("confirm_btn");
        // Publishing returns to the list, and the title is polled because the list reloads
        // afterwards.
        assertTrue(PersonalSteps.await(phone, () -> phone.top() instanceof MyTravelsActivity && titles().contains("洱海骑行")));
        assertTrue(ShadowToast.showedToast("发布成功"));

        JSONObject note = myNote("2", "2", "title", "洱海骑行");
        assertEquals("环海一圈，风很大。", note.optString("content"));
        assertEquals(1, note.optJSONArray("imageList").length());
        // The one picture was uploaded, so its stored path starts with "upload/".
        assertTrue(note.optJSONArray("imageList").optJSONObject(0).optString("pictrue").startsWith("upload/"));
        // The ticked type is stored as a label holding its id and name.
        assertEquals("134", note.optJSONArray("labelList").optJSONObject(0).optString("strategyLabel"));
        assertEquals("摄影", note.optJSONArray("labelList").optJSONObject(0).optString("name"));
    }

    @Test
    public void aNoteOpensAndALongPressDeletesIt() {
        // Seeds a published note straight through the backend, so this test does not depend on the
        // writing screen.
        PersonalSteps.post("travel/saveNotes", "userId", "2", "title", "待删除的游记", "content", "正文", "strategyLabel", "131", "code", "2");
        openMyNotes();
        PersonalSteps.rowWith(phone, "content_view", "txt_title", "待删除的游记").performClick();
        phone.settle();
        assertTrue(PersonalSteps.await(phone, () -> phone.top() instanceof TravelsDetailActivity && "待删除的游记".equals(phone.text("txt_name"))));
        phone.back();

        PersonalSteps.rowWith(phone, "content_view", "txt_title", "待删除的游记").performLongClick();
        phone.settle();
        phone.tap("confirm_btn");
        // A long press opens the delete confirmation; after the toast the row is gone, and the
        // backend no longer lists the note.
        assertTrue(PersonalSteps.await(phone, () -> ShadowToast.showedToast("删除成功") && !titles().contains("待删除的游记")));
        assertEquals(null, myNote("2", "2", "title", "待删除的游记"));
    }

    @Test
    public void aDraftIsKeptAmongTheDraftsThenEditedAndPublished() {
        openMyNotes();
        phone.tap("btn_new");
        phone.type("txt_name", "还在写的游记");
        tickType("美食");
        phone.tap("btn_draft");
        assertTrue(PersonalSteps.await(phone, () -> phone.top() instanceof MyTravelsActivity));
        assertTrue(ShadowToast.showedToast("草稿已保存"));
        // A draft is not among the published notes; btn_action on this list opens the drafts.
        assertFalse(titles().contains("还在写的游记"));

        phone.tap("btn_action");
        assertTrue(PersonalSteps.await(phone, () -> phone.top() instanceof TravelsOldActivity && titles().contains("还在写的游记")));
        PersonalSteps.rowWith(phone, "content_view", "txt_title", "还在写的游记").performClick();
        phone.settle();
        // Opening a draft brings back its title and its ticked type, under the heading "编辑草稿".
        assertEquals("编辑草稿", phone.text("txt_title"));
        assertEquals("还在写的游记", phone.text("txt_name"));
        View ticked = PersonalSteps.rowWith(phone, "content_view_type", "txt_name", "美食").findViewById(R.id.img_chk);
        assertEquals(View.VISIBLE, ticked.getVisibility());

        phone.type("txt_content", "写完了。");
        phone.tap("btn_action");
        phone.tap("confirm_btn");
        // Once published, the note leaves the drafts list and shows on my list after back.
        assertTrue(PersonalSteps.await(phone, () -> phone.top() instanceof TravelsOldActivity && !titles().contains("还在写的游记")));
        phone.back();
        assertTrue(PersonalSteps.await(phone, () -> phone.top() instanceof MyTravelsActivity && titles().contains("还在写的游记")));
    }

    @Test
    public void aNoteNeedsATitleOrContentToBeKeptAndBothToBePublished() throws Exception {
        openMyNotes();
        phone.tap("btn_new");
        phone.tap("btn_draft");
        // An empty form cannot even be saved as a draft.
        assertEquals("请输入游记标题或内容", phone.toast());
        phone.type("txt_name", "只有标题");
        phone.waitFor(100);
        // A title alone leaves publish disabled, and adding content enables it. The short waits
        // let the button update after typing.
        assertFalse(phone.view("btn_action").isEnabled());
        phone.type("txt_content", "有了内容");
        phone.waitFor(100);
        assertTrue(phone.view("btn_action").isEnabled());

        // a picture taken off again with its delete mark is not sent
        addPicture("removed.jpg");
        // Row 0 is the added picture; its delete mark leaves only the add tile.
        PersonalSteps.row(phone, "content_view", 0).findViewById(R.id.btn_delete).performClick();
        phone.settle();
        assertEquals(1, PersonalSteps.list(phone, "content_view").getChildCount());
        // a draft may go without a title; the drafts list shows its content instead
        phone.type("txt_name", "");
        phone.tap("btn_draft");
        assertTrue(PersonalSteps.await(phone, () -> phone.top() instanceof MyTravelsActivity));
        JSONObject draft = myNote("2", "1", "content", "有了内容");
        assertEquals("", draft.optString("title"));
        assertEquals(0, draft.optJSONArray("imageList").length());
        phone.tap("btn_action");
        // The drafts list shows the content in place of the missing title.
        assertTrue(PersonalSteps.await(phone, () -> phone.top() instanceof TravelsOldActivity && titles().contains("有了内容")));
    }
}

/*
 * Drives the review flow end to end on a simulated phone. A camp order is placed, marked paid and
 * completed on BackendServer, opened from the order list, and reviewed in CommentNewActivity; the
 * camp's review list and the server's getEvaluateList are then checked for the new entry. Other
 * cases cover the editor's two refusals, one made locally and one returned by the server, and the
 * comment list started directly by intent. Each test ends with OrderSteps.cancelPlaced.
 */
package com.jalvovik.haiertravel.single.comment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.cosmoplat.rv.device.AppTestRunner;
import com.cosmoplat.rv.device.Gallery;
import com.cosmoplat.rv.device.Phone;
import com.jalvovik.extend.models.single.CommentModel;
import com.jalvovik.haiertravel.camp.CampDetailActivity;
import com.jalvovik.haiertravel.personal.order.OrderSteps;
import com.jalvovik.haiertravel.personal.order.detail.OrderCampBookDetailActivity;
import com.tools.adapters.ViewFooterAdapter;
import com.util.PickerActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import backend.BackendServer;

/** O4: reviews of a travelled order (CommentNewActivity) and the review and comment lists (CommentActivity). */
@RunWith(AppTestRunner.class)
public class CommentJobsTest {

    /**
     * One simulated device per test instance; JUnit builds a new instance for every test method,
     * so no screen state crosses tests.
     */
    private final Phone phone = new Phone();

    /**
     * Runs after each test even when an assertion fails, so the OrderSteps.cancelPlaced call is
     * never skipped.
     */
    @After
    public void cancelOpenOrders() {
        OrderSteps.cancelPlaced();
    }

    /** The text of a view on screen, or "" while it is hidden. */
    private String shownText(String id) {
        return phone.find(id).isEmpty() ? "" : phone.text(id);
    }

    /**
     * Writes an 8 by 8 JPEG into the app's external files directory and makes it the only path
     * Gallery lists. Clearing first keeps paths from an earlier test out of the picker, and
     * registering Gallery under the MediaStore authority lets the picker's query reach it.
     */
    private void picture(String name) throws Exception {
        File file = new File(phone.app().getExternalFilesDir(null), name);
        try (FileOutputStream os = new FileOutputStream(file)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, os);
        }
        Gallery.paths.clear();
        Gallery.paths.add(file.getPath());
        Robolectric.setupContentProvider(Gallery.class, MediaStore.AUTHORITY);
    }

    /** A camp order of user 2 at camp 101, paid and travelled, its detail opened from the order list. */
    private JSONObject travelledOrderDetail() throws Exception {
        JSONObject order = OrderSteps.campOrder(3);
        // Paid first, then completed, each asserted, so a refused status change fails here rather
        // than as a timeout on the status wait below.
        assertTrue(BackendServer.markPaid(order.getString("id")));
        assertTrue(BackendServer.markCompleted(order.getString("id")));
        OrderSteps.openOrders(phone, "btn_tab0");
        OrderSteps.tapRow(phone, order.getString("id"), null);
        // Polls until the status view shows the completed-travel text; shownText gives "" while
        // the view is absent, so polls made before it exists simply compare unequal.
        assertTrue(phone.until(() -> "已完成出行".equals(shownText("txt_order_status"))));
        return order;
    }

    /**
     * Depth-first search that checks a view before its children and returns the first TextView
     * whose text equals the string exactly, or null. It finds buttons by their label, such as the
     * picker's done button.
     */
    private static View withText(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = withText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Depth-first search for the first ListView at or under root; the instanceof test in the loop
     * condition makes a plain view end with null instead of failing the cast.
     */
    private static ListView firstList(View root) {
        if (root instanceof ListView) {
            return (ListView) root;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            ListView found = firstList(((ViewGroup) root).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * The backing list of the content_view adapter, read afresh on every call so polling sees rows
     * as they load.
     */
    @SuppressWarnings("unchecked")
    private List<CommentModel> rows() {
        return ((ViewFooterAdapter) ((RecyclerView) phone.view("content_view")).getAdapter()).data;
    }

    @Test
    public void reviewWithAPhotoIsSavedAndListedForTheCamp() throws Exception {
        picture("review.jpg");
        JSONObject order = travelledOrderDetail();
        phone.tap("btn_comment");
        assertEquals(CommentNewActivity.class, phone.top().getClass());
        assertEquals("发布评价", phone.text("txt_title"));
        // The publish button stays disabled while the review text is empty.
        assertFalse(phone.view("btn_action").isEnabled());

        phone.type("txt_content", "营地干净，海景很美，孩子玩得很开心。");
        // Lets 100 ms of app time pass before the enabled state is checked.
        phone.waitFor(100);
        assertTrue(phone.view("btn_action").isEnabled());
        RecyclerView photos = (RecyclerView) phone.view("content_view");
        // Clicking the first item of the photo list opens PickerActivity.
        photos.findViewHolderForAdapterPosition(0).itemView.performClick();
        phone.settle();
        assertEquals(PickerActivity.class, phone.top().getClass());
        // After btn_tab1, the first ListView under layout lists the picture written by picture();
        // its row 0 is picked and the done button returns to the editor.
        phone.tap("btn_tab1");
        ListView gallery = firstList(phone.view("layout"));
        gallery.performItemClick(gallery.getChildAt(0), 0, 0);
        withText(phone.view("layout"), "完成").performClick();
        phone.settle();
        assertEquals(CommentNewActivity.class, phone.top().getClass());
        // Two items: the picked picture plus the item that opened the picker.
        assertEquals(2, ((RecyclerView) phone.view("content_view")).getAdapter().getItemCount());

        // Publishing asks for confirmation; afterwards the app is back on the order detail with a
        // success toast, and that order no longer offers a review button.
        phone.tap("btn_action");
        phone.tap("confirm_btn");
        assertTrue(phone.until(() -> phone.top() instanceof OrderCampBookDetailActivity));
        assertEquals("提交成功", phone.toast());
        assertTrue(phone.until(() -> phone.find("btn_comment").isEmpty()));

        // the camp's reviews list it first, with its photo
        phone.tap("layout_name");
        // The wait covers both the switch to the camp detail and its review button appearing,
        // which must exist before it can be tapped.
        assertTrue(phone.until(() -> phone.top() instanceof CampDetailActivity && !phone.find("btn_comment").isEmpty()));
        phone.tap("btn_comment");
        assertEquals(CommentActivity.class, phone.top().getClass());
        assertTrue(phone.until(() -> !rows().isEmpty()));
        CommentModel mine = rows().get(0);
        assertEquals("营地干净，海景很美，孩子玩得很开心。", mine.getContent());
        assertEquals("芳芳爱旅行", mine.getPersonName());
        assertEquals(1, mine.getImages().size());
        assertTrue(mine.getImages().get(0).toString().contains("/resources/upload/"));
        assertTrue(phone.text("txt_title").startsWith("用户评论（"));
        // Cross-checks with the server: the first entry of getEvaluateList for camp 101 belongs to
        // the order reviewed here.
        assertEquals(order.getString("id"), new JSONObject(OrderSteps.post("common/getEvaluateList", "mainId", "101")
                .getJSONArray("data").getJSONObject(0).toString()).getString("orderId"));
    }

    @Test
    public void tooLongOrRepeatedReviewIsRefused() throws Exception {
        JSONObject order = travelledOrderDetail();
        phone.tap("btn_comment");
        StringBuilder text = new StringBuilder();
        // 501 characters of one repeated glyph; the editor refuses this length locally with a
        // toast and never opens the confirm dialog.
        for (int i = 0; i < 501; i++) {
            text.append('好');
        }
        phone.type("txt_content", text.toString());
        phone.tap("btn_action");
        assertEquals("评论字数过长", phone.toast());
        assertTrue(phone.find("confirm_btn").isEmpty());

        // the order was reviewed meanwhile (another phone): the server's refusal is shown and the editor stays
        OrderSteps.post("common/saveEvaluate", "evaluateId", OrderSteps.USER_ID, "mainId", "101",
                "orderId", order.getString("id"), "type", "7", "content", "好");
        // Shorter text passes the local check, so this time the confirm dialog opens and the
        // refusal comes from the server as a toast.
        phone.type("txt_content", "第二次评价");
        phone.tap("btn_action");
        phone.tap("confirm_btn");
        assertTrue(phone.until(() -> "该订单已评价".equals(phone.toast())));
        // Unlike the success path, the editor stays on top after the refusal.
        assertEquals(CommentNewActivity.class, phone.top().getClass());
    }

    @Test
    public void commentListShowsATravelNotesComments() throws Exception {
        // nothing in this build opens the list of plain comments (flag 1); it lists common/getCommentList by mainId
        String noteId = "301";
        // Reads the server's total first, so the title and the row count can be checked against
        // it.
        int total = OrderSteps.post("common/getCommentList", "mainId", noteId).getInt("total");
        assertTrue(total > 0);
        // Started directly, with flag 1 and the note id as extras.
        phone.start(new Intent(phone.app(), CommentActivity.class).putExtra("flag", 1).putExtra("id", noteId));
        assertTrue(phone.until(() -> !rows().isEmpty()));
        assertEquals("用户评论（" + total + "条）", phone.text("txt_title"));
        // The first page holds at most 25 rows: a total of 40 shows 25, a total of 7 shows all 7.
        assertEquals(Math.min(total, 25), rows().size());
        // Row times use three dash-joined two-digit groups, a space, then two two-digit groups
        // split by a colon.
        assertTrue(rows().get(0).getTime().matches("\\d\\d-\\d\\d-\\d\\d \\d\\d:\\d\\d"));
    }
}

/*
 * Exercises picture and video handling on a simulated phone. Pictures are written as small JPEG
 * files, served through the Gallery provider, and picked into a new travel note through
 * PickerActivity. The note's photo list is checked after picking, after deleting in
 * ShowPhotoActivity and after closing the picker empty-handed. The video case starts
 * ShowVideoActivity by intent and checks both the player's source and the result handed back on
 * delete.
 */
package com.jalvovik.haiertravel.single.image;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import cn.jzvd.Jzvd;
import cn.jzvd.JzvdStd;

import com.cosmoplat.rv.R;
import com.cosmoplat.rv.device.AppTestRunner;
import com.cosmoplat.rv.device.Gallery;
import com.cosmoplat.rv.device.Phone;
import com.jalvovik.haiertravel.personal.travels.MyTravelsActivity;
import com.jalvovik.haiertravel.personal.travels.TravelsNewActivity;
import com.util.PickerActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

/** X4: picking pictures through the media picker, the picture viewer with delete, and the video viewer. */
@RunWith(AppTestRunner.class)
public class ImageJobsTest {

    private final Phone phone = new Phone();

    /**
     * Polls the condition, advancing the app clock 100 ms before each check, so timers inside the
     * app keep moving while the test waits.
     */
    private boolean until(BooleanSupplier condition) {
        return phone.until(() -> {
            phone.waitFor(100);
            return condition.getAsBoolean();
        });
    }

    /**
     * Replaces the gallery with one 8 by 8 JPEG per name, in the order given, and registers
     * Gallery under the MediaStore authority so the picker's queries read these files.
     */
    private void gallery(String... names) throws Exception {
        Gallery.paths.clear();
        for (String name : names) {
            File file = new File(phone.app().getExternalFilesDir(null), name);
            try (FileOutputStream os = new FileOutputStream(file)) {
                Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, os);
            }
            Gallery.paths.add(file.getPath());
        }
        Robolectric.setupContentProvider(Gallery.class, MediaStore.AUTHORITY);
    }

    /** Personal tab, my travel notes (logging in), then a new note. */
    private void newNote() {
        phone.home();
        // Waits for the main screen's dialog and dismisses it with its second button.
        phone.until(() -> !phone.find("android:button2").isEmpty());
        phone.tap("android:button2");
        phone.tap("btn_layout3");
        // The first tap on this entry leads to login; after logging in, the same tap opens
        // MyTravelsActivity.
        phone.tap("btn_layout1", 0);
        phone.loginAs("13800000002", "abc123");
        phone.tap("btn_layout1", 0);
        assertTrue(until(() -> phone.top() instanceof MyTravelsActivity));
        phone.tap("btn_new");
        assertEquals(TravelsNewActivity.class, phone.top().getClass());
    }

    private RecyclerView photos() {
        return (RecyclerView) phone.view("content_view");
    }

    /**
     * Clicks the photo item at an adapter position and lets the screen change finish; the holder
     * must already be laid out, or findViewHolderForAdapterPosition gives null.
     */
    private void tapPhoto(int position) {
        photos().findViewHolderForAdapterPosition(position).itemView.performClick();
        phone.settle();
    }

    /**
     * Depth-first search that checks a view before its children and returns the first TextView
     * whose text equals the string exactly, or null.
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
     * First ListView in pre-order under the picker's layout view; lists.get(0) throws
     * IndexOutOfBoundsException when there is none.
     */
    private ListView galleryList() {
        List<View> lists = new ArrayList<>();
        collect(phone.view("layout"), ListView.class, lists);
        return (ListView) lists.get(0);
    }

    /**
     * Adds root and every descendant that is an instance of type, each parent before its children.
     */
    private static void collect(View root, Class<?> type, List<View> found) {
        if (type.isInstance(root)) {
            found.add(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                collect(((ViewGroup) root).getChildAt(i), type, found);
            }
        }
    }

    @Test
    public void pickedPicturesShowAndDeletingOneInItsViewerLeavesTheRest() throws Exception {
        gallery("IMG_1.jpg", "IMG_2.jpg", "IMG_3.jpg");
        newNote();
        // Before any picking the list holds one item, the one that opens the picker.
        assertEquals(1, photos().getAdapter().getItemCount());
        tapPhoto(0);
        assertEquals(PickerActivity.class, phone.top().getClass());
        phone.tap("btn_tab1");
        ListView list = galleryList();
        assertEquals(3, list.getCount());
        // Rows 0 and 2 are picked, so the note holds these two photos plus the picker item: three
        // in all.
        list.performItemClick(list.getChildAt(0), 0, 0);
        list.performItemClick(list.getChildAt(2), 2, 2);
        withText(phone.view("layout"), "完成").performClick();
        phone.settle();
        assertEquals(TravelsNewActivity.class, phone.top().getClass());
        assertEquals(3, photos().getAdapter().getItemCount());

        // Deleting from the viewer removes photo 0 only; the photo now first is the one from row
        // 2, IMG_3.jpg, as the path extra below shows.
        tapPhoto(0);
        assertEquals(ShowPhotoActivity.class, phone.top().getClass());
        assertEquals(View.VISIBLE, phone.view("btn_action").getVisibility());
        phone.tap("btn_action");
        phone.tap("confirm_btn");
        assertEquals(TravelsNewActivity.class, phone.top().getClass());
        assertEquals(2, photos().getAdapter().getItemCount());
        tapPhoto(0);
        assertTrue(phone.top().getIntent().getStringExtra("path").endsWith("IMG_3.jpg"));
        phone.tap("btn_action");
        // Cancelling the delete dialog and going back leaves both items in place.
        phone.tap("cancel_btn");
        phone.tap("btn_back");
        assertEquals(2, photos().getAdapter().getItemCount());
    }

    @Test
    public void pickerOpensOnTheCameraAllowsWhatIsLeftAndClosesEmptyHanded() throws Exception {
        gallery("IMG_1.jpg", "IMG_2.jpg", "IMG_3.jpg");
        newNote();
        tapPhoto(0);
        assertEquals(PickerActivity.class, phone.top().getClass());
        // The picker hides its third tab and offers a camera entry.
        assertEquals(View.GONE, phone.top().findViewById(com.hai.mediapicker.R.id.btn_tab3).getVisibility());
        assertTrue(withText(phone.view("layout"), "拍照") != null);
        phone.tap("btn_tab1");
        // With one photo picked the note holds two items, which moves the picker item to position
        // 1.
        list2(1);
        withText(phone.view("layout"), "完成").performClick();
        phone.settle();
        assertEquals(2, photos().getAdapter().getItemCount());

        tapPhoto(1);
        phone.tap("btn_tab1");
        // The reopened picker starts with nothing selected.
        assertTrue(withText(phone.view("layout"), "图片 0/8") != null);
        phone.tap("btn_tab2");
        // Closing from the second tab returns to the note and leaves the photo list unchanged.
        phone.tap("btn_close");
        assertEquals(TravelsNewActivity.class, phone.top().getClass());
        assertEquals(2, photos().getAdapter().getItemCount());
    }

    /**
     * Clicks one row of the gallery list, passing the row index as both position and id.
     */
    private void list2(int row) {
        ListView list = galleryList();
        list.performItemClick(list.getChildAt(row), row, row);
    }

    @Test
    public void videoViewerPlaysThePathAndDeleteHandsItsExtrasBack() throws Exception {
        // An empty file is enough, since only the path handed to the player is checked; the stream
        // is closed at once.
        File video = new File(phone.app().getExternalFilesDir(null), "VID_1.mp4");
        new FileOutputStream(video).close();
        Intent intent = new Intent(phone.app(), ShowVideoActivity.class);
        // The index and path extras must come back unchanged in the result bundle.
        intent.putExtra("index", 2);
        intent.putExtra("path", video.getPath());
        intent.putExtra("isDelete", true);
        Activity screen = phone.start(intent);
        JzvdStd player = screen.findViewById(R.id.surface_view);
        assertEquals(video.getPath(), player.jzDataSource.getCurrentUrl().toString());
        // Opening the screen sets the player's source to the path and leaves it preparing.
        assertEquals(Jzvd.STATE_PREPARING, player.state);

        phone.tap("btn_action");
        phone.tap("confirm_btn");
        // Confirming delete finishes the screen with result code 3003 and a data bundle echoing
        // index 2 and the path.
        assertTrue(screen.isFinishing());
        assertEquals(3003, shadowOf(screen).getResultCode());
        Bundle data = shadowOf(screen).getResultIntent().getBundleExtra("data");
        assertEquals(2, data.getInt("index"));
        assertEquals(video.getPath(), data.getString("path"));
    }
}

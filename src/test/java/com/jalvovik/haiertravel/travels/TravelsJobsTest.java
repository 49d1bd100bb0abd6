/*
 * Drives the Travels tab on a simulated phone: each test opens the main screen, finds a card by
 * title in the tab's list, and checks the travel note or strategy detail it opens. Likes,
 * favourites and comments are tried before and after logging in. Strategies also need WebPages to
 * fetch their web body and report it finished before their comments show.
 */
package com.jalvovik.haiertravel.travels;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.jzvd.Jzvd;
import cn.jzvd.JzvdStd;

import com.cosmoplat.rv.R;
import com.cosmoplat.rv.device.AppTestRunner;
import com.cosmoplat.rv.device.Phone;
import com.jalvovik.extend.view.SlidePageShowView;
import com.jalvovik.haiertravel.personal.setting.LoginActivity;
import com.jalvovik.haiertravel.single.image.ImageActivity;
import com.tools.scrollview.ObservableScrollView;

import com.jalvovik.haiertravel.single.web.WebPages;

import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;

/** T1 travel note detail and T2 strategy detail, opened from the Travels tab. */
@RunWith(AppTestRunner.class)
public class TravelsJobsTest {

    private final Phone phone = new Phone();

    /** Main screen after the splash, with the update offer turned down. */
    private void home() {
        phone.home();
        phone.until(() -> !phone.find("android:button2").isEmpty());
        phone.tap("android:button2");
    }

    /** On the Travels tab, taps the card with this title. */
    private void openCard(String title) {
        // Switches to the Travels tab and waits until more than three cards exist.
        phone.tap("btn_layout2");
        phone.until(() -> phone.find("cardView").size() > 3);
        RecyclerView list = (RecyclerView) phone.view("content_view");
        // Scrolls one item at a time so each holder is laid out before lookup; a null holder is
        // skipped, and if no card matches, an AssertionError naming the title is thrown.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            list.scrollToPosition(i);
            phone.settle();
            RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(i);
            if (holder != null && title.equals(((TextView) holder.itemView.findViewById(R.id.txt_title)).getText().toString())) {
                holder.itemView.performClick();
                phone.settle();
                return;
            }
        }
        throw new AssertionError("no card " + title);
    }

    /** Waits (real time) for the condition while the app's clock runs, for the screens' 100 ms refresh loops. */
    private boolean until(BooleanSupplier condition) {
        return phone.until(() -> {
            phone.waitFor(100);
            return condition.getAsBoolean();
        });
    }

    /**
     * One less than the comment list's item count, so a list of 11 items gives 10 comments.
     */
    private int comments() {
        return ((RecyclerView) phone.view("content_view")).getAdapter().getItemCount() - 1;
    }

    /**
     * The like count is the text of the second child of layout_like.
     */
    private String likes() {
        return ((TextView) ((ViewGroup) phone.view("layout_like")).getChildAt(1)).getText().toString();
    }

    @Test
    public void travelNoteShowsItsContentAndTakesLikeFavouriteAndComment() {
        home();
        openCard("青岛金沙滩房车露营初体验");
        assertTrue(until(() -> phone.top() instanceof TravelsDetailActivity && phone.text("txt_comment_num").contains("条评论")
                && !phone.find("layout_comment").isEmpty()));
        assertEquals("青岛金沙滩房车露营初体验", phone.text("txt_name"));
        assertEquals("小明", phone.text("txt_person"));
        assertEquals("青岛市黄岛区金沙滩", phone.text("txt_place"));
        assertTrue(phone.text("txt_content").startsWith("第一次住房车"));
        // Only ten comments show at first; the scroll test below loads the rest.
        assertEquals(10, comments());

        // Liking without a session opens LoginActivity; after logging in, the like has to be
        // tapped again.
        phone.tap("layout_like");
        assertEquals(LoginActivity.class, phone.top().getClass());
        phone.loginAs("13900000003", "rv2019");
        // Half a second of app time passes before the count is read.
        phone.waitFor(500);
        int before = Integer.parseInt(likes());
        phone.tap("layout_like");
        // Each like tap toggles: the first raises the count by one, the second returns it to the
        // starting value.
        assertTrue(until(() -> likes().equals(String.valueOf(before + 1))));
        phone.tap("layout_like");
        assertTrue(until(() -> likes().equals(String.valueOf(before))));

        phone.tap("btn_favorite");
        assertTrue(until(() -> "已加入收藏".equals(phone.toast())));
        phone.tap("btn_favorite");
        assertTrue(until(() -> "已移出收藏".equals(phone.toast())));

        // Records the count text so the wait below ends once a new total is shown.
        String total = phone.text("txt_comment_num");
        phone.tap("btn_comment");
        phone.type("txt_comment_edit", "请问营地能停几辆房车？");
        phone.tap("btn_submit");
        phone.tap("confirm_btn");
        assertTrue(until(() -> "评论成功".equals(phone.toast())));
        assertTrue(until(() -> !phone.text("txt_comment_num").equals(total)));
        // The new comment is the second txt_content on screen, index 1, because index 0 holds the
        // note's own text.
        assertEquals("请问营地能停几辆房车？", ((TextView) phone.view("txt_content", 1)).getText().toString());
    }

    @Test
    public void strategyShowsItsWebBodyThenComments() throws Exception {
        home();
        openCard("房车旅行新手攻略");
        assertTrue(until(() -> phone.top() instanceof StrategyDetailActivity && !WebPages.webViews(phone).isEmpty()));
        String url = shadowOf(WebPages.webViews(phone).get(0)).getLastLoadedUrl();
        // The strategy's web body is loaded from a detail URL carrying its id.
        assertTrue(url, url.endsWith("/appDetail/strategyDetail?id=311"));
        assertTrue(WebPages.fetch(url).contains("C1驾照可驾驶"));
        // Comments stay hidden until the web body reports finished loading.
        assertTrue(phone.find("layout_comment").isEmpty());
        WebPages.finishLoading(phone);
        assertTrue(until(() -> !phone.find("layout_comment").isEmpty()));
        assertEquals("房车旅行新手攻略", phone.text("txt_name"));
        assertTrue(phone.text("txt_comment_num").matches("共 \\d+ 条评论"));
    }

    @Test
    public void strategyTakesLikeFavouriteAndCommentOnceLoggedIn() {
        home();
        openCard("露营装备清单");
        assertTrue(until(() -> phone.top() instanceof StrategyDetailActivity && !WebPages.webViews(phone).isEmpty()));
        WebPages.finishLoading(phone);
        phone.waitFor(500);
        // Favouriting without a session leads to login and does not count; the favourite tap after
        // login is the one that adds it.
        phone.tap("btn_favorite");
        phone.loginAs("13800000002", "abc123");
        phone.waitFor(500);
        int before = Integer.parseInt(likes());
        phone.tap("layout_like");
        assertTrue(until(() -> likes().equals(String.valueOf(before + 1))));
        phone.tap("btn_favorite");
        assertTrue(until(() -> "已加入收藏".equals(phone.toast())));

        phone.tap("btn_comment");
        phone.type("txt_comment_edit", "清单很全，收藏了");
        phone.tap("btn_submit");
        phone.tap("confirm_btn");
        assertTrue(until(() -> "评论成功".equals(phone.toast())));
        assertTrue(until(() -> !phone.find("layout_comment").isEmpty()));
        assertEquals("清单很全，收藏了", ((TextView) phone.view("txt_content", 1)).getText().toString());

        // Like and favourite are toggled back, returning the count to its starting value.
        phone.tap("layout_like");
        assertTrue(until(() -> likes().equals(String.valueOf(before))));
        phone.tap("btn_favorite");
        assertTrue(until(() -> "已移出收藏".equals(phone.toast())));
    }

    @Test
    public void moreCommentsLoadWhenScrolledToTheEnd() {
        home();
        openCard("青岛金沙滩房车露营初体验");
        assertTrue(until(() -> phone.top() instanceof TravelsDetailActivity && comments() == 10));
        // Strips every non-digit from the count text, so "共 23 条评论" yields 23.
        int total = Integer.parseInt(phone.text("txt_comment_num").replaceAll("\\D", ""));
        ObservableScrollView scroll = (ObservableScrollView) phone.view("scrollView");
        // Scrolls so the bottom of the content meets the bottom of the view: a 3000-pixel child in
        // an 1800-pixel view scrolls to 1200.
        scroll.scrollTo(0, scroll.getChildAt(0).getMeasuredHeight() - scroll.getMeasuredHeight());
        assertTrue(until(() -> comments() == total));
        assertTrue(total > 10);
    }

    @Test
    public void commentAsksForLoginAndRefusesEmptyText() {
        home();
        openCard("洱海边的房车之夜");
        assertTrue(until(() -> phone.top() instanceof TravelsDetailActivity && !phone.find("layout_comment").isEmpty()));
        phone.tap("btn_comment");
        // The first comment tap sends the user to login, and no editor is open afterwards, so a
        // second tap is needed.
        phone.loginAs("13900000003", "rv2019");
        assertTrue(phone.find("txt_comment_edit").isEmpty());
        phone.tap("btn_comment");
        // Text of only spaces counts as empty: a toast, and no confirm dialog.
        phone.type("txt_comment_edit", "   ");
        phone.tap("btn_submit");
        assertEquals("请写点什么吧", phone.toast());
        assertTrue(phone.find("confirm_btn").isEmpty());
        // Tapping btn_blank, outside the editor, closes it.
        phone.tap("btn_blank");
        assertTrue(phone.find("txt_comment_edit").isEmpty());
    }

    @Test
    public void shareOffersWeChatWhichThisPhoneLacks() {
        home();
        openCard("洱海边的房车之夜");
        assertTrue(until(() -> phone.top() instanceof TravelsDetailActivity && !phone.find("layout_comment").isEmpty()));
        phone.tap("btn_action");
        ViewGroup buttons = (ViewGroup) phone.view("layout");
        // Each share button keeps its label at child 1; tapping the first one fails with a toast
        // on this phone.
        assertEquals("微信", ((TextView) ((ViewGroup) buttons.getChildAt(0)).getChildAt(1)).getText().toString());
        assertEquals("朋友圈", ((TextView) ((ViewGroup) buttons.getChildAt(1)).getChildAt(1)).getText().toString());
        buttons.getChildAt(0).performClick();
        assertTrue(until(() -> "微信分享失败".equals(phone.toast())));
    }

    @Test
    public void slideImageOpensTheImageViewerAtThatImage() {
        home();
        openCard("青岛金沙滩房车露营初体验");
        assertTrue(until(() -> phone.top() instanceof TravelsDetailActivity && !phone.find("layout_comment").isEmpty()));
        // Three images with the first shown; after one swipe the indicator reads 2/3.
        assertEquals("1/3", phone.text("txt_page"));
        SlidePageShowView slide = (SlidePageShowView) phone.view("slideshowView");
        phone.swipe("view_pager", 1);
        assertEquals("2/3", phone.text("txt_page"));
        // Clicking the second image opens ImageActivity at that image, with the same 2/3
        // indicator.
        slide.getLstViewImg().get(1).performClick();
        phone.settle();
        assertEquals(ImageActivity.class, phone.top().getClass());
        assertEquals("2/3", phone.text("txt_page"));
        phone.tap("btn_back");
        assertEquals(TravelsDetailActivity.class, phone.top().getClass());
    }

    @Test
    public void videoNoteShowsItsCoverThenPlaysOnTap() {
        home();
        openCard("带娃去三亚露营");
        assertTrue(until(() -> phone.top() instanceof TravelsDetailActivity && !phone.find("btn_play").isEmpty()));
        JzvdStd player = phone.top().findViewById(R.id.surface_view);
        // A video note shows a play button over its cover; the player is hidden and no slideshow
        // is built.
        assertEquals(View.GONE, player.getVisibility());
        assertTrue(phone.find("slideshowView").isEmpty());
        phone.tap("btn_play");
        assertEquals(View.VISIBLE, player.getVisibility());
        assertTrue(phone.find("btn_play").isEmpty());
        // Play reveals the player, hides the button and starts preparing the note's video URL.
        assertTrue(player.jzDataSource.getCurrentUrl().toString().endsWith("/resources/note/305.mp4"));
        assertEquals(Jzvd.STATE_PREPARING, player.state);
        phone.tap("btn_back");
        // Leaving the screen puts the player back in its normal state.
        assertEquals(Jzvd.STATE_NORMAL, player.state);
    }
}

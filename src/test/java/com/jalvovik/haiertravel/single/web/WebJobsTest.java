/*
 * Checks three web screens on a simulated phone: WebActivity opened from the login screen's
 * agreement and privacy links, WebHtmlActivity started with markup, and WebPayActivity reached
 * from an order's payment screen. Since the shadowed WebView loads nothing, the tests fetch the
 * loaded URL through WebPages to check the page text and use it to report loading finished, which
 * closes the loading dialog.
 */
package com.jalvovik.haiertravel.single.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.cosmoplat.rv.device.AppTestRunner;
import com.cosmoplat.rv.device.Phone;
import com.jalvovik.haiertravel.personal.order.OrderPayActivity;
import com.jalvovik.haiertravel.personal.order.OrderSteps;
import com.jalvovik.haiertravel.personal.setting.LoginActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;

/** X5: the web page screen, the HTML screen and the UnionPay page screen show their content. */
@RunWith(AppTestRunner.class)
public class WebJobsTest {

    private final Phone phone = new Phone();

    /**
     * The first WebView of the topmost window.
     */
    private WebView page() {
        return WebPages.webViews(phone).get(0);
    }

    @Test
    public void agreementAndPrivacyPagesOpenUnderTheirTitles() throws Exception {
        phone.home();
        phone.until(() -> !phone.find("android:button2").isEmpty());
        phone.tap("android:button2");
        phone.tap("btn_layout3");
        phone.tap("btn_layout1", 0);
        assertEquals(LoginActivity.class, phone.top().getClass());

        phone.tap("btn_agreement");
        assertEquals(WebActivity.class, phone.top().getClass());
        assertEquals("用户使用协议", phone.text("txt_title"));
        // The URL the WebView was told to load; its body is fetched separately because the
        // shadowed view loads nothing.
        String url = shadowOf(page()).getLastLoadedUrl();
        assertTrue(url, url.endsWith("/appDetail/userAgreement"));
        assertTrue(WebPages.fetch(url).contains("在15分钟内完成支付"));
        // The loading dialog stays up until the page reports progress 100 and finished.
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        WebPages.finishLoading(phone);
        assertFalse(loading.isShowing());
        assertEquals("用户使用协议", phone.text("txt_title"));
        phone.tap("btn_back");

        assertEquals(LoginActivity.class, phone.top().getClass());
        phone.tap("btn_privacy");
        assertEquals("隐私保护政策", phone.text("txt_title"));
        assertTrue(WebPages.fetch(shadowOf(page()).getLastLoadedUrl()).contains("定位信息仅用于展示附近营地与导航"));
    }

    @Test
    public void htmlScreenShowsTheGivenMarkupUnderItsTitle() {
        Intent intent = new Intent(phone.app(), WebHtmlActivity.class);
        intent.putExtra(WebHtmlActivity.TITLE, "营地须知");
        intent.putExtra(WebHtmlActivity.CONTENT, "<p>入住时间14:00以后</p><img src=\"http://app.example/resources/camp/101.jpg\">");
        phone.start(intent);
        assertEquals("营地须知", phone.text("txt_title"));
        String html = shadowOf(page()).getLastLoadDataWithBaseURL().data;
        assertTrue(html, html.contains("<p>入住时间14:00以后</p>"));
        // Each img tag gets height and width attributes inserted ahead of src, as the expected
        // markup shows.
        assertTrue(html, html.contains("<img height=\"auto\"; width=\"100%\" src=\"http://app.example/resources/camp/101.jpg\">"));
        assertEquals(1, ((ViewGroup) phone.view("layout")).getChildCount());

        Intent untitled = new Intent(phone.app(), WebHtmlActivity.class);
        untitled.putExtra(WebHtmlActivity.CONTENT, "<p>无标题</p>");
        phone.start(untitled);
        // Without a title extra the screen falls back to the app name.
        assertEquals(phone.app().getString(com.tools.R.string.app_name), phone.text("txt_title"));
    }

    @Test
    public void unionPayPageShowsTheProvidersCashierForTheOrder() throws Exception {
        JSONObject order = OrderSteps.campOrder(2);
        OrderSteps.openOrders(phone, "btn_tab1");
        OrderSteps.tapRow(phone, order.getString("id"), "btn_pay");
        assertEquals(OrderPayActivity.class, phone.top().getClass());
        ((ViewGroup) phone.view("layout")).getChildAt(4).performClick();
        phone.tap("btn_submit");
        assertTrue(phone.until(() -> phone.top() instanceof WebPayActivity));

        assertEquals("银联支付", phone.text("txt_title"));
        assertEquals(View.VISIBLE, phone.view("toolbar").getVisibility());
        String url = shadowOf(page()).getLastLoadedUrl();
        // The cashier URL carries the order's outerId, and the fetched page shows the order's
        // bookNum with its unpaid status.
        assertTrue(url, url.contains("haier/cashier?orderIds=" + order.getString("outerId")));
        String cashier = WebPages.fetch(url);
        assertTrue(cashier, cashier.contains(order.getString("bookNum")) && cashier.contains("待支付"));
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        WebPages.finishLoading(phone);
        assertFalse(loading.isShowing());

        // Back returns to the payment screen.
        phone.tap("btn_back");
        assertEquals(OrderPayActivity.class, phone.top().getClass());
    }
}

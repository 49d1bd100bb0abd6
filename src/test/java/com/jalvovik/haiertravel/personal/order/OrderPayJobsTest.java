/*
 * Tests the cashier opened from the unpaid tab of the order list. Pay methods are chosen by index
 * among the layout's children. The two app-based methods only reach their SDK once install
 * registers their packages in Robolectric's package manager. A payment is simulated by marking the
 * order paid on the backend and then delivering a JPush custom message carrying flag, userId, id
 * and orderNum. The tests check that only a message matching the logged-in user and the open order
 * moves on to the success page. They also check that the countdown turns the button plain and that
 * an expired order is refused.
 */
package com.jalvovik.haiertravel.personal.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.cosmoplat.rv.device.AppTestRunner;
import com.cosmoplat.rv.device.Phone;
import com.jalvovik.extend.helpers.HelperData;
import com.jalvovik.haiertravel.personal.order.detail.OrderCampBookDetailActivity;
import com.jalvovik.haiertravel.single.web.WebPayActivity;

import java.time.Duration;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;

import backend.BackendServer;
import cn.jpush.android.api.JPushInterface;

/** O3: the cashier (OrderPayActivity): WeChat, Alipay, UnionPay, the pay-result push, leaving and an expired order. */
@RunWith(AppTestRunner.class)
public class OrderPayJobsTest {

    /** WeChat's signing certificate, which the WeChat SDK checks on the installed WeChat app. */
    private static final String WECHAT_CERT = "308202eb30820254a00302010202044d36f7a4300d06092a864886f70d01010505003081b9310b3009060355040613023836"
            + "31123010060355040813094775616e67646f6e673111300f060355040713085368656e7a68656e31353033060355040a132c"
            + "54656e63656e7420546563686e6f6c6f6779285368656e7a68656e2920436f6d70616e79204c696d69746564313a30380603"
            + "55040b133154656e63656e74204775616e677a686f7520526573656172636820616e6420446576656c6f706d656e74204365"
            + "6e7465723110300e0603550403130754656e63656e74301e170d3131303131393134333933325a170d343130313131313433"
            + "3933325a3081b9310b300906035504061302383631123010060355040813094775616e67646f6e673111300f060355040713"
            + "085368656e7a68656e31353033060355040a132c54656e63656e7420546563686e6f6c6f6779285368656e7a68656e292043"
            + "6f6d70616e79204c696d69746564313a3038060355040b133154656e63656e74204775616e677a686f752052657365617263"
            + "6820616e6420446576656c6f706d656e742043656e7465723110300e0603550403130754656e63656e7430819f300d06092a"
            + "864886f70d010101050003818d0030818902818100c05f34b231b083fb1323670bfbe7bdab40c0c0a6efc87ef2072a1ff0d6"
            + "0cc67c8edb0d0847f210bea6cbfaa241be70c86daf56be08b723c859e52428a064555d80db448cdcacc1aea2501eba06f8ba"
            + "d12a4fa49d85cacd7abeb68945a5cb5e061629b52e3254c373550ee4e40cb7c8ae6f7a8151ccd8df582d446f39ae0c5e9302"
            + "03010001300d06092a864886f70d0101050500038181009c8d9d7f2f908c42081b4c764c377109a8b2c70582422125ce5458"
            + "42d5f520aea69550b6bd8bfd94e987b75a3077eb04ad341f481aac266e89d3864456e69fba13df018acdc168b9a19dfd7ad9"
            + "d9cc6f6ace57c746515f71234df3a053e33ba93ece5cd0fc15f3e389a3f365588a9fcb439e069d3629cd7732a13fff7b8914"
            + "99";

    private final Phone phone = new Phone();

    @After
    public void cancelOpenOrders() {
        OrderSteps.cancelPlaced();
    }

    /** The text of a view on screen, or "" while it is hidden. */
    private String shownText(String id) {
        // Reading a hidden view's text is avoided by checking whether it is on screen first.
        return phone.find(id).isEmpty() ? "" : phone.text(id);
    }

    /** From the unpaid tab of the order list, the cashier of this order. */
    private void openCashier(JSONObject order) throws Exception {
        OrderSteps.openOrders(phone, "btn_tab1");
        OrderSteps.tapRow(phone, order.getString("id"), "btn_pay");
        assertEquals(OrderPayActivity.class, phone.top().getClass());
        assertEquals(order.getString("bookNum"), phone.text("txt_order_num"));
    }

    /** Taps the n-th pay method of the cashier (0 WeChat, 1 Alipay, 2 UnionPay). */
    private void choose(int n) {
        ((ViewGroup) phone.view("layout")).getChildAt(n * 2).performClick();
        phone.settle();
    }

    private void install(String packageName, Signature signature) {
        PackageInfo app = new PackageInfo();
        app.packageName = packageName;
        // A null signature leaves the package with no signatures at all.
        app.signatures = signature == null ? null : new Signature[]{signature};
        shadowOf(phone.app().getPackageManager()).installPackage(app);
    }

    /** The push service's pay-result message for an order the provider has marked paid. */
    private void pushPaid(JSONObject order) throws Exception {
        // The message matches the open order and the test user, with flag "1".
        JSONObject push = new JSONObject().put("flag", "1").put("userId", OrderSteps.USER_ID)
                .put("id", order.getString("id")).put("orderNum", order.getString("bookNum"));
        // An empty title, the JSON as the message and "{}" as extras.
        JPushInterface.deliverCustomMessage(phone.app(), "", push.toString(), "{}");
        phone.settle();
    }

    @Test
    public void weChatAndAlipayAnswerUnpaidUnionPayOpensItsPageAndThePaidPushOpensSuccess() throws Exception {
        JSONObject order = OrderSteps.campOrder(1);
        openCashier(order);

        // WeChat (chosen first) and Alipay need their apps on the phone
        phone.tap("btn_submit");
        // The first tap uses the default method, and the app refuses it because no package is
        // installed.
        assertEquals("您未安装最新版本微信客户端，不支持微信支付", phone.toast());
        choose(1);
        phone.tap("btn_submit");
        assertEquals("您未安装支付宝客户端，不支持支付宝支付", phone.toast());

        // with the apps, the payment goes to the pay SDK, which answers unpaid here
        install("com.tencent.mm", new Signature(WECHAT_CERT));
        install("com.eg.android.AlipayGphone", null);
        choose(0);
        phone.tap("btn_submit");
        // The SDK's answer arrives later, so the toast is polled.
        assertTrue(phone.until(() -> "微信支付未完成，请稍后重试".equals(phone.toast())));
        choose(1);
        phone.tap("btn_submit");
        assertTrue(phone.until(() -> "支付宝支付未完成，请稍后重试".equals(phone.toast())));
        assertEquals(OrderPayActivity.class, phone.top().getClass());
        // Status 1 shows the order is still unpaid after both attempts.
        assertEquals(1, OrderSteps.status(order));

        // UnionPay opens the provider's cashier page for this order
        choose(2);
        phone.tap("btn_submit");
        assertTrue(phone.until(() -> phone.top() instanceof WebPayActivity));
        // The page URL carries the order's outerId, not its id.
        assertTrue(phone.top().getIntent().getStringExtra("url").endsWith("haier/cashier?orderIds=" + order.getString("outerId")));
        phone.back();       // the page's loading dialog (no page loads on this machine)
        // The second back leaves the payment page and returns to the cashier.
        phone.back();
        assertEquals(OrderPayActivity.class, phone.top().getClass());

        // the provider reports the payment: the push opens the success page in place of the cashier
        assertTrue(BackendServer.markPaid(order.getString("id")));
        pushPaid(order);
        assertEquals(OrderPaySuccessActivity.class, phone.top().getClass());
        phone.tap("btn_order");
        assertEquals(OrderCampBookDetailActivity.class, phone.top().getClass());
        assertTrue(phone.until(() -> "支付成功，等待出行".equals(shownText("txt_order_status"))));
        // The detail is polled until its status reads as paid; its pay number begins with "P".
        assertTrue(phone.text("txt_pay_num").startsWith("P"));
    }

    @Test
    public void paidPushOnTheUnionPayPageOffersCloseWhichEndsAtSuccess() throws Exception {
        JSONObject order = OrderSteps.lineOrder(1);
        openCashier(order);
        choose(2);
        phone.tap("btn_submit");
        assertTrue(phone.until(() -> phone.top() instanceof WebPayActivity));
        assertEquals(View.VISIBLE, phone.view("btn_back").getVisibility());
        // The close action stays invisible until a payment result arrives.
        assertEquals(View.INVISIBLE, phone.top().findViewById(com.cosmoplat.rv.R.id.btn_action).getVisibility());

        assertTrue(BackendServer.markPaid(order.getString("id")));
        pushPaid(order);
        // On the payment page, the push keeps the page on top and reveals the close action instead
        // of leaving.
        assertEquals(WebPayActivity.class, phone.top().getClass());
        assertEquals(View.VISIBLE, phone.view("btn_action").getVisibility());
        phone.tap("btn_action");
        assertEquals(OrderPaySuccessActivity.class, phone.top().getClass());
    }

    @Test
    public void pushForAnotherUserOrOrderLeavesTheCashier() throws Exception {
        JSONObject order = OrderSteps.campOrder(1);
        JSONObject other = OrderSteps.campOrder(2);
        openCashier(order);
        // A paid push for a different order of the same user is ignored.
        pushPaid(other);
        assertEquals(OrderPayActivity.class, phone.top().getClass());
        // Same order, but user "1" is not the logged-in user, so this push is ignored too.
        JSONObject stranger = new JSONObject().put("flag", "1").put("userId", "1")
                .put("id", order.getString("id")).put("orderNum", order.getString("bookNum"));
        JPushInterface.deliverCustomMessage(phone.app(), "", stranger.toString(), "{}");
        phone.settle();
        assertEquals(OrderPayActivity.class, phone.top().getClass());
    }

    @Test
    public void leavingTheCashierAsksFirst() throws Exception {
        JSONObject order = OrderSteps.campOrder(1);
        openCashier(order);
        phone.back();
        assertEquals("确认要退出收银台吗？", phone.text("message"));
        // Cancelling closes the dialog and keeps the cashier open.
        phone.tap("cancel_btn");
        assertEquals(OrderPayActivity.class, phone.top().getClass());
        assertTrue(phone.find("cancel_btn").isEmpty());
        // The on-screen back button raises the same question, and confirming leaves for the order
        // list.
        phone.tap("btn_back");
        phone.tap("confirm_btn");
        assertEquals(OrderBookActivity.class, phone.top().getClass());
    }

    @Test
    public void expiredOrderIsRefusedAtTheCashier() throws Exception {
        // An order placed 14 minutes ago has under a minute left, so the button shows "00:ss".
        JSONObject order = OrderSteps.campOrder(14);
        openCashier(order);
        assertTrue(phone.until(() -> HelperData.SYSTEM_TIME > 0));
        phone.settle();
        // One second after the server time arrives, the countdown text is set on the button.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(phone.text("btn_submit"), phone.text("btn_submit").matches("立即支付  00:\\d\\d"));
        // 70 seconds outlast the remaining time, so the order expires, the label returns to plain
        // text and the id is recorded in lstOrderCancel.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(70));
        phone.settle();
        assertEquals("立即支付", phone.text("btn_submit"));
        assertTrue(HelperData.lstOrderCancel.contains(order.getString("id")));

        phone.tap("btn_submit");
        // Paying after expiry shows a timeout dialog instead of going to the pay SDK.
        assertEquals("订单已超时", phone.text("message"));
        phone.tap("confirm_btn");
        // Two confirmations lead back to the order list, which is not finishing.
        phone.tap("confirm_btn");
        assertEquals(OrderBookActivity.class, phone.top().getClass());
        assertFalse(phone.top().isFinishing());
        // The server still reports status 1; the expiry shows only in the app's list of cancelled
        // ids.
        assertEquals(1, OrderSteps.status(order));
    }
}

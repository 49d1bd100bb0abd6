package com.jalvovik.haiertravel.personal.order;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.cosmoplat.rv.device.Phone;
import com.jalvovik.extend.helpers.HelperShared;
import com.jalvovik.extend.models.order.OrderModel;
import com.jalvovik.haiertravel.personal.setting.LoginActivity;
import com.tools.adapters.ViewFooterAdapter;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import backend.BackendServer;

/**
 * Steps the order tests share: orders placed in the backend stand-in for the user 13800000002 (id 2), the order
 * list opened from the personal tab, and rows of an order list found by their order id.
 */
public final class OrderSteps {

    public static final String ACCOUNT = "13800000002";
    public static final String PASSWORD = "abc123";
    public static final String USER_ID = "2";

    private OrderSteps() {
    }

    /** An unpaid camp order (青岛金沙滩房车露营地, 海景C型房车) for user 2, placed minutesAgo minutes ago. */
    public static JSONObject campOrder(int minutesAgo, String... extra) throws Exception {
        return campOrder(USER_ID, ago(minutesAgo), extra);
    }

    /** An unpaid camp order (青岛金沙滩房车露营地, 海景C型房车) for a user, placed at orderTime (yyyy-MM-dd HH:mm:ss). */
    public static JSONObject campOrder(String userId, String orderTime, String... extra) throws Exception {
        Map<String, String> p = params("camperId", userId, "campId", "101", "categoryId", "1011", "camper", "王芳",
                "phone", ACCOUNT, "cardType", "1", "cardNum", "530102199203041528", "arriveTime", "+3", "days", "2",
                "houseCount", "1", "peopleNum", "2", "isInvoice", "1", "orderTime", orderTime);
        p.putAll(params(extra));
        return placed(new JSONObject(BackendServer.placeOrder(p)));
    }

    /** An unpaid tour order (product 205, adult and child prices) for two adults of user 2, placed minutesAgo minutes ago. */
    public static JSONObject lineOrder(int minutesAgo) throws Exception {
        return lineOrder(minutesAgo, "205", 2, "");
    }

    /** An unpaid tour order of a product for that many adults of user 2 (isAddOrder as the booking sends it). */
    public static JSONObject lineOrder(int minutesAgo, String productId, int adults, String isAddOrder) throws Exception {
        StringBuilder tourists = new StringBuilder("[");
        for (int i = 0; i < adults; i++) {
            tourists.append(i == 0 ? "" : ",").append("{\"name\":\"游客").append(i + 1)
                    .append("\",\"cardType\":\"1\",\"cardNum\":\"53010219900101100").append(i)
                    .append("\",\"phone\":\"\",\"touristType\":\"1\"}");
        }
        return placed(new JSONObject(BackendServer.placeOrder(params("bookPeopleId", USER_ID, "productId", productId,
                "bookPeopleName", "王芳", "phone", ACCOUNT, "adultNum", String.valueOf(adults), "childrenNum", "0",
                "isAddOrder", isAddOrder, "isInvoice", "1", "touristJson", tourists.append("]").toString(), "orderTime", ago(minutesAgo)))));
    }

    private static final List<JSONObject> placed = new ArrayList<>();

    private static JSONObject placed(JSONObject order) {
        placed.add(order);
        return order;
    }

    /** Cancels the orders the test placed that are still unpaid, so that other tests' users see no open orders of ours. */
    public static void cancelPlaced() {
        for (JSONObject order : placed) {
            boolean camp = "camp".equals(order.optString("kind"));
            post(camp ? "camp/cancelOrder" : "travel/cancelTravelBookOrder", "id", order.optString("id"), "cancelPerson", "王芳");
        }
        placed.clear();
    }

    /** The time minutes ago, as the stand-in keeps order times. */
    public static String ago(int minutes) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis() - minutes * 60000L));
    }

    private static Map<String, String> params(String... keyValues) {
        Map<String, String> p = new HashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) {
            p.put(keyValues[i], keyValues[i + 1]);
        }
        return p;
    }

    /** From the main screen: the personal tab, an order entry (btn_tab0..3), logging in as user 2 when asked. */
    public static void openOrders(Phone phone, String entry) {
        openOrders(phone, entry, ACCOUNT, PASSWORD, USER_ID);
    }

    /** From the main screen: the personal tab, an order entry (btn_tab0..3), logging in as this user when asked. */
    public static void openOrders(Phone phone, String entry, String account, String password, String userId) {
        phone.home();
        phone.until(() -> !phone.find("android:button2").isEmpty());
        phone.tap("android:button2");
        phone.tap("btn_layout3");
        phone.tap(entry);
        if (!(phone.top() instanceof LoginActivity) && !userId.equals(HelperShared.getUserInfo().getId())) {
            // a session an earlier test left behind: leave it as logging out would
            phone.back();
            HelperShared.setExit();
            phone.tap(entry);
        }
        if (phone.top() instanceof LoginActivity) {
            phone.loginAs(account, password);
            phone.tap(entry);
        }
        loaded(phone);
    }

    /** Waits until the list on screen has answered (rows or the empty view). */
    public static boolean loaded(Phone phone) {
        return phone.until(() -> {
            List<View> list = phone.find("content_view");
            return (!list.isEmpty() && ((RecyclerView) list.get(0)).getChildCount() > 0) || !phone.find("img_empty").isEmpty();
        });
    }

    @SuppressWarnings("unchecked")
    public static List<Object> data(Phone phone) {
        return ((ViewFooterAdapter) ((RecyclerView) phone.top().findViewById(com.cosmoplat.rv.R.id.content_view)).getAdapter()).data;
    }

    /** The position of the order in the list on screen, or -1. */
    public static int position(Phone phone, String orderId) {
        List<Object> data = data(phone);
        for (int i = 0; i < data.size(); i++) {
            if (orderId.equals(((OrderModel) data.get(i)).getOrderId())) {
                return i;
            }
        }
        return -1;
    }

    /** The row view of the order, scrolled onto the screen. */
    public static View row(Phone phone, String orderId) {
        int pos = position(phone, orderId);
        if (pos < 0) {
            throw new IllegalArgumentException("no row for order " + orderId + " on " + phone.top());
        }
        RecyclerView list = phone.top().findViewById(com.cosmoplat.rv.R.id.content_view);
        list.scrollToPosition(pos);
        phone.settle();
        return list.findViewHolderForAdapterPosition(pos).itemView;
    }

    /** Taps a button (btn_cancel, btn_pay) in the order's row, or the row itself with null. */
    public static void tapRow(Phone phone, String orderId, String button) {
        View row = row(phone, orderId);
        if (button == null) {
            row.performClick();
        } else {
            row.findViewById(row.getResources().getIdentifier(button, "id", phone.app().getPackageName())).performClick();
        }
        phone.settle();
    }

    /** Posts a form to the stand-in (path after ".../interfaces/") and returns its JSON reply. */
    public static JSONObject post(String path, String... keyValues) {
        try {
            StringBuilder body = new StringBuilder();
            for (int i = 0; i < keyValues.length; i += 2) {
                body.append(i == 0 ? "" : "&").append(keyValues[i]).append('=').append(URLEncoder.encode(keyValues[i + 1], "UTF-8"));
            }
            HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty("rv.server") + "/sindar/smartourist/app/interfaces/" + path).openConnection();
            c.setRequestMethod("POST");
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            try (OutputStream os = c.getOutputStream()) {
                os.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try (InputStream in = c.getInputStream()) {
                byte[] buf = new byte[4096];
                for (int n; (n = in.read(buf)) > 0; ) {
                    out.write(buf, 0, n);
                }
            }
            return new JSONObject(out.toString("UTF-8"));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The order's status in the stand-in (camp/getOrderDel or travel/getOrderDetails). */
    public static int status(JSONObject order) throws Exception {
        boolean camp = order.optString("kind").equals("camp");
        return post(camp ? "camp/getOrderDel" : "travel/getOrderDetails", "id", order.getString("id")).getJSONObject("data").getInt("status");
    }
}

package com.jalvovik.haiertravel;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.json.JSONObject;

/** Calls to the backend stand-in as another client would make them (a booking or a cancel made elsewhere), for job tests. */
public final class ServerCalls {

    private ServerCalls() {
    }

    /** POSTs the key/value pairs to .../interfaces/endpoint and returns the reply. */
    public static JSONObject post(String endpoint, String... keyValues) throws Exception {
        StringBuilder body = new StringBuilder();
        for (int i = 0; i < keyValues.length; i += 2) {
            body.append(i == 0 ? "" : "&").append(keyValues[i]).append('=').append(URLEncoder.encode(keyValues[i + 1], "UTF-8"));
        }
        HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty("rv.server")
                + "/sindar/smartourist/app/interfaces/" + endpoint).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
        try (OutputStream os = c.getOutputStream()) {
            os.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (InputStream in = c.getInputStream()) {
            in.transferTo(out);
        }
        return new JSONObject(out.toString("UTF-8"));
    }

    /** Books one tent at 崂山森林露营地 for tomorrow, left unpaid, for the user; returns the order (id, bookNum, ...). */
    public static JSONObject unpaidCampOrder(String userId, String phone) throws Exception {
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DATE, 1);
        String day = new SimpleDateFormat("yyyy-MM-dd").format(tomorrow.getTime());
        JSONObject prices = post("camp/getTimeRoomPrice", "campId", "104", "categoryId", "1042", "arriveTime", day, "days", "1");
        double price = new JSONObject(prices.getString("data")).getJSONArray("rows").getJSONObject(0).getDouble("realPrice");
        JSONObject saved = post("camp/saveBookOrder", "camperId", userId, "campId", "104", "categoryId", "1042", "arriveTime", day,
                "days", "1", "houseCount", "1", "peopleNum", "2", "camper", "测试", "phone", phone, "cardType", "6",
                "cardNum", "E12345678", "price", String.valueOf(price), "isInvoice", "1");
        assertEquals(saved.toString(), "T", saved.getString("success"));
        return saved.getJSONObject("data");
    }

    /** Cancels the order on the server (the server then files "订单【bookNum】已取消!" for its user). */
    public static void cancel(JSONObject order, String userId) throws Exception {
        post("camp/cancelOrder", "id", order.getString("id"), "cancelPerson", userId);
    }

    /** The user's unread message count (user/getMessageCount). */
    public static int unread(String userId) throws Exception {
        return post("user/getMessageCount", "userId", userId, "status", "2").getInt("total");
    }
}

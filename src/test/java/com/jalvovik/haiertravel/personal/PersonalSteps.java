package com.jalvovik.haiertravel.personal;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.cosmoplat.rv.device.Phone;
import com.jalvovik.extend.helpers.HelperShared;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Steps the personal-list tests share: open an entry of the personal tab as a logged-in user, tap and long-press
 * rows of a RecyclerView (the phone's tap takes a row only in an AdapterView), and arrange a user's data by
 * posting to the backend stand-in as the app would.
 */
public final class PersonalSteps {

    private PersonalSteps() {
    }

    /** From the main screen: the personal tab, then one of its entries (btn_layout0..5, btn_tab0..3), logging in when asked. */
    public static void openEntry(Phone phone, String entry, String account, String password) {
        phone.home();
        // a previous test's user/getUser answer may land in this run and log its user in: start logged out
        HelperShared.setExit();
        await(phone, () -> !phone.find("android:button2").isEmpty());
        phone.tap("android:button2");
        phone.tap("btn_layout3");
        phone.tap(entry, 0);
        phone.loginAs(account, password);
        phone.tap(entry, 0);
    }

    /** Like the phone's until, with room for a busy machine (up to three rounds). */
    public static boolean await(Phone phone, java.util.function.BooleanSupplier condition) {
        return phone.until(condition) || phone.until(condition) || phone.until(condition);
    }

    public static RecyclerView list(Phone phone, String id) {
        return (RecyclerView) phone.view(id);
    }

    /** Row n of a list, in layout order. */
    public static View row(Phone phone, String listId, int n) {
        return list(phone, listId).getChildAt(n);
    }

    /** The row of a list holding a view with this id name and text, waiting for it while the list loads. */
    public static View rowWith(Phone phone, String listId, String idName, String text) {
        if (!await(phone, () -> rowIn(phone, listId, idName, text) != null)) {
            throw new IllegalArgumentException("no row with " + idName + " " + text + " in " + listId);
        }
        return rowIn(phone, listId, idName, text);
    }

    private static View rowIn(Phone phone, String listId, String idName, String text) {
        RecyclerView list = list(phone, listId);
        int id = list.getResources().getIdentifier(idName, "id", phone.app().getPackageName());
        for (int i = 0; i < list.getChildCount(); i++) {
            View v = list.getChildAt(i).findViewById(id);
            if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    /** Texts of the views with this id name inside a list's rows, in row order (none while the list is hidden). */
    public static List<String> texts(Phone phone, String listId, String idName) {
        List<String> out = new ArrayList<>();
        if (phone.find(listId).isEmpty()) {
            return out;
        }
        RecyclerView list = list(phone, listId);
        int id = list.getResources().getIdentifier(idName, "id", phone.app().getPackageName());
        for (int i = 0; i < list.getChildCount(); i++) {
            View v = list.getChildAt(i).findViewById(id);
            if (v instanceof TextView && v.getVisibility() == View.VISIBLE) {
                out.add(((TextView) v).getText().toString());
            }
        }
        return out;
    }

    /** Posts a form to the stand-in (path after ".../interfaces/") and returns its JSON reply. */
    public static JSONObject post(String path, String... keyValues) {
        try {
            StringBuilder body = new StringBuilder();
            for (int i = 0; i < keyValues.length; i += 2) {
                body.append(i == 0 ? "" : "&").append(keyValues[i]).append('=')
                        .append(URLEncoder.encode(keyValues[i + 1], "UTF-8"));
            }
            URL url = new URL(System.getProperty("rv.server") + "/sindar/smartourist/app/interfaces/" + path);
            HttpURLConnection c = (HttpURLConnection) url.openConnection();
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
}

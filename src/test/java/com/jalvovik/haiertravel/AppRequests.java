package com.jalvovik.haiertravel;

import static org.junit.Assert.assertTrue;

import com.android.volley.RequestQueue;
import com.cosmoplat.rv.device.Phone;
import com.tools.utils.VolleyUtil.VolleyInit;

import java.util.Set;

import org.robolectric.util.ReflectionHelpers;

/** For job tests: waits until every request the app has sent is answered (and the answers' 100 ms pollers have run). */
public final class AppRequests {

    private AppRequests() {
    }

    public static void answered(Phone phone) {
        RequestQueue queue = ReflectionHelpers.getField(VolleyInit.getInstance(), "mRequestQueue");
        Set<?> current = ReflectionHelpers.getField(queue, "mCurrentRequests");
        assertTrue(phone.until(() -> {
            synchronized (current) {
                return current.isEmpty();
            }
        }));
        phone.waitFor(300);
    }
}

package com.jalvovik.haiertravel;

import static org.junit.Assert.assertTrue;

import com.android.volley.Network;
import com.android.volley.NoConnectionError;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.NoCache;
import com.cosmoplat.rv.device.Phone;
import com.tools.utils.VolleyUtil.VolleyInit;

import java.util.Set;

import org.robolectric.util.ReflectionHelpers;

/**
 * For job tests: waits until every request the app has sent is answered (and the answers' 100 ms pollers have run),
 * or sends the app's requests through another network (or none) for some steps.
 */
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

    /** Runs the steps with the app's requests sent through this network instead of the phone's. */
    public static void through(Network network, Runnable steps) {
        RequestQueue online = ReflectionHelpers.getField(VolleyInit.getInstance(), "mRequestQueue");
        RequestQueue queue = new RequestQueue(new NoCache(), network);
        queue.start();
        ReflectionHelpers.setField(VolleyInit.getInstance(), "mRequestQueue", queue);
        try {
            steps.run();
        } finally {
            ReflectionHelpers.setField(VolleyInit.getInstance(), "mRequestQueue", online);
            queue.stop();
        }
    }

    /** Runs the steps offline: every request the app sends meanwhile fails to connect. */
    public static void offline(Runnable steps) {
        through(request -> {
            throw new NoConnectionError();
        }, steps);
    }
}

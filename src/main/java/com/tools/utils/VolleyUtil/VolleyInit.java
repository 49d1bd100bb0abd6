package com.tools.utils.VolleyUtil;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.tools.Common;
import com.tools.utils.UploadUtil.MultiPartStack;

/**
 * Holds the app's single request queue. MultiPartStack sends plain requests through HurlStack and
 * multipart uploads through the Apache client.
 */
public class VolleyInit {
    private static final String TAG = "VolleyPatterns";

    public static String appName = Common.appName;
    public static String versionUrl = Common.queryVersion;

    /**
     * Backend override, e.g. -Drv.server=http://127.0.0.1:8123. When set, every request's scheme,
     * host and port are replaced by it; the path and query are kept.
     */
    private static final String server = System.getProperty("rv.server");

    private static VolleyInit instance;

    private RequestQueue mRequestQueue;

    private VolleyInit(Context context) {
        mRequestQueue = Volley.newRequestQueue(context.getApplicationContext(), new MultiPartStack());
    }

    public static void init(Context context) {
        instance = new VolleyInit(context);
    }

    public static VolleyInit getInstance() {
        return instance;
    }

    public <T> void addToRequestQueue(Request<T> request) {
        request.setTag(TAG);
        mRequestQueue.add(request);
    }

    public void cancelPendingRequests() {
        mRequestQueue.cancelAll(TAG);
    }

    /**
     * "https://a.example/x/y?z=1" becomes server + "/x/y?z=1" when rv.server is set.
     */
    public static String rewriteUrl(String url) {
        if (server == null) {
            return url;
        }
        int path = url.indexOf('/', url.indexOf("://") + 3);
        return server + (path < 0 ? "" : url.substring(path));
    }
}

// Stand-in for the XUpdate library: the global configuration (request method, common parameters,
// HTTP service, failure listener, logger) and the entry newBuild(context) for one update check.
package com.xuexiang.xupdate;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import com.xuexiang.xupdate.entity.UpdateError;
import com.xuexiang.xupdate.listener.OnUpdateFailureListener;
import com.xuexiang.xupdate.logs.ILogger;
import com.xuexiang.xupdate.proxy.IUpdateHttpService;

import java.util.LinkedHashMap;
import java.util.Map;

public class XUpdate {

    private static final String TAG = "XUpdate";

    private static XUpdate instance;

    private Application app;
    private boolean debug;
    private boolean wifiOnly;
    private boolean get = true;
    private boolean autoMode;
    private Map<String, Object> params = new LinkedHashMap<>();
    private OnUpdateFailureListener failureListener;
    private ILogger logger;
    private IUpdateHttpService httpService;
    // true while a check's request is on its way
    private boolean checking;

    private XUpdate() {
    }

    public static XUpdate get() {
        if (instance == null) {
            instance = new XUpdate();
        }
        return instance;
    }

    public XUpdate debug(boolean debug) {
        this.debug = debug;
        return this;
    }

    public XUpdate isWifiOnly(boolean wifiOnly) {
        this.wifiOnly = wifiOnly;
        return this;
    }

    public XUpdate isGet(boolean isGet) {
        this.get = isGet;
        return this;
    }

    public XUpdate isAutoMode(boolean autoMode) {
        this.autoMode = autoMode;
        return this;
    }

    /**
     * A parameter sent with every check.
     */
    public XUpdate param(String key, Object value) {
        params.put(key, value);
        return this;
    }

    public XUpdate setOnUpdateFailureListener(OnUpdateFailureListener listener) {
        this.failureListener = listener;
        return this;
    }

    public XUpdate setILogger(ILogger logger) {
        this.logger = logger;
        return this;
    }

    public XUpdate setIUpdateHttpService(IUpdateHttpService httpService) {
        this.httpService = httpService;
        return this;
    }

    public void init(Application app) {
        this.app = app;
        // a newly started app has no check on its way
        this.checking = false;
        log("XUpdate init, isGet = " + get + ", wifiOnly = " + wifiOnly + ", autoMode = " + autoMode + ", params = " + params);
    }

    public static UpdateManager.Builder newBuild(Context context) {
        return new UpdateManager.Builder(context);
    }

    // ---- used by the library's own classes ----

    static Application getApp() {
        return get().app;
    }

    static boolean isWifiOnly() {
        return get().wifiOnly;
    }

    static boolean isGet() {
        return get().get;
    }

    static boolean isAutoMode() {
        return get().autoMode;
    }

    static Map<String, Object> getParams() {
        return get().params;
    }

    public static IUpdateHttpService getHttpService() {
        return get().httpService;
    }

    static boolean isChecking() {
        return get().checking;
    }

    public static void setChecking(boolean checking) {
        get().checking = checking;
    }

    public static void onUpdateError(UpdateError error) {
        log("update error: " + error.getDetailMsg());
        if (get().failureListener != null) {
            get().failureListener.onFailure(error);
        }
    }

    public static void log(String msg) {
        if (!get().debug) {
            return;
        }
        if (get().logger != null) {
            get().logger.log(Log.DEBUG, TAG, msg, null);
        } else {
            Log.d(TAG, msg);
        }
    }
}

// Stand-in for the XUpdate library: asks the update URL through the configured IUpdateHttpService,
// hands the answer to the parser and passes the result on to the UpdateManager.
package com.xuexiang.xupdate.proxy.impl;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.xuexiang.xupdate.UpdateManager;
import com.xuexiang.xupdate.XUpdate;
import com.xuexiang.xupdate.entity.UpdateEntity;
import com.xuexiang.xupdate.entity.UpdateError;
import com.xuexiang.xupdate.listener.IUpdateParseCallback;
import com.xuexiang.xupdate.proxy.IUpdateHttpService;
import com.xuexiang.xupdate.proxy.IUpdateParser;

import java.util.Map;

public class DefaultUpdateChecker {

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Runs on the main thread before the request is sent.
     */
    public void onBeforeCheck() {
        XUpdate.log("check started");
    }

    /**
     * Runs on the main thread once the check is over: answered, failed or refused.
     */
    public void onAfterCheck() {
        XUpdate.log("check finished");
    }

    public void checkVersion(boolean isGet, String url, Map<String, Object> params, final UpdateManager manager) {
        IUpdateHttpService.Callback callback = new IUpdateHttpService.Callback() {
            @Override
            public void onSuccess(final String result) {
                // The HTTP service may answer on any thread; the result is handled on the main one.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        XUpdate.setChecking(false);
                        onAfterCheck();
                        processCheckResult(result, manager);
                    }
                });
            }

            @Override
            public void onError(final Throwable error) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        XUpdate.setChecking(false);
                        onAfterCheck();
                        XUpdate.onUpdateError(new UpdateError(UpdateError.CHECK_NET_REQUEST, String.valueOf(error.getMessage())));
                    }
                });
            }
        };
        XUpdate.log("check " + (isGet ? "GET " : "POST ") + url + " " + params);
        if (isGet) {
            XUpdate.getHttpService().asyncGet(url, params, callback);
        } else {
            XUpdate.getHttpService().asyncPost(url, params, callback);
        }
    }

    public void processCheckResult(String result, final UpdateManager manager) {
        if (TextUtils.isEmpty(result)) {
            XUpdate.onUpdateError(new UpdateError(UpdateError.CHECK_JSON_EMPTY, "empty answer from the update URL"));
            return;
        }
        IUpdateParser parser = manager.getUpdateParser();
        try {
            if (parser.isAsyncParser()) {
                parser.parseJson(result, new IUpdateParseCallback() {
                    @Override
                    public void onParseResult(final UpdateEntity updateEntity) {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                onParsed(updateEntity, manager);
                            }
                        });
                    }
                });
            } else {
                onParsed(parser.parseJson(result), manager);
            }
        } catch (Exception e) {
            XUpdate.onUpdateError(new UpdateError(UpdateError.CHECK_PARSE, String.valueOf(e.getMessage())));
        }
    }

    private void onParsed(UpdateEntity updateEntity, UpdateManager manager) {
        if (updateEntity == null) {
            XUpdate.onUpdateError(new UpdateError(UpdateError.CHECK_PARSE, "the parser found no version information"));
        } else if (updateEntity.isHasUpdate()) {
            manager.findNewVersion(updateEntity);
        } else {
            XUpdate.onUpdateError(new UpdateError(UpdateError.CHECK_NO_NEW_VERSION, "no new version"));
        }
    }
}

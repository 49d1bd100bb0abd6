// Stand-in for the XUpdate library: one update check built by XUpdate.newBuild(context). It asks the
// update URL, and when the parsed entity has a new version offers it in a dialog; "update" hands the
// package URL to the system DownloadManager, which downloads it in the background.
package com.xuexiang.xupdate;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;

import com.xuexiang.xupdate.entity.UpdateEntity;
import com.xuexiang.xupdate.entity.UpdateError;
import com.xuexiang.xupdate.proxy.IUpdateParser;
import com.xuexiang.xupdate.proxy.impl.DefaultUpdateChecker;

import java.util.LinkedHashMap;

public class UpdateManager {

    private Context context;
    private String updateUrl;
    private int themeColor;
    private DefaultUpdateChecker updateChecker;
    private IUpdateParser updateParser;
    private boolean supportBackgroundUpdate;

    private UpdateManager(Builder builder) {
        this.context = builder.context;
        this.updateUrl = builder.updateUrl;
        this.themeColor = builder.themeColor;
        this.updateChecker = builder.updateChecker != null ? builder.updateChecker : new DefaultUpdateChecker();
        this.updateParser = builder.updateParser;
        this.supportBackgroundUpdate = builder.supportBackgroundUpdate;
    }

    public IUpdateParser getUpdateParser() {
        return updateParser;
    }

    public void update() {
        updateChecker.onBeforeCheck();
        if (XUpdate.isChecking()) {
            XUpdate.onUpdateError(new UpdateError(UpdateError.CHECK_UPDATING, "a version check is already running"));
            updateChecker.onAfterCheck();
            return;
        }
        if (XUpdate.isWifiOnly() && !isWifi()) {
            XUpdate.onUpdateError(new UpdateError(UpdateError.CHECK_NO_WIFI, "not on WiFi"));
            updateChecker.onAfterCheck();
            return;
        }
        XUpdate.setChecking(true);
        updateChecker.checkVersion(XUpdate.isGet(), updateUrl, new LinkedHashMap<>(XUpdate.getParams()), this);
    }

    /**
     * Called on the main thread with an entity whose hasUpdate is true.
     */
    public void findNewVersion(final UpdateEntity entity) {
        XUpdate.log("new version found: " + entity.getVersionName());
        if (XUpdate.isAutoMode()) {
            startDownload(entity);
            return;
        }
        if (context instanceof Activity && ((Activity) context).isFinishing()) {
            XUpdate.onUpdateError(new UpdateError(UpdateError.PROMPT_ACTIVITY_DESTROY, "the screen asking for the update is gone"));
            return;
        }
        StringBuilder message = new StringBuilder();
        if (entity.getSize() > 0) {
            message.append("新版本大小：").append(entity.getSize()).append("KB\n\n");
        }
        if (!TextUtils.isEmpty(entity.getUpdateContent())) {
            message.append(entity.getUpdateContent().trim());
        }
        // XUpdate shows its own prompt dialog, with a top image and an ignore-this-version choice
        // for ignorable entities; this stub builds a plain AlertDialog and never reads
        // isIgnorable.
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setTitle("是否升级到" + entity.getVersionName() + "版本？")
                .setMessage(message.toString())
                .setCancelable(!entity.isForce())
                .setPositiveButton("升级", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        startDownload(entity);
                    }
                });
        if (!entity.isForce()) {
            builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
        }
        AlertDialog dialog = builder.create();
        dialog.show();
        if (themeColor != 0) {
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(themeColor);
        }
    }

    /**
     * XUpdate downloads through its own download service and then starts the install; this stub
     * only queues the file with the system DownloadManager and never installs it.
     */
    private void startDownload(UpdateEntity entity) {
        try {
            String url = entity.getDownloadUrl();
            DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
            request.setTitle(entity.getVersionName());
            request.setMimeType("application/vnd.android.package-archive");
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
            request.setDestinationInExternalFilesDir(context, Environment.DIRECTORY_DOWNLOADS, Uri.parse(url).getLastPathSegment());
            DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
            long id = downloadManager.enqueue(request);
            // Here supportBackgroundUpdate only changes this log line, whereas XUpdate uses it to
            // let the user send the download to the background from the prompt.
            XUpdate.log("download " + id + " queued: " + url + (supportBackgroundUpdate ? " (background)" : ""));
        } catch (RuntimeException e) {
            XUpdate.onUpdateError(new UpdateError(UpdateError.DOWNLOAD_FAILED, String.valueOf(e.getMessage())));
        }
    }

    private boolean isWifi() {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    public static class Builder {

        private Context context;
        private String updateUrl;
        private int themeColor;
        private int topResId;
        private DefaultUpdateChecker updateChecker;
        private IUpdateParser updateParser;
        private boolean supportBackgroundUpdate;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder updateUrl(String updateUrl) {
            this.updateUrl = updateUrl;
            return this;
        }

        public Builder themeColor(int themeColor) {
            this.themeColor = themeColor;
            return this;
        }

        /**
         * Image for the top of the prompt; the stand-in's plain dialog keeps it but shows no image.
         */
        public Builder topResId(int topResId) {
            this.topResId = topResId;
            return this;
        }

        public Builder updateChecker(DefaultUpdateChecker updateChecker) {
            this.updateChecker = updateChecker;
            return this;
        }

        public Builder updateParser(IUpdateParser updateParser) {
            this.updateParser = updateParser;
            return this;
        }

        public Builder supportBackgroundUpdate(boolean supportBackgroundUpdate) {
            this.supportBackgroundUpdate = supportBackgroundUpdate;
            return this;
        }

        public UpdateManager build() {
            return new UpdateManager(this);
        }

        public void update() {
            build().update();
        }
    }
}

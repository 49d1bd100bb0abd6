/*
 * Checks a server for a newer APK of this app, downloads it with a progress dialog and hands it to
 * the system installer. checkUpdate posts the app name, updateData parses the reply into lstData,
 * getMaxVersion narrows the list to one highest entry, and compareVersion tests it against the
 * installed version. mHandlerCheck then either shows the update prompt or sends GO_HOME to the
 * caller after TIME ms; installApk ends by sending INSTALL. The UI thread and the download thread
 * share lstData, mSavePath, progress and cancelUpdate. Declining, cancelling or closing any error
 * dialog ends the process with System.exit.
 */
package com.tools.utils.UpdateUtil;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;

import com.android.volley.VolleyError;
import com.tools.helpers.HelperMethod;
import com.tools.utils.PermissionUtil;
import com.tools.utils.RegexUtil;
import com.tools.utils.VolleyUtil.VolleyListener;
import com.tools.utils.VolleyUtil.VolleyRequest;
import com.volley.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class UpdateManager {
    /**
     * Both are built with the no-arg constructor, so they run on the looper of the thread that
     * creates the manager; the download thread reaches the progress bar only through
     * mHandlerDownload.
     */
    private Handler mHandlerDownload, mHandlerCheck;

    private Activity context;

    /**
     * Percentage written by the download thread and applied to the bar when DOWNLOAD is handled.
     */
    private int progress;

    private Dialog mDownloadDialog;

    /**
     * Set by the download dialog's cancel button; the download loop tests it after each written
     * chunk.
     */
    private boolean cancelUpdate = false;

    private ProgressBar mProgress;

    /**
     * Server entries for this app; after getMaxVersion, index 0 is the target version that the
     * dialog, download and install steps all read.
     */
    private List<VersionModel> lstData;

    /**
     * Assigned by showNoticeDialog and again by the download thread before installApk reads it.
     */
    private String mSavePath;

    private static final int DOWNLOAD = 1;
    private static final int DOWNLOAD_FINISH = 2;

    private static final int CHECK_SUCCESS = 0;
    /**
     * Sent when a newer version was found and the prompt must be shown; CHECK_SUCCESS means carry
     * on without updating.
     */
    private static final int CHECK_FIELD = -1;

    /**
     * Delay in milliseconds before the caller receives GO_HOME.
     */
    private static final int TIME = 2000;

    /**
     * Codes the caller's handler receives; INSTALL is also routed through mHandlerCheck and
     * doesn't clash with the CHECK values 0 and -1.
     */
    public static final int GO_HOME = 1001;
    public static final int INSTALL = 1002;

    private Handler handler;

    public UpdateManager(Activity context, Handler handler) {
        this.lstData = new ArrayList<>();
        this.context = context;
        this.handler = handler;
        this.mHandlerDownload = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case DOWNLOAD:
                        // 设置进度条
                        mProgress.setProgress(progress);
                        break;
                    case DOWNLOAD_FINISH:
                        // 安装文件
                        installApk();
                        break;
                }
            }
        };
        this.mHandlerCheck = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case CHECK_FIELD:
                        // Permissions are requested before the notice dialog, which goes on to
                        // check and write external storage.
                        PermissionUtil.requestPermissions(UpdateManager.this.context, 4);
                        showNoticeDialog();
                        break;
                    case CHECK_SUCCESS:
                        UpdateManager.this.handler.sendEmptyMessageDelayed(GO_HOME, TIME);
                        break;
                    case INSTALL:
                        // Relays installApk's INSTALL to the caller.
                        UpdateManager.this.handler.sendEmptyMessage(INSTALL);
                        break;
                }
            }
        };
    }

    public void checkUpdate() {
        // Only the Final flag with a non-empty alias contacts the server; any other setting skips
        // straight to GO_HOME.
        if (UpdateInit.vFlag != VersionFlag.Final || TextUtils.isEmpty(UpdateInit.appAlias)) {
            this.mHandlerCheck.sendEmptyMessage(CHECK_SUCCESS);
            return;
        }
        // Errors and cancellation also send CHECK_SUCCESS, so a failed check still leads the
        // caller to GO_HOME.
        VolleyRequest.StringRequestPost(UpdateInit.versionUrl, new VolleyListener<String>() {
            @Override
            public void onSuccess(String data) {
                updateData(data);
            }

            @Override
            public void onError(VolleyError error) {
                mHandlerCheck.sendEmptyMessage(CHECK_SUCCESS);
            }

            @Override
            public void onCancel() {
                mHandlerCheck.sendEmptyMessage(CHECK_SUCCESS);
            }
        }, new HashMap<String, String>() {{
            // The app is identified as appName.appAlias, for example "shop.beta"; updateData keeps
            // only entries whose name matches this string, ignoring case.
            put("name", UpdateInit.appName + "." + UpdateInit.appAlias);
            put("systemName", "Android");
        }});
    }

    private void updateData(String data) {
        try {
            // Cleared so that a repeated check doesn't keep entries from an earlier reply.
            lstData.clear();
            JSONArray jsonArray = new JSONArray(data);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                String versionNumber = jsonObject.getString("versionNumber");
                String[] versionNumbers = versionNumber.split("\\.");
                VersionModel model = new VersionModel();
                model.setName(jsonObject.getString("name"));
                // Only the first segment becomes the code: "3.1.4" gives 3, and a non-numeric
                // first segment gives 0.
                model.setVersionCode(RegexUtil.isNum(versionNumbers[0]) ? Integer.valueOf(versionNumbers[0]) : 0);
                model.setVersionName(versionNumber);
                model.setUrl(jsonObject.getString("url"));
                String apkName = UpdateInit.appName + " " + versionNumber + ".apk";
                // File.getName returns the text after the last separator. The second test
                // therefore rejects any version string containing "/"; for example "1.2/x" gives a
                // name of "x.apk", which doesn't match.
                if (model.getName().equalsIgnoreCase(UpdateInit.appName + "." + UpdateInit.appAlias)
                        && new File(apkName).getName().equals(apkName))
                    lstData.add(model);
            }
            // An empty list, an installed version that isn't older, or any parse exception all end
            // at CHECK_SUCCESS below.
            if (lstData.size() > 0) {
                getMaxVersion(0);
                if (compareVersion(lstData.get(0))) {
                    mHandlerCheck.sendEmptyMessage(CHECK_FIELD);
                    return;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        mHandlerCheck.sendEmptyMessage(CHECK_SUCCESS);
    }

    /**
     * Narrows lstData by one segment per call. Each call sorts the list descending on segment
     * index, drops the entries whose segment differs from the head's, and recurses while more than
     * one entry remains. For example, "1.2", "1.10" and "2.0" leave only "2.0" at index 0, while
     * "1.2" and "1.10" tie at index 0, and index 1 then keeps "1.10". A non-numeric segment throws
     * NumberFormatException, which updateData catches.
     */
    private void getMaxVersion(final int index) {
        Collections.sort(lstData, new Comparator<VersionModel>() {
            public int compare(VersionModel lhs, VersionModel rhs) {
                String[] versionNames1 = lhs.getVersionName().split("\\.");
                String[] versionNames2 = rhs.getVersionName().split("\\.");
                int version1 = versionNames1.length > index ? Integer.valueOf(versionNames1[index]) : 0;
                int version2 = versionNames2.length > index ? Integer.valueOf(versionNames2[index]) : 0;
                String suffix = HelperMethod.StringAppend(Math.abs(versionNames1.length - versionNames2.length), ".0");
                // When appending suffix to one name yields the other, the two count as the same
                // version; the longer-written one is placed first, and the loop below drops the
                // other.
                if ((lhs.getVersionName() + suffix).equals(rhs.getVersionName()))
                    return 1;
                else if ((rhs.getVersionName() + suffix).equals(lhs.getVersionName()))
                    return -1;
                // Missing segments count as 0, and a larger value sorts first.
                return version2 - version1;
            }
        });
        String v = lstData.get(0).getVersionName();
        String[] vNames = v.split("\\.");
        int vc = vNames.length > index ? Integer.valueOf(vNames[index]) : 0;
        // Walks backwards down to index 1, so removals don't shift entries not yet visited and the
        // head is never removed.
        for (int i = lstData.size() - 1; i > 0; --i) {
            String v1 = lstData.get(i).getVersionName();
            String[] vNames1 = v1.split("\\.");
            int vc1 = vNames1.length > index ? Integer.valueOf(vNames1[index]) : 0;
            String suffix = HelperMethod.StringAppend(Math.abs(vNames.length - vNames1.length), ".0");
            // Removes entries that lose at this segment, plus exact or padded duplicates of the
            // head.
            if (vc1 != vc || v1.equals(v) || (v1 + suffix).equals(v) || (v + suffix).equals(v1))
                lstData.remove(i);
        }
        if (lstData.size() > 1)
            getMaxVersion(index + 1);
    }

    private boolean compareVersion(VersionModel model) {
        try {
            PackageInfo pkgInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            int versionCode1 = pkgInfo.versionCode;
            String versionName1 = pkgInfo.versionName;
            int versionCode2 = model.getVersionCode();
            String versionName2 = model.getVersionName();
            // A higher server code wins only when the installed name is empty; otherwise names are
            // compared segment by segment with missing segments as 0, so "1.2.1" is newer than
            // "1.2". Any exception yields false.
            if (versionCode2 > versionCode1 && TextUtils.isEmpty(versionName1)) return true;
            if (!TextUtils.isEmpty(versionName1) && !TextUtils.isEmpty(versionName2)) {
                String[] v1 = versionName1.split("\\.");
                String[] v2 = versionName2.split("\\.");
                int temp1, temp2;
                // Segments compare as integers, so the server's "1.9" is not newer than an
                // installed "1.10". Equal versions leave the loop and return false, and a
                // non-numeric segment throws into the catch.
                for (int i = 0; i < v1.length || i < v2.length; i++) {
                    temp1 = i < v1.length ? Integer.valueOf(v1[i]) : 0;
                    temp2 = i < v2.length ? Integer.valueOf(v2[i]) : 0;
                    if (temp2 > temp1) return true;
                    else if (temp2 < temp1) return false;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    private void showNoticeDialog() {
        // If the APK for the target version is already in the download folder, it goes straight to
        // installApk with no prompt.
        this.mSavePath = Environment.getExternalStorageDirectory() + "/download";
        String apkName = UpdateInit.appName + " " + lstData.get(0).getVersionName() + ".apk";
        File apkFile = new File(mSavePath, apkName);
        if (apkFile.exists()) {
            installApk();
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle("软件更新");
            builder.setMessage("检测到新版本，立即更新吗？");
            // 更新
            builder.setPositiveButton("更新", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    // 显示下载对话框
                    showDownloadDialog();
                }
            });
            builder.setNegativeButton("稍后更新", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    // Choosing "later" ends the process instead of returning to the app.
                    System.exit(0);
                }
            });
            // Not cancelable, so back can't dismiss the prompt; one of the two buttons has to be
            // chosen.
            builder.setCancelable(false);
            builder.create().show();
        }
    }

    private void showDownloadDialog() {
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_progress, null);
        // mProgress is assigned here, before downloadApk starts, so DOWNLOAD messages from this
        // path have a bar to update.
        mProgress = (ProgressBar) view.findViewById(R.id.progress);
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("正在更新…");
        builder.setView(view);
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                cancelUpdate = true;
                System.exit(0);
            }
        });
        builder.setCancelable(false);
        mDownloadDialog = builder.create();
        mDownloadDialog.show();
        // 下载文件
        downloadApk();
    }

    private void downloadApk() {
        // Network and file I/O run on a new thread. Progress and completion go back through
        // mHandlerDownload, and error dialogs go through runOnUiThread.
        new Thread() {
            @Override
            public void run() {
                try {
                    // 判断SD卡是否存在，并且是否具有读写权限
                    if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                        mSavePath = Environment.getExternalStorageDirectory() + "/download";
                        URL url = new URL(lstData.get(0).getUrl());
                        // 创建连接
                        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                        conn.connect();
                        // 获取文件大小
                        int length = conn.getContentLength();
                        // 创建输入流
                        InputStream is = conn.getInputStream();
                        File file = new File(mSavePath);
                        // 判断文件目录是否存在
                        if (!file.exists())
                            file.mkdir();
                        String apkName = UpdateInit.appName + " " + lstData.get(0).getVersionName() + ".apk";
                        File apkFile = new File(mSavePath, apkName);
                        FileOutputStream fos = new FileOutputStream(apkFile);
                        int count = 0;
                        // 缓存
                        byte buf[] = new byte[1024];
                        // 写入到文件中
                        do {
                            // read returns -1 at end of stream; that pass posts DOWNLOAD_FINISH
                            // and leaves before writing. Halfway through a 1024000-byte file,
                            // count is 512000, giving a progress of 50.
                            int numread = is.read(buf);
                            count += numread;
                            // 计算进度条位置
                            progress = (int) (((float) count / length) * 100);
                            // 更新进度
                            mHandlerDownload.sendEmptyMessage(DOWNLOAD);
                            if (numread <= 0) {
                                // 下载完成
                                mHandlerDownload.sendEmptyMessage(DOWNLOAD_FINISH);
                                break;
                            }
                            // 写入文件
                            fos.write(buf, 0, numread);
                        } while (!cancelUpdate);
                        fos.close();
                        is.close();
                    } else {
                        showDialogMsg("无法读取存储空间！");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Any failure, including refused storage access, shows this message, and
                    // closing it exits.
                    showDialogMsg("请检查手机存储权限是否开启，不开启将无法正常工作！");
                } finally {
                    // 取消下载对话框显示
                    mDownloadDialog.dismiss();
                }
            }
        }.start();
    }

    /**
     * A missing file starts a fresh download with no dialog. A file whose signatures don't match
     * the installed app is deleted and reported, and closing that report exits. Only a verified
     * file reaches the installer.
     */
    private void installApk() {
        //获取当前 flag 版本app名字
        String apkName = UpdateInit.appName + " " + lstData.get(0).getVersionName() + ".apk";
        File apkFile = new File(mSavePath, apkName);
        if (!apkFile.exists()) {
            downloadApk();
            return;
        }
        if (!hasSameSignature(apkFile)) {
            apkFile.delete();
            showDialogMsg("安装包校验失败！");
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.parse("file://" + apkFile.toString()), "application/vnd.android.package-archive");
        context.startActivity(intent);
        // Goes through mHandlerCheck, which forwards INSTALL to the caller.
        mHandlerCheck.sendEmptyMessage(INSTALL);
    }

    /**
     * Returns true only when the archive parses, carries at least one signature, and its signature
     * array equals the installed app's, element by element in order. Any exception returns false.
     */
    private boolean hasSameSignature(File apkFile) {
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo archiveInfo = pm.getPackageArchiveInfo(apkFile.getAbsolutePath(), PackageManager.GET_SIGNATURES);
            PackageInfo installedInfo = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            if (archiveInfo == null || archiveInfo.signatures == null || archiveInfo.signatures.length == 0
                    || installedInfo.signatures == null)
                return false;
            return Arrays.equals(archiveInfo.signatures, installedInfo.signatures);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * One server entry; getMaxVersion orders these entries by VersionName alone.
     */
    class VersionModel {
        private String name = "";
        private String VersionName = "";
        private int VersionCode = 0;
        private String url = "";

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getVersionName() {
            return VersionName;
        }

        public void setVersionName(String versionName) {
            VersionName = versionName;
        }

        public int getVersionCode() {
            return VersionCode;
        }

        public void setVersionCode(int versionCode) {
            VersionCode = versionCode;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }
    }

    /**
     * Posts the dialog with runOnUiThread so the download thread can call it. The dialog can't be
     * cancelled, and its only button exits the process.
     */
    private void showDialogMsg(final String msg) {
        this.context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setTitle("提示").setMessage(msg).setPositiveButton("关闭", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        System.exit(0);
                    }
                }).setCancelable(false).create().show();
            }
        });

    }
}

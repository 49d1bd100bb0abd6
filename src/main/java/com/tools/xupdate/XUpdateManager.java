/*
 * Configures the XUpdate library for the app and runs version checks. init sets the global
 * options, an OkHttp-based HTTP service, a logger that discards output, and a failure listener.
 * checkUpdate builds one check per call with theme resources, a custom parser and background
 * download support. Both methods share the static isCheckUpdate flag. checkUpdate sets it
 * according to whether a Handler was passed, and the failure listener shows a toast only while the
 * flag is set. Checks started without a Handler therefore fail without any visible message, while
 * checks started with one report their outcome.
 */
package com.tools.xupdate;

import android.app.Activity;
import android.app.Application;
import android.os.Handler;
import android.text.TextUtils;

import com.cosmoplat.rv.R;
import com.tools.utils.LogUtil;
import com.tools.utils.ToastUtil;
import com.tools.xupdate.custom.CustomUpdateParser;
import com.tools.xupdate.http.OKHttpUpdateHttpService;
import com.xuexiang.xupdate.XUpdate;
import com.xuexiang.xupdate.entity.UpdateError;
import com.xuexiang.xupdate.listener.OnUpdateFailureListener;
import com.xuexiang.xupdate.logs.ILogger;
import com.xuexiang.xupdate.proxy.impl.DefaultUpdateChecker;

/**
 * 更新管理器
 *
 */
public class XUpdateManager {

    //是否自查更新
    private static boolean isCheckUpdate = false;

    /**
     * 初始化
     */
    public static void init(final Application app) {
        XUpdate.get()
                .debug(true)
                .isWifiOnly(false)                               //不只在wifi下检查版本更新
                .isGet(true)                                      //默认设置使用get请求检查版本
                .isAutoMode(false)                               //默认设置非自动模式，可根据具体使用配置
                .param("appNum", "SmartTourist_Android")     //设置默认公共请求参数
                .setOnUpdateFailureListener(new OnUpdateFailureListener() { //设置版本更新出错的监听
                    @Override
                    public void onFailure(UpdateError error) {
                        // Every failure is logged here, whether or not the flag is set.
                        LogUtil.e("XUpdate UpdateError : " + error.getDetailMsg());

                        // The flag is static and overwritten by each checkUpdate call, so it
                        // reflects the most recent call, not the check that failed.
                        if (isCheckUpdate) {
                            // The message stays empty unless a case below sets it, and the isEmpty
                            // test further down then skips the toast.
                            String message = "";
                            // 按错误码选择提示文字，其余错误码不提示
                            switch (error.getCode()) {
                                // The codes fall into four notices: no newer version, update in
                                // progress, query failed (2000–2002, 2005, 2006) and update failed
                                // (2007, 2008, 3000, 3001, 4000, 4001, 5000).
                                case 2004:
                                    message = "当前已是最新版本";
                                    break;
                                case 2003:
                                    message = "程序正在进行版本更新";
                                    break;
                                case 2000:
                                case 2001:
                                case 2002:
                                case 2005:
                                case 2006:
                                    message = "查询失败";
                                    break;
                                case 2007:
                                case 2008:
                                case 3000:
                                case 3001:
                                case 4000:
                                case 4001:
                                case 5000:
                                    message = "更新失败";
                                    break;
                                default:
                            }
                            if (!TextUtils.isEmpty(message)) {
                                // Uses the Application passed to init, so the toast does not
                                // depend on an Activity still being alive.
                                ToastUtil.showShort(app.getApplicationContext(), message);
                            }
                        }
                    }
                })
                .setILogger(new ILogger() {
                    // This empty logger drops XUpdate's internal log output; failures still reach
                    // LogUtil through the listener above.
                    @Override
                    public void log(int priority, String tag, String msg, Throwable tr) {
                    }
                })
                .setIUpdateHttpService(new OKHttpUpdateHttpService())           //实现网络请求功能
                .init(app);
    }

    /**
     * 检查是否更新
     */
    public static void checkUpdate(final Activity activity, final Handler... handler) {
        // Passing at least one Handler marks this as a caller-visible check; passing none makes
        // failures silent.
        isCheckUpdate = handler.length > 0;
        XUpdate.newBuild(activity)
                .updateUrl("https://updates.example/smartourist/app/interfaces/common/getAppAndroid")
                .themeColor(activity.getResources().getColor(R.color.update_theme_color))
                .topResId(R.drawable.bg_update_top)
                .updateChecker(new DefaultUpdateChecker() {
                    @Override
                    public void onBeforeCheck() {
                        super.onBeforeCheck();
                        // Logs the endpoint before each check, at error level.
                        LogUtil.e("checkUpdate = https://updates.example/smartourist/app/interfaces/common/getAppAndroid");
                    }

                    @Override
                    public void onAfterCheck() {
                        super.onAfterCheck();
                        // Only the first Handler is signalled, with an empty Message whose what is
                        // 0; any further Handlers are ignored.
                        if (handler.length > 0)
                            handler[0].sendMessage(handler[0].obtainMessage());
                    }
                })      //无版本更新时，也可进行回调处理
                .updateParser(new CustomUpdateParser(activity))                 //设置自定义的版本更新解析器
                .supportBackgroundUpdate(true)                  //设置支持后台下载更新功能
                .update();
    }

}

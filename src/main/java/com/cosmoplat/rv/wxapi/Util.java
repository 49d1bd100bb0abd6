/*
 * Sends WeChat login and share requests and routes their replies back to the caller's Handler.
 * Each request stores its Handler in a static field, then posts RESULT_FAIL at once if WeChat is
 * missing or sendReq refuses. Otherwise WXEntryActivity later calls onAuthResp or onShareResp,
 * which post the result and clear the field. Requests go through an api object from createWXAPI,
 * which registers the app id first.
 */
package com.cosmoplat.rv.wxapi;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;

import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * 微信登录与分享
 * 请求发出后，微信的回复经 WXEntryActivity 交给发请求时给的 Handler：
 * what 1001 为成功，RESULT_FAIL 为失败或取消。
 */
public class Util {

    public static final int RESULT_OK = 1001;
    public static final int RESULT_FAIL = 1002;

    /**
     * 授权登录的 state，回复中原样带回
     */
    static final String AUTH_STATE = "wechat_sdk_login";

    /**
     * 最近一次授权、分享请求的回调（同一时间只有一个请求在微信中）
     */
    private static Handler mAuthHandler;
    /**
     * Both fields are static, so a newer request replaces the older Handler, and a reply that
     * arrives afterwards is posted to whichever Handler was stored last.
     */
    private static Handler mShareHandler;

    /**
     * 创建微信接口对象并注册应用
     */
    public static IWXAPI createWXAPI(Context context) {
        IWXAPI api = WXAPIFactory.createWXAPI(context, Constants.APP_ID, true);
        api.registerApp(Constants.APP_ID);
        return api;
    }

    /**
     * 是否安装了微信
     */
    public static boolean isWXAppInstalled(IWXAPI api) {
        return api.isWXAppInstalled();
    }

    /**
     * 微信授权登录，授权码由 WXEntryActivity 换取用户信息后交给登录界面
     *
     * @param activity 当前界面
     * @param api      微信接口对象
     * @param handler  授权结果（1001 成功）
     */
    public static void SendAuth(Activity activity, IWXAPI api, Handler handler) {
        // Stored before the install check, so the field refers to the latest login attempt even
        // when that attempt fails at once.
        mAuthHandler = handler;
        if (!api.isWXAppInstalled()) {
            sendResult(handler, RESULT_FAIL);
            return;
        }
        SendAuth.Req req = new SendAuth.Req();
        // The userinfo scope is what lets WXEntryActivity later use the returned code to fetch
        // sns/userinfo.
        req.scope = "snsapi_userinfo";
        // WXEntryActivity passes null to LoginActivity when the reply's state differs from
        // AUTH_STATE.
        req.state = AUTH_STATE;
        // false means no reply will come, so the failure is reported here; true only means WeChat
        // accepted the request.
        if (!api.sendReq(req)) {
            sendResult(handler, RESULT_FAIL);
        }
    }

    /**
     * 分享网页
     *
     * @param api        微信接口对象
     * @param isTimeline true 分享到朋友圈，false 分享给好友
     * @param url        网页地址
     * @param title      标题
     * @param desc       描述
     * @param thumbData  缩略图
     * @param handler    分享结果（1001 成功）
     */
    public static void shareWebPage(IWXAPI api, boolean isTimeline, String url, String title,
                                    String desc, byte[] thumbData, Handler handler) {
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = url;

        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = title;
        msg.description = desc;
        msg.thumbData = thumbData;

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction("webpage");
        req.message = msg;
        req.scene = isTimeline ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
        sendShare(api, req, handler);
    }

    /**
     * 分享小程序（只能分享给好友）
     *
     * @param api       微信接口对象
     * @param url       低版本微信打开的网页地址
     * @param info      分享对象的主键，拼在小程序页面路径后
     * @param title     标题
     * @param desc      描述
     * @param thumbData 缩略图
     * @param handler   分享结果（1001 成功）
     * @param type      小程序版本（0 正式版，1 开发版，2 体验版）
     */
    public static void shareMiniProgram(IWXAPI api, String url, String info, String title, String desc,
                                        byte[] thumbData, Handler handler, int type) {
        WXMiniProgramObject miniProgram = new WXMiniProgramObject();
        miniProgram.webpageUrl = url;
        miniProgram.userName = Constants.MINI_PROGRAM_ID;
        miniProgram.path = Constants.MINI_PROGRAM_PATH + info;
        miniProgram.miniprogramType = type;

        WXMediaMessage msg = new WXMediaMessage(miniProgram);
        msg.title = title;
        msg.description = desc;
        msg.thumbData = thumbData;

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction("miniProgram");
        req.message = msg;
        req.scene = SendMessageToWX.Req.WXSceneSession;
        sendShare(api, req, handler);
    }

    private static void sendShare(IWXAPI api, SendMessageToWX.Req req, Handler handler) {
        mShareHandler = handler;
        // The || short-circuits, so sendReq is not called when WeChat is missing; in either
        // failing case RESULT_FAIL is posted at once instead of waiting for onShareResp.
        if (!api.isWXAppInstalled() || !api.sendReq(req)) {
            sendResult(handler, RESULT_FAIL);
        }
    }

    /**
     * 授权结果（WXEntryActivity 调用）
     */
    static void onAuthResp(BaseResp resp) {
        // Only ERR_OK counts as success; cancel, denial and every other error code map to
        // RESULT_FAIL.
        sendResult(mAuthHandler, resp.errCode == BaseResp.ErrCode.ERR_OK ? RESULT_OK : RESULT_FAIL);
        // Clearing the field means a second, stray reply finds null and sendResult drops it.
        mAuthHandler = null;
    }

    /**
     * 分享结果（WXEntryActivity 调用）
     */
    static void onShareResp(BaseResp resp) {
        sendResult(mShareHandler, resp.errCode == BaseResp.ErrCode.ERR_OK ? RESULT_OK : RESULT_FAIL);
        mShareHandler = null;
    }

    private static void sendResult(Handler handler, int what) {
        // The null check covers replies that arrive when no request is pending, or after the field
        // was cleared.
        if (handler != null) {
            handler.sendEmptyMessage(what);
        }
    }

    private static String buildTransaction(String type) {
        // Two requests of the same type in the same millisecond get equal tags; otherwise each tag
        // differs, e.g. "webpage" and 123456 give webpage123456.
        return type + System.currentTimeMillis();
    }
}

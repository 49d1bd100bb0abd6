/*
 * Receives WeChat's replies, forwards each to Util, and finishes at once without showing any
 * layout. For a successful login it checks the state. It then trades the code for an access_token
 * and openid on a background thread and uses them to fetch sns/userinfo. The resulting UserInfo,
 * or null on any failure, is posted to LoginActivity on the main thread.
 */
package com.cosmoplat.rv.wxapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.jalvovik.haiertravel.personal.setting.LoginActivity;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONObject;

/**
 * 微信回调界面：授权登录的结果换成用户信息交给 LoginActivity，分享结果交给分享时的 Handler。
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // handleIntent parses the launching intent and calls onReq or onResp; false means nothing
        // was handled, so the activity just closes.
        api = Util.createWXAPI(this);
        if (!api.handleIntent(getIntent(), this)) {
            finish();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent in step with the newest reply when the existing instance is
        // reused.
        setIntent(intent);
        if (!api.handleIntent(intent, this)) {
            finish();
        }
    }

    @Override
    public void onReq(BaseReq req) {
        // Requests started from WeChat are not handled; the activity only closes.
        finish();
    }

    @Override
    public void onResp(BaseResp resp) {
        switch (resp.getType()) {
            case ConstantsAPI.COMMAND_SENDAUTH:
                // The login Handler hears the outcome from errCode alone, separately from the user
                // info fetched below.
                Util.onAuthResp(resp);
                SendAuth.Resp authResp = (SendAuth.Resp) resp;
                if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
                    // 只接受本应用发出的授权请求
                    if (Util.AUTH_STATE.equals(authResp.state)) {
                        // The application context outlives this activity, which finishes right
                        // after this call while the fetch is still running.
                        requestUserInfo(getApplicationContext(), authResp.code);
                    } else {
                        LoginActivity.refreshWXListener(getApplicationContext(), null);
                    }
                }
                break;
            case ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX:
                Util.onShareResp(resp);
                break;
        }
        // Every reply type, including ones not listed in the switch, ends here with finish.
        finish();
    }

    /**
     * 用授权码换取 access_token，再取用户信息，结果（失败为 null）在主线程交给登录界面
     */
    private static void requestUserInfo(final Context context, final String code) {
        // Bound to the main looper, so LoginActivity.refreshWXListener runs on the UI thread even
        // though the worker thread posts to it.
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                Constants.UserInfo userInfo = null;
                try {
                    JSONObject token = new JSONObject(httpGet(Constants.URL_ACCESS_TOKEN
                            + "?appid=" + Constants.APP_ID
                            + "&secret=" + Constants.APP_SECRET
                            + "&code=" + URLEncoder.encode(code, "UTF-8")
                            + "&grant_type=authorization_code"));
                    // 出错时返回 errcode
                    if (!token.has("errcode")) {
                        // Reached only when the token reply has no errcode. getString throws if
                        // access_token or openid is absent, and the catch turns that into a null
                        // result.
                        JSONObject user = new JSONObject(httpGet(Constants.URL_USER_INFO
                                + "?access_token=" + URLEncoder.encode(token.getString("access_token"), "UTF-8")
                                + "&openid=" + URLEncoder.encode(token.getString("openid"), "UTF-8")));
                        if (!user.has("errcode")) {
                            userInfo = new Constants.UserInfo(user);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // A final copy so the inner Runnable can capture it; it is null after any
                // exception or errcode.
                final Constants.UserInfo result = userInfo;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        LoginActivity.refreshWXListener(context, result);
                    }
                });
            }
        }).start();
    }

    private static String httpGet(String url) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        // Both limits are in milliseconds, so each step waits at most 10 seconds.
        conn.setConnectTimeout(10000);
        conn.setReadTimeout(10000);
        try {
            // For an HTTP error status, getInputStream throws, and the exception propagates to the
            // catch in requestUserInfo.
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            in.close();
            // The body is decoded only after it has been fully read, so UTF-8 characters split
            // across 1024-byte chunks stay intact.
            return out.toString("UTF-8");
        } finally {
            conn.disconnect();
        }
    }
}

/*
 * Robolectric tests drive the login screens reached from the personal tab: password and SMS login,
 * the input checks made before any request, WeChat sign-in up to the point where WeChat's own
 * service would answer, phone binding for a WeChat account the backend does not know, the
 * agreement pages, and share results. Captcha and SMS codes are read back from BackendServer, and
 * login state is checked through HelperShared. WeChat replies are built as intents into
 * WXEntryActivity that carry the SDK's message extras, so the app's callback receives them as
 * though WeChat had sent them. Toasts shown before any request are asserted at once, while answers
 * that depend on the backend are polled with until.
 */
package com.jalvovik.haiertravel.personal.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.webkit.WebView;
import android.widget.ImageView;

import com.cosmoplat.rv.device.AppTestRunner;
import com.cosmoplat.rv.device.Phone;
import com.cosmoplat.rv.wxapi.Constants;
import com.cosmoplat.rv.wxapi.Util;
import com.cosmoplat.rv.wxapi.WXEntryActivity;
import com.jalvovik.extend.helpers.HelperShared;
import com.jalvovik.haiertravel.MainActivity;
import com.jalvovik.haiertravel.single.web.WebActivity;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;
import cn.jpush.android.api.JPushInterface;

/** A1-A5: password, SMS and WeChat login from the personal tab, binding a phone to a new WeChat account, agreement pages. */
@RunWith(AppTestRunner.class)
public class AccountJobsTest {

    /**
     * JUnit creates a new instance for each test, so each test drives its own Phone.
     */
    private final Phone phone = new Phone();

    /** Opens the login screen from the personal tab's login button, the update offer declined. */
    private Activity openLogin() {
        // Waits for android:button2 to appear and taps it, declining the update offer before the
        // personal tab (btn_layout3) and its login button are reached.
        phone.home();
        assertTrue(phone.until(() -> !phone.find("android:button2").isEmpty()));
        phone.tap("android:button2");
        phone.tap("btn_layout3");
        phone.tap("btn_login");
        assertTrue(phone.top() instanceof LoginActivity);
        // Returns the login activity itself so a test can read the result code it sets before it
        // finishes.
        return phone.top();
    }

    @Test
    public void passwordLoginSavesUserSetsAliasAndReturns3004() {
        Activity login = openLogin();
        phone.tap("btn_layout_account");
        phone.type("txt_account", "13800000001");
        phone.type("txt_password", "654321");
        phone.tap("btn_login_account");
        // Before the agreement is ticked, the login button only shows a toast and the check is
        // made at once, so no polling is needed.
        assertEquals("请先阅读并同意用户协议和隐私政策", phone.toast());

        phone.tap("btn_chk_agreement");
        phone.tap("btn_login_account");
        // A wrong password is refused by the backend, so the toast arrives asynchronously and is
        // polled for.
        assertTrue(phone.until(() -> "密码错误".equals(phone.toast())));
        assertFalse(HelperShared.isLogin());

        phone.type("txt_password", "123456");
        phone.tap("btn_login_account");
        assertTrue(phone.until(() -> phone.top() instanceof MainActivity));
        // A successful login finishes the login screen with result code 3004 and returns to the
        // main screen.
        assertEquals(3004, shadowOf(login).getResultCode());
        assertTrue(HelperShared.isLogin());
        assertEquals("1", HelperShared.getUserInfo().getId());
        assertEquals("13800000001", HelperShared.getAccount());
        // The JPush alias is set to the account after login, possibly some time after the screen
        // changes.
        assertTrue(phone.until(() -> "13800000001".equals(JPushInterface.getRecordedAlias())));
        assertTrue(phone.until(() -> "小明".equals(phone.text("txt_user"))));
    }

    @Test
    public void smsLoginWithCaptchaAndIssuedCode() {
        openLogin();
        // Waiting for the picture first makes the code read next belong to the captcha shown on
        // screen.
        assertTrue(phone.until(() -> ((ImageView) phone.view("btn_img_code")).getDrawable() != null));
        phone.type("txt_phone", "13800000002");
        phone.type("txt_img_code", BackendServer.captchaCode());
        phone.tap("btn_code");
        // Requesting a code turns the button into a seconds countdown such as "59s" and stops it
        // from taking taps.
        assertTrue(phone.text("btn_code").matches("\\d+s"));
        assertFalse(phone.view("btn_code").isClickable());
        assertTrue(phone.until(() -> BackendServer.smsCode("13800000002") != null));
        String code = BackendServer.smsCode("13800000002");

        phone.tap("btn_chk_agreement");
        // Types a code that is certain to differ from the issued one: 654321 when the issued code
        // is 123456, otherwise 123456.
        phone.type("txt_code", code.equals("123456") ? "654321" : "123456");
        phone.tap("btn_login_sms");
        assertTrue(phone.until(() -> "短信验证码错误".equals(phone.toast())));
        assertFalse(HelperShared.isLogin());

        phone.type("txt_code", code);
        phone.tap("btn_login_sms");
        assertTrue(phone.until(() -> phone.top() instanceof MainActivity));
        assertEquals("2", HelperShared.getUserInfo().getId());
        assertTrue(phone.until(() -> "芳芳爱旅行".equals(phone.text("txt_user"))));
    }

    /** WeChat's answer, as the WeChat app delivers it into the app's wxapi callback. */
    private Intent weChatAnswer(BaseResp resp) {
        Bundle extras = new Bundle();
        // toBundle writes the response's fields into the extras, where WXEntryActivity reads them.
        resp.toBundle(extras);
        String content = "weixin://sendresp?appid=" + Constants.APP_ID;
        int sdkVersion = 0x27000D00;
        // The same content, sdkVersion and package go into both the extras and the checksum
        // argument list; if one is changed without the other, the two no longer match.
        return new Intent(phone.app(), WXEntryActivity.class).putExtras(extras)
                .putExtra("wx_token_key", "com.tencent.mm.openapi.token")
                .putExtra("_mmessage_content", content)
                .putExtra("_mmessage_sdkVersion", sdkVersion)
                .putExtra("_mmessage_appPackage", "com.tencent.mm")
                .putExtra("_mmessage_checksum", com.tencent.mm.opensdk.channel.a.a.a(content, sdkVersion, "com.tencent.mm"));
    }

    /** WeChat's answer to the sign-in request. */
    private Intent signInAnswer(int errCode, String code) {
        SendAuth.Resp resp = new SendAuth.Resp();
        // errCode picks the outcome: ERR_USER_CANCEL with no code, or ERR_OK with an authorisation
        // code.
        resp.errCode = errCode;
        resp.code = code;
        resp.state = "wechat_sdk_login";
        return weChatAnswer(resp);
    }

    @Test
    public void weChatLoginRunsUpToWeChatAndItsSignInService() {
        openLogin();
        // Without any package named com.tencent.mm installed, the WeChat button is not shown at
        // all.
        assertTrue(phone.find("btn_login_wx").isEmpty());
        phone.back();

        // an app under WeChat's package name, but not WeChat: the button shows, the SDK refuses to hand over
        PackageInfo wx = new PackageInfo();
        wx.packageName = "com.tencent.mm";
        wx.signatures = new Signature[]{new Signature("3082010a0282010100")};
        shadowOf(phone.app().getPackageManager()).installPackage(wx);
        phone.tap("btn_login");
        phone.tap("btn_login_wx");
        assertEquals("请先阅读并同意用户协议和隐私政策", phone.toast());
        phone.tap("btn_chk_agreement");
        phone.tap("btn_login_wx");
        assertEquals("授权失败", phone.toast());

        // Clearing the recorded toasts ensures the next "授权失败" comes from the cancel answer and
        // not from the earlier tap.
        ShadowToast.reset();
        phone.start(signInAnswer(BaseResp.ErrCode.ERR_USER_CANCEL, null));
        assertTrue(phone.top() instanceof LoginActivity);
        assertEquals("授权失败", phone.toast());

        // agreed in WeChat: the code goes to WeChat's sign-in service, not reachable from here
        phone.start(signInAnswer(BaseResp.ErrCode.ERR_OK, "auth-code-1"));
        assertTrue(phone.until(() -> "微信登录失败".equals(phone.toast())));
        assertTrue(phone.top() instanceof LoginActivity);
        assertFalse(HelperShared.isLogin());
    }

    @Test
    public void unknownWeChatAccountBindsPhoneThenKnownAccountLogsStraightIn() throws Exception {
        Activity login = openLogin();
        // refreshWXListener is fed a profile directly, skipping WeChat's service; an unknown
        // unionid leads to the phone binding screen.
        JSONObject profile = new JSONObject().put("unionid", "wx-union-0077").put("nickname", "微信用户七七")
                .put("sex", 2).put("headimgurl", "http://wx.example/head/77.jpg");
        LoginActivity.refreshWXListener(phone.app(), new Constants.UserInfo(profile));
        assertTrue(phone.until(() -> phone.top() instanceof BoundPhoneActivity));
        assertEquals("绑定手机号", phone.text("txt_title"));

        assertTrue(phone.until(() -> ((ImageView) phone.view("btn_img_code")).getDrawable() != null));
        phone.type("txt_phone", "13700000077");
        phone.type("txt_img_code", BackendServer.captchaCode());
        phone.tap("btn_code");
        assertTrue(phone.until(() -> BackendServer.smsCode("13700000077") != null));
        phone.type("txt_code", BackendServer.smsCode("13700000077"));
        phone.tap("btn_submit");
        assertTrue(phone.until(() -> phone.top() instanceof MainActivity));
        // Binding also ends the original login screen with result code 3004.
        assertEquals(3004, shadowOf(login).getResultCode());
        assertEquals("微信用户七七", HelperShared.getUserInfo().getNickName());
        // The profile's sex 2 is stored as "0" on the user.
        assertEquals("0", HelperShared.getUserInfo().getSex());
        assertEquals("13700000077", HelperShared.getUserInfo().getPhone());

        // After logging out, the same unionid is now bound to 13700000077, so the same profile
        // logs straight in without the binding screen.
        HelperShared.setExit();
        phone.tap("txt_user");
        assertTrue(phone.top() instanceof LoginActivity);
        LoginActivity.refreshWXListener(phone.app(), new Constants.UserInfo(profile));
        assertTrue(phone.until(() -> phone.top() instanceof MainActivity));
        assertEquals("13700000077", HelperShared.getUserInfo().getPhone());
    }

    @Test
    public void agreementAndPrivacyOpenInWebActivity() {
        openLogin();
        phone.tap("btn_agreement");
        assertTrue(phone.top() instanceof WebActivity);
        assertEquals("用户使用协议", phone.text("txt_title"));
        // The URL is checked through Robolectric's WebView shadow, and only by its path suffix, so
        // the server part can change.
        assertTrue(shadowOf((WebView) phone.view("web")).getLastLoadedUrl().endsWith("/appDetail/userAgreement"));
        phone.tap("btn_back");
        phone.tap("btn_privacy");
        assertTrue(phone.top() instanceof WebActivity);
        assertEquals("隐私保护政策", phone.text("txt_title"));
        assertTrue(shadowOf((WebView) phone.view("web")).getLastLoadedUrl().endsWith("/appDetail/privacyPolicy"));
        phone.tap("btn_back");
        assertTrue(phone.top() instanceof LoginActivity);
    }

    @Test
    public void passwordLoginChecksAccountAndPasswordBeforeAsking() {
        openLogin();
        phone.tap("btn_layout_account");
        phone.tap("btn_chk_agreement");
        // The checks run in order with no request until the last one: an account that is not a
        // phone number, then a blank password (a single space counts as blank), and only then a
        // valid unknown phone, which the backend answers asynchronously.
        phone.type("txt_account", "traveler");
        phone.type("txt_password", "rv2019");
        phone.tap("btn_login_account");
        assertEquals("请输入正确的手机号", phone.toast());
        phone.type("txt_account", "13900000003");
        phone.type("txt_password", " ");
        phone.tap("btn_login_account");
        assertEquals("请输入登录密码", phone.toast());
        phone.type("txt_account", "13600000000");
        phone.type("txt_password", "rv2019");
        phone.tap("btn_login_account");
        assertTrue(phone.until(() -> "该账号不存在".equals(phone.toast())));
        assertFalse(HelperShared.isLogin());
    }

    @Test
    public void smsCodeNeedsPhoneAndPictureCodeAndAWrongPictureCodeStopsTheCountdown() {
        openLogin();
        // Ten digits are rejected as a phone number before the picture code is checked.
        phone.type("txt_phone", "1380000000");
        phone.tap("btn_code");
        assertEquals("请输入正确的手机号", phone.toast());
        phone.type("txt_phone", "13700000031");
        phone.tap("btn_code");
        assertEquals("请输入图形验证码", phone.toast());

        assertTrue(phone.until(() -> !BackendServer.captchaCode().isEmpty()));
        String first = BackendServer.captchaCode();
        // Tapping the picture loads a new captcha; waiting until the code changes keeps the wrong
        // code typed next from racing the refresh.
        phone.tap("btn_img_code");
        assertTrue(phone.until(() -> !first.equals(BackendServer.captchaCode())));
        phone.type("txt_img_code", "ABCD");
        phone.tap("btn_code");
        assertTrue(phone.until(() -> "图形验证码错误，请重新输入".equals(phone.toast())));
        // A wrong picture code stops the countdown, the button reads "重新获取" again, and no SMS code
        // is issued.
        assertEquals("重新获取", phone.text("btn_code"));
        assertNull(BackendServer.smsCode("13700000031"));

        phone.tap("btn_chk_agreement");
        // A five-digit SMS code is rejected locally before any request is made.
        phone.type("txt_code", "12345");
        phone.tap("btn_login_sms");
        assertEquals("请输入6位短信验证码", phone.toast());
    }

    @Test
    public void bindingRefusesAPhoneBoundToAnotherWeChatAccount() throws Exception {
        openLogin();
        JSONObject profile = new JSONObject().put("unionid", "wx-union-0088").put("nickname", "微信用户八八")
                .put("sex", 1).put("headimgurl", "");
        LoginActivity.refreshWXListener(phone.app(), new Constants.UserInfo(profile));
        assertTrue(phone.until(() -> phone.top() instanceof BoundPhoneActivity));
        assertTrue(phone.until(() -> !BackendServer.captchaCode().isEmpty()));
        // 13800000002 is user 2's account; binding it to this new unionid is refused, and the app
        // returns to the login screen still logged out.
        phone.type("txt_phone", "13800000002");
        phone.type("txt_img_code", BackendServer.captchaCode());
        phone.tap("btn_code");
        assertTrue(phone.until(() -> BackendServer.smsCode("13800000002") != null));
        phone.type("txt_code", BackendServer.smsCode("13800000002"));
        phone.tap("btn_submit");
        assertTrue(phone.until(() -> "该手机号已绑定其他微信账号".equals(phone.toast())));
        assertTrue(phone.top() instanceof LoginActivity);
        assertFalse(HelperShared.isLogin());
    }

    @Test
    public void weChatShareAnswerReachesTheShareHandler() {
        final List<Integer> results = new ArrayList<>();
        // Each message the share code sends is recorded by its what value, in the order it
        // arrives.
        Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                results.add(msg.what);
            }
        };
        // no WeChat here: the share is refused at once
        Util.shareWebPage(Util.createWXAPI(phone.app()), false, "http://rv.example/share", "title", "desc", null, handler);
        phone.settle();
        assertEquals(Arrays.asList(Util.RESULT_FAIL), results);

        SendMessageToWX.Resp resp = new SendMessageToWX.Resp();
        resp.errCode = BaseResp.ErrCode.ERR_OK;
        phone.start(weChatAnswer(resp));
        // The share answer delivered through WXEntryActivity reaches the same handler, appending
        // RESULT_OK after the earlier RESULT_FAIL.
        assertEquals(Arrays.asList(Util.RESULT_FAIL, Util.RESULT_OK), results);
    }
}

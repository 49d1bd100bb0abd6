package com.cosmoplat.rv;

import android.app.Activity;

import com.cosmo.paybase.api.CosmoPay;
import com.cosmo.paybase.api.PayResponseHandler;

/**
 * 收银台支付：把支付单（trackId）交给 Cosmo 支付 SDK，由它拉起微信或支付宝，
 * 支付结果通过 PayResponseHandler 返回（true 已支付）。
 */
public class HaierPayUtil {

    /**
     * 微信支付
     *
     * @param activity 当前界面
     * @param trackId  支付单号
     * @param handler  支付结果回调
     */
    public static void openWeChatPay(Activity activity, String trackId, PayResponseHandler handler) {
        CosmoPay.payByWeChat(activity, trackId, handler);
    }

    /**
     * 支付宝支付
     *
     * @param activity 当前界面
     * @param trackId  支付单号
     * @param handler  支付结果回调
     */
    public static void openAliPay(Activity activity, String trackId, PayResponseHandler handler) {
        CosmoPay.payByAliPay(activity, trackId, handler);
    }
}

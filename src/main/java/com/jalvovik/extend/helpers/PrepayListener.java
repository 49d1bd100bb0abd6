/*
 * Volley listener that reads a prepay response and, on success, copies the data object's appid,
 * partnerid, prepayid, noncestr, timestamp, package and sign fields into a Tencent OpenSDK PayReq,
 * which is sent as the obj of message 4001. Every failure path posts 4004, and cancellation posts
 * 4003.
 */
package com.jalvovik.extend.helpers;

import android.app.Activity;
import android.os.Handler;

import com.android.volley.VolleyError;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tools.Functions;
import com.tools.R;
import com.tools.utils.ToastUtil;
import com.tools.utils.VolleyUtil.VolleyListener;

import org.json.JSONObject;

final class PrepayListener extends VolleyListener<String> {
    final Activity context;
    final Handler handler;
    
    PrepayListener(Activity activity, Handler handler) {
      this.context = activity;
      this.handler = handler;
    }
    
    @Override
    public void onSuccess(String result)  {
      try {
        JSONObject jsonObject = new JSONObject(result);
        boolean succ = jsonObject.getString("success").equalsIgnoreCase("T");
        if (!succ) {
          // On a rejected response the data field is shown as the toast text, and the code is 4004
          // rather than the 4002 that PayCheckListener sends.
          ToastUtil.showShort(this.context, jsonObject.getString("data"));
          this.handler.sendMessage(this.handler.obtainMessage(4004));
          return;
        }
        JSONObject resultObject = jsonObject.getJSONObject("data");
        // If any of the seven keys is missing, getString throws, so a partly filled PayReq is
        // never sent; the catch path toasts and posts 4004.
        PayReq payReq = new PayReq();
        payReq.appId = resultObject.getString("appid");
        payReq.partnerId = resultObject.getString("partnerid");
        payReq.prepayId = resultObject.getString("prepayid");
        payReq.nonceStr = resultObject.getString("noncestr");
        payReq.timeStamp = resultObject.getString("timestamp");
        payReq.packageValue = resultObject.getString("package");
        payReq.sign = resultObject.getString("sign");
        this.handler.sendMessage(this.handler.obtainMessage(4001, payReq));
        return;
      } catch (Exception e) {
        ToastUtil.showShort(this.context, R.string.data_exception);
        String exceptionMsg = "异常：" + this.context.getClass().getSimpleName() + " --> payOrderWeChat()方法";
        Functions.ShowExceptionLog(exceptionMsg);
        e.printStackTrace();
        this.handler.sendMessage(this.handler.obtainMessage(4004));
      }
    }
    
    @Override
    public void onError(VolleyError error) {
      // Network failures toast net_exception before posting 4004.
      ToastUtil.showShort(this.context, R.string.net_exception);
      String exceptionMsg = "异常：" + this.context.getClass().getSimpleName() + " --> payOrderWeChat()方法";
      Functions.ShowExceptionLog(exceptionMsg);
      error.printStackTrace();
      this.handler.sendMessage(this.handler.obtainMessage(4004));
    }
    
    @Override
    public void onCancel() {
      this.handler.sendMessage(this.handler.obtainMessage(4003));
    }
  }

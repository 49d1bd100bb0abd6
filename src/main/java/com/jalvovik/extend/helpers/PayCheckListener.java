/*
 * Volley listener that turns a payment-check response into Handler messages: 4002 when success is
 * not "T", 4001 with an empty string when it is, 4004 after a toast on parse or network errors,
 * and 4003 on cancel.
 */
package com.jalvovik.extend.helpers;

import android.app.Activity;
import android.os.Handler;

import com.android.volley.VolleyError;
import com.tools.Functions;
import com.tools.R;
import com.tools.utils.ToastUtil;
import com.tools.utils.VolleyUtil.VolleyListener;

import org.json.JSONObject;

final class PayCheckListener extends VolleyListener<String> {
    final Handler handler;
    final Activity context;

    PayCheckListener(Handler handler, Activity activity) {
      this.handler = handler;
      this.context = activity;
    }

    @Override
    public void onSuccess(String result)  {
      try {
        JSONObject jsonObject = new JSONObject(result);
        boolean succ = jsonObject.getString("success").equalsIgnoreCase("T");
        if (!succ) {
          this.handler.sendMessage(this.handler.obtainMessage(4002));
          return;
        }
        // The returned object is discarded; the call only makes a missing or non-object data field
        // throw, which routes to the catch block and 4004.
        jsonObject.getJSONObject("data");
        // The message obj is an empty string, not the data object.
        this.handler.sendMessage(this.handler.obtainMessage(4001, ""));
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

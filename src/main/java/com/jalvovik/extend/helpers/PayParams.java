/*
 * Parameter map for a payment request: out_trade_no takes the order number, totalFeeStr the amount
 * as text, and body joins the app_name resource and the description with a hyphen.
 */
package com.jalvovik.extend.helpers;

import android.app.Activity;

import com.jalvovik.extend.models.order.OrderModel;
import com.tools.R;

import java.util.HashMap;

final class PayParams extends HashMap<String, String> {
    final OrderModel order;
    final Activity context;
    final String orderDesc;
    
    PayParams(OrderModel order, Activity context, String orderDesc) {
      this.order = order;
        this.context = context;
      this.orderDesc = orderDesc;
      put("out_trade_no", this.order.getOrderNum());
      put("totalFeeStr", String.valueOf(this.order.getOrderMoney()));
      put("body",
          this.context.getResources().getString(R.string.app_name) + "-" + this.orderDesc);
    }
  }

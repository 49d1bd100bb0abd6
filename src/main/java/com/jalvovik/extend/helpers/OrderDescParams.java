/*
 * Request parameter map built from an order: the constructor fills orderNum with the order id,
 * orderMoney with the amount as text, and orderDesc with the given description.
 */
package com.jalvovik.extend.helpers;

import com.jalvovik.extend.models.order.OrderModel;

import java.util.HashMap;

final class OrderDescParams extends HashMap<String, String> {
    final OrderModel order;
    final String orderDesc;

    OrderDescParams(OrderModel order, String orderDesc) {
      this.order = order;
      this.orderDesc = orderDesc;
      put("orderNum", this.order.getOrderId());
      put("orderMoney", String.valueOf(this.order.getOrderMoney()));
      put("orderDesc", this.orderDesc);
    }
  }

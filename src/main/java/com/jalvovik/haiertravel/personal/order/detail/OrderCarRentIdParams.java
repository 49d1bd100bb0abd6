/*
 * Request parameter map whose only entry is the displayed order's id under "id", read once at
 * construction.
 */
package com.jalvovik.haiertravel.personal.order.detail;

import java.util.HashMap;

class OrderCarRentIdParams extends HashMap<String, String> {

    final OrderCarRentDetailActivity owner;

    OrderCarRentIdParams(OrderCarRentDetailActivity activity) {
        owner = activity;

        this.put("id", owner.argsModel.getOrderId());
    }

}

/*
 * Builds the price-calculation parameters from the logged-in user, the car and camp in argsModel
 * and the coupon held in txtTotalCoupon's tag, sending an empty coupon id when none is selected.
 */
package com.jalvovik.haiertravel.car;

import com.jalvovik.extend.helpers.HelperShared;
import com.jalvovik.extend.models.travel.camp.CouponModel;

import java.util.HashMap;

class MoneyParams extends HashMap<String,String> {
    final CarRentActivity activity;

    MoneyParams(CarRentActivity activity) {
        this.activity = activity;

        put("userId", HelperShared.getUserInfo().getId());
        put("carId", activity.argsModel.getId());
        put("campId", activity.argsModel.getCamp().getId());
        put("userCouponId", activity.txtTotalCoupon.getTag() == null ? "" :
                ((CouponModel) activity.txtTotalCoupon.getTag()).getId());
        put("price", String.valueOf(activity.argsModel.getPrice()));
        put("days", String.valueOf(activity.argsModel.getDays()));
    }
}

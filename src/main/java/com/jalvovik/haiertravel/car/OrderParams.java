/*
 * Builds the order-creation parameters from argsModel, the driver fields and the tag-held state of
 * CarRentActivity. Create it only after onClick's submit checks pass, since cardType casts
 * btnCard's tag and totalMoney and couponPrice call toString on the tags of txtTotalMoney and
 * layoutDetail, which those checks require to be non-null.
 */
package com.jalvovik.haiertravel.car;

import com.jalvovik.extend.helpers.HelperShared;
import com.jalvovik.extend.models.SimpleModel;
import com.jalvovik.extend.models.travel.camp.CouponModel;

import java.util.HashMap;

class OrderParams extends HashMap<String,String> {
    final CarRentActivity activity;

    OrderParams(CarRentActivity activity) {
        this.activity = activity;

        put("userId", HelperShared.getUserInfo().getId());
        put("carId", activity.argsModel.getId());
        put("carName", activity.argsModel.getName());
        put("campId", activity.argsModel.getCamp().getId());
        put("campName", activity.argsModel.getCamp().getName());
        // "price" is the camp's price, "money" the car's price, and "totalMoney" the quoted total
        // after the coupon.
        put("price", String.valueOf(activity.argsModel.getCamp().getPrice()));
        put("money", String.valueOf(activity.argsModel.getPrice()));
        put("booker", activity.txtPerson.getText().toString());
        put("phone", activity.txtPhone.getText().toString());
        put("cardType", ((SimpleModel) activity.btnCard.getTag()).getId());
        put("cardNum", activity.txtCard.getText().toString());
        put("beginTime", activity.argsModel.getBeginTime());
        put("endTime", activity.argsModel.getEndTime());
        put("days", String.valueOf(activity.argsModel.getDays()));
        put("totalMoney", activity.txtTotalMoney.getTag().toString());
        put("source", "android");
        put("channelCode", "001");
        put("couponId", activity.txtTotalCoupon.getTag() == null ? "" :
                ((CouponModel) activity.txtTotalCoupon.getTag()).getId());
        put("couponPrice", activity.layoutDetail.getTag().toString());
    }
}

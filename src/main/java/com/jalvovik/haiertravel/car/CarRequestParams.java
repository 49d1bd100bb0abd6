/*
 * Captures the activity's city, time, page and page-size fields as string request parameters once,
 * at construction; later changes to the activity are not reflected.
 */
package com.jalvovik.haiertravel.car;

import java.util.HashMap;

class CarRequestParams extends HashMap<String, String> {
    final CarActivity activity;

    CarRequestParams(CarActivity activity) {
        super();
        this.activity = activity;
        put("city", this.activity.city);
        put("beginTime", this.activity.beginTime);
        put("endTime", this.activity.endTime);
        put("page", String.valueOf(this.activity.start));
        put("limit", String.valueOf(this.activity.limit));
    }
}

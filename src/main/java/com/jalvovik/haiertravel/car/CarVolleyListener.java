/*
 * Routes a string network response into the activity: success hands the body to refreshData to
 * parse and render, while error and cancel both stop the refresh spinner, and error also shows a
 * toast and logs.
 */
package com.jalvovik.haiertravel.car;

import com.android.volley.VolleyError;
import com.tools.Functions;
import com.tools.R;
import com.tools.utils.ToastUtil;
import com.tools.utils.VolleyUtil.VolleyListener;

class CarVolleyListener extends VolleyListener<String> {
    final CarActivity activity;

    CarVolleyListener(CarActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(String json) {
        activity.refreshData(json);
    }

    @Override
    public void onError(VolleyError error) {
        // Needed because refreshData, whose finally block normally stops the spinner, never runs
        // on failure.
        activity.refreshableView.setRefreshing(false);
        ToastUtil.showShort(activity.getActivity(), R.string.net_exception);
        Functions.ShowExceptionLog("异常：" + activity.getActivity().getClass().getSimpleName() + " --> refreshView()方法");
        error.printStackTrace();
    }

    @Override
    public void onCancel() {
        activity.refreshableView.setRefreshing(false);
    }
}

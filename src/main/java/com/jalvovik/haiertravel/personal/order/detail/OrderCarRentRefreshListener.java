/*
 * Volley callback for the order-detail request: a successful response string goes to the
 * activity's refreshData for parsing and display. An error or a cancellation only stops the
 * pull-to-refresh spinner, and an error also shows a network-error toast and logs the failure.
 */
package com.jalvovik.haiertravel.personal.order.detail;

import com.android.volley.VolleyError;
import com.tools.Functions;
import com.tools.R;
import com.tools.utils.ToastUtil;
import com.tools.utils.VolleyUtil.VolleyListener;

class OrderCarRentRefreshListener extends VolleyListener<String> {

    final OrderCarRentDetailActivity owner;

    OrderCarRentRefreshListener(OrderCarRentDetailActivity activity) {
        owner = activity;
    }

    @Override
    public void onSuccess(String response) {
        owner.refreshData(response);
    }

    @Override
    public void onError(VolleyError error) {
        owner.refreshableView.setRefreshing(false);

        ToastUtil.showShort(owner.getActivity(), R.string.net_exception);
        Functions.ShowExceptionLog("异常：" + owner.getActivity().getClass().getSimpleName() + " --> " + "refreshView()方法");
        error.printStackTrace();
    }

    @Override
    public void onCancel() {
        owner.refreshableView.setRefreshing(false);
    }
}

/*
 * Volley callback for order submission: every path dismisses the loading dialog, and a response
 * string goes to submitDataResult. Error and cancel leave the form and quote as they are, so the
 * user can submit again; an error also shows a network toast and logs.
 */
package com.jalvovik.haiertravel.car;

import com.android.volley.VolleyError;
import com.tools.Functions;
import com.tools.R;
import com.tools.utils.ToastUtil;
import com.tools.utils.VolleyUtil.VolleyListener;
import com.tools.views.LoadingDialogView;

class OrderListener extends VolleyListener<String> {
    final CarRentActivity activity;
    final LoadingDialogView dialog;

    OrderListener(CarRentActivity activity, LoadingDialogView dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onSuccess(String response) {
        dialog.dismiss();
        activity.submitDataResult(response);
    }

    @Override
    public void onError(VolleyError error) {
        dialog.dismiss();
        ToastUtil.showShort(activity.getActivity(), R.string.net_exception);
        Functions.ShowExceptionLog("异常："+activity.getActivity().getClass().getSimpleName() +" --> submitData()方法");
        error.printStackTrace();
    }

    @Override
    public void onCancel() {
        dialog.dismiss();
    }
}

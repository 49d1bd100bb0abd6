package com.jalvovik.haiertravel.car;

import com.android.volley.VolleyError;
import com.tools.Functions;
import com.tools.R;
import com.tools.utils.ToastUtil;
import com.tools.utils.VolleyUtil.VolleyListener;
import com.tools.views.LoadingDialogView;

/**
 * Volley callback for price calculation. Error and cancel both go back to the no-quote state with
 * no coupon, so no stale amount stays shown or can be submitted. The dialog is always dismissed.
 */
class MoneyListener extends VolleyListener<String> {
    final CarRentActivity activity;
    final LoadingDialogView dialog;

    MoneyListener(CarRentActivity activity,LoadingDialogView dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onSuccess(String response) {
        dialog.dismiss();
        activity.refreshMoneyData(response);
    }

    @Override
    public void onError(VolleyError error) {
        activity.refreshMoney(-1, null);
        dialog.dismiss();
        ToastUtil.showShort(activity.getActivity(), R.string.net_exception);
        Functions.ShowExceptionLog("异常："+activity.getActivity().getClass().getSimpleName() +" --> refreshMoneyView()方法");
        error.printStackTrace();
    }

    @Override
    public void onCancel() {
        activity.refreshMoney(-1, null);
        dialog.dismiss();
    }
}

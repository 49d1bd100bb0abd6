package com.jalvovik.haiertravel.personal.setting;

import android.os.Handler;
import android.os.Message;

import com.tools.utils.ToastUtil;
import com.tools.views.LoadingDialogView;

class VerifyCodeHandler extends Handler {
    final LoginActivity activity;
    final LoadingDialogView dialog;

    VerifyCodeHandler(final LoginActivity mActivity, final LoadingDialogView mDialog) {
        super();
        activity = mActivity;
        dialog = mDialog;
    }

    @Override
    public void handleMessage(Message msg) {
        dialog.dismiss();
        if (msg.what == 1) {
            activity.submitData();
        } else {
            ToastUtil.showShort(activity.getActivity(), "短信验证码输入错误");
        }
    }

}

package com.jalvovik.haiertravel.personal.setting;

import android.os.Handler;
import android.os.Message;

import com.tools.utils.ToastUtil;
import com.tools.views.LoadingDialogView;

class VerifyCodeHandler extends Handler {
    final BoundPhoneActivity activity;
    final LoadingDialogView dialog;

    VerifyCodeHandler(BoundPhoneActivity activity, LoadingDialogView dialog) {
        super();
        this.activity = activity;
        this.dialog = dialog;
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

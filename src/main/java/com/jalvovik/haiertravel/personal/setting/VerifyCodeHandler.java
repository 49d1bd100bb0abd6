/*
 * Handles the result of an SMS-code check for either BoundPhoneActivity or LoginActivity. It
 * always dismisses the loading dialog first, then on what 1 calls that screen's submitData, and on
 * any other value shows a wrong-code toast.
 */
package com.jalvovik.haiertravel.personal.setting;

import android.os.Handler;
import android.os.Message;

import com.tools.utils.ToastUtil;
import com.tools.views.LoadingDialogView;

class VerifyCodeHandler extends Handler {
    /**
     * Each constructor sets one of these two screen references and leaves the other null;
     * handleMessage checks activity first and falls back to loginActivity.
     */
    final BoundPhoneActivity activity;
    final LoginActivity loginActivity;
    final LoadingDialogView dialog;

    VerifyCodeHandler(BoundPhoneActivity activity, LoadingDialogView dialog) {
        super();
        this.activity = activity;
        this.loginActivity = null;
        this.dialog = dialog;
    }

    VerifyCodeHandler(final LoginActivity mActivity, final LoadingDialogView mDialog) {
        super();
        activity = null;
        loginActivity = mActivity;
        dialog = mDialog;
    }

    @Override
    public void handleMessage(Message msg) {
        dialog.dismiss();

        if (msg.what == 1) {
            if (activity != null) activity.submitData();
            else loginActivity.submitData();
        } else {
            ToastUtil.showShort(activity != null ? activity.getActivity() : loginActivity.getActivity(), "短信验证码输入错误");
        }
    }
}

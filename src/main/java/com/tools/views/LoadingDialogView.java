package com.tools.views;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.tools.utils.SizeUtil;

/**
 * Modal spinner shown while a request runs. Callers keep the returned dialog and dismiss it when
 * the request ends.
 */
public class LoadingDialogView extends Dialog {

    private LoadingDialogView(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        FrameLayout box = new FrameLayout(context);
        int padding = SizeUtil.dip2px(context, 20);
        box.setPadding(padding, padding, padding, padding);
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.parseColor("#99000000"));
        background.setCornerRadius(SizeUtil.dip2px(context, 8));
        box.setBackground(background);
        box.addView(new ProgressBar(context), new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        setContentView(box);

        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setCanceledOnTouchOutside(false);
    }

    /**
     * Shows a new spinner. isCancelable[0] false keeps the back key from closing it; without a
     * value the back key closes it.
     */
    public static LoadingDialogView LoadingDialog(Context context, boolean... isCancelable) {
        LoadingDialogView dialog = new LoadingDialogView(context);
        dialog.setCancelable(isCancelable.length == 0 || isCancelable[0]);
        dialog.show();
        return dialog;
    }
}

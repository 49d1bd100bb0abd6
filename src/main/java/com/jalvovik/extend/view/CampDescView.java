/*
 * Full-screen bottom popup that shows a camp's description, traffic and nearby texts. createView
 * inflates the layout, builds the window and wires the close button, and it must run before
 * showView. showView then scrolls to the top, fills the three texts and shows the popup.
 */
package com.jalvovik.extend.view;

import android.app.Activity;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cosmoplat.rv.R;
import com.jalvovik.extend.helpers.HelperMethod;
import com.jalvovik.extend.models.travel.camp.CampModel;

/**
 * 描述：营地描述详情
 */

public class CampDescView implements View.OnClickListener {
    private View view;
    private PopupWindow window;

    private RelativeLayout btnClose;
    private TextView txtDesc, txtTraffic, txtNearby;

    private Activity context;

    public CampDescView(Activity activity) {
        this.context = activity;
    }

    public void createView() {
        //-----------------初始化view
        view = LayoutInflater.from(context).inflate(R.layout.layout_popup_camp_desc, null);
        btnClose = (RelativeLayout) view.findViewById(R.id.btn_close);
        txtDesc = (TextView) view.findViewById(R.id.txt_desc);
        txtTraffic = (TextView) view.findViewById(R.id.txt_traffic);
        txtNearby = (TextView) view.findViewById(R.id.txt_nearby);
        //-----------------设置样式信息
        HelperMethod.setBitmapDrawable(context, btnClose.getChildAt(0), R.drawable.action_close);
        //-----------------弹出框
        initWindow();
        //-----------------设置监听信息
        btnClose.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_close) {
            closeView();
        }
    }

    private void initWindow() {
        window = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        window.setAnimationStyle(com.tools.R.style.popwindow_anim_style);
    }

    /**
     * Each text sits inside a LinearLayout that is hidden when the matching text is null or empty;
     * the layout must give each TextView a LinearLayout parent, or the cast throws
     * ClassCastException.
     */
    private void initData(CampModel campModel) {
        txtDesc.setText(campModel.getDesc());
        txtTraffic.setText(campModel.getTraffic());
        txtNearby.setText(campModel.getNearby());
        ((LinearLayout) txtDesc.getParent()).setVisibility(TextUtils.isEmpty(campModel.getDesc()) ? View.GONE : View.VISIBLE);
        ((LinearLayout) txtTraffic.getParent()).setVisibility(TextUtils.isEmpty(campModel.getTraffic()) ? View.GONE : View.VISIBLE);
        ((LinearLayout) txtNearby.getParent()).setVisibility(TextUtils.isEmpty(campModel.getNearby()) ? View.GONE : View.VISIBLE);
    }

    public void showView(CampModel campModel) {
        // Resetting the scroll position makes a reopened popup start at the top instead of where
        // it was left.
        view.findViewById(com.tools.R.id.scrollView).scrollTo(0, 0);
        initData(campModel);
        window.showAtLocation(context.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
    }

    public boolean closeView() {
        // The null check lets closeView be called before createView, in which case it returns
        // false.
        if (window != null && window.isShowing()) {
            window.dismiss();
            return true;
        }
        return false;
    }
}

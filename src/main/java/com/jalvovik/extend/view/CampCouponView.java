/*
 * Shows a full-screen bottom popup where the user picks a coupon from one of two tabs. createView
 * must run once first: it inflates the layout, hands lstData to the adapter, builds the
 * PopupWindow and sets the listeners. showView copies the two caller lists into lstCoupon1 and
 * lstCoupon2, selects the first tab and fades in the mask, and switching tabs refills lstData from
 * the matching copy. Tapping a coupon whose state is 1 sends it to the handler and closes the
 * popup; the close button and the outer layout also close it.
 */
package com.jalvovik.extend.view;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cosmoplat.rv.R;
import com.jalvovik.extend.adapters.personal.CouponViewAdapter;
import com.jalvovik.extend.helpers.HelperMethod;
import com.jalvovik.extend.models.travel.camp.CouponModel;
import com.tools.interfaces.OnItemClickListener;
import com.tools.utils.SizeUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 描述：选择优惠券
 */

public class CampCouponView implements View.OnClickListener {
    private View view, layout;
    private PopupWindow window;

    private RelativeLayout btnClose;
    private RecyclerView mRecyclerView;
    private TextView txtTips;
    private CouponViewAdapter adapter;
    /**
     * Tab TextViews in order; index 0 selects lstCoupon1 and any other tab selects lstCoupon2.
     */
    private List<TextView> lstLayouts;//按钮集合
    /**
     * View id of the selected tab, compared against tab ids by the tab listener and by
     * refreshView.
     */
    private int currentTabId;

    private List<CouponModel> lstCoupon1, lstCoupon2;
    /**
     * Rows shown by the list; it is cleared and refilled in place and never reassigned after being
     * passed to the adapter.
     */
    private List<CouponModel> lstData;

    private Activity context;
    /**
     * Receives the chosen coupon; while it is null, taps on coupons do nothing.
     */
    private Handler handler;

    public CampCouponView(Activity activity) {
        this.context = activity;
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    public void createView() {
        //-----------------初始化view
        view = LayoutInflater.from(context).inflate(R.layout.layout_popup_camp_coupon, null);
        layout = view.findViewById(R.id.layout);
        btnClose = (RelativeLayout) view.findViewById(R.id.btn_close);
        mRecyclerView = (RecyclerView) view.findViewById(R.id.content_view);
        txtTips = (TextView) view.findViewById(R.id.txt_tips);
        //按钮集合
        lstLayouts = new ArrayList<TextView>();
        lstLayouts.add((TextView) view.findViewById(R.id.btn_tab1));
        lstLayouts.add((TextView) view.findViewById(R.id.btn_tab2));
        //-----------------设置样式信息
        HelperMethod.setBitmapDrawable(context, btnClose.getChildAt(0), R.drawable.action_close3);
        lstCoupon1 = new ArrayList<CouponModel>();
        lstCoupon2 = new ArrayList<CouponModel>();
        lstData = new ArrayList<CouponModel>();
        adapter = new CouponViewAdapter(context, lstData);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(context));
        mRecyclerView.setAdapter(adapter);
        ((SimpleItemAnimator) mRecyclerView.getItemAnimator()).setSupportsChangeAnimations(false);//取消局部刷新动画
        //-----------------弹出窗口
        initWindow();
        //-----------------设置监听信息
        layout.setOnClickListener(this);
        btnClose.setOnClickListener(this);
        for (int i = 0; i < lstLayouts.size(); i++) {
            lstLayouts.get(i).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Re-tapping the selected tab is ignored, so the list is not rebuilt or
                    // scrolled back to the top.
                    if (currentTabId == v.getId()) {
                        return;
                    }
                    changeTabButton(v.getId());
                }
            });
        }
        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                CouponModel couponModel = lstData.get(position);
                // Only coupons with state 1 are delivered; tapping any other coupon leaves the
                // popup open. The coupon goes into the Message bundle as a Parcelable under key
                // "data".
                if (handler != null && couponModel.getState() == 1) {
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("data", couponModel);
                    Message message = new Message();
                    message.setData(bundle);
                    handler.sendMessage(message);
                    closeView();
                }
            }

            @Override
            public void onItemLongClick(View view, int position) {
            }
        });
    }

    /**
     * Needs createView to have run, since it uses view and window. The mask starts transparent and
     * switches to shade_black50 after 300 ms, so the dim appears after the popup has begun
     * showing.
     */
    public void showView(List<CouponModel> lstCoupon1, List<CouponModel> lstCoupon2) {
        initData(lstCoupon1, lstCoupon2);
        changeBackground(false);
        view.postDelayed(new Runnable() {
            @Override
            public void run() {
                changeBackground(true);
            }
        }, 300);
        window.showAtLocation(context.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
    }

    /**
     * Acts only while the popup is showing: it clears the mask, queues the dismiss 50 ms later on
     * the view and returns true. Otherwise it returns false.
     */
    public boolean closeView() {
        if (window.isShowing()) {
            changeBackground(false);
            view.postDelayed(new Runnable() {
                @Override
                public void run() {
                    window.dismiss();
                }
            }, 50);
            return true;
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // A tap on the outer layout closes the popup the same way the close button does.
        if (id == R.id.btn_close || id == R.id.layout) {
            closeView();
        }
    }

    private void initWindow() {
        int[] windowScreen = SizeUtil.getWindowScreen(context);
        // Row height for the adapter, taken from the first value SizeUtil returns and scaled by
        // 306/1071 in integer math; for 1080 that gives 1080*306/1071 = 308. Multiplying first
        // keeps the fraction from truncating to zero.
        int h = (windowScreen[0] * 306 / 1071);
        adapter.setSize_H(h);
        // Both dimensions are MATCH_PARENT, so the mask layout can fill the window behind the
        // content.
        window = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        window.setAnimationStyle(com.tools.R.style.popwindow_anim_style);
    }

    private void initData(List<CouponModel> lstCoupon1, List<CouponModel> lstCoupon2) {
        // Clearing before addAll makes each showView replace the earlier coupons instead of
        // appending to them; a null argument throws at addAll.
        this.lstCoupon1.clear();
        this.lstCoupon2.clear();
        this.lstCoupon1.addAll(lstCoupon1);
        this.lstCoupon2.addAll(lstCoupon2);
        changeTabButton(lstLayouts.get(0).getId());//默认显示第一页
    }

    private void changeBackground(boolean visible) {
        // When visible is true the shade colour is used, otherwise transparent; only the outer
        // layout's background changes.
        int maskId = visible ? com.tools.R.color.shade_black50 : android.R.color.transparent;
        layout.setBackgroundColor(context.getResources().getColor(maskId));
    }

    private void changeTabButton(int id) {
        currentTabId = id;
        for (int i = 0; i < lstLayouts.size(); i++) {
            TextView layout = lstLayouts.get(i);
            // The selected tab gets font_content colour and bold text; the others get color_666666
            // and normal text.
            boolean currentState = (layout.getId() == id);
            int colorId = currentState ? R.color.font_content : R.color.color_666666;
            int textStyle = currentState ? Typeface.BOLD : Typeface.NORMAL;
            layout.setTextColor(context.getResources().getColor(colorId));
            layout.setTypeface(Typeface.defaultFromStyle(textStyle));
        }
        refreshView();
    }

    private void refreshView() {
        // Scrolling to 0 first makes each tab start at its top.
        mRecyclerView.scrollToPosition(0);
        lstData.clear();
        if (currentTabId == lstLayouts.get(0).getId()) {
            lstData.addAll(lstCoupon1);
        } else {
            lstData.addAll(lstCoupon2);
        }
        for (int i = 0; i < lstData.size(); i++) {
            // The rows are the same coupon objects as in the caller's lists, so this clears their
            // checked flag there too and earlier selections don't carry over.
            lstData.get(i).setChecked(false);
        }
        adapter.notifyDataSetChanged();
        // An empty tab hides the list and shows txtTips instead.
        mRecyclerView.setVisibility(lstData.size() > 0 ? View.VISIBLE : View.GONE);
        txtTips.setVisibility(lstData.size() > 0 ? View.GONE : View.VISIBLE);
    }
}

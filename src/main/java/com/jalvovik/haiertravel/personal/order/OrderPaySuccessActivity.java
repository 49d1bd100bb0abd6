/*
 * Shows the payment-success screen for an order and offers a way home or on to that order's detail
 * screen. onCreate reads the launching extras: the "flag" int decides which of the three order
 * model fields receives the "model" parcelable, and any other flag shows a toast and leaves at
 * once without building the views. initView then wires the buttons, loads backgrounds and sets
 * visibility from the extras; onDestroy frees those backgrounds. The order button forwards the
 * same extras bundle, tagged with "payBack", to the detail screen that matches whichever model
 * field is set.
 */
package com.jalvovik.haiertravel.personal.order;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cosmoplat.rv.R;
import com.jalvovik.extend.helpers.HelperMethod;
import com.jalvovik.extend.models.order.OrderCampBookModel;
import com.jalvovik.extend.models.order.OrderCarRentModel;
import com.jalvovik.extend.models.order.OrderLineBookModel;
import com.jalvovik.haiertravel.personal.order.detail.OrderCampBookDetailActivity;
import com.jalvovik.haiertravel.personal.order.detail.OrderCarRentDetailActivity;
import com.jalvovik.haiertravel.personal.order.detail.OrderLineBookDetailActivity;
import com.tools.helpers.HelperActivity;
import com.tools.utils.ToastUtil;

public class OrderPaySuccessActivity extends AppCompatActivity implements View.OnClickListener {

    private RelativeLayout btnBack;
    private TextView       btnHome, btnOrder;

    /**
     * Extras bundle from the launching intent; kept because onClick adds a flag to it and forwards
     * it whole to the detail screen.
     */
    private Bundle args;

    /**
     * onCreate sets at most one of these three; onClick picks the detail screen from whichever one
     * is non-null.
     */
    private OrderCarRentModel   argsCar;
    private OrderLineBookModel  argsLine;
    private OrderCampBookModel  argsCamp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        HelperMethod.setFullScreen(this);
        setContentView(R.layout.activity_order_pay_success);

        // 获取参数
        args = getIntent().getExtras();
        int flag = args.getInt("flag", 0);// 传入的订单标识
        switch (flag) {
            case 2003:
                argsCar = args.getParcelable("model");
                break;
            case 2001:
                argsLine = args.getParcelable("model");
                break;
            case 2002:
                argsCamp = args.getParcelable("model");
                break;
            // Returning before initView leaves btnBack null, which gcBackground checks for when
            // onDestroy later runs.
            default:
                ToastUtil.showShort(getActivity(), "未知订单");
                getActivity().onBackPressed();
                return;
        }

        // 初始化View
        initView();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        HelperMethod.onBackPressed(getActivity());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        gcBackground();
    }

    private void initView() {
        btnBack     = findViewById(R.id.btn_back);
        btnHome     = findViewById(R.id.btn_home);
        btnOrder    = findViewById(R.id.btn_order);

        initBackground();
        initData();

        btnBack.setOnClickListener(this);
        btnHome.setOnClickListener(this);
        btnOrder.setOnClickListener(this);
    }

    private void initBackground() {
        HelperMethod.setBackgroundDrawable(getActivity(), btnBack.getChildAt(0), R.drawable.action_back1);
        HelperMethod.setBackgroundDrawable(getActivity(), findViewById(R.id.img), R.drawable.img_chk_select13);
    }

    private void gcBackground() {
        // 未知订单时未初始化View
        if (btnBack == null) {
            return;
        }
        HelperMethod.clearBackgroundDrawable(btnBack.getChildAt(0));
        HelperMethod.clearBackgroundDrawable(findViewById(R.id.img));
        HelperMethod.clearBitmapDrawable(getActivity());
    }

    private void initData() {
        //订单来自订单详情页面，那么隐藏查看订单按钮
        btnOrder.setVisibility(args.getBoolean("orderDetail", false) ? View.GONE : View.VISIBLE);

        // The back button is always hidden here, so the screen is left through the home or order
        // buttons or the system back key.
        btnBack.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                getActivity().onBackPressed();
                break;
            case R.id.btn_home:
                // The home page is opened first, then this screen closes itself through the same
                // back path.
                HelperMethod.goHomePage(getActivity(), 0);
                getActivity().onBackPressed();
                break;
            case R.id.btn_order:
                // 用来表示是否从支付页面回来的
                Class gotoClass = null;
                // The flag is written into the shared args bundle, so the detail screen receives
                // it along with the original "model" and "flag" extras.
                args.putBoolean("payBack", true);
                if (argsCamp != null) {
                    gotoClass = OrderCampBookDetailActivity.class;
                } else if (argsLine != null) {
                    gotoClass = OrderLineBookDetailActivity.class;
                } else if (argsCar != null) {
                    gotoClass = OrderCarRentDetailActivity.class;
                }
                // gotoClass stays null only when the "model" extra was missing, and then the click
                // does nothing.
                if (gotoClass != null) {
                    HelperActivity.startActivity(getActivity(), args, gotoClass);
                    // Finishing removes the success screen, so going back from the detail screen
                    // does not return here.
                    getActivity().finish();
                }
                break;
        }
    }

    private Activity getActivity() {
        return this;
    }

}

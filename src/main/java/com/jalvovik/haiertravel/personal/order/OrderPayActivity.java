/*
 * Checkout screen for an order passed in the launch extras: a line booking, camp booking or car
 * rental, chosen by the "flag" extra. onCreate picks the typed model, then initView binds the
 * views, builds the payment-method rows and starts a countdown that runs 15 minutes from the order
 * time, measured against server time from HelperData. The submit button hands the order to the
 * HelperData payment call for the selected method, with payment results coming back through the
 * static refreshListener and closeListener. Those static hooks forward to listeners this instance
 * registers and clears in onDestroy, and a reported success opens the success page once the
 * activity is resumed.
 */
package com.jalvovik.haiertravel.personal.order;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cosmo.paybase.api.PayResponseHandler;
import com.cosmoplat.rv.HaierPayUtil;
import com.cosmoplat.rv.R;
import com.cosmoplat.rv.wxapi.Util;
import com.jalvovik.extend.enums.PaymentCategory;
import com.jalvovik.extend.helpers.HelperData;
import com.jalvovik.extend.helpers.HelperMethod;
import com.jalvovik.extend.models.SimpleModel;
import com.jalvovik.extend.models.order.OrderCampBookModel;
import com.jalvovik.extend.models.order.OrderCarRentModel;
import com.jalvovik.extend.models.order.OrderLineBookModel;
import com.jalvovik.extend.models.order.OrderModel;
import com.jalvovik.haiertravel.personal.order.detail.OrderCampBookDetailActivity;
import com.jalvovik.haiertravel.personal.order.detail.OrderCarRentDetailActivity;
import com.jalvovik.haiertravel.personal.order.detail.OrderLineBookDetailActivity;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tools.helpers.HelperActivity;
import com.tools.interfaces.OnRefreshListener;
import com.tools.utils.InstalledUtil;
import com.tools.utils.LogUtil;
import com.tools.utils.SizeUtil;
import com.tools.utils.TimeUtil;
import com.tools.utils.ToastUtil;
import com.tools.views.LoadingDialogView;
import com.tools.views.UIAlertView;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class OrderPayActivity extends AppCompatActivity implements View.OnClickListener {

    private RelativeLayout btnBack;
    private TextView txtTitle;
    private TextView txtOrderNum;
    private TextView txtOrderTime;
    private TextView txtOrderMoney;
    private TextView txtName;
    private TextView txtType;
    private TextView txtTime;
    private TextView btnSubmit;
    private LinearLayout layout;

    /**
     * Launch extras, kept for the whole lifetime: "flag" and "payBack" are read again in
     * onBackPressed and onClick, and the same bundle is forwarded unchanged to the detail and
     * success activities.
     */
    private Bundle args;
    private IWXAPI msgApi;
    /**
     * Payment methods from HelperMethod.getPayment; each item's checked flag is the selection
     * state, and changeTabButton leaves at most one item checked.
     */
    private List<SimpleModel> lstPayment;
    /**
     * argsOrder is the shared OrderModel view of whichever typed model the flag selected; only one
     * of argsLine, argsCamp and argsCar is set, and initData branches on which one.
     */
    private OrderModel argsOrder;
    private OrderLineBookModel argsLine;
    private OrderCampBookModel argsCamp;
    private OrderCarRentModel argsCar;
    /**
     * Main-thread handler that schedules the one-second countdown runnable; onDestroy removes its
     * pending tick.
     */
    private Handler handler = new Handler();

    /**
     * Static slots let other code reach the live instance through refreshListener and
     * closeListener without holding a reference to the activity.
     */
    private static OnRefreshListener mListener;
    private static OnRefreshListener mCloseListener;
    /**
     * Each instance keeps its own listener objects so onDestroy can tell whether the static slots
     * still point at this instance before clearing them.
     */
    private OnRefreshListener ownRefreshListener;
    private OnRefreshListener ownCloseListener;
    /**
     * Forwards a payment result to the registered instance, or does nothing if none is registered;
     * the instance treats a model equal to its order number or equal to Boolean true as success.
     */
    public static void refreshListener(Context context, Object model){
        if(mListener != null){
            mListener.onRefresh(context, model);
        }
    }
    /**
     * Asks the registered instance to finish, with no confirmation dialog; does nothing if none is
     * registered.
     */
    public static void closeListener(Context context){
        if(mCloseListener != null){
            mCloseListener.onRefresh(context);
        }
    }
    private void setOnRefreshListener(OnRefreshListener listener){
        mListener = listener;
    }
    private void setOnCloseListener(OnRefreshListener listener){
        mCloseListener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        HelperMethod.setFullScreen(getActivity());
        setContentView(R.layout.activity_order_pay);
        args = getIntent().getExtras();
        // 2001 is a line booking, 2002 a camp booking and 2003 a car rental, and each typed model
        // is also stored as argsOrder. Any other flag shows a toast and goes back, returning
        // before initView so no views are bound and no listeners are registered.
        switch (args.getInt("flag", 0)) {
            case 2001:
                argsLine = args.getParcelable("model");
                argsOrder = argsLine;
                break;
            case 2002: {
                argsCamp = args.getParcelable("model");
                argsOrder = argsCamp;
                break;
            }
            case 2003: {
                argsCar = args.getParcelable("model");
                argsOrder = argsCar;
                break;
            }
            default: {
                ToastUtil.showShort(getActivity(), "未知订单");
                getActivity().onBackPressed();
                return;
            }
        }
        initView();
    }

    @Override
    public void onBackPressed() {
        // Leaving the checkout needs confirmation; the negative button has no handler, so it only
        // closes the dialog and the user stays on the page.
        new UIAlertView.Builder(getActivity()).setTitle("确认退出").setMessage("确认要退出收银台吗？")
                .setPositiveButton("退出支付", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // With "payBack" set, leaving also opens the detail page that matches the
                        // flag, using the same extras; a flag outside 2001–2003 leaves clz null
                        // and no page is opened.
                        if(args.getBoolean("payBack", false)){
                            Class clz = null;
                            switch (args.getInt("flag", 0)) {
                                case 2001:{
                                    clz = OrderLineBookDetailActivity.class;
                                    break;
                                }
                                case 2002: {
                                    clz = OrderCampBookDetailActivity.class;
                                    break;
                                }
                                case 2003: {
                                    clz = OrderCarRentDetailActivity.class;
                                    break;
                                }
                            }
                            if(clz != null){
                                HelperActivity.startActivity(getActivity(), args, clz);
                            }
                        }
                        // Calls the superclass directly, because calling this.onBackPressed here
                        // would re-enter this override and show the dialog again.
                        OrderPayActivity.super.onBackPressed();
                        HelperMethod.onBackPressed(getActivity());
                    }
                })
                .setNegativeButton("继续支付", null).create().show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops any pending countdown tick so the runnable cannot touch this activity's views
        // after it is destroyed.
        handler.removeCallbacks(runnable);
        // Clears the static slots only if they still hold this instance's listeners, so a newer
        // instance's registration is not wiped out.
        if (mListener == ownRefreshListener) mListener = null;
        if (mCloseListener == ownCloseListener) mCloseListener = null;
        gcBackground();
    }

    /**
     * isShowing is true between onResume and onPause. isSuccess records a success report that
     * arrived while the screen was paused, so navigation can wait until the activity is visible
     * again.
     */
    private boolean isShowing = false;
    private boolean isSuccess = false;
    @Override
    protected void onResume() {
        super.onResume();

        isShowing = true;

        // For example, if success is reported while a payment app is in front, the listener only
        // sets isSuccess, and the success page opens here when the user returns.
        if(isSuccess){
            goPageToSuccess();
        }
    }
    @Override
    protected void onPause() {
        super.onPause();
        isShowing = false;

    }

    private void initView() {
        btnBack = (RelativeLayout) findViewById(R.id.btn_back);
        txtTitle = (TextView) findViewById(R.id.txt_title);
        txtOrderNum = (TextView) findViewById(R.id.txt_order_num);
        txtOrderTime = (TextView) findViewById(R.id.txt_order_time);
        txtOrderMoney = (TextView) findViewById(R.id.txt_order_money);
        txtName = (TextView) findViewById(R.id.txt_name);
        txtType = (TextView) findViewById(R.id.txt_type);
        txtTime = (TextView) findViewById(R.id.txt_time);
        btnSubmit = (TextView) findViewById(R.id.btn_submit);
        layout = (LinearLayout) findViewById(R.id.layout);

        // Sets the back icon drawable; gcBackground releases it in onDestroy.
        initBackground();

        lstPayment = HelperMethod.getPayment();

        // The WeChat API object is needed later by Util.isWXAppInstalled to decide whether WeChat
        // pay is offered.
        msgApi = Util.createWXAPI(getActivity());
        initData();

        btnBack.setOnClickListener(this);
        btnSubmit.setOnClickListener(this);

        // Success check: the model is compared with this order's number and, failing that, with
        // Boolean true. The autoboxed true matches only a Boolean, not the string "true". Any
        // other value is ignored.
        setOnRefreshListener(ownRefreshListener = new OnRefreshListener() {
            @Override
            public void onRefresh(Context context) {

            }
            @Override
            public void onRefresh(Context context, Object model) {
                if(argsOrder.getOrderNum().equals(model) || model.equals(true)){
                    isSuccess = true;
                    if(isShowing){
                        goPageToSuccess();
                    }
                }
            }
        });
        // The close hook finishes directly, bypassing the confirmation in onBackPressed.
        setOnCloseListener(ownCloseListener = new OnRefreshListener() {
            @Override
            public void onRefresh(Context context, Object model) {

            }
            @Override
            public void onRefresh(Context context) {
                getActivity().finish();
            }
        });
    }

    private void initBackground() {
        // The icon lives on the first child of the back button layout, not on the button itself.
        HelperMethod.setBackgroundDrawable(getActivity(), btnBack.getChildAt(0), R.drawable.action_back1);
    }

    private void gcBackground() {
        // btnBack can be null here, because onCreate returns before initView for an unknown flag.
        if (btnBack != null) HelperMethod.clearBackgroundDrawable(btnBack.getChildAt(0));
        HelperMethod.clearBitmapDrawable(getActivity());
    }

    private void initData() {
        txtTitle.setText("收银台");
        ((TextView) findViewById(R.id.txt_times)).setText("15分钟内");
        txtOrderNum.setText(argsOrder.getOrderNum());
        txtOrderTime.setText(argsOrder.getOrderTime());
        txtOrderMoney.setText(HelperMethod.getCNY(argsOrder.getOrderMoney()));
        ((LinearLayout) txtOrderTime.getParent()).setVisibility(TextUtils.isEmpty(argsOrder.getOrderTime()) ? View.GONE : View.VISIBLE);
        // Relabels the rows per order type: each label is child 0 of the LinearLayout that holds
        // the value TextView. Camp bookings hide the type row when the room name is empty, line
        // bookings always hide it, and car rentals show the pick-up place in it.
        if(argsCamp != null) {
            txtName.setText(argsCamp.getCamp().getName());
            txtType.setText(argsCamp.getRoom().getName());
            txtTime.setText(argsCamp.getRoom().getTimeGBK());
            ((LinearLayout) txtType.getParent()).setVisibility(TextUtils.isEmpty(argsCamp.getRoom().getName()) ? View.GONE : View.VISIBLE);
            ((TextView) ((LinearLayout) txtType.getParent()).getChildAt(0)).setText("入住类型：");
            ((TextView) ((LinearLayout) txtTime.getParent()).getChildAt(0)).setText("入住时间：");
        } else if(argsLine != null) {
            txtName.setText(argsLine.getLine().getTitle());
            txtTime.setText(argsLine.getLine().getTimeGBK());
            ((LinearLayout) txtType.getParent()).setVisibility(View.GONE);
            ((TextView) ((LinearLayout) txtTime.getParent()).getChildAt(0)).setText("出行时间：");
        } else if(argsCar != null) {
            txtName.setText(argsCar.getCar().getName());
            txtType.setText(argsCar.getCar().getCamp().getName());
            // The car's begin time is formatted by HelperMethod.getDate; the other types use the
            // model's own getTimeGBK text.
            txtTime.setText(HelperMethod.getDate(argsCar.getCar().getBeginTime(), "yyyy-MM-dd HH:mm"));
            ((TextView) ((LinearLayout) txtType.getParent()).getChildAt(0)).setText("提车地点：");
            ((TextView) ((LinearLayout) txtTime.getParent()).getChildAt(0)).setText("提车时间：");
        }
        // Builds the payment rows and preselects the first method before the countdown starts.
        refreshList();

        // The countdown starts only once the system-time query posts back; any message restarts
        // it. Removing the callback first keeps repeated replies from stacking two runnables that
        // would tick twice per second.
        HelperData.querySystemTime(getActivity(), new Handler(){
            @Override
            public void handleMessage(Message msg) {
                handler.removeCallbacks(runnable);
                handler.postDelayed(runnable, 1000);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                getActivity().onBackPressed();
                break;
            case R.id.btn_submit:
                // For car rentals (flag 2003) the submit button takes no action.
                if (args.getInt("flag", 0) == 2003) {
                    return;
                }
                // lstOrderCancel is filled by the countdown runnable when time runs out. Result
                // code 3003 is the same code set on expiry and on success.
                if(HelperData.lstOrderCancel.contains(argsOrder.getOrderId())){
                    new UIAlertView.Builder(getActivity()).setTitle("提示").setMessage("订单已超时").setPositiveButton("关闭", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            getActivity().setResult(3003);
                            getActivity().onBackPressed();
                        }
                    }).create().show();
                    return;
                }
                // Takes the first checked method; because changeTabButton keeps at most one
                // checked, this is the user's current choice.
                PaymentCategory payCategory = null;
                for (SimpleModel m : lstPayment) {
                    if (m.isChecked()) {
                        payCategory = PaymentCategory.getEnum(m.getId());
                        break;
                    }
                }
                if (payCategory == null) {
                    ToastUtil.showShort(getActivity(), "请选择支付方式");
                    return;
                }
                // The flag value is passed to the payment calls as the event type.
                int event = args.getInt("flag", 0);
                switch (payCategory) {
                    case WeChat:
                        // When the order call posts what == 4001, WeChat pay is opened with the
                        // order's track id; any other code dismisses the loading dialog and shows
                        // the WeChat tip. A true response only dismisses the dialog, because the
                        // success page opens only through refreshListener.
                        if(Util.isWXAppInstalled(msgApi)){
                            final LoadingDialogView dialog = LoadingDialogView.LoadingDialog(getActivity(), new boolean[]{false});
                            HelperData.payOrderWeChat(getActivity(), event, argsOrder, txtName.getText().toString(), new Handler(){
                                @Override
                                public void handleMessage(Message msg) {
                                    if (msg.what == 4001){
                                        HaierPayUtil.openWeChatPay(getActivity(), argsOrder.getTrackId(), new PayResponseHandler() {
                                            @Override
                                            public void response(Boolean b, String s) {
                                                dialog.dismiss();
                                                LogUtil.e("orderId = " + argsOrder.getTrackId() + "   response = " + b + " " + s);
                                                if(!b){
                                                    // The toast is posted through runOnUiThread so it
                                                    // runs on the main thread whatever thread delivers
                                                    // the response.
                                                    runOnUiThread(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            ToastUtil.showShort(getActivity(), R.string.tip_pay_to_wechat);
                                                        }
                                                    });
                                                }
                                            }
                                        });
                                    } else {
                                        dialog.dismiss();
                                        ToastUtil.showShort(getActivity(), R.string.tip_pay_to_wechat);
                                    }
                                }
                            });
                        } else {
                            ToastUtil.showShort(getActivity(), "您未安装最新版本微信客户端，不支持微信支付");
                        }
                        break;
                    // Same flow as WeChat: an installed-app check, a loading dialog, the 4001
                    // order reply, then the Alipay launcher with the track id.
                    case Alipay:
                        if (InstalledUtil.checkAliPayInstalled(getActivity())) {
                            final LoadingDialogView dialog = LoadingDialogView.LoadingDialog(getActivity(), new boolean[]{false});
                            HelperData.payOrderAlipay(getActivity(), event, argsOrder, txtName.getText().toString(), new Handler(){
                                @Override
                                public void handleMessage(Message msg) {
                                    if (msg.what == 4001){
                                        HaierPayUtil.openAliPay(getActivity(), argsOrder.getTrackId(), new PayResponseHandler() {
                                            @Override
                                            public void response(Boolean b, String s) {
                                                dialog.dismiss();
                                                LogUtil.e("orderId = " + argsOrder.getTrackId() + "   response = " + b + " " + s);
                                                if(!b){
                                                    runOnUiThread(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            ToastUtil.showShort(getActivity(), R.string.tip_pay_to_alipay);
                                                        }
                                                    });
                                                }
                                            }
                                        });
                                    } else {
                                        dialog.dismiss();
                                        ToastUtil.showShort(getActivity(), R.string.tip_pay_to_alipay);
                                    }
                                }
                            });
                        } else {
                            ToastUtil.showShort(getActivity(), "您未安装支付宝客户端，不支持支付宝支付");
                        }
                        break;
                    // UnionPay has no installed-app check and no loading dialog; only a reply
                    // other than 4001 produces feedback.
                    case UnionPay:
                        HelperData.payOrderCosmo(getActivity(), event, argsOrder, new Handler() {
                            @Override
                            public void handleMessage(Message msg) {
                                if (msg.what != 4001){
                                    ToastUtil.showShort(getActivity(), R.string.tip_pay_to_cosmo);
                                }
                            }
                        });
                        break;
                    default:
                        ToastUtil.showShort(getActivity(), "请选择支付方式");
                        break;
                }
                break;
        }
    }

    private void refreshList() {
        ((LinearLayout) layout.getParent().getParent()).setVisibility(lstPayment.size() > 0 ? View.VISIBLE : View.GONE);
        layout.removeAllViews();
        // Sizes are given in dp and converted to pixels for the current screen density.
        int itemHeight = SizeUtil.dip2px(getActivity(), 45);
        int selectIconH = SizeUtil.dip2px(getActivity(), 20);
        int iconH = SizeUtil.dip2px(getActivity(), 30);
        int iconSpace = SizeUtil.dip2px(getActivity(), 10);
        int itemPadding = SizeUtil.dip2px(getActivity(), 15);
        int lineHeight = SizeUtil.dip2px(getActivity(), 0.7f);
        for (int i = 0; i < lstPayment.size(); i++) {
            final SimpleModel item = lstPayment.get(i);
            // separator line between payment rows
            if (layout.getChildCount() > 0) {
                View view = new View(getActivity());
                view.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, lineHeight));
                view.setBackgroundColor(getResources().getColor(R.color.line_bg));
                layout.addView(view);
            }
            // Each row holds the icon, then the name (weight 1 fills the remaining width), then
            // the check mark at child index 2, which changeTabButton toggles.
            LinearLayout l1 = new LinearLayout(getActivity());
            l1.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, itemHeight));
            l1.setGravity(Gravity.CENTER_VERTICAL);
            l1.setHorizontalGravity(Gravity.NO_GRAVITY);
            l1.setPadding(0, 0, itemPadding, 0);

            ImageView img = new ImageView(getActivity());
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(iconH, iconH);
            lp.rightMargin = iconSpace;
            img.setLayoutParams(lp);
            HelperMethod.setBackgroundDrawable(getActivity(), img, item.getIcon());
            l1.addView(img);

            TextView txt = new TextView(getActivity());
            LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            lp1.weight = 1;
            txt.setLayoutParams(lp1);
            txt.setGravity(Gravity.CENTER_VERTICAL);
            txt.setTextSize(14);
            txt.setText(item.getName());
            txt.setTextColor(getResources().getColor(R.color.font_content));
            l1.addView(txt);

            ImageView img1 = new ImageView(getActivity());
            img1.setLayoutParams(new LinearLayout.LayoutParams(selectIconH, selectIconH));
            HelperMethod.setBackgroundDrawable(getActivity(), img1, R.drawable.img_chk_select1);
            l1.addView(img1);

            // Tapping the row that is already selected does nothing.
            l1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (item.isChecked())
                        return;
                    changeTabButton(item);
                }
            });

            layout.addView(l1);
        }

        // Preselects the first method. With an empty list null is passed, and changeTabButton's
        // loop body never runs, so model is not read.
        changeTabButton(lstPayment.size() > 0 ? lstPayment.get(0) : null);
    }

    /**
     * Checks only the item whose id equals the model's id and shows its check mark. Other marks
     * are set INVISIBLE rather than GONE so every row keeps the same layout width.
     */
    private void changeTabButton(SimpleModel model) {
        for (int i = 0; i < lstPayment.size(); i++) {
            SimpleModel bean = lstPayment.get(i);
            bean.setChecked(model.getId().equals(bean.getId()));
            // rows are interleaved with separator lines, hence i * 2
            ((LinearLayout) layout.getChildAt(i * 2)).getChildAt(2).setVisibility(bean.isChecked() ? View.VISIBLE : View.INVISIBLE);
        }
    }

    /**
     * One tick per second. HelperData.SYSTEM_TIME holds server time in milliseconds and is
     * advanced 1000 ms per tick here, and ticking stops for good if it is not positive. For an
     * order in status 1 with a time, the deadline is the order time plus 15 minutes.
     */
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            if(HelperData.SYSTEM_TIME > 0){
                if(argsOrder.getStatus() == 1 && !TextUtils.isEmpty(argsOrder.getOrderTime())) {
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTime(TimeUtil.String2Time(argsOrder.getOrderTime(), "yyyy-MM-dd HH:mm:ss"));
                    calendar.add(Calendar.MINUTE, 15);
                    // For example, an order time of 10:00:00 and a server time of 10:05:30 give a
                    // deadline of 10:15:00 and 570000 ms remaining, which is shown in mm:ss form.
                    long time = calendar.getTimeInMillis() - HelperData.SYSTEM_TIME;
                    // On expiry the order id is recorded, so a later submit shows the timeout
                    // dialog, and the runnable returns without rescheduling, which stops the
                    // countdown.
                    if(time < 0){
                        HelperData.lstOrderCancel.add(argsOrder.getOrderId());
                        getActivity().setResult(3003);
                        btnSubmit.setText("立即支付");
                        return;
                    }
                    btnSubmit.setText("立即支付  " + TimeUtil.Time2String(new Date(time), "mm:ss"));
                }
                HelperData.SYSTEM_TIME += 1000;
                handler.postDelayed(this, 1000);
            }
        }
    };

    /**
     * Opens the success page with the same extras, sets result 3003 and finishes, so this checkout
     * is not left on the back stack.
     */
    private void goPageToSuccess(){
        HelperActivity.startActivity(getActivity(), args, OrderPaySuccessActivity.class);
        getActivity().setResult(3003);
        getActivity().finish();
    }

    /**
     * Returns this activity so the anonymous handlers and listeners can refer to it.
     */
    private Activity getActivity() {
        return OrderPayActivity.this;
    }
}

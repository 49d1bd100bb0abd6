/*
 * Shows the detail screen of a car-rental order: the order, payment, invoice, car, camp and booker
 * fields, a price-breakdown overlay, a panel of in-car controls and the cancel, pay and comment
 * actions. Each reload runs refreshView, then createJsonTest, which turns the current argsModel
 * into a response, then refreshData, which parses it into a new model, then resetView, which makes
 * that model the new argsModel and redraws every row and button. While an order awaits payment, a
 * one-second loop started in onResume advances the shared HelperData.SYSTEM_TIME and drives a
 * countdown. When the countdown runs out, the order id goes into HelperData.lstOrderCancel so
 * later loads show the order as cancelled. A static listener lets other screens force a reload of
 * this order, and result code 3003 is set for the caller whenever the order changes here.
 */
package com.jalvovik.haiertravel.personal.order.detail;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cosmoplat.rv.R;
import com.jalvovik.extend.helpers.HelperData;
import com.jalvovik.extend.helpers.HelperMethod;
import com.jalvovik.extend.models.order.InvoiceModel;
import com.jalvovik.extend.models.order.OrderCarRentModel;
import com.jalvovik.extend.models.single.TypeModel;
import com.jalvovik.extend.models.travel.camp.CampModel;
import com.jalvovik.extend.models.travel.car.CarModel;
import com.jalvovik.haiertravel.personal.invoice.InvoiceDetailActivity;
import com.jalvovik.haiertravel.personal.order.OrderBookActivity;
import com.jalvovik.haiertravel.personal.order.OrderPayActivity;
import com.jalvovik.haiertravel.personal.smart.SmartACActivity;
import com.jalvovik.haiertravel.personal.smart.SmartLightActivity;
import com.jalvovik.haiertravel.single.comment.CommentNewActivity;
import com.tools.Functions;
import com.tools.helpers.HelperActivity;
import com.tools.interfaces.OnRefreshListener;
import com.tools.utils.TimeUtil;
import com.tools.utils.ToastUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

public class OrderCarRentDetailActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Static, so one slot is shared by every instance of this screen; the most recently created
     * instance owns it, and onDestroy clears it only if it still holds that instance's listener.
     */
    private static OnRefreshListener mListener;

    /**
     * Lets other screens notify whichever detail screen is registered, and does nothing when none
     * is; the object passed is compared with the displayed order number.
     */
    public static void refreshListener(Context context, Object obj) {
        if (mListener != null)
            mListener.onRefresh(context, obj);
    }

    private void setOnRefreshListener(OnRefreshListener listener) {
        mListener = listener;
    }

    /**
     * Pull-to-refresh container; package-visible because OrderCarRentRefreshListener stops its
     * spinner.
     */
    SwipeRefreshLayout refreshableView;

    /**
     * Launch extras, read again in onBackPressed for the "payBack" flag.
     */
    private Bundle args;
    /**
     * The order on screen: it starts as the "model" parcel from the launch extras and is replaced
     * by every successful reload; package-visible so OrderCarRentIdParams can read its id.
     */
    OrderCarRentModel argsModel;

    private RelativeLayout btnBack;

    private TextView txtTitle;
    private TextView txtOrderNum;
    private TextView txtOrderTime;
    private TextView txtOrderMoney;

    private LinearLayout layoutClock;

    private TextView txtOrderStatus;
    private TextView txtPayNum;
    private TextView txtPayTime;
    private TextView txtPayType;

    private TextView txtInvoiceTitle;
    private TextView txtInvoiceForm;
    private LinearLayout btnInvoice;

    private TextView txtName;
    private TextView txtType;
    private TextView txtCampFrom;
    private TextView txtAddressFrom;
    private TextView btnAddressFrom;
    private TextView txtCampTo;
    private TextView txtAddressTo;
    private TextView btnAddressTo;
    private TextView txtBeginTime;
    private TextView txtEndTime;

    private TextView txtPerson;
    private TextView txtCard;
    private TextView txtPhone;

    private RelativeLayout layoutNotice;
    private RelativeLayout layoutDetail;

    private TextView txtTotalPrice;
    private TextView txtCouponPrice;
    private TextView txtTotalMoney;
    private RelativeLayout btnClose;

    private RelativeLayout layoutSmart;
    private RelativeLayout btnSmart;

    private TextView btnDetail;
    private TextView btnCancel;
    private TextView btnPay;
    private TextView btnComment;

    /**
     * The two in-car control rows in index order, btn_smart1 then btn_smart2; initBackground reads
     * entries 0 and 1 by position.
     */
    private List<LinearLayout> lstLayouts;

    /**
     * Main-thread handler for the tick loop; its pending tick is removed on pause, on expiry and
     * before each restart.
     */
    private Handler handler = new Handler();

    /**
     * True between onResume and onPause; the system-time callback checks it so a reply that
     * arrives late cannot restart the loop on a paused screen.
     */
    private boolean resumed;

    /**
     * This instance's own registration in the static slot, kept so onDestroy can tell whether the
     * slot still belongs to it.
     */
    private OnRefreshListener onRefreshListener;

    // Payment countdown: an unpaid order is cancelled 15 minutes after it was placed
    private Handler handlerClock = new Handler() {
        // Works only for pending orders (status 1) with a known order time. The time left is order
        // time plus 15 minutes minus the shared clock; e.g. an order time of 10:00:00 and a clock
        // of 10:02:26 leave 754000 ms, shown as 12:34.
        public void handleMessage(Message msg) {
            if (argsModel.getStatus() == 1
                    && !TextUtils.isEmpty(argsModel.getOrderTime())) {
                Calendar calendar = Calendar.getInstance();
                // The order time must use the yyyy-MM-dd HH:mm:ss pattern.
                calendar.setTime(TimeUtil.String2Time(argsModel.getOrderTime(), "yyyy-MM-dd HH:mm:ss"));
                calendar.add(Calendar.MINUTE, 15);
                // SYSTEM_TIME is the shared clock fetched in onResume and advanced by runnable.
                long diff = calendar.getTimeInMillis() - HelperData.SYSTEM_TIME;
                // Past the deadline, the id is recorded as cancelled, and refreshData then forces
                // status 3 on reload. Removing the runnable here cancels the next tick, which
                // run() has already posted before this message is handled.
                if (diff < 0) {
                    HelperData.lstOrderCancel.add(argsModel.getOrderId());
                    getActivity().setResult(3003);
                    refreshView();
                    handler.removeCallbacks(runnable);
                } else {
                    ((TextView) layoutClock.getChildAt(1)).setText(String.format("%02d:%02d", (diff / 60000) % 60, (diff / 1000) % 60));
                    // Shown again on every tick because each resetView hides the clock.
                    showClock(true);
                }
            }
        }
    };

    /**
     * One tick: it queues a countdown update, advances the shared clock by a second and schedules
     * itself again. The loop ends by itself once SYSTEM_TIME is zero or less, which is how the
     * static listener halts it.
     */
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            if (HelperData.SYSTEM_TIME > 0) {
                // The message is queued, so handleMessage runs after this method returns and sees
                // the clock already advanced by the line below.
                handlerClock.sendMessage(handlerClock.obtainMessage(1));
                HelperData.SYSTEM_TIME += 1000;
                handler.postDelayed(this, 1000);
            }
        }
    };

    /*
        生命周期
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        HelperMethod.setFullScreen(this);
        setContentView(R.layout.activity_order_car_rent_detail);

        args = getIntent().getExtras();
        // The "model" parcel from the extras is what the whole screen reads from here on, until
        // the first reload replaces it.
        argsModel = args.getParcelable("model");

        initView();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Children are started with request code 1000. A result of 3003 or 3001 from any of them
        // means the order may have changed, so the change is passed on to this screen's caller and
        // the order is reloaded.
        if (resultCode == 3003 || resultCode == 3001) {
            getActivity().setResult(3003);
            refreshView();
        }
    }

    @Override
    public void onBackPressed() {
        // Back first closes the price overlay when it is open, without leaving the screen.
        if (layoutDetail.getVisibility() == View.VISIBLE) {
            showDetail(false);
            return;
        }

        // When opened with "payBack", the order list is opened with a flag taken from the status:
        // 1 gives 1, 2 and 4 give 2, 3 gives 3, and any other status puts no flag.
        if (args.getBoolean("payBack", false)) {
            Bundle bundleBook = new Bundle();
            switch (argsModel.getStatus()) {
                case 1:
                    bundleBook.putInt("flag", 1);
                    break;
                case 2:
                    bundleBook.putInt("flag", 2);
                    break;
                case 3:
                    bundleBook.putInt("flag", 3);
                    break;
                case 4:
                    bundleBook.putInt("flag", 2);
                    break;
            }
            HelperActivity.startActivity(getActivity(), bundleBook, OrderBookActivity.class);
        }
        super.onBackPressed();

        HelperMethod.onBackPressed(getActivity());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Clears the static slot only while it still holds this instance's listener, because a
        // newer instance of the screen may have replaced it.
        if (mListener == onRefreshListener) {
            setOnRefreshListener(null);
        }

        // Releases the drawables that initBackground set.
        gcBackground();
    }

    @Override
    public void onResume() {
        super.onResume();
        resumed = true;
        // The loop starts only after the system time has been fetched, with its first tick one
        // second later.
        HelperData.querySystemTime(getActivity(), new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (!resumed) {
                    return;
                }
                // Any pending tick is removed first, so repeated resumes or replies never run two
                // loops at once.
                handler.removeCallbacks(runnable);
                handler.postDelayed(runnable, 1000);
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        resumed = false;
        // The countdown does not advance while paused; onResume fetches the time again before
        // restarting it.
        handler.removeCallbacks(runnable);
    }

    /*
        初始化视图
     */
    private void initView() {
        refreshableView = findViewById(R.id.refreshable_view);

        btnBack = findViewById(R.id.btn_back);

        txtTitle = findViewById(R.id.txt_title);
        txtOrderNum = findViewById(R.id.txt_order_num);
        txtOrderTime = findViewById(R.id.txt_order_time);
        txtOrderMoney = findViewById(R.id.txt_order_money);

        layoutClock = findViewById(R.id.layout_clock);

        txtOrderStatus = findViewById(R.id.txt_order_status);
        txtPayNum = findViewById(R.id.txt_pay_num);
        txtPayTime = findViewById(R.id.txt_pay_time);
        txtPayType = findViewById(R.id.txt_pay_type);

        txtInvoiceTitle = findViewById(R.id.txt_invoice_title);
        txtInvoiceForm = findViewById(R.id.txt_invoice_form);
        btnInvoice = findViewById(R.id.btn_invoice);

        txtName = findViewById(R.id.txt_name);
        txtType = findViewById(R.id.txt_type);
        txtCampFrom = findViewById(R.id.txt_camp_from);
        txtAddressFrom = findViewById(R.id.txt_address_from);
        btnAddressFrom = findViewById(R.id.btn_address_from);
        txtCampTo = findViewById(R.id.txt_camp_to);
        txtAddressTo = findViewById(R.id.txt_address_to);
        btnAddressTo = findViewById(R.id.btn_address_to);
        txtBeginTime = findViewById(R.id.txt_begin_time);
        txtEndTime = findViewById(R.id.txt_end_time);

        txtPerson = findViewById(R.id.txt_person);
        txtCard = findViewById(R.id.txt_card);
        txtPhone = findViewById(R.id.txt_phone);

        layoutNotice = findViewById(R.id.layout_notice);
        layoutDetail = findViewById(R.id.layout_detail);

        txtTotalPrice = findViewById(R.id.txt_total_price);
        txtCouponPrice = findViewById(R.id.txt_coupon_price);
        txtTotalMoney = findViewById(R.id.txt_total_money);
        btnClose = findViewById(R.id.btn_close);

        layoutSmart = findViewById(R.id.layout_smart);
        btnSmart = findViewById(R.id.btn_smart);

        btnDetail = findViewById(R.id.btn_detail);
        btnCancel = findViewById(R.id.btn_cancel);
        btnPay = findViewById(R.id.btn_pay);
        btnComment = findViewById(R.id.btn_comment);

        // Filled before initBackground, which indexes entries 0 and 1.
        lstLayouts = new ArrayList<>();
        lstLayouts.add((LinearLayout) findViewById(R.id.btn_smart1));
        lstLayouts.add((LinearLayout) findViewById(R.id.btn_smart2));

        initBackground();

        refreshableView.setColorSchemeResources(R.color.color_50b100);
        refreshableView.setProgressViewEndTarget(false, 150);

        // initData draws an empty model before any listener is attached and before the first load.
        initData();

        btnBack.setOnClickListener(this);
        btnInvoice.setOnClickListener(this);
        layoutDetail.setOnClickListener(this);
        btnClose.setOnClickListener(this);
        btnSmart.setOnClickListener(this);
        btnDetail.setOnClickListener(this);
        btnCancel.setOnClickListener(this);
        btnPay.setOnClickListener(this);
        btnComment.setOnClickListener(this);
        btnAddressFrom.setOnClickListener(this);
        btnAddressTo.setOnClickListener(this);

        // Each control row opens its own control screen and passes the rented car as "model"; a
        // row with any other id opens nothing.
        for (int i = 0; i < lstLayouts.size(); i++) {
            lstLayouts.get(i).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Class<?> cls = null;
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("model", argsModel.getCar());
                    switch (v.getId()) {
                        case R.id.btn_smart1:
                            cls = SmartACActivity.class;
                            break;
                        case R.id.btn_smart2:
                            cls = SmartLightActivity.class;
                            break;
                    }
                    if (cls != null) {
                        HelperActivity.startActivity(getActivity(), bundle, cls);
                    }
                }
            });
        }

        // Posted so that the first load, which turns the spinner on, runs after the layout is
        // attached rather than inside onCreate.
        refreshableView.post(new Runnable() {
            @Override
            public void run() {
                refreshView();
            }
        });
        refreshableView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshView();
            }
        });
        // Registers this instance in the static slot and keeps the listener for onDestroy. A
        // notification carrying this order's number while the order is pending zeroes the shared
        // clock, which ends the tick loop at its next run, and then reloads; the one-argument
        // overload does nothing.
        setOnRefreshListener(onRefreshListener = new OnRefreshListener() {
            @Override
            public void onRefresh(Context context, Object obj) {
                if (argsModel.getOrderNum().equals(obj) && argsModel.getStatus() == 1) {
                    HelperData.SYSTEM_TIME = 0;
                    refreshView();
                }
            }

            @Override
            public void onRefresh(Context context) {

            }
        });
    }

    /**
     * Child 0 of each button or row holds its icon and child 2 of each control row holds its
     * arrow; gcBackground clears these same views.
     */
    private void initBackground() {
        HelperMethod.setBackgroundDrawable(getActivity(), btnBack.getChildAt(0), R.drawable.action_back2);
        HelperMethod.setBackgroundDrawable(getActivity(), btnInvoice.getChildAt(0), R.drawable.img_invoice);
        HelperMethod.setBackgroundDrawable(getActivity(), btnClose.getChildAt(0), R.drawable.action_close3);
        HelperMethod.setBackgroundDrawable(getActivity(), layoutClock.getChildAt(0), R.drawable.img_clock);
        HelperMethod.setBackgroundDrawable(getActivity(), lstLayouts.get(0).getChildAt(0), R.drawable.img_smart1);
        HelperMethod.setBackgroundDrawable(getActivity(), lstLayouts.get(1).getChildAt(0), R.drawable.img_smart2);
        for (int i = 0; i < lstLayouts.size(); i++) {
            HelperMethod.setBackgroundDrawable(getActivity(), lstLayouts.get(i).getChildAt(2), R.drawable.action_arrow);
        }
    }

    private void gcBackground() {
        HelperMethod.clearBackgroundDrawable(btnBack.getChildAt(0));
        HelperMethod.clearBackgroundDrawable(btnInvoice.getChildAt(0));
        HelperMethod.clearBackgroundDrawable(btnClose.getChildAt(0));
        HelperMethod.clearBackgroundDrawable(layoutClock.getChildAt(0));
        for (int i = 0; i < lstLayouts.size(); i++) {
            HelperMethod.clearBackgroundDrawable(lstLayouts.get(i).getChildAt(0));
            HelperMethod.clearBackgroundDrawable(lstLayouts.get(i).getChildAt(2));
        }
        HelperMethod.clearBitmapDrawable(getActivity());
    }

    /*
        显示控制
     */
    private void initData() {
        txtTitle.setText("租车订单");

        showClock(false);
        showDetail(false);
        showSmart(false);

        resetView(1000, new OrderCarRentModel(argsModel.getOrderId()));
    }

    /*
        点击事件
     */
    @Override
    public void onClick(View view) {
        // Actions that open another screen fill in bundle and cls, and all of them are started for
        // result with request code 1000 so that their result codes reach onActivityResult.
        Class<?> cls = null;
        Bundle bundle = new Bundle();
        switch (view.getId()) {
            case R.id.btn_back:
                getActivity().onBackPressed();
                break;
            case R.id.btn_invoice:
                bundle.putParcelable("model", argsModel);
                cls = InvoiceDetailActivity.class;
                break;
            case R.id.btn_address_from:
                break;
            case R.id.btn_address_to:
                break;
            // Only btn_detail opens the overlay; tapping the overlay itself or its close button
            // hides it.
            case R.id.layout_detail:
            case R.id.btn_detail:
            case R.id.btn_close:
                showDetail(view.getId() == R.id.btn_detail);
                break;
            case R.id.btn_smart:
                // Flips the panel between expanded and collapsed; the tag is always a Boolean
                // because every showSmart call sets it.
                showSmart(true, !((boolean) layoutSmart.getTag()));
                break;
            case R.id.btn_pay:
                bundle.putBoolean("orderDetail", true);
                bundle.putInt("flag", 2003);
                bundle.putParcelable("model", argsModel);
                cls = OrderPayActivity.class;
                break;
            case R.id.btn_cancel:
                // Cancellation reports through the handler. Only what == 4001 counts as success,
                // which sets 3003 for the caller and reloads; any other code leaves the screen
                // unchanged.
                HelperData.cancelOrder(getActivity(), 2003, argsModel.getOrderId(), new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        if (msg.what == 4001) {
                            getActivity().setResult(3003);
                            refreshView();
                        }
                    }
                });
                break;
            case R.id.btn_comment:
                // A comment needs the car id, so without one nothing is opened.
                if (!TextUtils.isEmpty(argsModel.getCar().getId())) {
                    bundle.putString("id", argsModel.getCar().getId());
                    bundle.putString("orderId", argsModel.getOrderId());
                    bundle.putString("type", "");
                    cls = CommentNewActivity.class;
                }
                break;
        }
        if (cls != null) {
            HelperActivity.startActivityForResult(getActivity(), bundle, cls, 1000);
        }
    }

    /*
        刷新数据
     */
    private void refreshView() {
        // 设置刷新显示加载动画
        refreshableView.setRefreshing(true);

        // 生成JSON数据
        createJsonTest();
    }

    /**
     * Turns a response whose "success" is "T" (in any case) into a fresh model and redraws with
     * code 1001, which makes that model the new argsModel. Any other success value shows the
     * response message and keeps the old model. A missing required key makes getString throw,
     * which is caught below as a data-exception toast. The spinner is stopped in finally on every
     * path.
     */
    final void refreshData(String json) {
        try {
            JSONObject objResponse = new JSONObject(json);
            if (objResponse.getString("success").equalsIgnoreCase("T")) {
                JSONObject objData = objResponse.getJSONObject("data");
                OrderCarRentModel model = new OrderCarRentModel();
                model.setTrackId(objData.getString("outerId"));
                model.setOrderId(objData.getString("id"));
                model.setOrderNum(objData.getString("bookNum"));
                model.setOrderTime(HelperMethod.removeNull(objData, "orderTime"));
                model.setOrderMoney(HelperMethod.dealDouble(objData, "price"));
                model.setStatus(HelperMethod.dealInt(objData, "status"));
                model.setEvaluateStatus(HelperMethod.dealInt(objData, "evaluateStatus"));
                model.setInvoiceStatus(HelperMethod.dealInt(objData, "cosmoStatus"));
                model.setPayType(objData.getString("payType"));
                model.setPayNum(objData.getString("payNum"));
                model.setPayTime(HelperMethod.removeNull(objData, "payTime"));
                model.setBookPerson(objData.getString("person"));
                model.setBookPhone(objData.getString("phone"));
                model.setBookCardType(objData.getString("cardType"));
                model.setBookCardNum(objData.getString("cardNum"));

                InvoiceModel invoiceModel = new InvoiceModel();
                invoiceModel.setType(HelperMethod.dealInt(objData, "isInvoice"));
                // The invoice object is optional; without it the invoice keeps only the isInvoice
                // type.
                if (!objData.isNull("invoice")) {
                    JSONObject objInvoice = objData.getJSONObject("invoice");
                    invoiceModel.setId(objInvoice.getString("id"));
                    invoiceModel.setTitle(objInvoice.getString("invoiceTitle"));
                    invoiceModel.setTaxNo(objInvoice.getString("invoiceNum"));
                    invoiceModel.setForm(HelperMethod.dealInt(objInvoice, "invoiceType"));
                }
                model.setInvoice(invoiceModel);

                CarModel carModel = new CarModel();
                carModel.setId(objData.getString("carId"));
                carModel.setName(objData.getString("carName"));
                carModel.setImage(HelperMethod.dealImagePath(objData.getString("carPicture")));
                carModel.setBeginTime(HelperMethod.removeNull(objData, "beginTime"));
                carModel.setEndTime(HelperMethod.removeNull(objData, "endTime"));
                carModel.setDays(HelperMethod.dealInt(objData, "days"));
                carModel.setPrice(HelperMethod.dealDouble(objData, "money"));
                carModel.setCouponPrice(HelperMethod.dealDouble(objData, "couponPrice"));
                // 车型判空处理
                if (!objData.isNull("carTypeList")) {
                    JSONArray objTypes = objData.getJSONArray("carTypeList");
                    List<TypeModel> lstModel = new ArrayList<>();
                    for (int j = 0; j < objTypes.length(); j++) {
                        JSONObject obj = objTypes.getJSONObject(j);
                        // Only the type name is kept, and the other two fields stay empty.
                        lstModel.add(new TypeModel("", "", obj.getString("typeName")));
                    }
                    carModel.setTypes(lstModel);
                }

                CampModel campModel = new CampModel();
                campModel.setId(objData.getString("campId"));
                campModel.setName(objData.getString("campName"));
                campModel.setAddress(objData.getString("address"));
                carModel.setCamp(campModel);
                model.setCar(carModel);
                // An order that this device has already timed out is shown as cancelled, whatever
                // status the response carries.
                if (HelperData.lstOrderCancel.contains(model.getOrderId())) {
                    model.setStatus(3);
                }
                resetView(1001, model);
            } else {
                ToastUtil.showShort(getActivity(), objResponse.getString("message"));
            }
        } catch (Exception e) {
            ToastUtil.showShort(getActivity(), com.tools.R.string.data_exception);
            Functions.ShowExceptionLog("异常：" + getActivity().getClass().getSimpleName() + " --> " + "refreshData()方法");
            e.printStackTrace();
        } finally {
            // 关闭刷新显示加载动画
            refreshableView.setRefreshing(false);
        }
    }

    /*
        更新视图
     */
    private void resetView(int code, OrderCarRentModel model) {
        // Code 1000 draws the model without adopting it, as initData does with its empty model;
        // any other code makes the model the new argsModel before drawing.
        if (code != 1000) {
            argsModel = model;
        }

        String statusContent = "";
        boolean isPaySuccess = false;

        // Status codes are 1 pending, 2 paid, 4 completed and 3 cancelled. Any other value leaves
        // statusContent empty, which hides the status row and the notice further down.
        switch (model.getStatus()) {
            case 1:
                statusContent = "待支付";
                break;
            case 2:
                statusContent = "支付成功";
                // Only paid and completed orders count as paid, so only they can show the pay-time
                // and pay-type rows.
                isPaySuccess = true;
                break;
            case 4:
                statusContent = "已完成";
                isPaySuccess = true;
                break;
            case 3:
                statusContent = "已取消";
                break;
        }

        txtOrderNum.setText(model.getOrderNum());
        txtOrderTime.setText(model.getOrderTime());
        txtOrderMoney.setText(HelperMethod.getMoneyNoUnit(model.getOrderMoney()));
        txtOrderStatus.setText(statusContent);
        txtPayNum.setText(model.getPayOrderNum());
        txtPayTime.setText(model.getPayTime());
        txtPayType.setText(model.getPayType());
        txtInvoiceTitle.setText(model.getInvoice().getTitleGBK());
        txtInvoiceForm.setText(TextUtils.isEmpty(model.getInvoice().getFormGBK()) ? "" : "[" + model.getInvoice().getFormGBK() + "]");
        txtName.setText(model.getCar().getName());
        txtType.setText(model.getCar().getTypesGBK());
        txtCampFrom.setText(model.getCar().getCamp().getName());
        txtAddressFrom.setText(model.getCar().getCamp().getAddress());
        txtBeginTime.setText(HelperMethod.getTime2DateWeek(model.getCar().getBeginTime()));
        txtCampTo.setText(model.getCar().getCamp().getName());
        txtAddressTo.setText(model.getCar().getCamp().getAddress());
        txtEndTime.setText(HelperMethod.getTime2DateWeek(model.getCar().getEndTime()));
        txtPerson.setText(model.getBookPerson());
        // The card line is the card-type label plus a space, then the number; the label part is
        // dropped when it is empty.
        txtCard.setText((TextUtils.isEmpty(model.getCardTypeGBK()) ? "" : model.getCardTypeGBK() + " ") + "" + model.getBookCardNum());
        txtPhone.setText(model.getBookPhone());

        changeTheme(model);

        refreshDetailPrice(model);

        // The clock is hidden on every redraw, and the next tick shows it again while the order is
        // pending and its deadline has not passed.
        showClock(false);
        // The control panel appears, already expanded, only for paid orders (status 2).
        showSmart(model.getStatus() == 2, true);

        // 显示控制
        ((LinearLayout) txtOrderStatus.getParent()).setVisibility(TextUtils.isEmpty(statusContent) ? View.GONE : View.VISIBLE);
        ((LinearLayout) txtPayNum.getParent()).setVisibility(TextUtils.isEmpty(model.getPayOrderNum()) ? View.GONE : View.VISIBLE);
        ((LinearLayout) txtPayTime.getParent()).setVisibility(!isPaySuccess || TextUtils.isEmpty(model.getPayTime()) ? View.GONE : View.VISIBLE);
        ((LinearLayout) txtPayType.getParent()).setVisibility(!isPaySuccess || TextUtils.isEmpty(model.getPayType()) ? View.GONE : View.VISIBLE);
        ((LinearLayout) txtInvoiceTitle.getParent()).setVisibility(TextUtils.isEmpty(model.getInvoice().getTitleGBK()) ? View.GONE : View.VISIBLE);
        ((LinearLayout) txtInvoiceForm.getParent()).setVisibility(TextUtils.isEmpty(model.getInvoice().getFormGBK()) ? View.GONE : View.VISIBLE);
        // The invoice button needs invoice status 1 and invoice form 3; the response built in
        // createJsonTest always sends invoiceType "2", so it stays hidden there.
        btnInvoice.setVisibility(model.getInvoiceStatus() == 1 && model.getInvoice().getForm() == 3 ? View.VISIBLE : View.GONE);
        ((LinearLayout) txtType.getParent()).setVisibility(TextUtils.isEmpty(model.getCar().getTypesGBK()) ? View.GONE : View.VISIBLE);
        ((LinearLayout) txtAddressFrom.getParent()).setVisibility(TextUtils.isEmpty(model.getCar().getCamp().getAddress()) ? View.GONE : View.VISIBLE);
        ((LinearLayout) txtAddressTo.getParent()).setVisibility(TextUtils.isEmpty(model.getCar().getCamp().getAddress()) ? View.GONE : View.VISIBLE);
        // Reads back the text set above, so the card line hides only when both the label and the
        // number are empty.
        txtCard.setVisibility(TextUtils.isEmpty(txtCard.getText().toString()) ? View.GONE : View.VISIBLE);
        ((LinearLayout) layoutNotice.getParent()).setVisibility(TextUtils.isEmpty(statusContent) ? View.GONE : View.VISIBLE);

        // The bar two levels above btnPay is shown only when at least one of its buttons is:
        // pending orders get cancel and pay, and completed orders with evaluateStatus 1 get
        // comment. For example, a completed order with evaluateStatus 0 hides the whole bar.
        btnCancel.setVisibility(model.getStatus() == 1 ? View.VISIBLE : View.GONE);
        btnPay.setVisibility(model.getStatus() == 1 ? View.VISIBLE : View.GONE);
        btnComment.setVisibility(model.getStatus() == 4 && model.getEvaluateStatus() == 1 ? View.VISIBLE : View.GONE);
        ((LinearLayout) btnPay.getParent().getParent()).setVisibility(model.getStatus() == 1 || (model.getStatus() == 4 && model.getEvaluateStatus() == 1) ? View.VISIBLE : View.GONE);
    }

    private void showDetail(boolean canShow) {
        layoutDetail.setVisibility(canShow ? View.VISIBLE : View.GONE);
    }

    private void showClock(boolean canShow) {
        layoutClock.setVisibility(canShow ? View.VISIBLE : View.GONE);
    }

    /**
     * The optional first vararg is the expanded flag, false when omitted. The tag always records
     * the expanded state, false while the panel is hidden, so btn_smart can flip it; the expanded
     * state shows or hides the container of the control rows.
     */
    private void showSmart(boolean canShow, boolean... booleans) {
        layoutSmart.setVisibility(canShow ? View.VISIBLE : View.GONE);
        if (canShow) {
            boolean isShow = booleans.length > 0 ? booleans[0] : false;
            layoutSmart.setTag(isShow);
            ((LinearLayout) lstLayouts.get(0).getParent()).setVisibility(isShow ? View.VISIBLE : View.GONE);
        } else {
            layoutSmart.setTag(false);
        }
    }

    /**
     * The rental line is the daily price times the number of days, and its label gets a "*days"
     * suffix only when days is positive; e.g. 300 per day for 3 days shows 900. The grand total is
     * the order amount as received, not recomputed here, and the coupon row appears only when the
     * coupon is above zero.
     */
    private void refreshDetailPrice(OrderCarRentModel model) {
        CarModel carModel = model.getCar();
        int days = carModel.getDays();
        ((TextView) ((LinearLayout) txtTotalPrice.getParent()).getChildAt(0)).setText("车辆租赁费" + (days > 0 ? "*" + carModel.getDaysGBK() : ""));
        txtTotalPrice.setText(HelperMethod.getMoney((carModel.getPrice()) * days));
        txtCouponPrice.setText("-" + HelperMethod.getMoney(carModel.getCouponPrice()));
        txtTotalMoney.setText(HelperMethod.getMoneyNoUnit(model.getOrderMoney()));
        ((LinearLayout) txtCouponPrice.getParent()).setVisibility(carModel.getCouponPrice() > 0 ? View.VISIBLE : View.GONE);
    }

    /**
     * Cancelled orders (status 3) get the alternate toolbar, background image and detail-button
     * style, and a title colour for the amount and its label; every other status gets the default
     * look. It runs on each redraw, so a status change switches the theme either way.
     */
    private void changeTheme(OrderCarRentModel model) {
        boolean isCancel = model.getStatus() == 3;
        findViewById(R.id.toolbar).setBackgroundResource(isCancel ? R.drawable.color_gradient_toolbar2 : R.drawable.color_gradient_toolbar1);
        HelperMethod.setBackgroundDrawable(getActivity(), findViewById(R.id.img_bg), isCancel ? R.drawable.img_bg_order2 : R.drawable.img_bg_order1);
        btnDetail.setBackgroundResource(isCancel ? R.drawable.text_bg_button4 : R.drawable.text_bg_button3);
        btnDetail.setTextColor(getResources().getColor(isCancel ? R.color.font_title : R.color.color_ff725c));
        int color = getResources().getColor(isCancel ? R.color.font_title : R.color.color_ff725c);
        ((TextView) ((LinearLayout) txtOrderMoney.getParent()).getChildAt(0)).setTextColor(color);
        txtOrderMoney.setTextColor(color);
    }

    /**
     * Returns this screen; it is the Activity argument for the helpers and is also used by
     * OrderCarRentRefreshListener.
     */
    final Activity getActivity() {
        return this;
    }

    /**
     * Builds a response in the shape refreshData parses, filled from the current argsModel, and
     * hands it over, so a reload carries the model round through JSON. The payment fields are sent
     * as empty strings. The invoice fields vary on each call.
     */
    private void createJsonTest() {
        try {
            Random ran = new Random();
            JSONObject objData = new JSONObject();
            objData.put("outerId", argsModel.getTrackId());
            objData.put("id", argsModel.getOrderId());
            objData.put("bookNum", argsModel.getOrderNum());
            objData.put("orderTime", argsModel.getOrderTime());
            objData.put("price", argsModel.getOrderMoney());
            objData.put("couponPrice", argsModel.getCar().getCouponPrice());
            objData.put("status", argsModel.getStatus());
            objData.put("evaluateStatus", argsModel.getEvaluateStatus());
            objData.put("cosmoStatus", argsModel.getInvoiceStatus());

            objData.put("payType", "");
            objData.put("payNum", "");
            objData.put("payTime", "");

            objData.put("carId", argsModel.getCar().getId());
            objData.put("carName", argsModel.getCar().getName());
            objData.put("carPicture", argsModel.getCar().getImage());
            objData.put("person", argsModel.getBookPerson());
            objData.put("phone", argsModel.getBookPhone());
            objData.put("cardType", argsModel.getBookCardType());
            objData.put("cardNum", argsModel.getBookCardNum());
            objData.put("campId", argsModel.getCar().getCamp().getId());
            objData.put("campName", argsModel.getCar().getCamp().getName());
            objData.put("address", argsModel.getCar().getCamp().getAddress());
            objData.put("beginTime", argsModel.getCar().getBeginTime());
            objData.put("endTime", argsModel.getCar().getEndTime());
            objData.put("days", argsModel.getCar().getDays());
            // "money" carries the car's daily price, which refreshData reads back as the car's
            // daily price.
            objData.put("money", argsModel.getCar().getPrice());

            JSONArray lstType = new JSONArray();
            for (int i = 0; i < argsModel.getCar().getTypes().size(); i++) {
                TypeModel model = argsModel.getCar().getTypes().get(i);
                JSONObject obj = new JSONObject();
                obj.put("typeId", model.getId());
                obj.put("typeName", model.getName());
                lstType.put(obj);
            }
            objData.put("carTypeList", lstType);

            // nextInt(3) returns 0 to 2, so the index is 1, 2 or 3, one for each case below, and
            // the same index is sent as isInvoice.
            int index = ran.nextInt(3) + 1;
            JSONObject objInvoice = new JSONObject();
            objInvoice.put("id", argsModel.getOrderId());
            objInvoice.put("invoiceType", "2");
            switch (index) {
                case 1:
                    objInvoice.put("invoiceTitle", "");
                    objInvoice.put("invoiceNum", "");
                    break;
                case 2:
                    objInvoice.put("invoiceTitle", "个人");
                    objInvoice.put("invoiceNum", "");
                    break;
                case 3:
                    objInvoice.put("invoiceTitle", "示例企业");
                    objInvoice.put("invoiceNum", "9MDHJ233453DF32352H");
                    break;
            }

            objData.put("invoice", objInvoice);
            objData.put("isInvoice", index);
            JSONObject objResponse = new JSONObject();
            objResponse.put("success", "T");
            objResponse.put("message", "");
            objResponse.put("data", objData);
            refreshData(objResponse.toString());
        } catch (Exception e) {
            ToastUtil.showShort(getActivity(), com.tools.R.string.data_exception);
            Functions.ShowExceptionLog("异常：" + getActivity().getClass().getSimpleName() + " --> " + "createJsonTest()方法");
            e.printStackTrace();
        }
    }
}

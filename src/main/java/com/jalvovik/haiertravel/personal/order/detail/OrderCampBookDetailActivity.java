/*
 * Shows the details of one camp booking order, loading it by order id from a server and keeping
 * the screen in step with its status. onCreate reads the passed order model, builds a blank
 * placeholder view, then refreshView posts the id and refreshData parses the reply into a new
 * model that resetView renders. For a pending order a one-second tick advances the shared
 * HelperData.SYSTEM_TIME and counts down a 15-minute payment window; when it runs out the order is
 * marked cancelled locally and reloaded. Cancel, pay, comment, invoice and camp links start other
 * screens, and any that report back with 3001 or 3003 trigger a reload.
 */
package com.jalvovik.haiertravel.personal.order.detail;

import android.annotation.SuppressLint;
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

import com.android.volley.VolleyError;
import com.cosmoplat.rv.R;
import com.jalvovik.extend.enums.PaymentCategory;
import com.jalvovik.extend.helpers.HelperData;
import com.jalvovik.extend.helpers.HelperMethod;
import com.jalvovik.extend.helpers.HelperShared;
import com.jalvovik.extend.models.UserModel;
import com.jalvovik.extend.models.order.InvoiceModel;
import com.jalvovik.extend.models.order.OrderCampBookModel;
import com.jalvovik.extend.models.travel.camp.CampModel;
import com.jalvovik.extend.models.travel.camp.RoomModel;
import com.jalvovik.haiertravel.camp.CampActivity;
import com.jalvovik.haiertravel.camp.CampDetailActivity;
import com.jalvovik.haiertravel.personal.invoice.InvoiceDetailActivity;
import com.jalvovik.haiertravel.personal.order.OrderBookActivity;
import com.jalvovik.haiertravel.personal.order.OrderPayActivity;
import com.jalvovik.haiertravel.single.comment.CommentNewActivity;
import com.tools.Functions;
import com.tools.helpers.HelperActivity;
import com.tools.interfaces.OnRefreshListener;
import com.tools.utils.TimeUtil;
import com.tools.utils.ToastUtil;
import com.tools.utils.VolleyUtil.VolleyListener;
import com.tools.utils.VolleyUtil.VolleyRequest;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

//营地订单详情界面
public class OrderCampBookDetailActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Intent extras; holds "model" (the order passed in) and the optional "payBack" flag read on
     * back press.
     */
    private Bundle args;
    /**
     * Static so other screens can reach the open detail screen through refreshListener; only one
     * listener is held at a time.
     */
    private static OnRefreshListener mListener;//刷新监听器
    /**
     * Remembers the listener this instance registered, so onDestroy clears the static slot only if
     * no newer instance has replaced it.
     */
    private OnRefreshListener ownListener;
    /**
     * Current order; replaced by each successful server load in resetView and read by the timer,
     * click handlers and the request body.
     */
    private OrderCampBookModel argsModel;

    private SwipeRefreshLayout refreshableView;
    private RelativeLayout btnBack;
    private TextView txtTitle;
    private TextView txtOrderNum;
    private TextView txtOrderTime;
    private TextView txtOrderMoney;
    private TextView txtOrderStatus;
    private LinearLayout layoutClock;
    private TextView txtPayNum;
    private TextView txtPayTime;
    private TextView txtPayType;
    private TextView txtInvoiceTitle;
    private TextView txtInvoiceForm;
    private LinearLayout btnInvoice;
    private LinearLayout layoutName;
    private TextView txtType;
    private TextView txtBeginTime;
    private TextView txtEndTime;
    private TextView txtPerson;
    private TextView txtPhone;
    private RelativeLayout layoutDetail;
    private TextView txtTotalPrice;
    private TextView txtCouponPrice;
    private TextView txtTotalMoney;
    private RelativeLayout btnClose;
    private TextView btnDetail;
    private TextView btnCancel;
    private TextView btnPay;
    private TextView btnComment;

    /**
     * Main-thread handler that schedules the one-second runnable; removeCallbacks on it is what
     * stops the countdown.
     */
    private Handler handler = new Handler();
    @SuppressLint("HandlerLeak")
    private android.os.Handler handlerClock = new android.os.Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (argsModel.getStatus() == 1 && !TextUtils.isEmpty(argsModel.getOrderTime())) {
                Calendar calendar = Calendar.getInstance();
                // Payment deadline is the order time plus 15 minutes, measured against the
                // server-based clock in HelperData.SYSTEM_TIME rather than the device clock.
                calendar.setTime(TimeUtil.String2Time(argsModel.getOrderTime(), "yyyy-MM-dd HH:mm:ss"));
                calendar.add(Calendar.MINUTE, 15);

                // Example: order at 10:00:00 and SYSTEM_TIME at 10:12:30 gives a deadline of
                // 10:15:00 and 150000 ms left, which is shown through the mm:ss pattern.
                long resultTime = calendar.getTimeInMillis() - HelperData.SYSTEM_TIME;
                if (resultTime < 0) {
                    // Deadline passed: the id is added to the shared cancel list so refreshData
                    // forces status 3 even if the server still reports it pending, the caller is
                    // told to reload via 3003, and ticking stops.
                    HelperData.lstOrderCancel.add(argsModel.getOrderId());
                    getActivity().setResult(3003);
                    refreshView();
                    handler.removeCallbacks(runnable);
                } else {
                    //显示剩余支付时间
                    ((TextView) layoutClock.getChildAt(1)).setText(TimeUtil.Time2String(new Date(resultTime), "mm:ss"));
                    // The clock row is re-shown on every tick because resetView hides it after
                    // each load.
                    showClock(true);
                }
            }
        }
    };
    /**
     * Ticks only while SYSTEM_TIME is positive; setting it to 0 elsewhere lets the chain end at
     * the next tick instead of rescheduling.
     */
    private Runnable runnable = new Runnable() {
        public void run() {
            if (HelperData.SYSTEM_TIME > 0) {
                handlerClock.sendMessage(handlerClock.obtainMessage(1));
                // Advances the shared clock by the same second the runnable waits, so SYSTEM_TIME
                // keeps tracking real time between server queries.
                HelperData.SYSTEM_TIME += 1000;
                handler.postDelayed(this, 1000);
            }
        }
    };

    //刷新监听器回调
    public static void refreshListener(Context mContext, Object object) {
        if (mListener != null) {
            mListener.onRefresh(mContext, object);
        }
    }

    //注册刷新监听器
    private void setOnRefreshListener(OnRefreshListener l) {
        mListener = l;
        ownListener = l;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        HelperMethod.setFullScreen(getActivity());
        setContentView(R.layout.activity_order_camp_book_detail);

        args = getIntent().getExtras();
        // The "model" extra is required; everything below reads argsModel.
        argsModel = args.getParcelable("model");

        initView();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 3001 and 3003 from child screens both mean the order may have changed, so the result is
        // passed on as 3003 and the order reloaded.
        if (resultCode == 3003 || resultCode == 3001) {
            getActivity().setResult(3003);
            refreshView();
        }
    }

    @Override
    public void onBackPressed() {
        // While the price detail overlay is open, back only closes it and stays on the screen.
        if (layoutDetail.getVisibility() == View.VISIBLE) {
            showDetail(false);
        } else {
            // When opened with "payBack", the order list is opened on a tab chosen by status: 1 to
            // 1, 2 and 4 to 2, 3 to 3; any other status puts no flag.
            if (args.getBoolean("payBack", false)) {
                Bundle bundle = new Bundle();
                switch (argsModel.getStatus()) {
                    case 1:
                        bundle.putInt("flag", 1);
                        break;
                    case 2:
                        bundle.putInt("flag", 2);
                        break;
                    case 3:
                        bundle.putInt("flag", 3);
                        break;
                    case 4:
                        bundle.putInt("flag", 2);
                        break;
                }
                HelperActivity.startActivity(getActivity(), bundle, OrderBookActivity.class);
            }
            super.onBackPressed();
            HelperMethod.onBackPressed(getActivity());
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only clears the static listener if it is still this instance's, so a newer detail screen
        // keeps its registration.
        if (mListener == ownListener) {
            mListener = null;
        }
        // Releases the same five background drawables that initBackground set.
        gcBackground();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The server time is fetched on every resume; once it arrives the tick chain is restarted
        // one second later.
        HelperData.querySystemTime(getActivity(), new android.os.Handler() {
            @Override
            public void handleMessage(Message msg) {
                //是否倒计时
                handler.removeCallbacks(runnable);
                handler.postDelayed(runnable, 1000);
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops ticking while the screen is not visible; onResume refreshes the clock and restarts
        // it.
        handler.removeCallbacks(runnable);
    }

    /**
     * 其他初始化
     */
    private void initView() {
        // The view lookups must run before initBackground and initData, which read these fields.
        refreshableView = findViewById(R.id.refreshable_view);
        //Title
        btnBack = findViewById(R.id.btn_back);
        txtTitle = findViewById(R.id.txt_title);
        //OrderBase
        txtOrderNum = findViewById(R.id.txt_order_num);
        txtOrderTime = findViewById(R.id.txt_order_time);
        txtOrderMoney = findViewById(R.id.txt_order_money);
        txtOrderStatus = findViewById(R.id.txt_order_status);
        layoutClock = findViewById(R.id.layout_clock);
        //PayBase
        txtPayNum = findViewById(R.id.txt_pay_num);
        txtPayTime = findViewById(R.id.txt_pay_time);
        txtPayType = findViewById(R.id.txt_pay_type);
        //InvoiceBase
        txtInvoiceTitle = findViewById(R.id.txt_invoice_title);
        txtInvoiceForm = findViewById(R.id.txt_invoice_form);
        btnInvoice = findViewById(R.id.btn_invoice);
        //BookBase
        layoutName = findViewById(R.id.layout_name);
        txtType = findViewById(R.id.txt_type);
        txtBeginTime = findViewById(R.id.txt_begin_time);
        txtEndTime = findViewById(R.id.txt_end_time);
        txtPerson = findViewById(R.id.txt_person);
        txtPhone = findViewById(R.id.txt_phone);
        //PriceDetail
        layoutDetail = findViewById(R.id.layout_detail);
        txtTotalPrice = findViewById(R.id.txt_total_price);
        txtCouponPrice = findViewById(R.id.txt_coupon_price);
        txtTotalMoney = findViewById(R.id.txt_total_money);
        btnClose = findViewById(R.id.btn_close);
        //Button
        btnDetail = findViewById(R.id.btn_detail);
        btnCancel = findViewById(R.id.btn_cancel);
        btnPay = findViewById(R.id.btn_pay);
        btnComment = findViewById(R.id.btn_comment);

        // Sets child drawables on buttons and layouts before the first render; gcBackground undoes
        // exactly these.
        initBackground();
        refreshableView.setColorSchemeResources(R.color.color_50b100);
        refreshableView.setProgressViewEndTarget(false, 150);

        initData();

        btnBack.setOnClickListener(this);
        btnInvoice.setOnClickListener(this);
        layoutDetail.setOnClickListener(this);
        btnClose.setOnClickListener(this);
        btnDetail.setOnClickListener(this);
        btnCancel.setOnClickListener(this);
        btnPay.setOnClickListener(this);
        btnComment.setOnClickListener(this);
        layoutName.setOnClickListener(this);

        // The first load is posted to the refresh view's queue instead of running inline, so it
        // starts after onCreate returns.
        refreshableView.post(new Runnable() {
            @Override
            public void run() {
                refreshView();
            }
        });
        refreshableView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            public void onRefresh() {
                refreshView();
            }
        });
        // Registered last, after the views exist, because its callback calls refreshView.
        setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(Context context) {

            }

            @Override
            public void onRefresh(Context context, Object o) {
                // Reacts only if the given object equals this order's number and the order is
                // still pending.
                if (argsModel.getOrderNum().equals(o) && argsModel.getStatus() == 1) {
                    // Zeroing the shared clock stops the tick chain at its next run, so the
                    // countdown halts until onResume queries the time again.
                    HelperData.SYSTEM_TIME = 0;
                    refreshView();
                }
            }
        });
    }

    //初始化背景图片
    private void initBackground() {
        // Each call targets a fixed child index of its layout, so the layout must keep that child
        // order.
        HelperMethod.setBackgroundDrawable(getActivity(), btnBack.getChildAt(0), R.drawable.action_back2);
        HelperMethod.setBackgroundDrawable(getActivity(), btnInvoice.getChildAt(0), R.drawable.img_invoice);
        HelperMethod.setBackgroundDrawable(getActivity(), btnClose.getChildAt(0), R.drawable.action_close3);
        HelperMethod.setBackgroundDrawable(getActivity(), layoutClock.getChildAt(0), R.drawable.img_clock);
        HelperMethod.setBackgroundDrawable(getActivity(), layoutName.getChildAt(1), R.drawable.action_arrow);
    }

    //回收背景图片资源
    private void gcBackground() {
        // Same views and child indexes as initBackground, then the activity's bitmaps are cleared
        // as well.
        HelperMethod.clearBackgroundDrawable(btnBack.getChildAt(0));
        HelperMethod.clearBackgroundDrawable(btnInvoice.getChildAt(0));
        HelperMethod.clearBackgroundDrawable(btnClose.getChildAt(0));
        HelperMethod.clearBackgroundDrawable(layoutClock.getChildAt(0));
        HelperMethod.clearBackgroundDrawable(layoutName.getChildAt(1));
        HelperMethod.clearBitmapDrawable(getActivity());
    }

    /**
     * 主数据初始化
     */
    private void initData() {
        // Overlay and clock start hidden; they only appear on user action or while a pending order
        // is counting down.
        txtTitle.setText("营地订单");
        //设置页面是否可见
        showClock(false);
        showDetail(false);
        // Type 1000 renders a placeholder with just the order id and leaves argsModel unchanged,
        // so the screen shows blank values while the first request is running.
        resetView(1000, new OrderCampBookModel(argsModel.getOrderId()));
    }

    /**
     * 点击事件
     */
    @SuppressLint("NonConstantResourceId")
    @Override
    public void onClick(View v) {
        // Buttons that open another screen set this target and fill the bundle; the shared call at
        // the end starts them for a result.
        Class<?> to = null;
        Bundle bundle = new Bundle();
        switch (v.getId()) {
            case R.id.btn_back://返回
                getActivity().onBackPressed();
                break;

            case R.id.btn_invoice://纸质发票
                bundle.putParcelable("model", argsModel);
                to = InvoiceDetailActivity.class;
                break;

            case R.id.btn_detail://明细
            case R.id.btn_close://关闭
            case R.id.layout_detail://布局覆盖
                // The detail button opens the overlay; the close button and a tap on the overlay
                // itself both close it.
                showDetail(v.getId() == R.id.btn_detail);
                break;

            case R.id.btn_cancel://取消
                // Request code 2002 is passed to cancelOrder; only a reply of 4001 reloads the
                // order and tells the caller to refresh with 3003.
                HelperData.cancelOrder(getActivity(), 2002, argsModel.getOrderId(), new android.os.Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        if (msg.what == 4001) {
                            getActivity().setResult(3003);
                            refreshView();
                        }
                    }
                });
                break;

            case R.id.btn_pay://支付
                // Marks the pay screen as opened from order detail and sends the full current
                // model.
                bundle.putBoolean("orderDetail", true);
                bundle.putInt("flag", 2002);
                bundle.putParcelable("model", argsModel);
                to = OrderPayActivity.class;
                break;

            case R.id.btn_comment://评论
                // Commenting needs a camp id; with an empty id the tap does nothing.
                if (!TextUtils.isEmpty(argsModel.getCamp().getId())) {
                    bundle.putString("id", argsModel.getCamp().getId());
                    bundle.putString("orderId", argsModel.getOrderId());
                    // Type "7" is the value this screen sends to the comment screen for a camp
                    // order.
                    bundle.putString("type", "7");
                    to = CommentNewActivity.class;
                }
                break;

            case R.id.layout_name://营地查询
                if (!TextUtils.isEmpty(argsModel.getCamp().getId())) {
                    // The camp's status is queried first: a reply of 4001 opens the camp detail
                    // screen, any other reply opens the camp screen, both with the camp model.
                    HelperData.queryProjectStatus(getActivity(), 20003, argsModel.getCamp().getId(), new android.os.Handler() {
                        @Override
                        public void handleMessage(Message msg) {
                            Bundle bundle = new Bundle();
                            bundle.putParcelable("model", argsModel.getCamp());
                            HelperActivity.startActivity(getActivity(), bundle, msg.what == 4001 ? CampDetailActivity.class : CampActivity.class);
                        }
                    });
                }
                break;
        }
        if (to != null) {
            // Request code 1000 ties these screens to onActivityResult, which reloads on 3001 or
            // 3003.
            HelperActivity.startActivityForResult(getActivity(), bundle, to, 1000);
        }
    }

    //下拉刷新
    private void refreshView() {
        // The spinner is cleared by refreshData on success, or by the error and cancel callbacks
        // here.
        refreshableView.setRefreshing(true);
        VolleyRequest.StringRequestPost("https://rv.example/sindar/smartourist/app/interfaces/camp/getOrderDel", new VolleyListener<String>() {
            @Override
            public void onSuccess(String json) {
                refreshData(json);
            }

            @Override
            public void onError(VolleyError err) {
                refreshableView.setRefreshing(false);
                ToastUtil.showShort(getActivity(), com.tools.R.string.net_exception);
                Functions.ShowExceptionLog("异常：" + getActivity().getClass().getSimpleName() + " --> refreshView()方法");
                err.printStackTrace();
            }

            @Override
            public void onCancel() {
                refreshableView.setRefreshing(false);
            }
        }, new HashMap<String, String>() {{
            // The request body holds only the order id from argsModel.
            put("id", argsModel.getOrderId());
        }});
    }

    //刷新数据
    private void refreshData(String json) {
        // getString and getJSONObject throw on missing keys, so any absent required field ends in
        // the data-error toast; the removeNull and deal helpers are used for fields that may be
        // absent.
        try {
            JSONObject jsonObject = new JSONObject(json);
            // The success flag is compared without case, so "T" or "t" counts as success;
            // otherwise the server's message is shown and the view is left as is.
            if (jsonObject.getString("success").equalsIgnoreCase("T")) {
                JSONObject jsonObjectData = jsonObject.getJSONObject("data");

                OrderCampBookModel model = new OrderCampBookModel();
                model.setTrackId(jsonObjectData.getString("outerId"));
                //订单基础信息
                model.setOrderId(jsonObjectData.getString("id"));
                model.setOrderNum(jsonObjectData.getString("bookNum"));
                model.setOrderTime(HelperMethod.removeNull(jsonObjectData, "orderTime"));
                model.setOrderMoney(HelperMethod.dealDouble(jsonObjectData, "price"));
                model.setStatus(HelperMethod.dealInt(jsonObjectData, "status"));
                model.setEvaluateStatus(HelperMethod.dealInt(jsonObjectData, "evaluateStatus"));
                model.setInvoiceStatus(HelperMethod.dealInt(jsonObjectData, "cosmoStatus"));
                //支付基础信息
                model.setPayType(jsonObjectData.getString("payType"));
                model.setPayNum(jsonObjectData.getString("payNum"));
                model.setPayTime(HelperMethod.removeNull(jsonObjectData, "payTime"));
                //预订基础信息
                model.setBookPerson(jsonObjectData.getString("camper"));
                model.setBookPhone(jsonObjectData.getString("phone"));
                model.setRooms(HelperMethod.dealInt(jsonObjectData, "houseCount"));
                model.setPersons(HelperMethod.dealInt(jsonObjectData, "peopleNum"));

                InvoiceModel invoiceModel = new InvoiceModel();
                invoiceModel.setType(HelperMethod.dealInt(jsonObjectData, "isInvoice"));
                // Invoice fields are only read when the invoice object is present; otherwise the
                // model keeps an invoice with just its type.
                if (!jsonObjectData.isNull("invoice")) {
                    JSONObject jsonObjectInvoice = jsonObjectData.getJSONObject("invoice");
                    invoiceModel.setId(jsonObjectInvoice.getString("id"));
                    invoiceModel.setTitle(jsonObjectInvoice.getString("invoiceTitle"));
                    invoiceModel.setTaxNo(jsonObjectInvoice.getString("invoiceNum"));
                    invoiceModel.setForm(HelperMethod.dealInt(jsonObjectInvoice, "invoiceType"));
                }
                model.setInvoice(invoiceModel);

                CampModel camp = new CampModel();
                camp.setId(jsonObjectData.getString("campId"));
                camp.setName(jsonObjectData.getString("campName"));
                camp.setImage(HelperMethod.dealImagePath(jsonObjectData.getString("campPicture")));
                model.setCamp(camp);

                RoomModel room = new RoomModel();
                room.setId(jsonObjectData.getString("categoryId"));
                room.setName(jsonObjectData.getString("category"));
                room.setImage(HelperMethod.dealImagePath(jsonObjectData.getString("categoryPicture")));
                room.setBeginTime(HelperMethod.removeNull(jsonObjectData, "arriveTime"));
                room.setEndTime(HelperMethod.removeNull(jsonObjectData, "leftTime"));
                room.setDays(HelperMethod.dealInt(jsonObjectData, "days"));
                JSONArray jsonArrayList = jsonObjectData.getJSONArray("trpList");
                // The room price is the sum of realPrice over all daily entries, for example 300
                // and 280 give 580; an empty list gives 0.
                double totalPrice = 0;
                for (int i = 0; i < jsonArrayList.length(); i++) {
                    JSONObject jsonObjectRoom = jsonArrayList.getJSONObject(i);
                    totalPrice += HelperMethod.dealDouble(jsonObjectRoom, "realPrice");
                }
                room.setPrice(totalPrice);
                room.setCouponPrice(HelperMethod.dealDouble(jsonObjectData, "couponPrice"));
                model.setRoom(room);

                // Keeps an order that the countdown has expired shown as cancelled even if the
                // server has not yet changed its status.
                if (HelperData.lstOrderCancel.contains(model.getOrderId())) {
                    model.setStatus(3);//本地状态同步
                }
                // Type 1001 makes resetView replace argsModel with this freshly parsed model.
                resetView(1001, model);
            } else {
                ToastUtil.showShort(getActivity(), jsonObject.getString("message"));
            }
        } catch (Exception e) {
            ToastUtil.showShort(getActivity(), com.tools.R.string.data_exception);
            Functions.ShowExceptionLog("异常：" + getActivity().getClass().getSimpleName() + " --> refreshData()方法");
            e.printStackTrace();
        } finally {
            // Runs after success, server failure or parse error alike, so the spinner never stays
            // on.
            refreshableView.setRefreshing(false);
        }
    }

    //重设视图
    private void resetView(int type, OrderCampBookModel model) {
        // Only the placeholder call (1000) keeps the passed-in argsModel; any other type adopts
        // the new model.
        if (type != 1000) {
            argsModel = model;
        }
        String strStatus = "";
        boolean showPay = false;
        // Statuses outside 1 to 4 leave the text empty, which hides the status row below; payment
        // rows are only allowed for paid (2) or completed (4) orders.
        switch (model.getStatus()) {
            case 1:
                strStatus = "待支付";
                break;
            case 2:
                strStatus = "支付成功，等待出行";
                showPay = true;
                break;
            case 3:
                strStatus = "已取消";
                break;
            case 4:
                strStatus = "已完成出行";
                showPay = true;
                break;
        }
        //订单基础信息
        txtOrderNum.setText(model.getOrderNum());
        txtOrderTime.setText(model.getOrderTime());
        txtOrderMoney.setText(HelperMethod.getMoneyNoUnit(model.getOrderMoney()));
        txtOrderStatus.setText(strStatus);
        //支付基础信息
        txtPayNum.setText(model.getPayOrderNum());
        txtPayTime.setText(model.getPayTime());
        txtPayType.setText(model.getPayType());
        //发票基础信息
        txtInvoiceTitle.setText(model.getInvoice().getTitleGBK());
        txtInvoiceForm.setText(TextUtils.isEmpty(model.getInvoice().getFormGBK()) ? "" : "[" + model.getInvoice().getFormGBK() + "]");
        //预订基础信息
        ((TextView) layoutName.getChildAt(0)).setText(model.getCamp().getName());
        txtType.setText(model.getRoom().getName());
        txtBeginTime.setText(model.getRoom().getTimeGBK());
        txtEndTime.setText(HelperMethod.dealTime2Date(model.getRoom().getEndTime()));
        txtPerson.setText(model.getBookPerson());
        txtPhone.setText(model.getBookPhone());

        //主题颜色变换
        changeTheme(model);
        //设置价格明细
        refreshDetailPrice(model);

        //设置页面是否可见
        showClock(false);
        //确认订单信息不可为空
        ((LinearLayout) txtOrderStatus.getParent()).setVisibility(TextUtils.isEmpty(strStatus) ? View.GONE : View.VISIBLE);
        ((LinearLayout) txtPayNum.getParent()).setVisibility(TextUtils.isEmpty(model.getPayOrderNum()) ? View.GONE : View.VISIBLE);
        ((LinearLayout) txtPayTime.getParent()).setVisibility(showPay && !TextUtils.isEmpty(model.getPayTime()) ? View.VISIBLE : View.GONE);
        ((LinearLayout) txtPayType.getParent()).setVisibility(showPay && !TextUtils.isEmpty(model.getPayType()) ? View.VISIBLE : View.GONE);
        ((LinearLayout) txtInvoiceTitle.getParent()).setVisibility(TextUtils.isEmpty(model.getInvoice().getTitleGBK()) ? View.GONE : View.VISIBLE);
        ((LinearLayout) txtInvoiceForm.getParent()).setVisibility(TextUtils.isEmpty(model.getInvoice().getFormGBK()) ? View.GONE : View.VISIBLE);
        // The paper invoice button needs both an invoice status of 1 and an invoice form of 3.
        btnInvoice.setVisibility(model.getInvoiceStatus() == 1 && model.getInvoice().getForm() == 3 ? View.VISIBLE : View.GONE);
        //确认预订信息不可为空
        ((LinearLayout) layoutName.getParent()).setVisibility(type == 1000 ? View.INVISIBLE : View.VISIBLE);
        ((LinearLayout) txtType.getParent()).setVisibility(TextUtils.isEmpty(model.getRoom().getName()) ? View.GONE : View.VISIBLE);
        //确认按钮可显示
        btnCancel.setVisibility(model.getStatus() == 1 ? View.VISIBLE : View.GONE);
        // Cancel and pay are offered only while payment is pending; comment only for a completed
        // order whose evaluate status is 1.
        btnPay.setVisibility(model.getStatus() == 1 ? View.VISIBLE : View.GONE);
        btnComment.setVisibility(model.getStatus() == 4 && model.getEvaluateStatus() == 1 ? View.VISIBLE : View.GONE);
        ((LinearLayout) btnPay.getParent().getParent()).setVisibility(model.getStatus() != 1 && (model.getStatus() != 4 || model.getEvaluateStatus() != 1) ? View.GONE : View.VISIBLE);
    }

    //显示明细
    private void showDetail(boolean isShow) {
        // The overlay also closes on back press while it is visible.
        layoutDetail.setVisibility(isShow ? View.VISIBLE : View.GONE);
    }

    //显示计时
    private void showClock(boolean isShow) {
        // Hidden after every render; the tick handler re-shows it only for a pending order within
        // its window.
        layoutClock.setVisibility(isShow ? View.VISIBLE : View.GONE);
    }

    //设置价格明细
    private void refreshDetailPrice(OrderCampBookModel model) {
        RoomModel room = model.getRoom();
        // Number of rooms booked, used both in the label and as the multiplier for the total.
        int count = model.getRooms();
        ((TextView) ((LinearLayout) txtTotalPrice.getParent()).getChildAt(0)).setText(
                (TextUtils.isEmpty(room.getName()) ? "房间费" : room.getName())
                        + (count > 0 ? "*" + count : "")
        );
        // Example: a summed room price of 580 with 2 rooms shows 1160; with 0 rooms the label has
        // no count suffix and the total shows 0.
        txtTotalPrice.setText(HelperMethod.getMoney(room.getPrice() * count));
        // The coupon row is shown only when the coupon amount is above 0.
        txtCouponPrice.setText("-" + HelperMethod.getMoney(room.getCouponPrice()));
        // The final amount is the order money from the server, not the room total minus the coupon
        // computed here.
        txtTotalMoney.setText(HelperMethod.getMoneyNoUnit(model.getOrderMoney()));
        ((LinearLayout) txtCouponPrice.getParent()).setVisibility(room.getCouponPrice() > 0 ? View.VISIBLE : View.GONE);
    }

    //主题颜色变换
    private void changeTheme(OrderCampBookModel model) {
        // Cancelled orders switch the toolbar, header image, detail button and money text to the
        // alternative dark resources; all other statuses use the default set.
        boolean isDark = model.getStatus() == 3;//是否已取消
        //toolbar背景色跳转
        findViewById(R.id.toolbar).setBackgroundResource(isDark ? R.drawable.color_gradient_toolbar2 : R.drawable.color_gradient_toolbar1);
        HelperMethod.setBackgroundDrawable(getActivity(), findViewById(R.id.img_bg), isDark ? R.drawable.img_bg_order2 : R.drawable.img_bg_order1);
        //背景色跳转
        btnDetail.setBackgroundResource(isDark ? R.drawable.text_bg_button4 : R.drawable.text_bg_button3);
        btnDetail.setTextColor(getResources().getColor(isDark ? R.color.font_title : R.color.color_ff725c));
        int color = getResources().getColor(isDark ? R.color.font_title : R.color.color_ff725c);
        ((TextView) ((LinearLayout) txtOrderMoney.getParent()).getChildAt(0)).setTextColor(color);
        txtOrderMoney.setTextColor(color);
    }

    //创建假数据
    private void createJsonTest() {
        // Builds a reply with the same keys refreshData reads and passes it through refreshData,
        // so the screen renders as if it came from the server.
        try {
            Random random = new Random();
            UserModel userModel = HelperShared.getUserInfo();
            Calendar calendar = Calendar.getInstance();
            PaymentCategory[] payments = PaymentCategory.values();

            JSONObject jsonObjectData = new JSONObject();
            jsonObjectData.put("outerId", argsModel.getOrderId());
            jsonObjectData.put("id", argsModel.getOrderId());
            jsonObjectData.put("bookNum", TimeUtil.Time2String(calendar.getTime(), "yyyyMMddHHmmss"));
            jsonObjectData.put("orderTime", TimeUtil.Time2String(calendar.getTime(), "yyyy-MM-dd HH:mm:ss"));
            jsonObjectData.put("price", random.nextInt(999));
            jsonObjectData.put("couponPrice", random.nextInt(999));
            // Keeps the current status when known; when it is 0 a random status from 1 to 4 is
            // used.
            jsonObjectData.put("status", argsModel.getStatus() == 0 ? random.nextInt(4) + 1 : argsModel.getStatus());
            jsonObjectData.put("evaluateStatus", argsModel.getEvaluateStatus() == 0 ? random.nextInt(2) + 1 : argsModel.getEvaluateStatus());
            jsonObjectData.put("cosmoStatus", argsModel.getStatus() == 0 ? random.nextInt(2) + 1 : argsModel.getInvoiceStatus());
            jsonObjectData.put("payType", payments[random.nextInt(payments.length)].getName());
            jsonObjectData.put("payNum", TimeUtil.Time2String(calendar.getTime(), "yyyyMMddHHmmss"));
            jsonObjectData.put("payTime", TimeUtil.Time2String(calendar.getTime(), "yyyy-MM-dd HH:mm:ss"));

            jsonObjectData.put("campId", argsModel.getOrderId());
            jsonObjectData.put("campName", "示例房车露营地");
            jsonObjectData.put("campPicture", "camp.jpg");

            jsonObjectData.put("categoryId", argsModel.getOrderId());
            jsonObjectData.put("category", "欧式房车");
            jsonObjectData.put("categoryPicture", "car.jpg");

            jsonObjectData.put("camper", userModel.getName());
            jsonObjectData.put("phone", userModel.getPhone());
            jsonObjectData.put("arriveTime", TimeUtil.Time2String(calendar.getTime(), "yyyy-MM-dd 14:00:00"));
            jsonObjectData.put("leftTime", TimeUtil.Time2String(calendar.getTime(), "yyyy-MM-dd 12:00:00"));
            jsonObjectData.put("days", random.nextInt(9));
            jsonObjectData.put("houseCount", random.nextInt(9));
            jsonObjectData.put("peopleNum", random.nextInt(9));

            // Starts one day before the room's begin date because the loop advances a day before
            // each entry, so the first entry falls on the begin date.
            calendar.setTime(TimeUtil.String2Time(argsModel.getRoom().getBeginTime(), "yyyy-MM-dd"));
            calendar.add(Calendar.DATE, -1);//前一天
            JSONArray jsonArrayList = new JSONArray();
            // One price entry per booked day; with 0 days the list is empty and the summed room
            // price becomes 0.
            for (int i = 0; i < argsModel.getRoom().getDays(); i++) {
                calendar.add(Calendar.DATE, 1);//后一天
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("riqi", TimeUtil.Time2String(calendar.getTime(), "yyyy-MM-dd"));
                jsonObject.put("roomPrice", random.nextInt(9999));
                jsonObject.put("realPrice", random.nextInt(9999));
                jsonArrayList.put(jsonObject);
            }
            jsonObjectData.put("trpList", jsonArrayList);

            int rnd = random.nextInt(3);
            // rnd is in the range 1 to 3 and picks both the invoice title pattern and the
            // isInvoice value.
            rnd += 1;//[1-3]
            JSONObject jsonObjectInvoice = new JSONObject();
            jsonObjectInvoice.put("id", argsModel.getOrderId());
            jsonObjectInvoice.put("invoiceType", "2");
            switch (rnd) {
                case 1://纸质
                    jsonObjectInvoice.put("invoiceTitle", "");
                    jsonObjectInvoice.put("invoiceNum", "");
                    break;
                case 2://个人
                    jsonObjectInvoice.put("invoiceTitle", "个人");
                    jsonObjectInvoice.put("invoiceNum", "");
                    break;
                case 3://单位
                    jsonObjectInvoice.put("invoiceTitle", "示例商贸有限公司");
                    jsonObjectInvoice.put("invoiceNum", "TAXNO000000000000X");
                    break;
            }
            jsonObjectData.put("invoice", jsonObjectInvoice);
            jsonObjectData.put("isInvoice", rnd);

            JSONObject jsonObject = new JSONObject();
            jsonObject.put("success", "T");
            jsonObject.put("message", "");
            jsonObject.put("data", jsonObjectData);

            refreshData(jsonObject.toString());
        } catch (Exception e) {
            ToastUtil.showShort(getActivity(), com.tools.R.string.data_exception);
            Functions.ShowExceptionLog("异常：" + getActivity().getClass().getSimpleName() + " --> createJsonTest()方法");
            e.printStackTrace();
        }
    }

    /**
     * Returns this activity so the helper calls and inner handlers can use one accessor for the
     * activity.
     */
    private Activity getActivity() {
        return this;
    }
}

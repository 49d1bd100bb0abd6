/*
 * Shows the full details of one booked travel-line order and lets the user cancel it, pay for it,
 * open its invoice or open its line. onCreate takes the parcelled order from the intent and draws
 * a blank placeholder through resetView(1000, …). A posted refreshView then requests the order by
 * id, and refreshData parses the reply into a new OrderLineBookModel that resetView(1001, …)
 * installs as argsModel and paints. While the order is unpaid (status 1), a one-second runnable
 * advances the shared HelperData.SYSTEM_TIME and handlerClock shows how much of the payment window
 * is left. Other screens can ask for a reload through the static refreshListener, and changes are
 * reported to the caller with result code 3003.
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
import android.view.LayoutInflater;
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
import com.jalvovik.extend.models.order.OrderLineBookModel;
import com.jalvovik.extend.models.travel.line.GuestModel;
import com.jalvovik.extend.models.travel.line.LineModel;
import com.jalvovik.haiertravel.line.LineActivity;
import com.jalvovik.haiertravel.line.LineDetailActivity;
import com.jalvovik.haiertravel.personal.invoice.InvoiceDetailActivity;
import com.jalvovik.haiertravel.personal.order.OrderBookActivity;
import com.jalvovik.haiertravel.personal.order.OrderPayActivity;
import com.tools.Functions;
import com.tools.helpers.HelperActivity;
import com.tools.interfaces.OnRefreshListener;
import com.tools.utils.TimeUtil;
import com.tools.utils.ToastUtil;
import com.tools.utils.VolleyUtil.VolleyListener;
import com.tools.utils.VolleyUtil.VolleyRequest;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Handles every clickable view itself through onClick, keyed on the view id.
 */
public class OrderLineBookDetailActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Static, so it holds only the listener of the most recently created instance of this screen,
     * until that instance is destroyed. Other screens reach it through refreshListener.
     */
    private static OnRefreshListener mListener;
    /**
     * Remembers the listener this instance installed, so onDestroy clears the static mListener
     * only while it still holds this instance's listener and never drops one a newer screen has
     * installed.
     */
    private OnRefreshListener ownListener;
    /**
     * Intent extras, kept after onCreate because onBackPressed reads the "payBack" flag from them.
     */
    private Bundle args;
    /**
     * Starts as the parcelled order from the intent and is replaced by each successfully parsed
     * reply in resetView; click handlers, the countdown and the request body all read the current
     * value.
     */
    private OrderLineBookModel argsModel;
    private SwipeRefreshLayout refreshableView;
    private RelativeLayout btnBack, btnClose, layoutDetail;
    private LinearLayout btnInvoice, layoutName, layoutGuest, layoutClock;
    private TextView txtTitle, txtOrderNum, txtOrderTime, txtOrderMoney, txtOrderStatus;
    private TextView txtPayNum, txtPayTime, txtPayType;
    private TextView txtInvoiceTitle, txtInvoiceForm;
    private TextView txtBeginTime, txtDays, txtPlaceFrom;
    private TextView txtPerson, txtPhone, txtPersons;
    private TextView txtPersonTotalPrice, txtDiffTotalPrice, txtAdultTotalPrice, txtChildTotalPrice, txtCouponPrice, txtTotalMoney;
    private TextView btnDetail, btnCancel, btnPay, btnComment;

    /**
     * Static entry point for other screens: it does nothing when no instance has a listener
     * installed, and the installed listener only reloads when objects equals this order's number
     * and the order is still unpaid.
     */
    public static void refreshListener(Context mContext, Object objects) {
        if (mListener != null) mListener.onRefresh(mContext, objects);
    }

    /**
     * Overwrites the static slot, so the most recently initialised instance wins.
     */
    private void setOnRefreshListener(OnRefreshListener listener) {
        mListener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Applied before setContentView so the full-screen setting is in place when the layout is
        // inflated.
        HelperMethod.setFullScreen(getActivity());
        setContentView(R.layout.activity_order_line_book_detail);
        args = getIntent().getExtras();
        // Requires that the starting intent carry extras with a parcelable "model"; without them
        // args or argsModel is null and later calls fail.
        argsModel = args.getParcelable("model");
        // Must follow setContentView, because initView looks up views by id in the inflated
        // layout.
        initView();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Runs for screens started with request code 1000 (invoice and payment); either result
        // code means the order may have changed, so 3003 is passed on to this screen's caller and
        // the order is reloaded.
        if (resultCode == 3003 || resultCode == 3001) {
            getActivity().setResult(3003);
            refreshView();
        }
    }

    @Override
    public void onBackPressed() {
        // The first back press only closes the price-detail overlay when it is open; only a press
        // with the overlay closed leaves the screen.
        if (layoutDetail.getVisibility() == View.VISIBLE) {
            showDetail(false);
        } else {
            // When opened from the payment flow, the order list is opened first with a tab flag
            // derived from the current status: 1 gives 1, 2 and 4 give 2, 3 gives 3, and any other
            // status puts no flag in the bundle. For example, an order paid here (status 2 after
            // reload) returns to tab 2.
            if (args.getBoolean("payBack", false)) {
                Bundle intentBundle = new Bundle();
                switch (argsModel.getStatus()) {
                    case 1:
                        intentBundle.putInt("flag", 1);
                        break;
                    case 2:
                        intentBundle.putInt("flag", 2);
                        break;
                    case 3:
                        intentBundle.putInt("flag", 3);
                        break;
                    case 4:
                        intentBundle.putInt("flag", 2);
                        break;
                }
                HelperActivity.startActivity(getActivity(), intentBundle, OrderBookActivity.class);
            }

            // This screen still finishes after the list is started, so back does not return here.
            super.onBackPressed();
            HelperMethod.onBackPressed(getActivity());
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        gcBackground();
        // The identity check keeps a newer instance's listener in place if one replaced ours.
        if (mListener == ownListener) mListener = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The countdown restarts only after the system-time query calls back; removing pending
        // callbacks first keeps two tick chains from running at once, which would advance
        // SYSTEM_TIME twice per second.
        HelperData.querySystemTime(getActivity(), new Handler() {
            @Override
            public void handleMessage(Message msg) {
                handler.removeCallbacks(runnable);
                handler.postDelayed(runnable, 1000);
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops the tick chain while the screen is hidden; onResume queries the time again before
        // restarting it, so time spent paused is not lost.
        handler.removeCallbacks(runnable);
    }

    private void initView() {
        refreshableView = (SwipeRefreshLayout) findViewById(R.id.refreshable_view);
        btnBack = (RelativeLayout) findViewById(R.id.btn_back);
        txtTitle = (TextView) findViewById(R.id.txt_title);
        txtOrderNum = (TextView) findViewById(R.id.txt_order_num);
        txtOrderTime = (TextView) findViewById(R.id.txt_order_time);
        txtOrderMoney = (TextView) findViewById(R.id.txt_order_money);
        txtOrderStatus = (TextView) findViewById(R.id.txt_order_status);
        layoutClock = (LinearLayout) findViewById(R.id.layout_clock);
        txtPayNum = (TextView) findViewById(R.id.txt_pay_num);
        txtPayTime = (TextView) findViewById(R.id.txt_pay_time);
        txtPayType = (TextView) findViewById(R.id.txt_pay_type);
        txtInvoiceTitle = (TextView) findViewById(R.id.txt_invoice_title);
        txtInvoiceForm = (TextView) findViewById(R.id.txt_invoice_form);
        btnInvoice = (LinearLayout) findViewById(R.id.btn_invoice);
        layoutName = (LinearLayout) findViewById(R.id.layout_name);
        txtBeginTime = (TextView) findViewById(R.id.txt_begin_time);
        txtDays = (TextView) findViewById(R.id.txt_days);
        txtPlaceFrom = (TextView) findViewById(R.id.txt_place_from);
        txtPerson = (TextView) findViewById(R.id.txt_person);
        txtPhone = (TextView) findViewById(R.id.txt_phone);
        txtPersons = (TextView) findViewById(R.id.txt_persons);
        layoutGuest = (LinearLayout) findViewById(R.id.layout_guest);
        layoutDetail = (RelativeLayout) findViewById(R.id.layout_detail);
        txtPersonTotalPrice = (TextView) findViewById(R.id.txt_person_total_price);
        txtDiffTotalPrice = (TextView) findViewById(R.id.txt_diff_total_price);
        txtAdultTotalPrice = (TextView) findViewById(R.id.txt_adult_total_price);
        txtChildTotalPrice = (TextView) findViewById(R.id.txt_child_total_price);
        txtCouponPrice = (TextView) findViewById(R.id.txt_coupon_price);
        txtTotalMoney = (TextView) findViewById(R.id.txt_total_money);
        btnClose = (RelativeLayout) findViewById(R.id.btn_close);
        btnDetail = (TextView) findViewById(R.id.btn_detail);
        btnCancel = (TextView) findViewById(R.id.btn_cancel);
        btnPay = (TextView) findViewById(R.id.btn_pay);
        btnComment = (TextView) findViewById(R.id.btn_comment);

        // Needs the views bound above, since it sets drawables on their children.
        initBackground();
        // The next two lines set the refresh spinner's colour and its end offset of 150 so it
        // shows below the top bar.
        refreshableView.setColorSchemeResources(R.color.color_50b100);
        refreshableView.setProgressViewEndTarget(false, 150);
        // Drawn before any listener is attached, so the first frame shows the placeholder rather
        // than stale layout text.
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
        // Posting defers the first load until the layout is attached, so setRefreshing(true)
        // inside refreshView shows the spinner.
        refreshableView.post(new Runnable() {
            @Override
            public void run() {
                refreshView();
            }
        });
        // Pull-to-refresh uses the same reload path as the first load.
        refreshableView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshView();
            }
        });
        // Stored in ownListener as well so onDestroy can tell whether the static slot still holds
        // it.
        setOnRefreshListener(ownListener = new OnRefreshListener() {
            @Override
            public void onRefresh(Context mContext) {

            }

            @Override
            public void onRefresh(Context mContext, Object objects) {
                // Reloads only for an unpaid order whose number equals objects; zeroing
                // SYSTEM_TIME makes the runnable's guard fail, so the countdown stops until
                // onResume queries the time again.
                if (argsModel.getOrderNum().equals(objects) && argsModel.getStatus() == 1) {
                    HelperData.SYSTEM_TIME = 0;
                    refreshView();
                }
            }
        });
    }

    /**
     * The child indexes must match the layout, and gcBackground clears exactly the same five
     * children.
     */
    private void initBackground() {
        HelperMethod.setBackgroundDrawable(getActivity(), btnBack.getChildAt(0), R.drawable.action_back2);
        HelperMethod.setBackgroundDrawable(getActivity(), btnInvoice.getChildAt(0), R.drawable.img_invoice);
        HelperMethod.setBackgroundDrawable(getActivity(), btnClose.getChildAt(0), R.drawable.action_close3);
        HelperMethod.setBackgroundDrawable(getActivity(), layoutClock.getChildAt(0), R.drawable.img_clock);
        HelperMethod.setBackgroundDrawable(getActivity(), layoutName.getChildAt(1), R.drawable.action_arrow);
    }

    /**
     * Undoes initBackground on destroy and then calls the helper's activity-wide bitmap cleanup.
     */
    private void gcBackground() {
        HelperMethod.clearBackgroundDrawable(btnBack.getChildAt(0));
        HelperMethod.clearBackgroundDrawable(btnInvoice.getChildAt(0));
        HelperMethod.clearBackgroundDrawable(btnClose.getChildAt(0));
        HelperMethod.clearBackgroundDrawable(layoutClock.getChildAt(0));
        HelperMethod.clearBackgroundDrawable(layoutName.getChildAt(1));
        HelperMethod.clearBitmapDrawable(getActivity());
    }

    private void initData() {
        // The next two calls hide the countdown and the price overlay until data arrives.
        txtTitle.setText("旅行订单");
        showClock(false);
        showDetail(false);
        // Flag 1000 paints a model that carries only the order id, so the fields start blank and
        // argsModel keeps the parcelled order, including its status and line.
        resetView(1000, new OrderLineBookModel(argsModel.getOrderId()));
    }

    /**
     * Cases that set mClass are started together at the end with request code 1000, so their
     * results come back through onActivityResult; other cases act directly.
     */
    @Override
    public void onClick(View v) {
        Bundle bundle = new Bundle();
        Class mClass = null;
        switch (v.getId()) {
            case R.id.btn_back:
                getActivity().onBackPressed();
                break;
            case R.id.btn_invoice:
                bundle.putParcelable("model", argsModel);
                mClass = InvoiceDetailActivity.class;
                break;
            case R.id.btn_close:
            case R.id.btn_detail:
            case R.id.layout_detail:
                // Only btn_detail opens the overlay; btn_close and a tap on the overlay itself
                // close it.
                showDetail(v.getId() == R.id.btn_detail);
                break;
            case R.id.btn_cancel:
                // 2001 and the current order id go to the shared cancel helper; only a reply with
                // what == 4001 marks the order as changed for the caller and reloads it.
                HelperData.cancelOrder(getActivity(), 2001, argsModel.getOrderId(), new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        if (msg.what == 4001) {
                            getActivity().setResult(3003);
                            refreshView();
                        }
                    }
                });
                break;
            case R.id.btn_pay:
                // The payment screen gets the whole order plus the "orderDetail" flag and 2001,
                // and its result is handled in onActivityResult.
                bundle.putBoolean("orderDetail", true);
                bundle.putInt("flag", 2001);
                bundle.putParcelable("model", argsModel);
                mClass = OrderPayActivity.class;
                break;
            case R.id.layout_name:
                // Needs a non-empty line id, so it does nothing during the placeholder pass, where
                // argsModel's line may carry no id.
                if (!TextUtils.isEmpty(argsModel.getLine().getId())) {
                    HelperData.queryProjectStatus(getActivity(), 20002, argsModel.getLine().getId(), new Handler() {
                        @Override
                        public void handleMessage(Message msg) {
                            Bundle bundle = new Bundle();
                            bundle.putParcelable("model", argsModel.getLine());
                            // A status reply of 4001 opens the line detail screen; any other reply
                            // opens the line screen, in both cases with the order's line model and
                            // without waiting for a result.
                            HelperActivity.startActivity(getActivity(), bundle, msg.what == 4001 ? LineDetailActivity.class : LineActivity.class);
                        }
                    });
                }
                break;
        }

        if (mClass != null)
            HelperActivity.startActivityForResult(getActivity(), bundle, mClass, 1000);
    }

    /**
     * Schedules the one-second runnable; handlerClock is kept apart so the tick can post a message
     * and reschedule itself independently.
     */
    private Handler handler = new Handler();
    // Counts down the 15 minutes an unpaid order stays open after booking
    private Handler handlerClock = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Acts only for unpaid orders with a booking time. The deadline is booking time plus
            // 15 minutes, compared with the locally advanced SYSTEM_TIME: booked 10:00:00 with
            // system time 10:12:30 gives remain 150000 ms, drawn as "02:30".
            if (argsModel.getStatus() == 1 && !TextUtils.isEmpty(argsModel.getOrderTime())) {
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(TimeUtil.String2Time(argsModel.getOrderTime(), "yyyy-MM-dd HH:mm:ss"));
                calendar.add(Calendar.MINUTE, 15);
                long remain = calendar.getTimeInMillis() - HelperData.SYSTEM_TIME;
                // Once the window has passed, the order id goes into HelperData.lstOrderCancel so
                // refreshData shows it cancelled even if the server still reports status 1; then
                // the caller is told of the change, the order is reloaded and the tick stops.
                if (remain < 0) {
                    HelperData.lstOrderCancel.add(argsModel.getOrderId());
                    getActivity().setResult(3003);
                    refreshView();
                    handler.removeCallbacks(runnable);
                } else {
                    ((TextView) layoutClock.getChildAt(1)).setText(TimeUtil.Time2String(new Date(remain), "mm:ss"));
                    showClock(true);
                }
            }
        }
    };
    /**
     * Each tick posts one clock message, advances the shared time by one second instead of
     * querying it again, and reschedules itself; a SYSTEM_TIME of zero or below ends the chain.
     */
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            if (HelperData.SYSTEM_TIME > 0) {
                handlerClock.sendMessage(handlerClock.obtainMessage(1));
                HelperData.SYSTEM_TIME += 1000;
                handler.postDelayed(this, 1000);
            }
        }
    };

    /**
     * Shows the spinner and posts the order id; on success refreshData stops the spinner in its
     * finally block, and errors and cancellations stop it here.
     */
    private void refreshView() {
        refreshableView.setRefreshing(true);
        // onSuccess only hands the raw body on; parsing, model building and the error toast for
        // bad data all happen in refreshData.
        VolleyRequest.StringRequestPost("https://api.example/sindar/smartourist/app/interfaces/travel/getOrderDetails", new VolleyListener<String>() {
            @Override
            public void onSuccess(String data) {
                refreshData(data);
            }

            @Override
            public void onError(VolleyError error) {
                refreshableView.setRefreshing(false);
                ToastUtil.showShort(getActivity(), com.tools.R.string.net_exception);
                Functions.ShowExceptionLog("异常：" + getActivity().getClass().getSimpleName() + " --> " + "refreshView()方法");
                error.printStackTrace();
            }

            @Override
            public void onCancel() {
                refreshableView.setRefreshing(false);
            }
        }, new HashMap<String, String>() {
            {
                // The map is built when the request is created, so it sends the id argsModel holds
                // at that moment.
                put("id", argsModel.getOrderId());
            }
        });
    }

    /**
     * Treats the reply as failed unless "success" is "T" in any letter case, showing the server's
     * "message". Fields read with getString or getJSONArray must exist, or the whole parse drops
     * to the catch block and nothing is redrawn; some fields go through the HelperMethod readers
     * instead.
     */
    private void refreshData(String data) {
        try {
            JSONObject jsonRoot = new JSONObject(data);
            if (!jsonRoot.getString("success").equalsIgnoreCase("T")) {
                ToastUtil.showShort(getActivity(), jsonRoot.getString("message"));
            } else {
                JSONObject jsonObject = jsonRoot.getJSONObject("data");
                OrderLineBookModel mModel = new OrderLineBookModel();
                mModel.setTrackId(jsonObject.getString("outerId"));
                mModel.setOrderId(jsonObject.getString("id"));
                mModel.setOrderNum(jsonObject.getString("orderNum"));
                mModel.setOrderTime(HelperMethod.removeNull(jsonObject, "bookTime"));
                mModel.setOrderMoney(HelperMethod.dealDouble(jsonObject, "money"));
                mModel.setStatus(HelperMethod.dealInt(jsonObject, "status"));
                mModel.setInvoiceStatus(HelperMethod.dealInt(jsonObject, "cosmoStatus"));
                mModel.setPayType(jsonObject.getString("paytype"));
                mModel.setPayNum(jsonObject.getString("payNum"));
                mModel.setPayTime(HelperMethod.removeNull(jsonObject, "payForTime"));
                mModel.setBookPerson(jsonObject.getString("bookPeopleName"));
                mModel.setBookPhone(jsonObject.getString("phone"));
                InvoiceModel mInvoice = new InvoiceModel();
                // The invoice type comes from "isInvoice" in "data", even when the root carries no
                // invoice object.
                mInvoice.setType(HelperMethod.dealInt(jsonObject, "isInvoice"));
                // the invoice is read from the response root, not from "data"
                if (!jsonRoot.isNull("invoice")) {
                    JSONObject jsonInvoice = jsonRoot.getJSONObject("invoice");
                    mInvoice.setId(jsonInvoice.getString("id"));
                    mInvoice.setTitle(jsonInvoice.getString("invoiceTitle"));
                    mInvoice.setTaxNo(jsonInvoice.getString("invoiceNum"));
                    mInvoice.setForm(HelperMethod.dealInt(jsonInvoice, "invoiceType"));
                }
                mModel.setInvoice(mInvoice);
                LineModel mLine = new LineModel();
                mLine.setId(jsonObject.getString("productId"));
                mLine.setTitle(jsonObject.getString("productName"));
                mLine.setBeginTime(HelperMethod.removeNull(jsonObject, "startDates"));
                mLine.setEndTime(HelperMethod.removeNull(jsonObject, "endDates"));
                mLine.setDays(HelperMethod.dealInt(jsonObject, "days"));
                mLine.setPlaceFrom(jsonObject.getString("homePosition"));
                mLine.setPlaceTo(jsonObject.getString("destination"));
                mLine.setPriceType(HelperMethod.dealInt(jsonObject, "priceType"));
                mLine.setPrice(HelperMethod.dealDouble(jsonObject, "personTotalPrice"));
                mLine.setDiffPrice(HelperMethod.dealDouble(jsonObject, "diffTotalPrice"));
                mLine.setAdultPrice(HelperMethod.dealDouble(jsonObject, "adultTotalPrice"));
                mLine.setChildPrice(HelperMethod.dealDouble(jsonObject, "childrenTotalPrice"));
                mLine.setCouponPrice(HelperMethod.dealDouble(jsonObject, "couponPrice"));
                mLine.setPersonNum(HelperMethod.dealInt(jsonObject, "peopleNum"));
                mLine.setAdultNum(HelperMethod.dealInt(jsonObject, "adultNum"));
                mLine.setChildNum(HelperMethod.dealInt(jsonObject, "childrenNum"));
                // "touristList" must be present, but it may be empty; each entry becomes a guest,
                // marked foreign when its "touristType" reads "2".
                JSONArray jsonGuests = jsonObject.getJSONArray("touristList");
                List<GuestModel> lstGuest = new ArrayList<>();
                for (int i = 0; i < jsonGuests.length(); i++) {
                    JSONObject jsonItem = jsonGuests.getJSONObject(i);
                    GuestModel mGuest = new GuestModel();
                    mGuest.setId(jsonItem.getString("id"));
                    mGuest.setName(jsonItem.getString("name"));
                    mGuest.setCardType(jsonItem.getString("cardType"));
                    mGuest.setCardNum(jsonItem.getString("cardNum"));
                    mGuest.setPhone(jsonItem.getString("phone"));
                    mGuest.setForeign(jsonItem.getString("touristType").equals("2"));
                    lstGuest.add(mGuest);
                }
                mLine.setGuests(lstGuest);
                mModel.setLine(mLine);
                // A local cancellation recorded by the countdown overrides the server status with
                // 3 (cancelled).
                if (HelperData.lstOrderCancel.contains(mModel.getOrderId()))
                    mModel.setStatus(3);
                // Any flag other than 1000 makes this parsed model the new argsModel.
                resetView(1001, mModel);
            }
        } catch (Exception e) {
            ToastUtil.showShort(getActivity(), com.tools.R.string.data_exception);
            Functions.ShowExceptionLog("异常：" + getActivity().getClass().getSimpleName() + " --> " + "refreshData()方法");
            e.printStackTrace();
        } finally {
            refreshableView.setRefreshing(false);
        }
    }

    /**
     * Flag 1000 paints without replacing argsModel; every other flag adopts the model first.
     * Status 1 and 3 set intFlag 0 and status 2 sets 1; any other status leaves the label empty,
     * which hides the status row, and intFlag 0 hides the pay time and pay type rows.
     */
    private void resetView(int flag, OrderLineBookModel model) {
        if (flag != 1000) {
            argsModel = model;
        }
        String sStatus = "";
        int intFlag = 0;
        switch (model.getStatus()) {
            case 1:
                sStatus = "待支付";
                intFlag = 0;
                break;
            case 2:
                sStatus = "支付成功，等待出行";
                intFlag = 1;
                break;
            case 3:
                sStatus = "已取消";
                intFlag = 0;
                break;
        }

        // The next lines fill the header, payment, invoice, line and booker rows straight from the
        // model.
        txtOrderNum.setText(model.getOrderNum());
        txtOrderTime.setText(model.getOrderTime());
        txtOrderMoney.setText(HelperMethod.getCNY(model.getOrderMoney()));
        txtOrderStatus.setText(sStatus);

        txtPayNum.setText(model.getPayOrderNum());
        txtPayTime.setText(model.getPayTime());
        txtPayType.setText(model.getPayType());
        txtInvoiceTitle.setText(model.getInvoice().getTitleGBK());
        // The invoice form is wrapped in square brackets only when it is non-empty.
        txtInvoiceForm.setText(TextUtils.isEmpty(model.getInvoice().getFormGBK()) ? "" : "[" + model.getInvoice().getFormGBK() + "]");

        ((TextView) layoutName.getChildAt(0)).setText(model.getLine().getTitle());
        txtBeginTime.setText(model.getLine().getBeginTime());
        txtDays.setText(model.getLine().getDaysGBK());
        txtPlaceFrom.setText(model.getLine().getPlaceFrom());

        txtPerson.setText(model.getBookPerson());
        txtPhone.setText(model.getBookPhone());
        // The guest count is appended in full-width parentheses only when there is at least one
        // guest, e.g. 3 guests give "（3人）".
        txtPersons.setText(model.getLine().getGuests().size() > 0 ? "（" + model.getLine().getGuests().size() + "人）" : "");

        changeTheme(model);
        refreshList(model);
        refreshDetailPrice(model);
        // The clock stays hidden after every repaint until the next tick finds time left and shows
        // it again.
        showClock(false);

        ((LinearLayout) txtOrderStatus.getParent()).setVisibility(TextUtils.isEmpty(sStatus) ? View.GONE : View.VISIBLE);
        ((LinearLayout) txtPayNum.getParent()).setVisibility(TextUtils.isEmpty(model.getPayOrderNum()) ? View.GONE : View.VISIBLE);
        ((LinearLayout) txtPayTime.getParent()).setVisibility(intFlag != 0 && !TextUtils.isEmpty(model.getPayTime()) ? View.VISIBLE : View.GONE);
        ((LinearLayout) txtPayType.getParent()).setVisibility(intFlag != 0 && !TextUtils.isEmpty(model.getPayType()) ? View.VISIBLE : View.GONE);
        ((LinearLayout) txtInvoiceTitle.getParent()).setVisibility(TextUtils.isEmpty(model.getInvoice().getTitleGBK()) ? View.GONE : View.VISIBLE);
        ((LinearLayout) txtInvoiceForm.getParent()).setVisibility(TextUtils.isEmpty(model.getInvoice().getFormGBK()) ? View.GONE : View.VISIBLE);

        // The invoice button needs invoice status 1 and invoice form 3 together; the line-name
        // block that follows stays INVISIBLE, keeping its space, during the placeholder pass.
        btnInvoice.setVisibility(model.getInvoiceStatus() == 1 && model.getInvoice().getForm() == 3 ? View.VISIBLE : View.GONE);
        ((LinearLayout) layoutName.getParent()).setVisibility(flag == 1000 ? View.INVISIBLE : View.VISIBLE);

        // Cancel and pay appear only for unpaid orders, and the comment button only for status 2
        // with evaluate status 1. Their shared grandparent bar is shown when either case applies,
        // so no empty bar is left.
        btnCancel.setVisibility(model.getStatus() == 1 ? View.VISIBLE : View.GONE);
        btnPay.setVisibility(model.getStatus() == 1 ? View.VISIBLE : View.GONE);
        btnComment.setVisibility(model.getStatus() == 2 && model.getEvaluateStatus() == 1 ? View.VISIBLE : View.GONE);
        ((LinearLayout) btnPay.getParent().getParent()).setVisibility((model.getStatus() == 1 || (model.getStatus() == 2 && model.getEvaluateStatus() == 1)) ? View.VISIBLE : View.GONE);
    }

    /**
     * Rebuilds the guest list from scratch on every repaint, which keeps repeated reloads from
     * stacking rows; the whole section is hidden when there are no guests.
     */
    private void refreshList(OrderLineBookModel model) {
        ((LinearLayout) layoutGuest.getParent()).setVisibility(model.getLine().getGuests().size() > 0 ? View.VISIBLE : View.GONE);
        layoutGuest.removeAllViews();
        for (int i = 0; i < model.getLine().getGuests().size(); i++) {
            final GuestModel guestModel = model.getLine().getGuests().get(i);
            View itemView = LayoutInflater.from(getActivity()).inflate(R.layout.include_layout_guest, null);
            TextView txtIndex = (TextView) itemView.findViewById(R.id.txt_index);
            TextView txtName = (TextView) itemView.findViewById(R.id.txt_name);
            TextView txtType = (TextView) itemView.findViewById(R.id.txt_type);
            TextView txtCode = (TextView) itemView.findViewById(R.id.txt_code);
            TextView txtPhone = (TextView) itemView.findViewById(R.id.txt_phone);
            TextView btnDelete = (TextView) itemView.findViewById(R.id.btn_delete);
            TextView btnEdit = (TextView) itemView.findViewById(R.id.btn_edit);

            // Numbering starts at 1, so the first guest is labelled "人员1".
            txtIndex.setText("人员" + (i + 1));
            txtName.setText(guestModel.getName());
            txtType.setText(guestModel.getCardTypeGBK());
            txtCode.setText(guestModel.getCardNum());
            txtPhone.setText(guestModel.getPhone());
            // The delete and edit buttons in the shared guest row layout are hidden, since the
            // order's guests cannot be changed here.
            btnDelete.setVisibility(View.GONE);
            btnEdit.setVisibility(View.GONE);
            layoutGuest.addView(itemView);
        }
    }

    private void showDetail(boolean isShow) {
        layoutDetail.setVisibility(isShow ? View.VISIBLE : View.GONE);
    }

    private void showClock(boolean isShow) {
        layoutClock.setVisibility(isShow ? View.VISIBLE : View.GONE);
    }

    /**
     * Each price label gains a "*count" suffix only when its count is above zero: adultNum 2 turns
     * the adult label into "成人价*2", while 0 leaves it bare.
     */
    private void refreshDetailPrice(OrderLineBookModel model) {
        int suffixInt = model.getLine().getPersonNum();
        String suffixStr = (suffixInt > 0 ? "*" + suffixInt : "");
        ((TextView) ((LinearLayout) txtPersonTotalPrice.getParent()).getChildAt(0)).setText("标准价" + suffixStr);
        ((TextView) ((LinearLayout) txtDiffTotalPrice.getParent()).getChildAt(0)).setText("差    价");

        suffixInt = model.getLine().getAdultNum();
        suffixStr = (suffixInt > 0 ? "*" + suffixInt : "");
        ((TextView) ((LinearLayout) txtAdultTotalPrice.getParent()).getChildAt(0)).setText("成人价" + suffixStr);

        suffixInt = model.getLine().getChildNum();
        suffixStr = (suffixInt > 0 ? "*" + suffixInt : "");
        ((TextView) ((LinearLayout) txtChildTotalPrice.getParent()).getChildAt(0)).setText("儿童价" + suffixStr);

        txtPersonTotalPrice.setText(HelperMethod.getMoney(model.getLine().getPrice()));
        txtDiffTotalPrice.setText(HelperMethod.getMoney(model.getLine().getDiffPrice()));
        txtAdultTotalPrice.setText(HelperMethod.getMoney(model.getLine().getAdultPrice()));
        txtChildTotalPrice.setText(HelperMethod.getMoney(model.getLine().getChildPrice()));
        // The coupon amount is shown with a leading minus, and the total uses the unit-less money
        // format.
        txtCouponPrice.setText("-" + HelperMethod.getMoney(model.getLine().getCouponPrice()));
        txtTotalMoney.setText(HelperMethod.getMoneyNoUnit(model.getOrderMoney()));

        ((LinearLayout) txtPersonTotalPrice.getParent()).setVisibility(model.getLine().getPriceType() != 1 && model.getLine().getPrice() > 0 ? View.VISIBLE : View.GONE);
        ((LinearLayout) txtDiffTotalPrice.getParent()).setVisibility(model.getLine().getPriceType() != 1 && model.getLine().getDiffPrice() > 0 ? View.VISIBLE : View.GONE);

        ((LinearLayout) txtAdultTotalPrice.getParent()).setVisibility(model.getLine().getPriceType() == 1 && model.getLine().getAdultPrice() > 0 ? View.VISIBLE : View.GONE);
        ((LinearLayout) txtChildTotalPrice.getParent()).setVisibility(model.getLine().getPriceType() == 1 && model.getLine().getChildPrice() > 0 ? View.VISIBLE : View.GONE);

        ((LinearLayout) txtCouponPrice.getParent()).setVisibility(model.getLine().getCouponPrice() > 0 ? View.VISIBLE : View.GONE);
    }

    /**
     * Cancelled orders (status 3) get the alternate toolbar, background, button and money colours;
     * every other status uses the first set, and since this runs on each repaint the theme follows
     * status changes both ways.
     */
    private void changeTheme(OrderLineBookModel model) {
        boolean flag = (model.getStatus() == 3);
        findViewById(R.id.toolbar).setBackgroundResource(flag ? R.drawable.color_gradient_toolbar2 : R.drawable.color_gradient_toolbar1);
        HelperMethod.setBackgroundDrawable(getActivity(), (findViewById(R.id.img_bg)), flag ? R.drawable.img_bg_order2 : R.drawable.img_bg_order1);
        btnDetail.setBackgroundResource(flag ? R.drawable.text_bg_button4 : R.drawable.text_bg_button3);
        btnDetail.setTextColor(getResources().getColor(flag ? R.color.font_title : R.color.color_ff725c));
        int fontColor = getResources().getColor(flag ? R.color.font_title : R.color.color_ff725c);
        ((TextView) ((LinearLayout) txtOrderMoney.getParent()).getChildAt(0)).setTextColor(fontColor);
        txtOrderMoney.setTextColor(fontColor);
    }

    // Builds a sample order response and feeds it to refreshData() for local testing
    private void createJsonTest() {
        try {
            Random random = new Random();
            UserModel mUser = HelperShared.getUserInfo();
            Calendar calendar = Calendar.getInstance();
            PaymentCategory[] paymentList = PaymentCategory.values();

            JSONObject villagerOrder = new JSONObject();
            villagerOrder.put("outerId", argsModel.getOrderId());
            villagerOrder.put("id", argsModel.getOrderId());
            villagerOrder.put("orderNum", TimeUtil.Time2String(calendar.getTime(), "yyyyMMddHHmmss"));
            villagerOrder.put("bookTime", TimeUtil.Time2String(calendar.getTime(), "yyyy-MM-dd HH:mm:ss"));
            villagerOrder.put("money", random.nextInt(999));
            // Status and invoice status are randomised only when the current order has status 0;
            // otherwise they copy the order's values, with status 1 to 3 and invoice status 1 to 2
            // in the random case.
            villagerOrder.put("status", argsModel.getStatus() == 0 ? random.nextInt(3) + 1 : argsModel.getStatus());
            villagerOrder.put("cosmoStatus", argsModel.getStatus() == 0 ? random.nextInt(2) + 1 : argsModel.getInvoiceStatus());
            villagerOrder.put("paytype", paymentList[random.nextInt(paymentList.length)].getName());
            villagerOrder.put("payNum", TimeUtil.Time2String(calendar.getTime(), "yyyyMMddHHmmss"));
            villagerOrder.put("payForTime", TimeUtil.Time2String(calendar.getTime(), "yyyy-MM-dd HH:mm:ss"));
            villagerOrder.put("productId", argsModel.getOrderId());
            villagerOrder.put("productName", "张家界天门山飞行训练三日游");
            villagerOrder.put("bookPeopleName", mUser.getName());
            villagerOrder.put("phone", mUser.getPhone());
            villagerOrder.put("startDates", TimeUtil.Time2String(calendar.getTime(), "yyyy-MM-dd HH:mm:ss"));
            villagerOrder.put("endDates", TimeUtil.Time2String(calendar.getTime(), "yyyy-MM-dd HH:mm:ss"));
            villagerOrder.put("days", random.nextInt(9));
            villagerOrder.put("checkPrice", random.nextInt(999));
            villagerOrder.put("diffPrice", 100);
            villagerOrder.put("priceType", random.nextInt(2) + 1);
            villagerOrder.put("personTotalPrice", random.nextInt(999));
            villagerOrder.put("diffTotalPrice", random.nextInt(999));
            villagerOrder.put("adultTotalPrice", random.nextInt(999));
            villagerOrder.put("childrenTotalPrice", random.nextInt(999));
            villagerOrder.put("couponPrice", random.nextInt(999));
            villagerOrder.put("homePosition", "青岛");
            villagerOrder.put("destination", "张家界");
            villagerOrder.put("peopleNum", random.nextInt(9));
            villagerOrder.put("adultNum", random.nextInt(9));
            villagerOrder.put("childrenNum", random.nextInt(9));

            JSONArray jsonGuests = new JSONArray();
            // Five sample guests alternate card and tourist type 1, 2, 1, 2, 1, so refreshData
            // marks the second and fourth as foreign.
            for (int i = 0; i < 5; i++) {
                int guestType = i % 2 + 1;
                JSONObject jsonItem = new JSONObject();
                jsonItem.put("id", i);
                jsonItem.put("name", "李四");
                jsonItem.put("cardType", guestType);
                jsonItem.put("cardNum", "000000200001010000");
                jsonItem.put("phone", "10000000000");
                jsonItem.put("touristType", guestType);
                jsonGuests.put(jsonItem);
            }
            villagerOrder.put("touristList", jsonGuests);

            // A random form from 1 to 3 picks one of three title and tax-number combinations and
            // is also written as "isInvoice".
            int invoiceForm = random.nextInt(3) + 1;
            JSONObject jsonInvoice = new JSONObject();
            jsonInvoice.put("id", argsModel.getOrderId());
            jsonInvoice.put("invoiceType", "2");
            switch (invoiceForm) {
                case 1:
                    jsonInvoice.put("invoiceTitle", "");
                    jsonInvoice.put("invoiceNum", "");
                    break;
                case 2:
                    jsonInvoice.put("invoiceTitle", "个人");
                    jsonInvoice.put("invoiceNum", "");
                    break;
                case 3:
                    jsonInvoice.put("invoiceTitle", "示例企业");
                    jsonInvoice.put("invoiceNum", "TAXNO000000000000");
                    break;
            }
            villagerOrder.put("invoice", jsonInvoice);
            villagerOrder.put("isInvoice", invoiceForm);

            // Wrapped in the same "success"/"message"/"data" envelope that refreshData checks, so
            // the sample takes the normal parse path.
            JSONObject dataJson = new JSONObject();
            dataJson.put("success", "T");
            dataJson.put("message", "");
            dataJson.put("data", villagerOrder);

            refreshData(dataJson.toString());
        } catch (Exception e) {
            ToastUtil.showShort(getActivity(), com.tools.R.string.data_exception);
            Functions.ShowExceptionLog("异常：" + getActivity().getClass().getSimpleName() + " --> " + "createJsonTest()方法");
            e.printStackTrace();
        }
    }

    /**
     * Returns this instance, so the anonymous handlers and listeners above can reach the activity
     * by one short call.
     */
    private Activity getActivity() {
        return OrderLineBookDetailActivity.this;
    }
}

/*
 * Shows the orders of the user from HelperShared.getUserInfo() in four status tabs, loading them
 * page by page into a RecyclerView with pull-to-refresh and a load-more footer. refreshView builds
 * the request from the selected tab and the page counter. refreshData turns the JSON reply into
 * OrderBookModel rows, then rebuilds lstOrder, the positions of rows awaiting payment. A
 * one-second runnable started in onResume walks lstOrder and posts each position to handlerClock,
 * which shows a countdown to fifteen minutes after the order time and expires the row once it
 * passes. Three static OnRefreshListener slots, reached through static methods, let code without a
 * reference to the activity trigger a reload, a cancel or a payment while the activity exists.
 */
package com.jalvovik.haiertravel.personal.order;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.cosmoplat.rv.R;
import com.jalvovik.extend.adapters.personal.order.OrderBookViewAdapter;
import com.jalvovik.extend.helpers.HelperData;
import com.jalvovik.extend.helpers.HelperMethod;
import com.jalvovik.extend.helpers.HelperShared;
import com.jalvovik.extend.models.UserModel;
import com.jalvovik.extend.models.order.OrderBookModel;
import com.jalvovik.extend.models.order.OrderCampBookModel;
import com.jalvovik.extend.models.order.OrderCarRentModel;
import com.jalvovik.extend.models.order.OrderLineBookModel;
import com.jalvovik.extend.models.single.TypeModel;
import com.jalvovik.extend.models.travel.camp.CampModel;
import com.jalvovik.extend.models.travel.camp.RoomModel;
import com.jalvovik.extend.models.travel.car.CarModel;
import com.jalvovik.extend.models.travel.line.LineModel;
import com.jalvovik.haiertravel.personal.order.detail.OrderCampBookDetailActivity;
import com.jalvovik.haiertravel.personal.order.detail.OrderCarRentDetailActivity;
import com.jalvovik.haiertravel.personal.order.detail.OrderLineBookDetailActivity;
import com.tools.Common;
import com.tools.Functions;
import com.tools.helpers.HelperActivity;
import com.tools.interfaces.OnItemClickListener;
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
import java.util.Map;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 订单页面
 */
public class OrderBookActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Intent extras read once in onCreate; initData takes the starting tab index from their "flag"
     * entry.
     */
    private Bundle args;
    /**
     * View id of the selected tab button, set only by changeTabButton. refreshView maps it to the
     * status filter, and handlerClock uses it to decide whether an expired row is marked or
     * removed.
     */
    private int currentTabId;
    /**
     * Tab buttons in display order, so the "flag" extra indexes them directly: 0 is btn_tab1
     * through 3 for btn_tab4.
     */
    private List<RelativeLayout> lstLayouts;
    private SwipeRefreshLayout refreshableView;
    private RecyclerView mRecyclerView;
    private TextView txtTitle, btnReload;
    private RelativeLayout btnBack;
    /**
     * Rows shown by the adapter. The same list instance is handed to OrderBookViewAdapter, so
     * every change here must be followed by a notify call.
     */
    private List<OrderBookModel> lstData;
    private OrderBookViewAdapter adapter;
    /**
     * Set while a delayed load-more is pending, so repeated idle scroll events at the bottom queue
     * only one refreshView(2).
     */
    private boolean isLoading = false;
    /**
     * Current 1-based page number sent as "page". It is 0 until the first load, reset to 1 on
     * refresh, raised by load-more and stepped back when a later page fails or is cancelled.
     */
    private int start = 0;
    /**
     * Page size sent as "limit"; the scroll listener also uses it to judge whether another page
     * may exist.
     */
    private int limit = 25;

    /**
     * Positions in lstData of rows awaiting payment. They are rebuilt by refreshOrderWithoutPay
     * and cleared at the start of every request, so the clock never ticks against rows about to be
     * replaced.
     */
    private List<Integer> lstOrder;

    /**
     * Static so the forwarding methods below can reach the live activity without holding a
     * reference to it. Each slot is set in initView and nulled in onDestroy, so calls that arrive
     * while a slot is null are ignored.
     */
    private static OnRefreshListener mListener, mPayListener, mCancelListener;

    /**
     * Forwards obj, which must be an OrderBookModel, to the cancel handler. That handler maps the
     * order type to a flag and asks HelperData.cancelOrder to cancel the order.
     */
    public static void refreshCancelListener(Context context, Object obj) {
        if (mCancelListener != null) {
            mCancelListener.onRefresh(context, obj);
        }
    }

    /**
     * Forwards obj, which must be an OrderBookModel, to the pay handler, which opens
     * OrderPayActivity for that order.
     */
    public static void refreshPayListener(Context context, Object obj) {
        if (mPayListener != null) {
            mPayListener.onRefresh(context, obj);
        }
    }

    /**
     * Asks the registered activity, if there is one, to reload the first page of its selected tab.
     */
    public static void refreshListener(Context context) {
        if (mListener != null) {
            mListener.onRefresh(context);
        }
    }

    /**
     * The three setters write the shared static slots; passing null unregisters.
     */
    private void setOnCancelListener(OnRefreshListener mCancelListener) {
        OrderBookActivity.mCancelListener = mCancelListener;
    }

    private void setOnPayListener(OnRefreshListener mPayListener) {
        OrderBookActivity.mPayListener = mPayListener;
    }

    private void setOnRefreshListener(OnRefreshListener mListener) {
        OrderBookActivity.mListener = mListener;
    }

    /**
     * Goes full screen before inflating the layout, then captures the extras before initView,
     * because initData reads them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        HelperMethod.setFullScreen(this);
        setContentView(R.layout.activity_order_book);
        args = getIntent().getExtras();
        initView();
    }

    /**
     * Branches on resultCode rather than requestCode, so any screen started from here that
     * finishes with 3003 reloads page one; other codes leave the list as it is.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        switch (resultCode) {
            case 3003:
                refreshView(1);
                break;
        }
    }

    /**
     * Calls HelperMethod.goHomePage with 2 before the default back handling finishes the activity,
     * and HelperMethod.onBackPressed after it.
     */
    @Override
    public void onBackPressed() {
        HelperMethod.goHomePage(getActivity(), 2);
        super.onBackPressed();
        HelperMethod.onBackPressed(getActivity());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing the static listeners drops the anonymous handlers, which hold this activity, so
        // the static fields no longer keep a destroyed screen reachable.
        setOnCancelListener(null);
        setOnPayListener(null);
        setOnRefreshListener(null);
        gcBackground();                                         //清除背景
    }

    /**
     * The clock starts only after HelperData.querySystemTime reports back. Its handler removes any
     * pending tick before posting, so repeated resumes never run two one-second chains.
     */
    @Override
    public void onResume() {
        super.onResume();
        HelperData.querySystemTime(getActivity(), new Handler() {
            @Override
            public void handleMessage(Message msg) {
                handler.removeCallbacks(runnable);
                handler.postDelayed(runnable, 1000);
            }
        });
    }

    /**
     * Stops the countdown while the screen is hidden; onResume queries the time again before
     * restarting it.
     */
    @Override
    public void onPause() {
        super.onPause();
        handler.removeCallbacks(runnable);
    }

    /**
     * Wires the views, adapter and listeners once. initData selects a tab before the posted first
     * refreshView runs, so currentTabId is already set when the first request is built.
     */
    private void initView() {
        //region 标题部分
        refreshableView = (SwipeRefreshLayout) findViewById(R.id.refreshable_view);
        mRecyclerView = (RecyclerView) findViewById(R.id.content_view);
        btnBack = (RelativeLayout) findViewById(R.id.btn_back);
        txtTitle = (TextView) findViewById(R.id.txt_title);
        btnReload = (TextView) findViewById(R.id.btn_reload);
        lstLayouts = new ArrayList<>();
        lstLayouts.add((RelativeLayout) findViewById(R.id.btn_tab1));
        lstLayouts.add((RelativeLayout) findViewById(R.id.btn_tab2));
        lstLayouts.add((RelativeLayout) findViewById(R.id.btn_tab3));
        lstLayouts.add((RelativeLayout) findViewById(R.id.btn_tab4));
        //endregion

        initBackground();
        lstData = new ArrayList<>();
        lstOrder = new ArrayList<>();
        adapter = new OrderBookViewAdapter(getActivity(), lstData);

        //region 刷新控件设置
        refreshableView.setColorSchemeResources(R.color.color_50b100);
        // Keeps the spinner unscaled and sets its resting offset to 150 pixels from the top.
        refreshableView.setProgressViewEndTarget(false, 150);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(layoutManager);
        // The scroll listener also reads this layout manager to find the last visible row. Change
        // animations are turned off right after, because countdown rows are notified as changed
        // every second.
        mRecyclerView.setAdapter(adapter);
        ((SimpleItemAnimator) mRecyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        //endregion

        initData();
        btnBack.setOnClickListener(this);
        btnReload.setOnClickListener(this);

        //region 页签控件监听事件
        for (int i = 0; i < lstLayouts.size(); i++) {
            // Selecting the tab that is already active does nothing; any other tab updates the
            // highlight and reloads page one with its status filter.
            lstLayouts.get(i).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (currentTabId == view.getId()) {
                        return;
                    }
                    changeTabButton(view.getId());
                    refreshView(1);
                }
            });
        }
        //endregion

        //region 下拉刷新
        refreshableView.post(new Runnable() {
            @Override
            public void run() {
                // Posted to the refresh view's queue so the first load and its spinner start once
                // the layout is attached; mode 0 behaves like mode 1 in refreshView.
                refreshView(0);
            }
        });

        // A pull-down always restarts at page one.
        refreshableView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshView(1);
            }
        });
        //endregion

        /*-----------------------------------------------------------------*/
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Stops load-more while a refresh is in flight or when the pages already requested
                // came back short. For example, start 2, limit 25 and 40 rows gives 50 > 40, so no
                // third page is requested; with 50 rows the check passes.
                if (refreshableView.isRefreshing() || (start * limit > lstData.size())) {
                    adapter.setFooterVisibility(false);
                    adapter.notifyItemRemoved(adapter.getItemCount());
                    return;
                }
                // The footer appears only when the last adapter position is visible.
                int lastPos = layoutManager.findLastVisibleItemPosition();
                if (lastPos + 1 == adapter.getItemCount()) {
                    adapter.setFooterVisibility(true);

                    // Only an idle scroll starts loading. After a one-second delay refreshView(2)
                    // raises start and sends the next page request. isLoading clears as soon as
                    // that request is sent, not when it answers.
                    if (newState == RecyclerView.SCROLL_STATE_IDLE && (!isLoading)) {
                        isLoading = true;
                        Handler handler = new Handler() {
                            @Override
                            public void handleMessage(Message msg) {
                                refreshView(2);
                                isLoading = false;
                            }
                        };
                        handler.sendEmptyMessageDelayed(0, 1000);
                    }
                }
            }

            // Any movement hides the footer again, so it shows only when scrolling stops at the
            // end.
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                adapter.setFooterVisibility(false);
            }
        });

        // Opens the detail screen for the tapped order's type, with the matching sub-order as the
        // "model" parcel. Types other than 1, 2 and 3 leave cls null, so nothing opens. Request
        // code 1000 is passed, but onActivityResult looks only at resultCode.
        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                OrderBookModel model = lstData.get(position);
                Bundle bundle = new Bundle();
                Class<?> cls = null;
                switch (model.getOrderType()) {
                    case 1:       //营地订单
                        bundle.putParcelable("model", model.getCampOrder());
                        cls = OrderCampBookDetailActivity.class;
                        break;
                    case 2:     //旅游订单
                        bundle.putParcelable("model", model.getLineOrder());
                        cls = OrderLineBookDetailActivity.class;
                        break;
                    case 3:   //租车订单
                        bundle.putParcelable("model", model.getCarOrder());
                        cls = OrderCarRentDetailActivity.class;
                        break;
                }

                if (cls != null) {
                    HelperActivity.startActivityForResult(getActivity(), bundle, cls, 1000);
                }
            }

            // Long presses are accepted and ignored.
            @Override
            public void onItemLongClick(View view, int position) {

            }
        });

        //region 取消订单
        setOnCancelListener(new OnRefreshListener() {
            @Override
            public void onRefresh(Context context) {
            }

            @Override
            public void onRefresh(Context context, Object obj) {
                // Cast without a check, so callers must pass an OrderBookModel. Order types 1, 2
                // and 3 map to flags 2002, 2001 and 2003; any other type leaves flag 0, and no
                // cancel request is sent.
                OrderBookModel model = (OrderBookModel) obj;
                int flag = 0;
                switch (model.getOrderType()) {
                    case 1:       //营地订单
                        flag = 2002;
                        break;
                    case 2:     //旅游订单
                        flag = 2001;
                        break;
                    case 3:   //租车订单
                        flag = 2003;
                        break;
                }
                if (flag > 0) {
                    HelperData.cancelOrder(getActivity(), flag, model.getOrderId(), new Handler() {
                        @Override
                        public void handleMessage(Message msg) {
                            // Only a reply whose what is 4001 reloads page one; other replies
                            // leave the list untouched.
                            if (msg.what == 4001) {
                                refreshView(1);
                            }
                        }
                    });
                }
            }
        });
        //endregion

        //region 付款
        setOnPayListener(new OnRefreshListener() {
            @Override
            public void onRefresh(Context context) {
            }

            @Override
            public void onRefresh(Context context, Object obj) {
                // Uses the same type-to-flag mapping as cancelling and passes the flag and the
                // sub-order to OrderPayActivity. An unknown type returns before anything is
                // started.
                OrderBookModel model = (OrderBookModel) obj;
                Bundle bundle = new Bundle();
                switch (model.getOrderType()) {
                    case 1:       //营地订单
                        bundle.putInt("flag", 2002);
                        bundle.putParcelable("model", model.getCampOrder());
                        break;
                    case 2:     //旅游订单
                        bundle.putInt("flag", 2001);
                        bundle.putParcelable("model", model.getLineOrder());
                        break;
                    case 3:   //租车订单
                        bundle.putInt("flag", 2003);
                        bundle.putParcelable("model", model.getCarOrder());
                        break;
                    default:
                        return;
                }
                HelperActivity.startActivityForResult(getActivity(), bundle, OrderPayActivity.class, 1000);
            }
        });
        //endregion

        //region 刷新
        setOnRefreshListener(new OnRefreshListener() {
            // Only the context-only form does anything here: it reloads page one. The two-argument
            // form is left empty.
            @Override
            public void onRefresh(Context context) {
                refreshView(1);
            }

            @Override
            public void onRefresh(Context context, Object obj) {
            }
        });
        //endregion
    }

    /**
     * Sets the back arrow image; gcBackground clears it again, together with the empty-view image,
     * when the activity is destroyed.
     */
    private void initBackground() {
        HelperMethod.setBackgroundDrawable(getActivity(), btnBack.getChildAt(0), R.drawable.action_back1);
    }

    private void gcBackground() {
        HelperMethod.clearBackgroundDrawable(btnBack.getChildAt(0));                                //清除返回图标
        HelperMethod.clearBackgroundDrawable(findViewById(R.id.img_empty));                         //清除空数据图标
        HelperMethod.clearBitmapDrawable(getActivity());                                            //清除位图缓存池
    }

    private void initData() {
        txtTitle.setText("我的订单");
        ((LinearLayout) btnBack.getParent().getParent()).getChildAt(1).setVisibility(View.GONE);

        // The "flag" extra picks the starting tab: 4 or more falls back to the first tab, and a
        // missing extra gives 0. showErrorOrEmpty is then called with no argument, which hides the
        // list until data arrives.
        int flagTemp = args.getInt("flag", 0);
        changeTabButton(lstLayouts.get(flagTemp >= lstLayouts.size() ? 0 : flagTemp).getId());
        showErrorOrEmpty();
    }

    /**
     * btn_back goes through onBackPressed, so the same home-page navigation runs as for the system
     * back key; btn_reload reloads page one.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                getActivity().onBackPressed();
                break;
            case R.id.btn_reload:
                refreshView(1);
                break;
        }
    }

    /**
     * Runs on the main thread and handles one message per pending row, with msg.what carrying the
     * row position. It computes the payment deadline as the order time plus 15 minutes and
     * compares it with HelperData.SYSTEM_TIME.
     */
    private Handler handlerClock = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            int position = msg.what;

            // Queued positions can point past the end after a reload or a removal, so those are
            // skipped.
            if (position < lstData.size()) {
                OrderBookModel model = lstData.get(position);
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(TimeUtil.String2Time(model.getOrderTime(), "yyyy-MM-dd HH:mm:ss"));
                calendar.add(Calendar.MINUTE, 15);
                Date date = calendar.getTime();

                // Milliseconds left before the deadline. For an order placed at 10:00:00 with
                // SYSTEM_TIME at 10:12:30, the deadline is 10:15:00 and longTime is 150000. Once
                // SYSTEM_TIME passes 10:15:00 the value turns negative.
                long longTime = date.getTime() - HelperData.SYSTEM_TIME;
                if (longTime < 0) {                                                                                     //截止时间已过
                    //region 15分钟时间到
                    HelperData.lstOrderCancel.add(model.getOrderId());
                    // The order id is recorded in HelperData.lstOrderCancel. On btn_tab1 the row
                    // stays and is shown with status 3, while on btn_tab2 it is removed. In both
                    // cases lstOrder is rebuilt so the row stops ticking; on the other tabs
                    // nothing else changes.
                    switch (currentTabId) {
                        case R.id.btn_tab1:
                            // Status 3 takes the row out of refreshOrderWithoutPay's status-1
                            // filter, so it is not expired again on later ticks.
                            model.setStatus(3);
                            adapter.notifyItemChanged(position);
                            refreshOrderWithoutPay();
                            break;
                        case R.id.btn_tab2:
                            // The removal notice goes out before the item leaves lstData. The
                            // rebuilt lstOrder then holds the shifted positions of the remaining
                            // pending rows.
                            adapter.notifyItemRemoved(position);
                            lstData.remove(position);
                            if (lstData.isEmpty()) adapter.notifyItemRemoved(0);                                //页脚只随数据计数，随最后一行一起移除
                            refreshOrderWithoutPay();
                            break;
                    }
                    //endregion
                } else {
                    //region 显示剩余几分钟未支付
                    date = new Date(longTime);
                    // Otherwise the remaining milliseconds are formatted with the pattern mm:ss
                    // and stored on the model for the adapter to redraw.
                    String strTime = TimeUtil.Time2String(date, "mm:ss");
                    model.setClockTime(strTime);
                    adapter.notifyItemChanged(position);
                    //endregion
                }
            }
        }
    };

    /**
     * Drives the one-second clock: onResume posts the runnable, and onPause removes it.
     */
    private Handler handler = new Handler();
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            // No ticks run until HelperData.SYSTEM_TIME holds a positive value. In that case the
            // runnable is not reposted, and the clock stays stopped until the next onResume.
            if (HelperData.SYSTEM_TIME > 0) {
                for (int i = lstOrder.size() - 1; i >= 0; i--) {                                                   //自后向前，移除一行不移动其余待处理的行
                    handlerClock.sendMessage(handlerClock.obtainMessage(lstOrder.get(i)));
                }
                // The time advances locally by one second per tick instead of being queried again,
                // so the countdown follows the value obtained in onResume.
                HelperData.SYSTEM_TIME += 1000;
                handler.postDelayed(this, 1000);
            }
        }
    };

    /**
     * mode 2 asks for the next page, while 0 and 1 restart at page one and show the spinner. On
     * success the reply goes to refreshData; on error or cancel the page counter steps back and
     * the error or empty view is shown.
     */
    private void refreshView(int mode) {
        // Clearing lstOrder first means no countdown targets rows that refreshData is about to
        // replace.
        lstOrder.clear();
        if (mode == 2) {                                        //加载更多
            start++;
        } else {
            start = 1;
            refreshableView.setRefreshing(true);
        }

        // The parameters are built with the values read now, so a later change to start does not
        // alter a request already sent.
        Map<String, String> maps = new HashMap<String, String>() {
            {
                put("userId", HelperShared.getUserInfo().getId());
                put("page", String.valueOf(start));
                put("limit", String.valueOf(limit));
            }
        };

        String param = "";
        // btn_tab1 sends an empty status, and btn_tab2 to btn_tab4 send 1, 2 and 3; a tab id not
        // listed also sends an empty status.
        switch (currentTabId) {
            case R.id.btn_tab1:
                break;
            case R.id.btn_tab2:
                param = "1";
                break;
            case R.id.btn_tab3:
                param = "2";
                break;
            case R.id.btn_tab4:
                param = "3";
                break;
        }
        maps.put("status", param);

        String interfaceUrl = "http://api.example/sindar/smartourist/app/interfaces/camp/getAllOrderList";
        VolleyListener<String> listener = new VolleyListener<String>() {
            @Override
            public void onSuccess(String response) {
                refreshData(response);
            }

            @Override
            public void onError(VolleyError error) {
                // A failed later page is rolled back so the next load-more asks for it again; page
                // one stays at 1.
                if (start > 1) {
                    start--;
                }
                refreshableView.setRefreshing(false);
                // Code 1 shows the error view and hides the list whatever it holds.
                showErrorOrEmpty(1);
                Functions.ShowExceptionLog("异常：" + getActivity().getClass().getSimpleName() + " --> refreshView()方法");
                error.printStackTrace();
            }

            @Override
            public void onCancel() {
                if (start > 1) {
                    start--;
                }
                refreshableView.setRefreshing(false);
                // Cancel uses code 2, which shows the empty view only if lstData has no rows.
                showErrorOrEmpty(2);
            }
        };

        // Sends maps as the POST parameters of the request.
        VolleyRequest.StringRequestPost(interfaceUrl, listener, maps);
    }

    /**
     * 订单刷新
     */
    private void refreshData(String response) {
        // Page one replaces the list, and later pages append to it. Rows of types 1 and 2 are
        // kept, each with a camp or travel sub-order built when the matching object is present;
        // other types are skipped. The finally block always stops the spinner, refreshes the
        // adapter and rebuilds lstOrder, even when parsing throws part way.
        boolean pageFailed = false;
        try {
            // Clearing happens before parsing, so a page-one reply that fails or cannot be parsed
            // leaves the list empty, apart from any rows added under Common.isSindar.
            if (start == 1) {
                lstData.clear();

                // When Common.isSindar is set, two fixed car-rental orders of type 3 are placed
                // ahead of the server rows. ORDER1 appears on btn_tab1 and btn_tab2, and ORDER2 on
                // btn_tab1 and btn_tab3.
                if (Common.isSindar) {
                    //region 示例数据
                    if (currentTabId == R.id.btn_tab1 || currentTabId == R.id.btn_tab2) {
                        OrderBookModel model = new OrderBookModel();
                        model.setTrackId("");
                        model.setOrderId("ORDER1");
                        model.setOrderNum("873534958048604");
                        // ORDER1's order time is set to now with status 1, so its 15-minute
                        // countdown starts when the page loads.
                        model.setOrderTime(TimeUtil.Time2String(new Date(), "yyyy-MM-dd HH:mm:ss"));
                        model.setOrderMoney(10816);
                        model.setStatus(1);
                        model.setOrderType(3);

                        {
                            OrderCarRentModel carRentModel = new OrderCarRentModel();
                            carRentModel.setTrackId(model.getTrackId());
                            carRentModel.setOrderId(model.getOrderId());
                            carRentModel.setOrderNum(model.getOrderNum());
                            carRentModel.setOrderTime(model.getOrderTime());
                            carRentModel.setOrderMoney(model.getOrderMoney());
                            carRentModel.setStatus(model.getStatus());
                            carRentModel.setEvaluateStatus(2);
                            carRentModel.setInvoiceStatus(1);
                            carRentModel.setBookPerson("张三");
                            carRentModel.setBookPhone("13000000000");
                            carRentModel.setBookCardType("1");
                            carRentModel.setBookCardNum("000000000000000000");

                            //region 车辆信息
                            CarModel carModel = new CarModel();
                            carModel.setId("");
                            carModel.setName("上汽大通 C型RV80");
                            carModel.setImage(HelperMethod.dealImagePath("car.jpg"));
                            carModel.setTypes(new ArrayList<TypeModel>() {
                                {
                                    add(new TypeModel("", "", "自动挡"));
                                    add(new TypeModel("", "", "C1驾照"));
                                    add(new TypeModel("", "", "5座5卧"));
                                    add(new TypeModel("", "", "卫浴"));
                                    add(new TypeModel("", "", "厨房"));
                                    add(new TypeModel("", "", "冰箱"));
                                }
                            });
                            carModel.setBeginTime("2019-10-01 11:00:00");
                            carModel.setEndTime("2019-10-07 11:00:00");
                            carModel.setDays(6);
                            carModel.setCouponPrice(0);
                            //endregion

                            //region 提车点
                            CampModel campModel = new CampModel();
                            campModel.setId("");
                            campModel.setName("威海荣成那香海营地");
                            campModel.setAddress("威海市环海路6699号");
                            carModel.setCamp(campModel);
                            //endregion

                            carRentModel.setCar(carModel);
                            model.setCarOrder(carRentModel);
                        }

                        lstData.add(model);
                    }

                    if (currentTabId == R.id.btn_tab1 || currentTabId == R.id.btn_tab3) {
                        OrderBookModel model = new OrderBookModel();
                        model.setTrackId("");
                        model.setOrderId("ORDER2");
                        model.setOrderNum("873534958048605");
                        model.setOrderTime("2019-08-28 16:29:34");
                        model.setOrderMoney(13220);
                        model.setStatus(2);
                        model.setOrderType(3);

                        {
                            OrderCarRentModel carRentModel = new OrderCarRentModel();
                            carRentModel.setTrackId(model.getTrackId());
                            carRentModel.setOrderId(model.getOrderId());
                            carRentModel.setOrderNum(model.getOrderNum());
                            carRentModel.setOrderTime(model.getOrderTime());
                            carRentModel.setOrderMoney(model.getOrderMoney());
                            carRentModel.setStatus(model.getStatus());
                            carRentModel.setEvaluateStatus(2);
                            carRentModel.setInvoiceStatus(1);
                            carRentModel.setBookPerson("张三");
                            carRentModel.setBookPhone("13000000000");
                            carRentModel.setBookCardType("1");
                            carRentModel.setBookCardNum("000000000000000000");

                            //region 车辆信息
                            CarModel carModel = new CarModel();
                            carModel.setId("");
                            carModel.setName("上汽大通 C型RV80");
                            carModel.setImage(HelperMethod.dealImagePath("car.jpg"));
                            carModel.setTypes(new ArrayList<TypeModel>() {
                                {
                                    add(new TypeModel("", "", "自动挡"));
                                    add(new TypeModel("", "", "C1驾照"));
                                    add(new TypeModel("", "", "5座5卧"));
                                    add(new TypeModel("", "", "卫浴"));
                                    add(new TypeModel("", "", "厨房"));
                                    add(new TypeModel("", "", "冰箱"));
                                }
                            });
                            carModel.setBeginTime("2019-09-06 11:20:00");
                            carModel.setEndTime("2019-09-09 11:00:00");
                            carModel.setDays(3);
                            carModel.setCouponPrice(0);
                            //endregion

                            //region 提车点
                            CampModel campModel = new CampModel();
                            campModel.setId("");
                            campModel.setName("威海海星房车露营地");
                            campModel.setAddress("威海市荣成成山镇礼村海盛石油对面");
                            carModel.setCamp(campModel);
                            //endregion

                            carRentModel.setCar(carModel);
                            model.setCarOrder(carRentModel);
                        }

                        lstData.add(model);
                    }
                    //endregion
                }
            }

            JSONObject json = new JSONObject(response);
            // A reply whose success field is not "T" adds no rows. For a later page the message is
            // shown, and pageFailed makes the finally block roll start back; for page one no
            // message is shown.
            if (!json.getString("success").equalsIgnoreCase("T")) {
                if (start > 1) {
                    pageFailed = true;
                    ToastUtil.showShort(getActivity(), json.getString("message"));
                }
            } else {
                JSONArray array = json.getJSONArray("data");
                for (int i = 0; i < array.length(); i++) {
                    JSONObject obj = array.getJSONObject(i);
                    OrderBookModel model = new OrderBookModel();
                    // getString throws a JSONException when a key is absent. That ends the loop
                    // through the catch below and keeps the rows already added.
                    model.setTrackId(obj.getString("outerId"));
                    model.setOrderId(obj.getString("id"));
                    model.setOrderNum(obj.getString("bookNum"));
                    model.setOrderTime(HelperMethod.removeNull(obj, "orderTime"));
                    model.setOrderMoney(HelperMethod.dealDouble(obj, "price"));
                    model.setStatus(HelperMethod.dealInt(obj, "status"));
                    model.setOrderType(HelperMethod.dealInt(obj, "type"));

                    // Each sub-order first copies the shared fields from the row, so the detail
                    // and pay screens receive the same id, number, time, money and status.
                    switch (model.getOrderType()) {
                        case 1:
                            if (!obj.isNull("bookOrder")) {
                                JSONObject orderJson = obj.getJSONObject("bookOrder");
                                OrderCampBookModel orderBook = new OrderCampBookModel();
                                orderBook.setTrackId(model.getTrackId());
                                orderBook.setOrderId(model.getOrderId());
                                orderBook.setOrderNum(model.getOrderNum());
                                orderBook.setOrderTime(model.getOrderTime());
                                orderBook.setOrderMoney(model.getOrderMoney());
                                orderBook.setStatus(model.getStatus());
                                orderBook.setEvaluateStatus(HelperMethod.dealInt(orderJson, "evaluateStatus"));
                                // Invoice status is read from the outer row's cosmoStatus, not
                                // from bookOrder.
                                orderBook.setInvoiceStatus(HelperMethod.dealInt(obj, "cosmoStatus"));
                                orderBook.setBookPerson(orderJson.getString("camper"));
                                orderBook.setBookPhone(orderJson.getString("phone"));
                                orderBook.setRooms(HelperMethod.dealInt(orderJson, "houseCount"));
                                orderBook.setPersons(HelperMethod.dealInt(orderJson, "peopleNum"));

                                CampModel camp = new CampModel();
                                camp.setId(orderJson.getString("campId"));
                                camp.setName(orderJson.getString("campName"));
                                camp.setImage(HelperMethod.dealImagePath(orderJson.getString("campPicture")));
                                orderBook.setCamp(camp);

                                RoomModel room = new RoomModel();
                                room.setId(orderJson.getString("categoryId"));
                                room.setName(orderJson.getString("category"));
                                room.setImage(HelperMethod.dealImagePath(orderJson.getString("categoryPicture")));
                                room.setBeginTime(HelperMethod.removeNull(orderJson, "arriveTime"));
                                room.setEndTime(HelperMethod.removeNull(orderJson, "leftTime"));
                                room.setDays(HelperMethod.dealInt(orderJson, "days"));
                                orderBook.setRoom(room);

                                model.setCampOrder(orderBook);
                            }
                            break;
                        case 2:
                            if (!obj.isNull("travelBookOrder")) {
                                JSONObject orderJson = obj.getJSONObject("travelBookOrder");
                                OrderLineBookModel lineBook = new OrderLineBookModel();
                                lineBook.setTrackId(model.getTrackId());
                                lineBook.setOrderId(model.getOrderId());
                                lineBook.setOrderNum(model.getOrderNum());
                                lineBook.setOrderTime(model.getOrderTime());
                                lineBook.setOrderMoney(model.getOrderMoney());
                                lineBook.setStatus(model.getStatus());
                                lineBook.setInvoiceStatus(HelperMethod.dealInt(obj, "cosmoStatus"));
                                lineBook.setBookPerson(orderJson.getString("bookPeopleName"));
                                lineBook.setBookPhone(orderJson.getString("phone"));

                                LineModel line = new LineModel();
                                line.setId(orderJson.getString("productId"));
                                line.setTitle(orderJson.getString("productName"));
                                line.setImage(HelperMethod.dealImagePath(orderJson.getString("productPicture")));
                                line.setBeginTime(HelperMethod.removeNull(orderJson, "startDates"));
                                line.setEndTime(HelperMethod.removeNull(orderJson, "endDates"));
                                line.setDays(HelperMethod.dealInt(orderJson, "days"));
                                line.setPlaceFrom(orderJson.getString("homePosition"));
                                line.setPlaceTo(orderJson.getString("destination"));
                                lineBook.setLine(line);

                                model.setLineOrder(lineBook);
                            }
                            break;
                        // Any other type, including 3, skips lstData.add, so car-rental rows come
                        // only from the Common.isSindar seed.
                        default:
                            continue;
                    }
                    lstData.add(model);
                }
            }
        } catch (Exception e) {
            // Errors are only logged; the rows added before the failure stay and are shown.
            Functions.ShowExceptionLog("异常：" + getActivity().getClass().getSimpleName() + " --> refreshData()方法");
            e.printStackTrace();
        } finally {
            refreshableView.setRefreshing(false);
            adapter.notifyDataSetChanged();
            // Called with the adapter's current item count, the same way the scroll listener hides
            // the footer.
            adapter.notifyItemRemoved(adapter.getItemCount());
            // Page one jumps back to the top; appended pages keep their scroll position.
            if (start == 1 && lstData.size() > 0) {
                mRecyclerView.scrollToPosition(0);
            }

            // Rebuilding lstOrder here lets countdowns for the new rows run on the next tick.
            refreshOrderWithoutPay();
            showErrorOrEmpty(2);
            // Set only for a failed later page, so the next load-more repeats the same page
            // number.
            if (pageFailed) {
                start--;
            }
        }
    }

    /**
     * 切换页签按钮
     */
    private void changeTabButton(int viewId) {
        // The selected tab gets style index 1 (bold) and the font_content color, and the others
        // get 0 (normal) and font_title. currentTabId is set first because the next refreshView
        // reads it.
        currentTabId = viewId;
        for (int i = 0; i < lstLayouts.size(); i++) {
            RelativeLayout layout = lstLayouts.get(i);
            TextView textView = (TextView) layout.getChildAt(0);
            int index = layout.getId() == viewId ? 1 : 0;
            textView.setTextColor(getResources().getColor(index > 0 ? R.color.font_content : R.color.font_title));
            textView.setTypeface(Typeface.defaultFromStyle(index));
        }
    }

    /**
     * With no argument, as from initData, the list is hidden and the helper gets false and 4. With
     * 1 the error state is shown with -1 and the list is hidden. With 2 the empty state is chosen
     * only when lstData has no rows; otherwise the list is shown.
     */
    private void showErrorOrEmpty(int... objs) {
        boolean bolIsEmpty = false;

        if (objs.length > 0 && (objs[0] == 1 || lstData.size() == 0)) {
            bolIsEmpty = true;
        }
        mRecyclerView.setVisibility(!bolIsEmpty && objs.length > 0 ? View.VISIBLE : View.GONE);
        HelperMethod.showErrorOrEmpty(getWindow().getDecorView(), bolIsEmpty, objs.length > 0 && objs[0] == 1 ? -1 : 4);
    }

    /**
     * 获取待支付订单
     */
    private void refreshOrderWithoutPay() {
        lstOrder.clear();
        for (int i = 0; i < lstData.size(); i++) {
            OrderBookModel model = lstData.get(i);
            // Positions are stored rather than models, so handlerClock reads lstData by index and
            // must see the same list order.
            if (model.getStatus() == 1 && !TextUtils.isEmpty(model.getOrderTime())) {
                lstOrder.add(i);
            }
        }
    }

    /**
     * 测试数据
     */
    private void createJsonTest() {
        // Builds limit rows in the JSON shape that refreshData parses and passes them to it. The
        // current start value therefore decides whether they replace or extend the list.
        try {
            Random random = new Random();
            UserModel userInfo = HelperShared.getUserInfo();
            Calendar calendar = Calendar.getInstance();
            // The calendar starts one day ahead and steps back one day per row, so row 0 is dated
            // today, row 1 yesterday, and so on.
            calendar.add(Calendar.DATE, 1);
            JSONArray array = new JSONArray();

            for (int i = 0; i < limit; i++) {
                calendar.add(Calendar.DATE, -1);

                // type is 1 or 2, so each row carries either a bookOrder or a travelBookOrder
                // object.
                int type = 1 + random.nextInt(2);
                int status;
                switch (currentTabId) {
                    case R.id.btn_tab2:
                        status = 1;
                        break;
                    case R.id.btn_tab3:
                        status = 2;
                        break;
                    case R.id.btn_tab4:
                        status = 3;
                        break;
                    default:
                        // On btn_tab1 or any unlisted tab the status is random from 1 to 4; the
                        // other tabs use the status their filter sends.
                        status = 1 + random.nextInt(4);
                        break;
                }

                JSONObject bookInfo = new JSONObject();
                bookInfo.put("outerId", i);
                bookInfo.put("id", i);
                bookInfo.put("bookNum", TimeUtil.Time2String(calendar.getTime(), "yyyyMMddHHmmss"));
                bookInfo.put("orderTime", TimeUtil.Time2String(calendar.getTime(), "yyyy-MM-dd HH:mm:ss"));
                bookInfo.put("price", random.nextInt(999));
                bookInfo.put("status", status);
                bookInfo.put("type", type);

                switch (type) {
                    case 1:     //营地
                        JSONObject order = new JSONObject();
                        order.put("campId", i);
                        order.put("campName", "凤凰山麦田房车露营地");
                        order.put("campPicture", "camp.jpg");
                        order.put("categoryId", i);
                        order.put("category", "欧式房车");
                        order.put("categoryPicture", "car.jpg");
                        order.put("camper", userInfo.getName());
                        order.put("phone", userInfo.getPhone());
                        order.put("arriveTime", TimeUtil.Time2String(calendar.getTime(), "yyyy-MM-dd 14:00:00"));
                        order.put("leftTime", TimeUtil.Time2String(calendar.getTime(), "yyyy-MM-dd 12:00:00"));
                        order.put("days", random.nextInt(9));
                        order.put("houseCount", random.nextInt(9));
                        order.put("peopleNum", random.nextInt(9));
                        order.put("evaluateStatus", status == 2 ? 1 + random.nextInt(2) : 0);
                        order.put("cosmoStatus", status == 4 ? 1 + random.nextInt(2) : 0);
                        bookInfo.put("bookOrder", order);
                        break;
                    case 2:     //旅游
                        JSONObject order2 = new JSONObject();
                        order2.put("productId", i);
                        order2.put("productName", "张家界天门山飞行训练三日游");
                        order2.put("productPicture", "camp.jpg");
                        order2.put("bookPeopleName", userInfo.getName());
                        order2.put("phone", userInfo.getPhone());
                        order2.put("startDates", TimeUtil.Time2String(calendar.getTime(), "yyyy-MM-dd HH:mm:ss"));
                        order2.put("endDates", TimeUtil.Time2String(calendar.getTime(), "yyyy-MM-dd HH:mm:ss"));
                        order2.put("days", random.nextInt(9));
                        order2.put("homePosition", "青岛");
                        order2.put("destination", "张家界");
                        order2.put("cosmoStatus", status == 2 ? 1 + random.nextInt(2) : 0);
                        bookInfo.put("travelBookOrder", order2);
                        break;
                }

                array.put(bookInfo);
            }

            JSONObject json = new JSONObject();
            json.put("success", "T");
            json.put("message", "");
            json.put("data", array);
            refreshData(json.toString());
        } catch (Exception e) {
            ToastUtil.showShort(getActivity(), com.tools.R.string.data_exception);
            Functions.ShowExceptionLog("异常：" + getActivity().getClass().getSimpleName() + " --> createJsonTest()方法");
            e.printStackTrace();
        }
    }

    /**
     * Returns this, giving the anonymous inner classes a plain reference to the activity.
     */
    private Activity getActivity() {
        return this;
    }
}

/*
 * Shows the signed-in user's camp booking orders in a paged, pull-to-refresh list that four status
 * tabs filter. Tab clicks, the swipe gesture, the reload button, certain activity results and the
 * static hooks all lead to refreshView. refreshView posts the user id, page, limit and a status
 * derived from the tab to the order-list endpoint. refreshData then parses the JSON reply into
 * models inside lstData, which it shares with the adapter, and switches between the list and the
 * error or empty views. The static listeners are set in initView and nulled in onDestroy, so the
 * public static refresh methods do nothing before this screen is built or after it is destroyed.
 */
package com.jalvovik.haiertravel.personal.order;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.cosmoplat.rv.R;
import com.jalvovik.extend.adapters.personal.order.OrderCampBookViewAdapter;
import com.jalvovik.extend.helpers.HelperData;
import com.jalvovik.extend.helpers.HelperMethod;
import com.jalvovik.extend.helpers.HelperShared;
import com.jalvovik.extend.models.UserModel;
import com.jalvovik.extend.models.order.OrderCampBookModel;
import com.jalvovik.extend.models.travel.camp.CampModel;
import com.jalvovik.extend.models.travel.camp.RoomModel;
import com.jalvovik.haiertravel.camp.CampActivity;
import com.jalvovik.haiertravel.personal.order.detail.OrderCampBookDetailActivity;
import com.tools.Functions;
import com.tools.helpers.HelperActivity;
import com.tools.interfaces.OnItemClickListener;
import com.tools.interfaces.OnRefreshDataListener;
import com.tools.interfaces.OnRefreshObjectListener;
import com.tools.utils.TimeUtil;
import com.tools.utils.ToastUtil;
import com.tools.utils.VolleyUtil.VolleyListener;
import com.tools.utils.VolleyUtil.VolleyRequest;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * @ClassName: OrderCampBookActivity
 * @Description: 营地订单
 */
public class OrderCampBookActivity extends AppCompatActivity implements View.OnClickListener{


    /**
     * Static so other screens can reach the live instance without holding a reference to it; each
     * public static method below checks for null before forwarding.
     */
    private static OnRefreshObjectListener mCancelListener;
    private static OnRefreshObjectListener mPayListener;
    private static OnRefreshDataListener mListener;
    private void setOnCancelListener(OnRefreshObjectListener listener) {
        mCancelListener = listener;
    }
    private void setOnPayListener(OnRefreshObjectListener listener) {
        mPayListener = listener;
    }
    private void setOnRefreshListener(OnRefreshDataListener listener) {
        mListener = listener;
    }
    /**
     * Forwards to the cancel handler set in initView, which casts obj to OrderCampBookModel, so
     * callers must pass that type or a ClassCastException follows.
     */
    public static void refreshCancelListener(Context mContext, Object obj) {
        if (mCancelListener != null) mCancelListener.onRefresh(mContext, obj);
    }
    /**
     * Forwards to the pay handler, which also casts obj to OrderCampBookModel and opens the
     * payment screen for it.
     */
    public static void refreshPayListener(Context mContext, Object obj) {
        if (mPayListener != null) mPayListener.onRefresh(mContext, obj);
    }
    /**
     * Lets another screen force a reload of page 1 with the current tab's filter.
     */
    public static void refreshListener(Context mContext) {
        if (mListener != null) mListener.onRefresh(mContext);
    }


    private RelativeLayout btnBack;
    private TextView txtTitle;
    private SwipeRefreshLayout refreshableView;
    private RecyclerView mRecyclerView;
    private TextView btnReload;
    private TextView btnEmpty;
    private OrderCampBookViewAdapter adapter;
    private List<OrderCampBookModel> lstData;


    private boolean isLoading = false;
    /**
     * start is the 1-based page number sent as "page"; its initial 0 is never sent, because the
     * first refresh sets it to 1. limit is both the page size and the row count createJsonTest
     * builds.
     */
    private int start = 0, limit = 25;


    /**
     * Holds the view id of the selected tab; refreshView and createJsonTest map it to an order
     * status.
     */
    private int currentTabId;
    /**
     * Filled in tab order in initView; index 0 is the default tab.
     */
    private List<RelativeLayout> lstLayouts;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        HelperMethod.setFullScreen(this);
        setContentView(R.layout.activity_order_camp_book);
        initView();
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Detail and pay screens are started with request code 1000. Only result code 0x00000BBB
        // reloads from page 1; any other code leaves the list as it is.
        if (resultCode == 0x00000BBB) refreshView(1);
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
        // Clearing the static fields drops the anonymous listeners, which as inner classes hold
        // this activity, so the destroyed screen stays unreachable through them.
        mCancelListener = null;
        mPayListener = null;
        mListener = null;
    }


    private void initView() {
        refreshableView = (SwipeRefreshLayout) findViewById(R.id.refreshable_view);
        mRecyclerView = (RecyclerView) findViewById(R.id.content_view);
        btnBack = (RelativeLayout) findViewById(R.id.btn_back);
        txtTitle = (TextView) findViewById(R.id.txt_title);
        btnReload = (TextView) findViewById(R.id.btn_reload);
        btnEmpty = (TextView) findViewById(R.id.btn_empty);
        lstLayouts = new ArrayList<>();
        lstLayouts.add((RelativeLayout) findViewById(R.id.btn_tab1));
        lstLayouts.add((RelativeLayout) findViewById(R.id.btn_tab2));
        lstLayouts.add((RelativeLayout) findViewById(R.id.btn_tab3));
        lstLayouts.add((RelativeLayout) findViewById(R.id.btn_tab4));


        initBackground();
        // This exact list instance goes to the adapter. refreshData edits it in place and then
        // notifies, so it must not be reassigned.
        lstData = new ArrayList<>();
        adapter = new OrderCampBookViewAdapter(getActivity(), lstData);
        refreshableView.setColorSchemeResources(R.color.color_50b100);
        refreshableView.setProgressViewEndTarget(false, 150);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.setAdapter(adapter);
        // Selects the first tab before any request reads currentTabId, and calls showErrorOrEmpty
        // with no argument so the list stays hidden until data arrives.
        initData();


        btnBack.setOnClickListener(this);
        btnReload.setOnClickListener(this);
        btnEmpty.setOnClickListener(this);
        for (int i = 0; i < lstLayouts.size(); i++) {
            lstLayouts.get(i).setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Re-tapping the selected tab does nothing. Otherwise the highlight and
                    // currentTabId change first, so refreshView sends the new status.
                    if (currentTabId==v.getId()) return;
                    changeTabButton(v.getId());
                    refreshView(1);
                }
            });
        }
        // Posting defers the first load until the view's message queue runs it, after onCreate has
        // returned. Type 0 behaves like type 1 and loads page 1.
        refreshableView.post(new Runnable() {
            public void run() {
                refreshView(0);
            }
        });
        refreshableView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            public void onRefresh() {
                refreshView(1);
            }
        });
        adapter.setOnItemClickListener(new OnItemClickListener() {
            public void onItemClick(View view, int position) {
                // The position indexes lstData directly, which is valid because the adapter
                // renders this same list.
                OrderCampBookModel model = lstData.get(position);
                Bundle bundle=new Bundle();
                bundle.putParcelable("model", model);
                // The result returns to onActivityResult, which reloads only on its specific
                // result code.
                HelperActivity.startActivityForResult(getActivity(),bundle, OrderCampBookDetailActivity.class,
                        1000);
            }

            public void onItemLongClick(View view, int position) {
            }
        });


        setOnCancelListener(new OnRefreshObjectListener() {
            public void onRefresh(Context mContext, Object obj) {
                OrderCampBookModel model = (OrderCampBookModel) obj;
                // Cancels the order by id with flag 2002. The handler reloads page 1 only when the
                // reply message's what equals 4001; other replies leave the list unchanged.
                HelperData.cancelOrder(getActivity(), 2002,
                        model.getOrderId(),new Handler(){
                            public void handleMessage(Message msg) {
                                if (msg.what==4001){
                                    refreshView(1);
                                }
                            }
                        });
            }
        });
        setOnPayListener(new OnRefreshObjectListener() {
            public void onRefresh(Context mContext, Object obj) {
                OrderCampBookModel model = (OrderCampBookModel) obj;
                Bundle bundle=new Bundle();
                // The pay screen gets the same flag 2002 used for cancelling, plus the order
                // model. It is started for a result, so its outcome comes back through
                // onActivityResult.
                bundle.putInt("flag", 2002);
                bundle.putParcelable("model", model);
                HelperActivity.startActivityForResult(getActivity(),bundle, OrderPayActivity.class,
                        1000);
            }
        });
        setOnRefreshListener(new OnRefreshDataListener() {
            public void onRefresh(Context mContext) {
                refreshView(1);
            }
        });
    }


    @SuppressWarnings("deprecation")
    private void initBackground() {
        HelperMethod.setBackgroundDrawable(getActivity(), btnBack.getChildAt(0),
                R.drawable.action_back1);
    }


    @SuppressWarnings("deprecation")
    private void gcBackground() {
        HelperMethod.clearBackgroundDrawable(btnBack.getChildAt(0));
        // img_empty is part of the empty-state view that showErrorOrEmpty toggles.
        HelperMethod.clearBackgroundDrawable(findViewById(R.id.img_empty));
        HelperMethod.clearBitmapDrawable(getActivity());
    }


    private void initData() {
        txtTitle.setText("营地订单");
        changeTabButton(lstLayouts.get(0).getId());
        showErrorOrEmpty();
    }


    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                getActivity().onBackPressed();
                break;
            case R.id.btn_reload:
                refreshView(1);
                break;
            case R.id.btn_empty:
                HelperActivity.startActivity(getActivity(), CampActivity.class);
                // Opens the camp list, then finishes this screen one second later through a
                // Handler on the main thread.
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        getActivity().finish();
                    }
                }, 1000L);
                break;
        }
    }


    // type 2 loads the next page; any other value reloads from the first page
    private void refreshView(int type) {
        // The first load sets start to 1, and a later type 2 call raises it to 2, requesting the
        // second page of 25 rows.
        if (type==2) start++;
        else {
            start = 1;
            refreshableView.setRefreshing(true);
        }
        // The user id is read from HelperShared each time a request is built, not cached when the
        // screen is created.
        Map<String, String> params = new HashMap<String, String>() {{
            put("camperId", HelperShared.getUserInfo().getId());
            put("page", String.valueOf(start));
            put("limit", String.valueOf(limit));
        }};
        // The first tab, or any unmatched id, sends an empty status. Tab2 sends "1", tab3 sends
        // "2" and tab4 sends "3".
        String status="";
        switch (currentTabId){
            case R.id.btn_tab2: status="1";break;
            case R.id.btn_tab3: status="2";break;
            case R.id.btn_tab4: status="3";break;
        }
        params.put("status", status);


        VolleyRequest.StringRequestPost("https://api.rvtravel.example/app/interfaces/camp/getOrderListByCamperId",
                new VolleyListener<String>() {
                    public void onSuccess(String response) {
                        refreshData(response);
                    }

                    public void onError(VolleyError error) {
                        refreshableView.setRefreshing(false);
                        // Mode 1 shows the error state even when rows from an earlier load are
                        // still in lstData.
                        showErrorOrEmpty(1);
                        Functions.ShowExceptionLog("异常：" + getActivity().getClass().getSimpleName()
                                + " --> refreshView()方法");
                        error.printStackTrace();
                    }

                    public void onCancel() {
                        refreshableView.setRefreshing(false);
                        // Mode 2 shows the empty view only if lstData has no rows.
                        showErrorOrEmpty(2);
                    }
                }, params);
    }

    private void refreshData(String data) {
        try {
            // Only page 1 clears the list, so later pages append. The clear happens before
            // parsing, so a malformed first page leaves the list empty.
            if (start == 1) lstData.clear();
            JSONObject object = new JSONObject(data);
            // The success flag is compared case-insensitively with "T". On failure, page 1 shows
            // no toast and ends in the empty view; later pages toast the server's message.
            if (object.getString("success").equalsIgnoreCase("T")) {
                JSONArray array = object.getJSONArray("data");
                for (int i = 0; i < array.length(); i++) {
                    JSONObject json = array.getJSONObject(i);
                    OrderCampBookModel model = new OrderCampBookModel();
                    // getString throws when a key is absent, which jumps to the catch block; rows
                    // added before the bad entry stay in the list.
                    model.setTrackId(json.getString("outerId"));
                    model.setOrderId(json.getString("id"));
                    model.setOrderNum(json.getString("bookNum"));
                    model.setOrderTime(HelperMethod.removeNull(json, "orderTime"));
                    model.setOrderMoney(HelperMethod.dealDouble(json, "price"));
                    model.setStatus(HelperMethod.dealInt(json, "status"));
                    model.setBookPerson(json.getString("camper"));
                    model.setBookPhone(json.getString("phone"));
                    model.setRooms(HelperMethod.dealInt(json, "houseCount"));
                    model.setPersons(HelperMethod.dealInt(json, "peopleNum"));
                    CampModel camp = new CampModel();
                    camp.setId(json.getString("campId"));
                    camp.setName(json.getString("campName"));
                    camp.setImage(HelperMethod.dealImagePath(json.getString("campPicture")));
                    model.setCamp(camp);
                    RoomModel room = new RoomModel();
                    room.setId(json.getString("categoryId"));
                    room.setName(json.getString("category"));
                    room.setImage(HelperMethod.dealImagePath(json.getString("categoryPicture")));
                    room.setBeginTime(HelperMethod.removeNull(json, "arriveTime"));
                    room.setEndTime(HelperMethod.removeNull(json, "leftTime"));
                    room.setDays(HelperMethod.dealInt(json,"days"));
                    model.setRoom(room);
                    lstData.add(model);
                }
            } else if (start > 1) {
                ToastUtil.showShort(getActivity(), object.getString("message"));
            }
        } catch (Exception e) {
            Functions.ShowExceptionLog("异常：" + getActivity().getClass().getSimpleName()
                    + " --> refreshData()方法");
            e.printStackTrace();
        } finally {
            // The finally block runs after success, a failure flag or a parse exception, so the
            // spinner always stops and the list or empty view always updates.
            refreshableView.setRefreshing(false);
            adapter.notifyDataSetChanged();
            showErrorOrEmpty(2);
        }
    }


    /**
     * Each tab layout must hold a RelativeLayout whose child 0 is a TextView and whose child 1 is
     * the selection marker. The chosen tab gets font_content text and a visible marker; all others
     * get font_title text and a gone marker.
     */
    private void changeTabButton(int btnId) {
        currentTabId=btnId;
        for (int i = 0; i < lstLayouts.size(); i++) {
            RelativeLayout layout = lstLayouts.get(i);
            TextView textView = (TextView) ((RelativeLayout) layout.getChildAt(0)).getChildAt(0);
            boolean canChecked = layout.getId() == btnId;
            textView.setTextColor(getResources().getColor(
                    canChecked ? R.color.font_content : R.color.font_title));
            ((RelativeLayout) layout.getChildAt(0)).getChildAt(1).setVisibility(
                    canChecked ? View.VISIBLE : View.GONE);
        }
    }




    // type 1 marks a request error; no type hides the list without showing the empty view
    private void showErrorOrEmpty(int... type) {
        // Tracing the cases: no argument gives false, a hidden list and the helper called with
        // false. Mode 1 gives true, a hidden list and -1. Mode 2 with three rows gives false, a
        // visible list and INVISIBLE. Mode 2 with zero rows gives true and a hidden list.
        boolean isShowEmpty=type.length>0 && (type[0]==1 || lstData.size()==0);
        mRecyclerView.setVisibility(isShowEmpty || type.length<=0? View.GONE : View.VISIBLE);
        HelperMethod.showErrorOrEmpty(this.getWindow().getDecorView(), isShowEmpty,
                (type.length > 0 && type[0] == 1) ?
                        -1 : View.INVISIBLE);
    }


    // Builds local test data in the server's response format
    private void createJsonTest() {
        try {
            // The calendar starts at tomorrow and moves back a day before each row, so row 0 is
            // dated today and each later row one day earlier.
            Random mRandom = new Random();
            UserModel mUser = HelperShared.getUserInfo();
            Calendar calendar=Calendar.getInstance();
            calendar.add(Calendar.DATE, 1);
            JSONArray array = new JSONArray();
            for (int i = 0; i < limit; i++) {
                calendar.add(Calendar.DATE, -1);
                int status;
                switch (currentTabId) {
                    case R.id.btn_tab2: status = 1;break;
                    case R.id.btn_tab3: status = 2;break;
                    case R.id.btn_tab4: status = 3;break;
                    // On the first tab, status is random in 1 to 3; on the other tabs it is fixed,
                    // matching the values refreshView sends.
                    default: status = mRandom.nextInt(3) + 1;break;
                }


                JSONObject obj = new JSONObject();
                obj.put("outerId", i);
                obj.put("id", i);
                obj.put("bookNum", TimeUtil.Time2String(calendar.getTime(),
                        "yyyyMMddHHmmss"));
                obj.put("orderTime", TimeUtil.Time2String(calendar.getTime(),
                        "yyyy-MM-dd HH:mm:ss"));
                obj.put("price", mRandom.nextInt(999));
                obj.put("status", status);
                obj.put("campId", i);
                obj.put("campName", "凤凰山麦田房车露营地");
                obj.put("campPicture", "camp.jpg");
                obj.put("categoryId", i);
                obj.put("category", "欧式房车");
                obj.put("categoryPicture", "car.jpg");
                obj.put("camper", mUser.getName());
                obj.put("phone", mUser.getPhone());
                obj.put("arriveTime", TimeUtil.Time2String(calendar.getTime(),
                        "yyyy-MM-dd 14:00:00"));
                obj.put("leftTime", TimeUtil.Time2String(calendar.getTime(),
                        "yyyy-MM-dd 12:00:00"));
                obj.put("days", mRandom.nextInt(9));
                obj.put("houseCount", mRandom.nextInt(9));
                obj.put("peopleNum", mRandom.nextInt(9));
                array.put(obj);
            }
            JSONObject json = new JSONObject();
            json.put("success", "T");
            json.put("message", "");
            json.put("data", array);
            // Goes through the same parser as server replies, so the current value of start
            // decides whether existing rows are cleared first.
            refreshData(json.toString());
        } catch (Exception e) {
            ToastUtil.showShort(getActivity(), com.amap.R.string.data_exception);
            Functions.ShowExceptionLog("异常：" + getActivity().getClass().getSimpleName()
                    + " --> createJsonTest()方法");
            e.printStackTrace();
        }
    }


    /**
     * Returns this activity so anonymous inner classes can get a Context where this would mean the
     * inner object.
     */
    private Activity getActivity() {
        return this;
    }
}

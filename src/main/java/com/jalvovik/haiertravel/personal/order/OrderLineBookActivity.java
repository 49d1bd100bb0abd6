/*
 * Shows the signed-in user's travel orders in a pull-to-refresh list, filtered by four top tabs,
 * and loads them page by page from a server POST. initView wires the views and listeners and then
 * posts the first load. refreshView builds the request from the user id, page number, page size
 * and the status of the selected tab. refreshData turns the JSON reply into order models in
 * lstData, and showErrorOrEmpty switches between the list and the placeholder. Three static
 * listener slots let outside code ask the live screen to cancel an order, pay for one or reload;
 * this instance fills them in initView and empties them in onDestroy.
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
import com.jalvovik.extend.adapters.personal.order.OrderLineBookViewAdapter;
import com.jalvovik.extend.helpers.HelperData;
import com.jalvovik.extend.helpers.HelperMethod;
import com.jalvovik.extend.helpers.HelperShared;
import com.jalvovik.extend.models.UserModel;
import com.jalvovik.extend.models.order.OrderLineBookModel;
import com.jalvovik.extend.models.travel.line.LineModel;
import com.jalvovik.haiertravel.line.LineActivity;
import com.jalvovik.haiertravel.personal.order.detail.OrderLineBookDetailActivity;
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
 * 旅游订单
 */
public class OrderLineBookActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Static, so any code holding a Context can reach the current screen through
     * refreshCancelListener without a reference to it; it is null before initView runs and after
     * onDestroy clears it.
     */
    private static OnRefreshObjectListener mCancelListener;
    private static OnRefreshObjectListener mPayListener;
    private static OnRefreshDataListener mListener;
    /**
     * Remembers the reload listener this instance registered, so onDestroy can tell whether the
     * static slots still belong to it.
     */
    private OnRefreshDataListener mOwnRefreshListener;

    private RelativeLayout btnBack;

    private SwipeRefreshLayout refreshableView;
    private RecyclerView mRecyclerView;

    private TextView btnReload;
    private TextView btnEmpty;

    private TextView txtTitle;

    // 分页开关
    private boolean isLoading = false;

    /**
     * Used as a 1-based page number rather than a row offset: refreshView sets it to 1 for a fresh
     * load and adds 1 per further page, and refreshData keeps old rows only when it is above 1.
     */
    private int start = 0; // 开始位置
    /**
     * Sent to the server as the page size, and also used as the row count of the generated sample
     * data.
     */
    private int limit = 25; // 每页数量

    private OrderLineBookViewAdapter adapter;
    private List<OrderLineBookModel> lstData;
    private List<RelativeLayout> lstLayouts;

    /**
     * Holds the view id of the selected tab, and refreshView maps that id to the status filter. It
     * is 0 until initData selects the first tab.
     */
    private int currentTabId; // 当前选中顶部标签

    /**
     * 设置监听器
     *
     * @param listener
     */
    private void setOnCancelListener(OnRefreshObjectListener listener) {
        mCancelListener = listener;
    }

    /**
     * 设置监听器
     *
     * @param listener
     */
    private void setOnPayListener(OnRefreshObjectListener listener) {
        mPayListener = listener;
    }

    /**
     * 设置刷新数据
     *
     * @param listener
     */
    private void setOnRefreshListener(OnRefreshDataListener listener) {
        mListener = listener;
    }

    /**
     * 触发监听器
     *
     * @param object
     */
    public static void refreshCancelListener(Context context, Object object) {
        // Does nothing when no screen has registered, so callers need no null check.
        if (mCancelListener != null) {
            mCancelListener.onRefresh(context, object);
        }
    }

    /**
     * 触发监听器
     *
     * @param object
     */
    public static void refreshPayListener(Context context, Object object) {
        if (mPayListener != null) {
            mPayListener.onRefresh(context, object);
        }
    }

    /**
     * 刷新视图
     *
     * @param context
     */
    public static void refreshListener(Context context) {
        if (mListener != null) {
            mListener.onRefresh(context);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        HelperMethod.setFullScreen(getActivity());
        setContentView(R.layout.activity_order_line_book);
        initView();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 刷新全部数据
        if (resultCode == 3003) {
            // Reloads from page 1 when a screen opened for result finishes with result code 3003.
            // The order detail and pay screens are both opened with request code 1000, but the
            // request code is not checked here.
            refreshView(1);
        }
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
        // Clears the static slots only if they still hold this instance's listeners. If a newer
        // instance has since registered its own, destroying this older one leaves the newer
        // listeners in place.
        if (mListener == mOwnRefreshListener) {
            mCancelListener = null;
            mPayListener = null;
            mListener = null;
        }
    }

    /**
     * 初始化视图
     */
    private void initView() {
        refreshableView = (SwipeRefreshLayout) findViewById(R.id.refreshable_view);
        mRecyclerView = (RecyclerView) findViewById(R.id.content_view);
        btnBack = (RelativeLayout) findViewById(R.id.btn_back);
        txtTitle = (TextView) findViewById(R.id.txt_title);
        btnReload = (TextView) findViewById(R.id.btn_reload);
        btnEmpty = (TextView) findViewById(R.id.btn_empty);

        // 添加顶部按钮
        lstLayouts = new ArrayList<>();
        // changeTabButton expects each tab's first child to be a RelativeLayout whose child 0 is
        // the label TextView and child 1 is the underline view.
        lstLayouts.add((RelativeLayout) findViewById(R.id.btn_tab1));
        lstLayouts.add((RelativeLayout) findViewById(R.id.btn_tab2));
        lstLayouts.add((RelativeLayout) findViewById(R.id.btn_tab3));
        lstLayouts.add((RelativeLayout) findViewById(R.id.btn_tab4));

        // 初始化图片
        initBackground();

        // 加载数据
        lstData = new ArrayList<>();
        // The adapter shares the lstData list itself, so refreshData changes the list in place and
        // only has to call notifyDataSetChanged.
        adapter = new OrderLineBookViewAdapter(getActivity(), lstData);

        // 添加刷新动画
        refreshableView.setColorSchemeResources(R.color.color_50b100);
        refreshableView.setProgressViewEndTarget(false, 150);

        // 加载视图
        LinearLayoutManager manager = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(manager);
        mRecyclerView.setAdapter(adapter);

        // 初始化数据
        initData();

        // 设置监听器
        btnBack.setOnClickListener(this);
        btnReload.setOnClickListener(this);
        btnEmpty.setOnClickListener(this);
        // Tapping the tab that is already selected does nothing. Any other tab is highlighted and
        // the list reloads from page 1 with that tab's status filter.
        for (int i = 0; i < lstLayouts.size(); i++) {
            lstLayouts.get(i).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (currentTabId == v.getId()) {
                        return;
                    }

                    changeTabButton(v.getId());
                    refreshView(1);
                }
            });
        }

        // Posted to the view's message queue so the first load, and its spinner, start after
        // onCreate has finished. refreshView(0) takes the same branch as flag 1: it resets to page
        // 1 and shows the spinner.
        refreshableView.post(new Runnable() {
            @Override
            public void run() {
                refreshView(0);
            }
        });
        refreshableView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshView(1);
            }
        });

        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The position indexes lstData directly, which holds because the adapter was built
                // on this same list.
                OrderLineBookModel model = lstData.get(position);
                Bundle bundle = new Bundle();
                bundle.putParcelable("model", model);
                HelperActivity.startActivityForResult(getActivity(), bundle, OrderLineBookDetailActivity.class, 1000);
            }

            @Override
            public void onItemLongClick(View view, int position) {
            }
        });
        setOnCancelListener(new OnRefreshObjectListener() {
            @Override
            public void onRefresh(Context context, Object object) {
                OrderLineBookModel model = (OrderLineBookModel) object;
                // 取消订单
                HelperData.cancelOrder(getActivity(), 2001, model.getOrderId(), new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        if (msg.what == 4001) {
                            refreshView(1);
                        }
                    }
                });
            }
        });
        setOnPayListener(new OnRefreshObjectListener() {
            @Override
            public void onRefresh(Context context, Object object) {
                OrderLineBookModel model = (OrderLineBookModel) object;
                Bundle bundle = new Bundle();
                // Opens the pay screen with flag 2001 and the whole model, using the same request
                // code 1000 as the detail screen.
                bundle.putInt("flag", 2001);
                bundle.putParcelable("model", model);
                HelperActivity.startActivityForResult(getActivity(), bundle, OrderPayActivity.class, 1000);
            }
        });
        setOnRefreshListener(new OnRefreshDataListener() {
            @Override
            public void onRefresh(Context context) {
                refreshView(1);
            }
        });
        // Must come after setOnRefreshListener, because it reads the static slot that call has
        // just filled.
        mOwnRefreshListener = mListener;
    }

    /**
     * 初始化图片
     */
    private void initBackground() {
        HelperMethod.setBackgroundDrawable(getActivity(), btnBack.getChildAt(0), R.drawable.action_back1);
    }

    /**
     * 清空背景资源
     */
    private void gcBackground() {
        HelperMethod.clearBackgroundDrawable(btnBack.getChildAt(0));
        // Also clears the empty-state image, which this class never set itself, so the placeholder
        // drawable is released along with the back icon.
        HelperMethod.clearBackgroundDrawable(findViewById(R.id.img_empty));
        HelperMethod.clearBitmapDrawable(getActivity());
    }

    /**
     * 初始化数据
     */
    private void initData() {
        txtTitle.setText("旅行订单");
        // Selects the first tab, which sends an empty status (no filter). Calling showErrorOrEmpty
        // with no argument hides the list and the placeholder until the first load finishes.
        changeTabButton(lstLayouts.get(0).getId());
        showErrorOrEmpty();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                getActivity().onBackPressed();
                break;
            case R.id.btn_reload:
                refreshView(1);
                break;
            case R.id.btn_empty:
                HelperActivity.startActivity(getActivity(), LineActivity.class);
                // Opens the line list first and finishes this screen one second later, not at
                // once.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        getActivity().finish();
                    }
                }, 1000);
                break;
            default:
                break;
        }
    }

    /**
     * 刷新视图
     *
     * @param flag
     */
    private void refreshView(int flag) {
        // flag 2 moves to the next page (start 1 becomes 2) without showing the spinner, and
        // refreshData then appends to the rows already loaded. Any other flag restarts at page 1
        // and shows the spinner.
        if (flag == 2) {
            start += 1;
        } else {
            start = 1;
            refreshableView.setRefreshing(true);
        }

        Map<String, String> map = new HashMap<String, String>() {
            {
                // Assumes a logged-in user: getUserInfo() must return a non-null model, or
                // building the map throws before any request is sent.
                put("bookPeopleId", HelperShared.getUserInfo().getId());
                put("page", String.valueOf(start));
                put("limit", String.valueOf(limit));
            }
        };

        // 获取订单类型
        String status = "";
        // Tab 1 sends an empty status, meaning no filter. Tabs 2 to 4 send "1", "2" and "3", the
        // same values the sample data uses for an order's status.
        switch (currentTabId) {
            case R.id.btn_tab1:
                break;
            case R.id.btn_tab2:
                status = "1";
                break;
            case R.id.btn_tab3:
                status = "2";
                break;
            case R.id.btn_tab4:
                status = "3";
                break;
            default:
                break;
        }
        map.put("status", status);

        VolleyRequest.StringRequestPost("https://rv.example/app/interfaces/travel/getAllOrderList", new VolleyListener<String>() {

            @Override
            public void onSuccess(String response) {
                refreshData(response);
            }

            @Override
            public void onError(VolleyError error) {
                // On a failed request the spinner stops and showErrorOrEmpty(1) shows the error
                // placeholder with the list hidden, whatever rows lstData still holds.
                refreshableView.setRefreshing(false);
                showErrorOrEmpty(1);
                Functions.ShowExceptionLog("异常：" + getActivity().getClass().getSimpleName() + " --> " + "refreshView()方法");
                error.printStackTrace();
            }

            @Override
            public void onCancel() {
                // On a cancelled request the current rows are kept, and the list or empty
                // placeholder is shown as if a reply had arrived.
                refreshableView.setRefreshing(false);
                showErrorOrEmpty(2);
            }
        }, map);
    }

    /**
     * 刷新数据
     *
     * @param response
     */
    private void refreshData(String response) {
        try {
            // 清空缓存
            if (start == 1) {
                // A page-1 reply replaces the list, while later pages append. The clear happens
                // before parsing, so a reply that cannot be parsed still leaves page 1 empty.
                lstData.clear();
            }

            JSONObject json = new JSONObject(response);
            // success is compared ignoring case, so "t" also counts. When success is anything
            // else, a toast shows the message only for later pages, and a failed page 1 just shows
            // the empty state.
            if (json.getString("success").equalsIgnoreCase("T")) {
                JSONArray array = json.getJSONArray("data");
                for (int i = 0; i < array.length(); i++) {
                    JSONObject object = array.getJSONObject(i);

                    OrderLineBookModel model = new OrderLineBookModel();
                    // Uses getString for required keys, so a missing key throws and stops the
                    // loop. Rows already added stay in the list, and the finally block still
                    // refreshes the view.
                    model.setTrackId(object.getString("outerId"));
                    model.setOrderId(object.getString("id"));
                    model.setOrderNum(object.getString("orderNum"));
                    // Optional fields go through the HelperMethod readers instead of getString, so
                    // a missing or null bookTime, money or status does not abort the row.
                    model.setOrderTime(HelperMethod.removeNull(object, "bookTime"));
                    model.setOrderMoney(HelperMethod.dealDouble(object, "money"));
                    model.setStatus(HelperMethod.dealInt(object, "status"));

                    model.setBookPerson(object.getString("bookPeopleName"));
                    model.setBookPhone(object.getString("phone"));

                    LineModel lineModel = new LineModel();
                    lineModel.setId(object.getString("productId"));
                    lineModel.setTitle(object.getString("productName"));
                    lineModel.setBeginTime(HelperMethod.removeNull(object, "startDates"));
                    lineModel.setEndTime(HelperMethod.removeNull(object, "endDates"));
                    lineModel.setDays(HelperMethod.dealInt(object, "days"));
                    lineModel.setPlaceFrom(object.getString("homePosition"));
                    lineModel.setPlaceTo(object.getString("destination"));

                    model.setLine(lineModel);

                    // 更新数据
                    lstData.add(model);
                }
            } else if (start > 1) {
                ToastUtil.showShort(getActivity(), json.getString("message"));
            }
        } catch (Exception ex) {
            Functions.ShowExceptionLog("异常：" + getActivity().getClass().getSimpleName() + " --> " + "refreshData()方法");
            ex.printStackTrace();
        } finally {
            // Runs on success, on a rejected reply and on a parse error alike, so the spinner
            // always stops and the list or empty placeholder matches lstData.
            refreshableView.setRefreshing(false);
            adapter.notifyDataSetChanged();
            showErrorOrEmpty(2);
        }
    }

    /**
     * 切换顶部标签
     *
     * @param selectId
     */
    private void changeTabButton(int selectId) {
        currentTabId = selectId;
        for (int i = 0; i < lstLayouts.size(); i++) {
            RelativeLayout layout = lstLayouts.get(i);
            TextView tv = (TextView) ((RelativeLayout) layout.getChildAt(0)).getChildAt(0);
            boolean isSelected = layout.getId() == selectId;
            // The selected tab gets the font_content color and shows its underline. The others get
            // font_title with the underline hidden (GONE).
            tv.setTextColor(getResources().getColor(isSelected ? R.color.font_content : R.color.font_title));
            View line = ((RelativeLayout) layout.getChildAt(0)).getChildAt(1);
            line.setVisibility(isSelected ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * 显示错误
     */
    private void showErrorOrEmpty(int... flag) {
        // With no argument, isEmpty is false and the list is hidden, which gives the neutral state
        // used before the first load. With 1 (error), isEmpty is true and the list is hidden. With
        // 2, isEmpty is true only when lstData is empty; for example, 25 loaded rows show the
        // list.
        boolean isEmpty = flag.length > 0 && (flag[0] == 1 || lstData.size() == 0);
        mRecyclerView.setVisibility(!isEmpty && flag.length > 0 ? View.VISIBLE : View.GONE);
        // Passes -1 to the helper for the error case and 4 otherwise, so the helper can tell a
        // failed load from a load that returned nothing.
        HelperMethod.showErrorOrEmpty(getWindow().getDecorView(), isEmpty, flag.length > 0 && flag[0] == 1 ? -1 : 4);
    }

    /**
     * 创建测试数据
     */
    private void createJsonTest() {
        try {
            // 数据
            Random random = new Random();
            int ranInt;
            UserModel userInfo = HelperShared.getUserInfo();

            // 时间
            Calendar calendar = Calendar.getInstance();
            // Moves one day forward because the loop moves back one day before each row, so the
            // first row is dated today and each later row one day earlier.
            calendar.add(Calendar.DATE, 1);

            JSONArray array = new JSONArray();
            for (int i = 0; i < limit; i++) {
                calendar.add(Calendar.DATE, -1);

                // 状态
                switch (currentTabId) {
                    case R.id.btn_tab2:
                        ranInt = 1;
                        break;
                    case R.id.btn_tab3:
                        ranInt = 2;
                        break;
                    case R.id.btn_tab4:
                        ranInt = 3;
                        break;
                    default:
                        ranInt = random.nextInt(3) + 1;
                        break;
                }

                JSONObject object = new JSONObject();
                object.put("outerId", i);
                object.put("id", i);
                object.put("orderNum", TimeUtil.Time2String(calendar.getTime(), "yyyyMMddHHmmss"));
                object.put("bookTime", TimeUtil.Time2String(calendar.getTime(), "yyyy-MM-dd HH:mm:ss"));
                // nextInt(999) gives amounts from 0 to 998, and nextInt(9) below gives from 0 to 8
                // days.
                object.put("money", random.nextInt(999));
                object.put("status", ranInt);

                object.put("productId", i);
                object.put("productName", "张家界天门山飞行训练三日游");
                object.put("bookPeopleName", userInfo.getName());
                object.put("phone", userInfo.getPhone());
                object.put("startDates", TimeUtil.Time2String(calendar.getTime(), "yyyy-MM-dd HH:mm:ss"));
                object.put("endDates", TimeUtil.Time2String(calendar.getTime(), "yyyy-MM-dd HH:mm:ss"));
                object.put("days", random.nextInt(9));
                object.put("homePosition", "青岛");
                object.put("destination", "张家界");
                array.put(object);
            }
            JSONObject jObj = new JSONObject();
            jObj.put("success", "T");
            jObj.put("message", "");
            jObj.put("data", array);

            // Goes through the same parser as a real reply, so the current start value decides
            // whether these rows replace the list or are appended to it.
            refreshData(jObj.toString());
        } catch (Exception ex) {
            ToastUtil.showShort(getActivity(), com.amap.R.string.data_exception);
            Functions.ShowExceptionLog("异常：" + getActivity().getClass().getSimpleName() + " --> " + "createJsonTest()方法");
            ex.printStackTrace();
        }
    }

    /**
     * 获取Activity
     *
     * @return
     */
    private Activity getActivity() {
        // Returns this screen itself, so the getActivity() calls throughout the class refer to
        // this activity.
        return this;
    }
}

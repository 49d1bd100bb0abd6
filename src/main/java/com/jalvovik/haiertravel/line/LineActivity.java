/*
 * Shows a paged, filterable list of travel products loaded from a server through Volley, with a
 * popup list for choosing a type filter or a sort order. Each load goes through refreshView, which
 * resets the completion flags in mapRefresh and starts a 100 ms poll. That poll stops the swipe
 * spinner and redraws the list once every flag is true. refreshView then sends the list request,
 * the type request or both. The response handlers fill lstData or lstType and set their flag, on
 * failure as well as on success. Tapping a tab fills the popup from lstOrder or lstType; picking
 * an entry stores orderCode or filters and reloads the first page.
 */
package com.jalvovik.haiertravel.line;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.cosmoplat.rv.R;
import com.jalvovik.extend.adapters.SimpleCheckViewAdapter;
import com.jalvovik.extend.adapters.line.LineViewAdapter;
import com.jalvovik.extend.helpers.HelperMethod;
import com.jalvovik.extend.models.single.TypeModel;
import com.jalvovik.extend.models.travel.line.LineModel;
import com.tools.Functions;
import com.tools.helpers.HelperActivity;
import com.tools.interfaces.OnItemClickListener;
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
 * Acts as its own click listener for the back and tab buttons. It is also the touch listener for
 * the toolbar and the popup list, where any touch closes the popup.
 */
public class LineActivity extends AppCompatActivity implements View.OnClickListener, View.OnTouchListener {
    /**
     * Keys of mapRefresh and values for the type argument of refreshView; any other type, such as
     * 0, reloads both sources.
     */
    private final static int LIST = 1, TYPE = 2;
    private SwipeRefreshLayout refreshableView;
    private RecyclerView mRecyclerView, mRecyclerPop;
    private RelativeLayout btnBack, btnType, btnOrder;
    private TextView txtTitle;

    private LineViewAdapter adapter;
    private SimpleCheckViewAdapter adapterPop;
    private List<LineModel> lstData;
    private List<TypeModel> lstPopData, lstType, lstOrder;
    /**
     * Completion flag per data source, keyed by LIST and TYPE; false while a request is pending
     * and true once it ended in any way.
     */
    private Map<Integer, Boolean> mapRefresh;
    private Handler handler = new Handler();

    /**
     * Set while a delayed load-more is queued, so repeated idle scroll events at the bottom queue
     * only one page request.
     */
    private boolean isLoading = false;
    /**
     * start is the page number sent to the server: 0 before the first load, reset to 1 for a fresh
     * list, then raised by one per extra page; limit is the page size.
     */
    private int start = 0, limit = 20;
    private String keyword = "", beginTime = "", endTime = "", city = "", orderCode = "", filters = "";
    /**
     * View id of the tab whose entries the popup last showed; 0 until a tab is tapped, so the
     * first tap always opens the popup.
     */
    private int currentTabId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        HelperMethod.setFullScreen(getActivity());
        setContentView(R.layout.activity_line);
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
        refreshableView = (SwipeRefreshLayout) findViewById(R.id.refreshable_view);
        mRecyclerView = (RecyclerView) findViewById(R.id.content_view);
        mRecyclerPop = (RecyclerView) findViewById(R.id.content_pop);
        btnBack = (RelativeLayout) findViewById(R.id.btn_back);
        txtTitle = (TextView) findViewById(R.id.txt_title);
        btnType = (RelativeLayout) findViewById(R.id.btn_type);
        btnOrder = (RelativeLayout) findViewById(R.id.btn_order);

        initBackground();
        lstData = new ArrayList<>();
        lstType = new ArrayList<>();
        lstOrder = new ArrayList<>();
        lstPopData = new ArrayList<>();
        mapRefresh = new HashMap<>();
        adapter = new LineViewAdapter(getActivity(), lstData);
        adapterPop = new SimpleCheckViewAdapter(getActivity(), lstPopData);
        refreshableView.setColorSchemeResources(R.color.color_50b100);
        // The spinner stops 150 px below its start, with no scaling.
        refreshableView.setProgressViewEndTarget(false, 150);
        final LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerPop.setLayoutManager(new LinearLayoutManager(getActivity()));
        mRecyclerView.setAdapter(adapter);
        mRecyclerPop.setAdapter(adapterPop);
        initData();

        btnBack.setOnClickListener(this);
        btnType.setOnClickListener(this);
        btnOrder.setOnClickListener(this);
        // Posted so the first load starts after the layout has been attached, letting the spinner
        // that refreshView turns on actually show.
        refreshableView.post(new Runnable() {
            @Override
            public void run() {
                // 0: refresh both the list and the types
                refreshView(0, 0);
            }
        });
        refreshableView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Mode 1 shows the spinner and restarts paging at page 1; type 0 reloads the type
                // list as well.
                refreshView(0, 1);
            }
        });
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Paging goes on only while the list holds at least start*limit rows, which is
                // true only when every page so far came back full. With limit 20 and start 1, 20
                // rows give 20 <= 20, so more can load; 15 rows give 20 > 15, so the footer is
                // hidden instead.
                if (!refreshableView.isRefreshing() && start * limit <= lstData.size()) {
                    final int lastVisibleItem = layoutManager.findLastVisibleItemPosition();
                    // True only when the last row, the adapter footer, is on screen.
                    if (lastVisibleItem + 1 == adapter.getItemCount()) {
                        adapter.setFooterVisibility(true);
                        if (newState == RecyclerView.SCROLL_STATE_IDLE && !isLoading) {
                            isLoading = true;
                            // The footer shows for about a second before the next page is
                            // requested; mode 2 keeps the spinner off and advances start.
                            new Handler() {
                                @Override
                                public void handleMessage(Message msg) {
                                    refreshView(LIST, 2);
                                    isLoading = false;
                                }
                            }.sendEmptyMessageDelayed(0, 1000);
                        }
                    }
                } else {
                    adapter.setFooterVisibility(false);
                    adapter.notifyItemRemoved(adapter.getItemCount());
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Any scroll movement hides the footer again; it returns only when scrolling
                // settles at the bottom.
                adapter.setFooterVisibility(false);
            }
        });
        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                LineModel cur = lstData.get(position);
                Bundle bundle = new Bundle();
                bundle.putParcelable("model", cur);
                HelperActivity.startActivity(getActivity(), bundle, LineDetailActivity.class);
            }

            @Override
            public void onItemLongClick(View view, int position) {

            }
        });
        adapterPop.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                TypeModel cur = lstPopData.get(position);
                // Single choice: only the entry whose id matches the tapped one stays checked in
                // the popup.
                for (int k = 0; k < lstPopData.size(); k++) {
                    TypeModel mModel = lstPopData.get(k);
                    mModel.setChecked(mModel.getId().equals(cur.getId()));
                }
                adapterPop.notifyDataSetChanged();
                if (currentTabId == btnOrder.getId()) {
                    // The same check is applied to the tab's own list, so the choice still shows
                    // when lstPopData is refilled from it next time.
                    for (int k = 0; k < lstOrder.size(); k++) {
                        TypeModel mModel = lstOrder.get(k);
                        mModel.setChecked(mModel.getId().equals(cur.getId()));
                    }
                    changeOrderBy(cur);
                } else {
                    for (int k = 0; k < lstType.size(); k++) {
                        TypeModel mModel = lstType.get(k);
                        mModel.setChecked(mModel.getId().equals(cur.getId()));
                    }
                    changeType(cur);
                }
                showPopWindow(false);
                // Only the product list reloads, and mode 1 restarts from page 1 with the new
                // orderCode or filters.
                refreshView(LIST, 1);
            }

            @Override
            public void onItemLongClick(View view, int position) {

            }
        });
        findViewById(R.id.toolbar).setOnTouchListener(this);
        mRecyclerPop.setOnTouchListener(this);
    }

    //region 初始化背景

    /**
     * 初始化进行背景的绑定
     */
    private void initBackground() {
        HelperMethod.setBackgroundDrawable(getActivity(), btnBack.getChildAt(0), R.drawable.action_back1);
        HelperMethod.setBackgroundDrawable(getActivity(), ((LinearLayout) btnType.getChildAt(0)).getChildAt(0), R.drawable.action_tab1);
        HelperMethod.setBackgroundDrawable(getActivity(), ((LinearLayout) btnOrder.getChildAt(0)).getChildAt(0), R.drawable.action_tab2);
    }

    /**
     * Undoes initBackground on the same three views when the activity is destroyed.
     */
    private void gcBackground() {
        HelperMethod.clearBackgroundDrawable(btnBack.getChildAt(0));
        HelperMethod.clearBackgroundDrawable(((LinearLayout) btnType.getChildAt(0)).getChildAt(0));
        HelperMethod.clearBackgroundDrawable(((LinearLayout) btnOrder.getChildAt(0)).getChildAt(0));
        HelperMethod.clearBitmapDrawable(getActivity());
    }

    //endregion

    //region 加载数据

    /**
     * 初始化数据
     */
    private void initData() {
        txtTitle.setText("旅行列表");
        lstOrder.clear();
        // Two sort entries; the id of the chosen one is sent as orderCode.
        lstOrder.add(new TypeModel("2", "", "最热"));
        lstOrder.add(new TypeModel("1", "", "最新"));
        // Resets the type filter to the empty-id entry and the order to the first sort entry.
        // showPopWindow(false) then leaves a Boolean tag on mRecyclerPop, which onClick casts and
        // unboxes on every tab tap.
        changeType(null);
        changeOrderBy(null);
        changeType(null);
        showPopWindow(false);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                getActivity().onBackPressed();
                break;
            case R.id.btn_type:
            case R.id.btn_order:
                // Tapping the tab that is already active toggles the popup, using the visibility
                // stored in its tag.
                if (currentTabId == v.getId()) {
                    lstPopData.clear();
                    lstPopData.addAll(v.getId() == R.id.btn_order ? lstOrder : lstType);
                    showPopWindow(!(Boolean) mRecyclerPop.getTag());
                } else {
                    lstPopData.clear();
                    lstPopData.addAll(v.getId() == R.id.btn_order ? lstOrder : lstType);
                    // In this branch currentTabId differs from the tapped id, so the argument is
                    // always true: switching tabs opens the popup with the new tab's list.
                    showPopWindow(currentTabId != v.getId() || !(Boolean) mRecyclerPop.getTag());
                    currentTabId = v.getId();
                }
                break;
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Only the first touch-down closes the popup; returning false lets the touched view still
        // handle the event.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            showPopWindow(false);
        }
        return false;
    }
    //endregion

    private void refreshView(int type, int mode) {
        // Modes 0 and 1 show the spinner; mode 2, load-more, keeps it hidden.
        refreshableView.setRefreshing(mode < 2);
        controlRefreshView();
        // controlRefreshView has just set both flags to false. For type LIST or TYPE, every other
        // flag is set back to true, so only that source reloads. Type 0 is not a key, so both stay
        // false and both reload.
        if (mapRefresh.containsKey(type)) {
            Object[] arrKey = mapRefresh.keySet().toArray();
            for (Object key : arrKey) {
                if (type != (int) key) {
                    mapRefresh.put((int) key, true);
                }
            }
        }
        // Get is unboxed here; the two keys are always present because controlRefreshView put them
        // just before.
        if (!mapRefresh.get(LIST)) refreshListView(mode);
        if (!mapRefresh.get(TYPE)) refreshTypeView();
    }

    /**
     * 刷新分类数据
     */
    private void refreshTypeView() {
        VolleyRequest.StringRequestPost("http://api.example/sindar/smartourist/app/interfaces/common/getTypesList", new VolleyListener<String>() {
            @Override
            public void onSuccess(String response) {
                refreshTypeData(response);
            }

            @Override
            public void onError(VolleyError volleyError) {
                // The flag is set on error and on cancel too; otherwise the poll in
                // controlRefreshView would keep running and the spinner would never stop.
                mapRefresh.put(TYPE, true);
                Functions.ShowExceptionLog("异常：" + getActivity().getClass().getSimpleName() + " --> refreshTypeView()方法");
                volleyError.printStackTrace();
            }

            @Override
            public void onCancel() {
                mapRefresh.put(TYPE, true);
            }
        }, new HashMap<String, String>() {{
            put("type", "12");
        }});
    }

    /**
     * 刷新分类数据
     */
    private void refreshTypeData(String json) {
        try {
            // The list is rebuilt each time, starting with an empty-id entry that is checked only
            // while no type filter is set.
            lstType.clear();
            TypeModel tActivity = new TypeModel("", "", "全部");
            tActivity.setChecked(filters.equals(tActivity.getId()));
            lstType.add(tActivity);
            JSONObject jsonObject = new JSONObject(json);
            // When success is not "T", lstType keeps just the leading empty-id entry; the finally
            // block still marks the type load done.
            if (jsonObject.getString("success").equalsIgnoreCase("T")) {
                JSONArray subArray = jsonObject.getJSONArray("data");
                for (int j = 0; j < subArray.length(); j++) {
                    JSONObject dataObject = subArray.getJSONObject(j);
                    TypeModel mModel = new TypeModel();
                    mModel.setId(dataObject.getString("id"));
                    mModel.setName(dataObject.getString("name"));
                    lstType.add(mModel);
                }
            }
        } catch (Exception e) {
            Functions.ShowExceptionLog("异常：" + getActivity().getClass().getSimpleName() + " --> refreshTypeData()方法");
            e.printStackTrace();
        } finally {
            mapRefresh.put(TYPE, true);
        }
    }

    /**
     * 刷新列表数据
     */
    private void refreshListView(int mode) {
        // Mode 2 asks for the next page; any other mode restarts at page 1, which refreshListData
        // uses to replace rather than append.
        if (mode == 2) start++;
        else start = 1;
        VolleyRequest.StringRequestPost("http://api.example/sindar/smartourist/app/interfaces/travel/getAllTravelProductList", new VolleyListener<String>() {
            @Override
            public void onSuccess(String response) {
                refreshListData(response);
            }

            @Override
            public void onError(VolleyError volleyError) {
                mapRefresh.put(LIST, true);
                // A failed extra page moves start back, so the next load-more asks for the same
                // page again. For example, a failure on page 3 leaves start at 2, and the next
                // attempt requests 3 again.
                if (start > 1) start--;
                ToastUtil.showShort(getActivity(), com.tools.R.string.net_exception);
                Functions.ShowExceptionLog("异常：" + getActivity().getClass().getSimpleName() + " --> refreshListView()方法");
                volleyError.printStackTrace();
            }

            @Override
            public void onCancel() {
                mapRefresh.put(LIST, true);
            }
        }, new HashMap<String, String>() {{
            put("orderCode", orderCode);
            put("strLabelId", filters);
            // Values captured when the request is built, so later changes to start do not change
            // this request.
            put("page", start + "");
            put("limit", limit + "");
        }});
    }

    /**
     * 刷新列表数据
     */
    private void refreshListData(String json) {
        try {
            // Page 1 replaces the list and later pages append to it. If parsing fails after this
            // clear, the list stays empty.
            if (start == 1) lstData.clear();
            JSONObject jsonObject = new JSONObject(json);
            if (jsonObject.getString("success").equalsIgnoreCase("T")) {
                JSONArray subArray = jsonObject.getJSONArray("data");
                for (int j = 0; j < subArray.length(); j++) {
                    JSONObject dataObject = subArray.getJSONObject(j);
                    LineModel mModel = new LineModel();
                    mModel.setId(dataObject.getString("id"));
                    mModel.setCompanyId(dataObject.getString("agencyId"));
                    mModel.setImage(HelperMethod.dealImagePath(dataObject.getString("picture")));
                    mModel.setTitle(dataObject.getString("title"));
                    mModel.setIntro(dataObject.getString("introduce"));
                    mModel.setDesc(dataObject.getString("costDesc"));
                    mModel.setContent(dataObject.getString("content"));
                    mModel.setPhone(dataObject.getString("phone"));
                    mModel.setBeginTime(HelperMethod.removeNull(dataObject, "startDate"));
                    mModel.setEndTime(HelperMethod.removeNull(dataObject, "endDate"));
                    // Numeric and optional fields go through HelperMethod, while getString fields
                    // are required: a missing one throws and ends the whole parse in the catch
                    // below.
                    mModel.setDays(HelperMethod.dealInt(dataObject, "days"));
                    mModel.setPlaceFrom(dataObject.getString("homePosition"));
                    mModel.setPlaceTo(dataObject.getString("destination"));
                    mModel.setPersonNum(HelperMethod.dealInt(dataObject, "peopleNum"));
                    mModel.setMaxPersons(HelperMethod.dealInt(dataObject, "realPeopleNum"));
                    mModel.setPrice(HelperMethod.dealDouble(dataObject, "checkPrice"));
                    mModel.setDiffPrice(HelperMethod.dealDouble(dataObject, "diffPrice"));
                    mModel.setAdultPrice(HelperMethod.dealDouble(dataObject, "adultPrice"));
                    mModel.setChildPrice(HelperMethod.dealDouble(dataObject, "childrenPrice"));
                    mModel.setPriceType(HelperMethod.dealInt(dataObject, "priceType"));
                    // The foreign flag is set only when the type field equals "2".
                    mModel.setForeign(dataObject.getString("type").equals("2"));

                    if(!dataObject.isNull("labelJson")){
                        JSONArray lstTypeArray = dataObject.getJSONArray("labelJson");
                        // This local list shadows the lstType field, so product labels never touch
                        // the filter list.
                        List<TypeModel> lstType = new ArrayList<>();
                        for(int k=0; k<lstTypeArray.length(); k++){
                            JSONObject typeObject = lstTypeArray.getJSONObject(k);
                            TypeModel typeModel = new TypeModel();
                            typeModel.setId(typeObject.getString("productLabelId"));
                            typeModel.setName(typeObject.getString("productLabelName"));
                            // Labels with an empty name are dropped.
                            if(!TextUtils.isEmpty(typeModel.getName())){
                                lstType.add(typeModel);
                            }
                        }
                        mModel.setTypes(lstType);
                    }
                    lstData.add(mModel);
                }
            } else if (start > 1) {
                ToastUtil.showShort(getActivity(), jsonObject.getString("message"));
            }
        } catch (Exception e) {
            ToastUtil.showShort(getActivity(), com.tools.R.string.data_exception);
            Functions.ShowExceptionLog("异常：" + getActivity().getClass().getSimpleName() + " --> refreshListData()方法");
            e.printStackTrace();
        } finally {
            mapRefresh.put(LIST, true);
            // After a fresh first page the list scrolls back to the top, so the new results are
            // shown from the start.
            if (start == 1 && lstData.size() > 0) mRecyclerView.scrollToPosition(0);
        }
    }

    //region 控制刷新

    /**
     * 控制刷新
     */
    private void controlRefreshView() {
        // Both flags start false on every refresh; refreshView then marks the source it skips as
        // done.
        mapRefresh.clear();
        mapRefresh.put(LIST, false);
        mapRefresh.put(TYPE, false);
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Checks each flag on the main thread and posts itself again every 100 ms until
                // all are true. It then stops the spinner and redraws the list, including the
                // footer row at the end.
                boolean result = true;
                Object[] arrKey = mapRefresh.keySet().toArray();
                for (Object key : arrKey) {
                    if (!mapRefresh.get(key)) {
                        result = false;
                        break;
                    }
                }
                if (result) {
                    refreshableView.setRefreshing(false);
                    adapter.notifyDataSetChanged();
                    adapter.notifyItemRemoved(adapter.getItemCount());
                } else {
                    handler.postDelayed(this, 100);
                }
            }
        });
    }
    //endregion

    //region 另类功能

    /**
     * 显示或隐藏弹窗
     */
    private void showPopWindow(boolean isChecked) {
        // The popup does not open for a list with at most one entry, so it is never shown empty or
        // with only a single choice.
        if (isChecked && lstPopData.size() <= 1) isChecked = false;
        // The tag records the shown state so onClick can toggle it later.
        mRecyclerPop.setTag(isChecked);
        mRecyclerPop.setVisibility(isChecked ? View.VISIBLE : View.GONE);
        if (isChecked) adapterPop.notifyDataSetChanged();
    }

    /**
     * 改变分类
     */
    private void changeType(TypeModel mModel) {
        // Null means the default empty-id entry, which clears the filter.
        if (mModel == null) mModel = new TypeModel("", "", "全部");
        // The second child of the type tab shows only while a real type is chosen, that is, while
        // the id is not empty.
        btnType.getChildAt(1).setVisibility(TextUtils.isEmpty(mModel.getId()) ? View.GONE : View.VISIBLE);
        ((TextView) ((LinearLayout) btnType.getChildAt(0)).getChildAt(1)).setText(mModel.getName());
        // filters is sent as strLabelId, and refreshTypeData compares it to decide which entry
        // starts checked.
        filters = mModel.getId();
    }

    /**
     * 改变排序
     */
    private void changeOrderBy(TypeModel mModel) {
        if (mModel == null) {
            // Null selects the first sort entry and checks it, so lstOrder must already be filled,
            // as initData does first.
            mModel = lstOrder.get(0);
            mModel.setChecked(true);
        }
        ((TextView) ((LinearLayout) btnOrder.getChildAt(0)).getChildAt(1)).setText(mModel.getName());
        orderCode = mModel.getId();
    }
    //endregion

    //region 生成假数据

    /**
     * 生成假数据-分类
     */
    private void createJsonTestType() {
        try {
            String[] arrName = new String[]{"海岛型", "森林型", "山地型", "平原型", "亲子类", "团建类", "游学类", "训练类"};
            JSONArray lstObject = new JSONArray();
            for (int k = 0; k < arrName.length; k++) {
                JSONObject cur = new JSONObject();
                cur.put("id", k);
                cur.put("name", arrName[k]);
                lstObject.put(cur);
            }
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("success", "T");
            jsonObject.put("message", "");
            jsonObject.put("data", lstObject);
            refreshTypeData(jsonObject.toString());
        } catch (Exception e) {
            ToastUtil.showShort(getActivity(), com.tools.R.string.data_exception);
            Functions.ShowExceptionLog("异常：" + getActivity().getClass().getSimpleName() + " --> createJsonTestType()方法");
            e.printStackTrace();
        }
    }

    /**
     * 生成假数据-列表
     */
    private void createJsonTestList() {
        try {
            Random mRandom = new Random();
            Calendar calendar = Calendar.getInstance();
            String[] arrName = new String[]{"湖北恩施利川古河床经典穿越", "苏州灵岩山-天平山穿越", "重庆金佛山东坡-北坡穿越",
                    "广州从化天堂顶穿越", "四川彭州葛仙山－白鹿镇山野穿越", "北京西灵山穿越", "广东梅州明山嶂-铜鼓嶂穿越", "南宁大明山龙头峰穿越",
                    "四川龙眼穿越", "河北小五台山五台连穿"};
            String[] arrType = new String[]{"海岛型", "森林型", "山地型", "平原型", "亲子类", "团建类", "游学类", "训练类"};
            JSONArray lstObject = new JSONArray();
            for (int k = 0; k < arrName.length; k++) {
                // Every sample product starts and ends on the first day of the current month.
                calendar.set(Calendar.DAY_OF_MONTH, 1);
                JSONArray lstTypeObject = new JSONArray();
                // The bound is drawn again on each pass, so a product gets a varying number of
                // labels taken from the start of arrType, with ids 0 upward.
                for (int d = 0; d < mRandom.nextInt(arrType.length); d++) {
                    JSONObject curType = new JSONObject();
                    curType.put("productLabelId", d);
                    curType.put("productLabelName", arrType[d]);
                    lstTypeObject.put(curType);
                }
                JSONObject cur = new JSONObject();
                cur.put("id", k);
                cur.put("agencyId", k);
                cur.put("picture", "camp.jpg");
                cur.put("title", arrName[k]);
                cur.put("introduce", "旅游产品简介");
                cur.put("costDesc", "旅游产品费用说明");
                cur.put("content", "旅游产品图文详情");
                cur.put("phone", "0532-0000000");
                cur.put("startDate", TimeUtil.Time2String(calendar.getTime(), "yyyy-MM-dd"));
                cur.put("endDate", TimeUtil.Time2String(calendar.getTime(), "yyyy-MM-dd"));
                cur.put("days", 1 + mRandom.nextInt(10));
                cur.put("homePosition", "山东省淄博市");
                cur.put("destination", "山东省青岛市");
                cur.put("peopleNum", mRandom.nextInt(999));
                cur.put("realPeopleNum", mRandom.nextInt(9));
                cur.put("checkPrice", mRandom.nextInt(9999));
                cur.put("diffPrice", 100);
                cur.put("adultPrice", mRandom.nextInt(9999));
                cur.put("childrenPrice", mRandom.nextInt(9999));
                cur.put("priceType", 1 + mRandom.nextInt(2));
                cur.put("type", 1 + mRandom.nextInt(2));
                cur.put("labelJson", lstTypeObject);
                lstObject.put(cur);
            }
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("success", "T");
            jsonObject.put("message", "");
            jsonObject.put("data", lstObject);
            refreshListData(jsonObject.toString());
        } catch (Exception e) {
            ToastUtil.showShort(getActivity(), com.tools.R.string.data_exception);
            Functions.ShowExceptionLog("异常：" + getActivity().getClass().getSimpleName() + " --> createJsonTestList()方法");
            e.printStackTrace();
        }
    }
    //endregion

    private Activity getActivity() {
        return this;
    }
}

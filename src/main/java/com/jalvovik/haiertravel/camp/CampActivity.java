/*
 * Shows a pull-to-refresh, paged list of camps that can be filtered by keyword, city, sort order
 * and type, and opens a camp's detail, a map or a city picker. Every load goes through
 * refreshView. It resets the per-source completion flags in mapRefresh, starts a poller that stops
 * the spinner once all flags are true, and then sends only the requests whose flag is still false.
 * The list request posts keyword, city, orderCode, filters and page; its parser refills lstData on
 * page 1 and appends on later pages. The sort and type buttons share one popup list, lstPopData,
 * whose selection updates those filter fields and reloads page 1. initData must run before any
 * click, because it seeds the sort options and the popup's Boolean tag.
 */
package com.jalvovik.haiertravel.camp;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.cosmoplat.rv.R;
import com.jalvovik.extend.adapters.SimpleCheckViewAdapter;
import com.jalvovik.extend.adapters.camp.CampViewAdapter;
import com.jalvovik.extend.helpers.HelperData;
import com.jalvovik.extend.helpers.HelperMethod;
import com.jalvovik.extend.models.single.ImageModel;
import com.jalvovik.extend.models.single.TypeModel;
import com.jalvovik.extend.models.travel.camp.CampModel;
import com.jalvovik.haiertravel.single.city.CitySelectActivity;
import com.tools.Functions;
import com.tools.helpers.HelperActivity;
import com.tools.interfaces.OnItemClickListener;
import com.tools.utils.InputMethodManagerUtil;
import com.tools.utils.ToastUtil;
import com.tools.utils.VolleyUtil.VolleyListener;
import com.tools.utils.VolleyUtil.VolleyRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

public class CampActivity extends AppCompatActivity implements View.OnClickListener, View.OnTouchListener {

    /**
     * Keys of mapRefresh and values for refreshView's type argument; any other type value (0 is
     * used) reloads all three sources.
     */
    private final static int LIST = 1;
    private final static int TYPE = 2;
    private final static int CITY = 3;

    /**
     * Created with the activity on the main thread, so the completion poller posted by
     * controlRefreshView runs there.
     */
    private Handler handler = new Handler();

    /**
     * Set while a delayed load-more is pending, so later scroll-idle events don't queue a second
     * one. It is cleared right after that load's request is sent, not when its answer arrives.
     */
    private boolean isLoading = false;
    /**
     * Counts list requests; only the answer to the latest one is applied.
     */
    private int listRequestId = 0;
    /**
     * View id of the sort or type button whose options currently fill lstPopData; 0 until one is
     * tapped.
     */
    private int currentTabId;
    /**
     * 1-based page number of the last list request, 0 before the first load; together with limit
     * it decides whether more pages may exist.
     */
    private int start = 0;
    private int limit = 10;

    /**
     * Current search and filter values posted with every list request; each starts empty and is
     * set by the search box, the city picker, the sort popup and the type popup.
     */
    private String keyword = "";
    private String city = "";
    private String orderCode = "";
    private String filters = "";

    private RelativeLayout btnBack;
    private RelativeLayout btnCity;
    private RelativeLayout btnOrder;
    private RelativeLayout btnType;
    private LinearLayout btnMap;

    private EditText txtSearch;

    private SwipeRefreshLayout refreshableView;
    private RecyclerView mRecyclerView;
    private RecyclerView mRecyclerPop;

    private CampViewAdapter adapter;
    private SimpleCheckViewAdapter adapterPop;

    /**
     * After being handed to the adapters these lists are only cleared and refilled, never
     * reassigned.
     */
    private List<CampModel> lstData;
    private List<TypeModel> lstType;
    private List<TypeModel> lstOrder;
    /**
     * Holds the very TypeModel objects of lstOrder or lstType, since addAll copies references, so
     * checking an entry here also marks it in its source list.
     */
    private List<TypeModel> lstPopData;

    /**
     * Completion flag per source (LIST, TYPE, CITY): false while its request is outstanding, true
     * once it is answered, failed, cancelled or not requested.
     */
    private Map<Integer, Boolean> mapRefresh;

    private InputMethodManagerUtil immUtil;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        HelperMethod.setFullScreen(this);
        setContentView(R.layout.activity_camp);
        initView();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The string extra "data" becomes both the button label and the city filter, then page 1
        // reloads with the spinner shown.
        if (resultCode == 3003&&data!=null) {
            changeCity(data.getStringExtra("data"));
            refreshView(LIST,1);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        HelperMethod.onBackPressed(this);
    }

    @Override
    protected void onDestroy() {
        // gcBackground walks the same view paths that initBackground set, releasing their
        // drawables after the superclass teardown.
        super.onDestroy();
        gcBackground();
    }

    /**
     * Binds views, sets up both lists, loads the static options and wires every listener; the
     * first load is posted to the refresh view so it runs once the view is attached and the
     * spinner can display.
     */
    private void initView() {
        refreshableView = findViewById(R.id.refreshable_view);
        mRecyclerView = findViewById(R.id.content_view);
        mRecyclerPop = findViewById(R.id.content_pop);

        btnBack = findViewById(R.id.btn_back);
        btnCity = findViewById(R.id.btn_city);
        btnOrder = findViewById(R.id.btn_order);
        btnType = findViewById(R.id.btn_type);
        btnMap = findViewById(R.id.btn_map);
        txtSearch = findViewById(R.id.txt_search);

        // Must run after the buttons are bound, because it reaches into fixed child positions of
        // each button layout.
        initBackground();

        lstData = new ArrayList<>();
        lstType = new ArrayList<>();
        lstOrder = new ArrayList<>();
        lstPopData = new ArrayList<>();
        mapRefresh = new HashMap<>();

        adapter = new CampViewAdapter(getActivity(), lstData);
        adapterPop = new SimpleCheckViewAdapter(getActivity(), lstPopData);

        /*下拉刷新*/
        refreshableView.setColorSchemeResources(R.color.color_50b100);
        refreshableView.setProgressViewEndTarget(false, 150);

        final LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerPop.setLayoutManager(new LinearLayoutManager(getActivity()));
        mRecyclerView.setAdapter(adapter);
        mRecyclerPop.setAdapter(adapterPop);
        immUtil = new InputMethodManagerUtil(getActivity());

        // initData sets the labels and the popup tag that onClick later casts to boolean, so it
        // has to run before the click listeners can fire.
        initData();

        btnBack.setOnClickListener(this);
        btnCity.setOnClickListener(this);
        btnOrder.setOnClickListener(this);
        btnType.setOnClickListener(this);
        btnMap.setOnClickListener(this);

        refreshableView.post(new Runnable() {
            @Override
            public void run() {
                // Type 0 with mode 0 shows the spinner and fetches the list, the type options and
                // the camp cities together.
                refreshView(0,0);
            }
        });
        refreshableView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh also reloads all three sources and restarts the list at page 1.
                refreshView(0,1);
            }
        });
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // More pages are assumed only while every page so far came back full. With limit
                // 10 and start 2, 20 items pass (20 <= 20), but 17 items fail, which hides the
                // footer and stops further loading.
                if (!refreshableView.isRefreshing() && start * limit <= lstData.size()) {
                    // When the last adapter position is visible the footer is shown, and once
                    // scrolling stops the next page is scheduled after a one-second delay.
                    if (layoutManager.findLastVisibleItemPosition() + 1 == adapter.getItemCount()) {
                        adapter.setFooterVisibility(true);
                        if (newState == RecyclerView.SCROLL_STATE_IDLE && !isLoading) {
                            isLoading = true;
                            // This Handler is created on the main thread, so the delayed load runs
                            // there; isLoading is reset as soon as the request has been sent.
                            new Handler() {
                                @Override
                                public void handleMessage(Message msg) {
                                    refreshView(LIST,2);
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
                // Any movement hides the footer again; it only reappears on the next scroll-state
                // change at the bottom.
                adapter.setFooterVisibility(false);
            }
        });
        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The tapped camp is passed whole, as a Parcelable under "model", to the detail
                // screen.
                CampModel model = lstData.get(position);
                Bundle bundle = new Bundle();
                bundle.putParcelable("model", model);
                HelperActivity.startActivity(getActivity(), bundle, CampDetailActivity.class);
            }

            @Override
            public void onItemLongClick(View view, int position) {
            }
        });
        adapterPop.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Single selection: every entry with the tapped id is checked and every other one
                // is cleared.
                TypeModel model = lstPopData.get(position);
                for (int i = 0; i < lstPopData.size(); i++) {
                    TypeModel value = lstPopData.get(i);
                    value.setChecked(value.getId().equals(model.getId()));
                }
                adapterPop.notifyDataSetChanged();
                // currentTabId tells which source list filled the popup; the same ids are marked
                // there, and the chosen option is then applied as orderCode or filters.
                if (currentTabId == btnOrder.getId()) {
                    for (int i = 0; i < lstOrder.size(); i++) {
                        TypeModel value = lstOrder.get(i);
                        value.setChecked(value.getId().equals(model.getId()));
                    }
                    changeOrderBy(model);
                } else {
                    for (int i = 0; i < lstType.size(); i++) {
                        TypeModel value = lstType.get(i);
                        value.setChecked(value.getId().equals(model.getId()));
                    }
                    changeType(model);
                }
                // The popup closes and only the list is requested again (type LIST), starting at
                // page 1 with the new option.
                showPopWindow(false);
                refreshView(LIST,1);
            }

            @Override
            public void onItemLongClick(View view, int position) {
            }
        });
        // A touch-down on the toolbar, the popup list or the search box closes the popup through
        // onTouch.
        findViewById(R.id.toolbar).setOnTouchListener(this);
        mRecyclerPop.setOnTouchListener(this);
        /*搜索框输入监听*/
        txtSearch.setOnTouchListener(this);
        txtSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(final Editable s) {
                // Each text change posts its own one-second delayed search that reads the text
                // when it runs. Typing three characters quickly therefore sends three page-1
                // requests, and listRequestId ensures only the last answer is shown.
                txtSearch.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        keyword = txtSearch.getText().toString().trim();
                        HelperMethod.clearFocus(immUtil, txtSearch);
                        refreshView(LIST,1);
                    }
                }, 1000);
            }
        });
        // The keyboard's search action searches at once, without the delay, and consumes the
        // action; other actions fall through to default handling.
        txtSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    keyword = txtSearch.getText().toString().trim();
                    HelperMethod.clearFocus(immUtil, txtSearch);
                    refreshView(LIST,1);
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * The view paths depend on the layout: child 1 of the city button's inner layout, child 0 of
     * the sort and type inner layouts, and the first child of the back and map buttons.
     */
    private void initBackground() {
        HelperMethod.setBackgroundDrawable(getActivity(), btnBack.getChildAt(0), R.drawable.action_back1);
        HelperMethod.setBackgroundDrawable(getActivity(), ((LinearLayout) btnCity.getChildAt(0)).getChildAt(1), R.drawable.action_tab3);
        HelperMethod.setBackgroundDrawable(getActivity(), ((LinearLayout) btnOrder.getChildAt(0)).getChildAt(0), R.drawable.action_tab2);
        HelperMethod.setBackgroundDrawable(getActivity(), ((LinearLayout) btnType.getChildAt(0)).getChildAt(0), R.drawable.action_tab1);
        HelperMethod.setBackgroundDrawable(getActivity(), btnMap.getChildAt(0), R.drawable.action_map);
        HelperMethod.setBackgroundDrawable(getActivity(),findViewById(R.id.img_glass),R.drawable.action_search2);
    }

    /**
     * Mirror of initBackground over the same views, followed by a general bitmap release from
     * HelperMethod.
     */
    private void gcBackground() {
        HelperMethod.clearBackgroundDrawable(btnBack.getChildAt(0));
        HelperMethod.clearBackgroundDrawable(((LinearLayout) btnCity.getChildAt(0)).getChildAt(1));
        HelperMethod.clearBackgroundDrawable(((LinearLayout) btnOrder.getChildAt(0)).getChildAt(0));
        HelperMethod.clearBackgroundDrawable(((LinearLayout) btnType.getChildAt(0)).getChildAt(0));
        HelperMethod.clearBackgroundDrawable(btnMap.getChildAt(0));
        HelperMethod.clearBackgroundDrawable(findViewById(R.id.img_glass));
        HelperMethod.clearBitmapDrawable(getActivity());
    }

    /**
     * The two sort options are fixed here, and changeOrderBy(null) picks the second as the
     * default, so it must follow the fill. The final showPopWindow(false) also stores the popup's
     * Boolean tag.
     */
    private void initData() {
        lstOrder.clear();
        lstOrder.add(new TypeModel("3", "", "热度排序"));
        lstOrder.add(new TypeModel("4", "", "价格升序"));
        changeCity(null);
        changeOrderBy(null);
        changeType(null);
        showPopWindow(false);
    }

    @Override
    public void onClick(View v) {
        // Every button except sort and type closes the popup before acting.
        if (v.getId() != R.id.btn_order && v.getId() != R.id.btn_type) {
            showPopWindow(false);
        }
        switch (v.getId()) {
            case R.id.btn_back:
                getActivity().onBackPressed();
                break;
            case R.id.btn_city:
                // The picked city comes back through onActivityResult.
                HelperActivity.startActivityForResult(getActivity(), CitySelectActivity.class, 1000);
                break;
            case R.id.btn_order:
            case R.id.btn_type:
                // Tapping the tab that is already loaded toggles the popup, using its stored
                // visibility tag.
                if (currentTabId == v.getId()) {
                    showPopWindow(!(boolean) mRecyclerPop.getTag());
                } else {
                    // Switching tabs reloads lstPopData from that tab's options and opens the
                    // popup. In this branch currentTabId differs from the tapped id, so the
                    // condition passed is always true.
                    lstPopData.clear();
                    lstPopData.addAll(v.getId() == R.id.btn_order ? lstOrder : lstType);
                    showPopWindow(currentTabId != v.getId() || !(boolean) mRecyclerPop.getTag());
                    currentTabId = v.getId();
                }
                break;
            case R.id.btn_map:
                HelperActivity.startActivity(getActivity(),CampMapActivity.class);
                break;
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returns false so the touched view still receives and handles the event.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            showPopWindow(false);
        }
        return false;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // On each touch-down immUtil decides from the focused view and the event whether to hide
        // the keyboard, and if so focus is dropped too; the event is always passed on to super.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            View view = getCurrentFocus();
            if (immUtil.isShouldHideKeyboard(view, event)) {
                immUtil.hideKeyboard(view.getWindowToken());
                view.clearFocus();
            }
        }
        return super.dispatchTouchEvent(event);
    }

    /**
     * type picks the source to load: LIST, TYPE, CITY, or any other value for all three. Mode 0 or
     * 1 shows the spinner and starts the list at page 1, while mode 2 loads the next page without
     * the spinner.
     */
    private void refreshView(int type,int mode) {
        refreshableView.setRefreshing(mode<2);
        // Resets all three flags to false first, so the loop below can then mark unwanted sources
        // as already done.
        controlRefreshView();

        // For type LIST the TYPE and CITY flags become true, leaving only the list request; for
        // type 0 no key matches and all three requests are sent.
        if(mapRefresh.containsKey(type)) {
            for(Object key: mapRefresh.keySet().toArray()) {
                if(type!=(Integer) key) {
                    mapRefresh.put((Integer) key, true);
                }
            }
        }

        if (!mapRefresh.get(LIST)) {
            refreshListView(mode);
        }
        if (!mapRefresh.get(TYPE)) {
            refreshTypeView();
        }
        if(!mapRefresh.get(CITY)){
            // The city query's result is not read here; any message back only marks CITY done so
            // the spinner can stop.
            HelperData.queryCampCity(getActivity(), new Handler(){
                @Override
                public void handleMessage(Message msg) {
                    mapRefresh.put(CITY,true);
                }
            });
        }
    }

    /**
     * Fetches the type options with a fixed type parameter. Success feeds refreshTypeData, while
     * an error or cancel only marks TYPE done so the spinner is not held.
     */
    private void refreshTypeView() {
        /* 请求数据 */
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("type", "10");
        VolleyRequest.StringRequestPost("http://api.travel.example/sindar/smartourist/app/interfaces/common/getTypesList", new VolleyListener<String>() {

            @Override
            public void onSuccess(String response) {
                refreshTypeData(response);
            }

            @Override
            public void onError(VolleyError error) {
                mapRefresh.put(TYPE,true);
                Functions.ShowExceptionLog("异常：" + getActivity().getClass().getSimpleName() + " --> refreshTypeView()方法");
                error.printStackTrace();
            }

            @Override
            public void onCancel() {
                mapRefresh.put(TYPE,true);
            }
        }, params);
    }

    /**
     * lstType is rebuilt from scratch with the all entry first, which has an empty id and is
     * checked only when no type filter is set. Server entries are new objects and are not checked
     * here. A failed or malformed answer leaves just the all entry or a partial list, and TYPE is
     * marked done either way.
     */
    private void refreshTypeData(String response) {
        try {
            lstType.clear();
            TypeModel all = new TypeModel("", "", "全部");
            all.setChecked(filters.equals(all.getId()));
            lstType.add(all);

            JSONObject jsonObj = new JSONObject(response);
            // Only a success field equal to T, in any case, is read; any other answer keeps just
            // the all entry.
            if (jsonObj.getString("success").equalsIgnoreCase("T")) {
                JSONArray jsonArr = jsonObj.getJSONArray("data");
                for (int i = 0; i < jsonArr.length(); i++) {
                    JSONObject object = jsonArr.getJSONObject(i);
                    TypeModel m = new TypeModel();
                    m.setId(object.getString("id"));
                    m.setName(object.getString("name"));
                    lstType.add(m);
                }
            }
        } catch (Exception ex) {
            Functions.ShowExceptionLog("异常：" + getActivity().getClass().getSimpleName() + " --> refreshTypeData()方法");
            ex.printStackTrace();
        } finally {
            mapRefresh.put(TYPE, true);
        }
    }

    /**
     * start is bumped for mode 2 and reset to 1 otherwise, then sent as page. After a first load a
     * load-more sends page 2, and a new search sends page 1 again.
     */
    private void refreshListView(int mode) {
        if (mode == 2) {
            start++;
        } else {
            start = 1;
        }
        /* 请求数据 */
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("key", keyword);
        params.put("city", city);
        params.put("orderCode", orderCode);
        params.put("typesId", filters);
        params.put("page", String.valueOf(start));
        params.put("limit", String.valueOf(limit));
        // A slow answer to an older query is ignored here, including its error and cancel
        // handling, so it cannot overwrite results or roll back start for a newer one.
        final int requestId = ++listRequestId;
        VolleyRequest.StringRequestPost("http://api.travel.example/sindar/smartourist/app/interfaces/camp/findCampPageList", new VolleyListener<String>() {

            @Override
            public void onSuccess(String response) {
                if (requestId == listRequestId) {
                    refreshListData(response);
                }
            }

            @Override
            public void onError(VolleyError error) {
                if (requestId != listRequestId) {
                    return;
                }
                // A failed load-more undoes its page bump so the next attempt asks for the same
                // page; page 1 stays 1.
                if (start > 1) {
                    start--;
                }
                // LIST is marked done so the poller can stop the spinner.
                mapRefresh.put(LIST,true);
                ToastUtil.showShort(getActivity(), com.tools.R.string.net_exception);
                Functions.ShowExceptionLog("异常：" + getActivity().getClass().getSimpleName() + " --> refreshListView()方法");
                error.printStackTrace();
            }

            @Override
            public void onCancel() {
                if (requestId == listRequestId) {
                    if (start > 1) {
                        start--;
                    }
                    mapRefresh.put(LIST,true);
                }
            }
        }, params);
    }

    /**
     * Parses one page of camps into lstData: page 1 clears the list first, and later pages append.
     * A missing required field throws, which aborts the page at that item, keeps the items already
     * added and shows a data error toast.
     */
    private void refreshListData(String response) {
        boolean pageFailed = false;
        try {
            if (start == 1) {
                lstData.clear();
            }
            JSONObject jsonObj = new JSONObject(response);
            // A non-success answer on page 1 leaves the list empty without a message. On later
            // pages it shows the server message, and the finally block undoes the page bump.
            if (!jsonObj.getString("success").equalsIgnoreCase("T")) {
                if (start > 1) {
                    pageFailed = true;
                    ToastUtil.showShort(getActivity(), jsonObj.getString("message"));
                }
            } else {
                JSONArray jsonArr = jsonObj.getJSONArray("data");
                for (int i = 0; i < jsonArr.length(); i++) {
                    JSONObject object = jsonArr.getJSONObject(i);
                    CampModel m = new CampModel();
                    m.setId(object.getString("id"));
                    m.setName(object.getString("name"));
                    m.setPhone(object.getString("phone"));
                    m.setDesc(object.getString("description"));
                    // The address is the plain concatenation of province, city, district and
                    // location, with no separator.
                    m.setAddress(object.getString("province") + object.getString("city") + object.getString("district") + object.getString("location"));
                    m.setLongitude(HelperMethod.dealDouble(object, "longitude"));
                    m.setLatitude(HelperMethod.dealDouble(object, "latitude"));
                    m.setImage(HelperMethod.dealImagePath(object.getString("picture")));
                    m.setPrice(HelperMethod.dealDouble(object, "price"));
                    // Only chargeType 2 counts as free, and only selectionType 1 sets type 2;
                    // otherwise the model keeps its own defaults.
                    m.setFree(object.getString("chargeType").equals("2"));
                    if(object.getString("selectionType").equals("1")) {
                        m.setType(2);
                    }
                    m.setPanoramicPicture(HelperMethod.dealImagePath(object.getString("panoramicPicture")));
                    // panoramicSize is a JSON array stored in a string. Only its first element's
                    // width and height are used, and a null or empty value skips the block.
                    if (!object.isNull("panoramicSize") && !TextUtils.isEmpty(object.getString("panoramicSize"))) {
                        JSONArray tmp = new JSONArray(object.getString("panoramicSize"));
                        if (tmp.length() > 0) {
                            JSONObject temp = tmp.getJSONObject(0);
                            m.setWidth(HelperMethod.dealInt(temp, "width"));
                            m.setHeight(HelperMethod.dealInt(temp, "height"));
                        }
                    }
                    // typesId and typesName are parallel comma lists. Pairs are taken by position
                    // up to the shorter list, keeping at most two with a non-empty name: ids
                    // "1,2,3" with names "A,,C" keep 1/A and 3/C.
                    if (!object.isNull("typesId") && !object.isNull("typesName")) {
                        String[] id_arr = object.getString("typesId").split(",");
                        String[] name_arr = object.getString("typesName").split(",");
                        List<TypeModel> list = new ArrayList<>();
                        for (int j = 0; j < id_arr.length && j < name_arr.length && list.size() < 2; j++) {
                            TypeModel tmp = new TypeModel();
                            tmp.setId(id_arr[j]);
                            tmp.setName(name_arr[j]);
                            if(!TextUtils.isEmpty(tmp.getName())) {
                                list.add(tmp);
                            }
                        }
                        m.setTypes(list);
                    }
                    if (!object.isNull("managerRecommend")) {
                        // Splits on literal asterisks, which is why the regex escape is needed.
                        // Empty pieces are skipped and at most three are kept, so "a**b*c*d"
                        // yields a, b, c.
                        String[] tmp = object.getString("managerRecommend").split("\\*");
                        List<String> recommends = new ArrayList<>();
                        for (int j = 0; j < tmp.length && recommends.size() < 3; j++) {
                            if(!TextUtils.isEmpty(tmp[j])) {
                                recommends.add(tmp[j]);
                            }
                        }
                        m.setRecommends(recommends);
                    }
                    if (!object.isNull("characteristic")) {
                        String[] tmp = object.getString("characteristic").split("\\*");
                        List<String> feature = new ArrayList<>();
                        // Same rule as the recommendations, with a cap of four features.
                        for (int j = 0; j < tmp.length && feature.size() < 4; j++) {
                            if(!TextUtils.isEmpty(tmp[j])) {
                                feature.add(tmp[j]);
                            }
                        }
                        m.setFeatures(feature);
                    }
                    if (!object.isNull("promotionalLabel")) {
                        String[] tmp = object.getString("promotionalLabel").split("\\*");
                        List<String> promotions = new ArrayList<>();
                        // Same rule again, with a cap of two promotion labels.
                        for (int j = 0; j < tmp.length && promotions.size() < 2; j++) {
                            if(!TextUtils.isEmpty(tmp[j])) {
                                promotions.add(tmp[j]);
                            }
                        }
                        m.setPromotions(promotions);
                    }
                    if (!object.isNull("pictureArray")) {
                        // Unlike the other lists, picture paths have no cap; only those whose
                        // processed URL is empty are dropped.
                        String[] img_arr = object.getString("pictureArray").split(",");
                        List<ImageModel> list = new ArrayList<>();
                        for (int j = 0; j < img_arr.length; j++) {
                            ImageModel tmp = new ImageModel();
                            tmp.setUrl(HelperMethod.dealImagePath(img_arr[j]));
                            if(!TextUtils.isEmpty(tmp.getUrl())) {
                                list.add(tmp);
                            }
                        }
                        m.setImages(list);
                    }
                    lstData.add(m);
                }
            }
        } catch (Exception ex) {
            ToastUtil.showShort(getActivity(), com.tools.R.string.data_exception);
            Functions.ShowExceptionLog("异常：" + getActivity().getClass().getSimpleName() + " --> refreshListData()方法");
            ex.printStackTrace();
        } finally {
            // Runs even after an exception. LIST is marked done, a fresh page 1 with items jumps
            // back to the top, and a failed later page undoes its page bump.
            mapRefresh.put(LIST,true);
            if(start==1&&lstData.size()>0){
                mRecyclerView.scrollToPosition(0);
            }
            if (pageFailed) {
                start--;
            }
        }
    }

    /**
     * Clears and refills the flags, then posts a runnable that checks them on the main thread
     * every 100 ms until all are true. At that point it stops the spinner and refreshes the
     * adapter. Each call posts a new poller, and every poller reads the same map.
     */
    private void controlRefreshView() {
        mapRefresh.clear();
        mapRefresh.put(LIST, false);
        mapRefresh.put(TYPE, false);
        mapRefresh.put(CITY,false);
        handler.post(new Runnable() {
            @Override
            public void run() {
                boolean isComplete = true;
                for (Object key : mapRefresh.keySet().toArray()) {
                    if (!mapRefresh.get(key)) {
                        isComplete = false;
                        break;
                    }
                }
                if (isComplete) {
                    refreshableView.setRefreshing(false);
                    adapter.notifyDataSetChanged();
                    adapter.notifyItemRemoved(adapter.getItemCount());
                } else {
                    handler.postDelayed(this, 100);
                }
            }
        });
    }

    /**
     * Opening is refused unless the popup has more than one option, for example when the type list
     * holds only the all entry. The resulting state is kept as the view's tag, which onClick reads
     * to toggle.
     */
    private void showPopWindow(boolean visable) {
        if (visable) {
            visable = lstPopData.size() > 1;
        }
        mRecyclerPop.setTag(visable);
        mRecyclerPop.setVisibility(visable ? View.VISIBLE : View.GONE);
        if (visable) {
            adapterPop.notifyDataSetChanged();
        }
    }

    /**
     * An empty or null name shows the placeholder label and clears the city filter.
     */
    private void changeCity(String name) {
        TextView textView = (TextView) ((LinearLayout) btnCity.getChildAt(0)).getChildAt(0);
        textView.setText(TextUtils.isEmpty(name) ? "位置" : name);
        city = TextUtils.isEmpty(name)?"":name;
    }

    /**
     * null selects the second fixed sort option as the default and checks it, so lstOrder must
     * already be filled.
     */
    private void changeOrderBy(TypeModel m) {
        if (m == null) {
            m = lstOrder.get(1);
            m.setChecked(true);
        }
        TextView textView = (TextView) ((LinearLayout) btnOrder.getChildAt(0)).getChildAt(1);
        textView.setText(m.getName());
        orderCode = m.getId();
    }

    /**
     * null, or an entry with an empty id, means no type filter. The indicator child is hidden, the
     * placeholder label and neutral colour are shown, and filters becomes empty.
     */
    private void changeType(TypeModel m) {
        if (m == null) {
            m = new TypeModel("", "", "全部");
        }

        btnType.getChildAt(1).setVisibility(TextUtils.isEmpty(m.getId()) ? View.GONE : View.VISIBLE);
        TextView textView = (TextView) ((LinearLayout) btnType.getChildAt(0)).getChildAt(1);
        textView.setText(TextUtils.isEmpty(m.getId()) ? "筛选" : m.getName());
        textView.setTextColor(getResources().getColor(TextUtils.isEmpty(m.getId()) ? R.color.font_content : R.color.color_00ccd9));

        filters = m.getId();
    }

    /**
     * 创建营地类型测试数据 json
     */
    private void createJsonTestType() {
        // Builds an answer in the shape refreshTypeData parses, with eight names and ids 0 to 7,
        // and runs it through that parser.
        try {
            String[] arr = new String[]{"海岛型", "森林型", "山地型", "平原型", "亲子类", "团建类", "游学类", "训练类"};

            JSONArray jsonArr = new JSONArray();
            for (int i = 0; i < arr.length; i++) {
                JSONObject type = new JSONObject();
                type.put("id", i);
                type.put("name", arr[i]);
                jsonArr.put(type);
            }

            JSONObject jsonObj = new JSONObject();
            jsonObj.put("success", "T");
            jsonObj.put("message", "");
            jsonObj.put("data", jsonArr);

            refreshTypeData(jsonObj.toString());
        } catch (Exception ex) {
            ToastUtil.showShort(getActivity(), com.tools.R.string.data_exception);
            Functions.ShowExceptionLog("异常：" + getActivity().getClass().getSimpleName() + " --> createJsonTestType()方法");
            ex.printStackTrace();
        }
    }

    /**
     * 创建营地列表测试数据 json
     */
    private void createJsonTestList() {
        // Builds four sample camps in the JSON shape refreshListData parses and feeds them to it;
        // whether the list is replaced or appended depends on the current start.
        try {
            String[] strName = new String[]{"飞行家国际跳伞基地", "云舍房车露营共享院子", "龙湾国际露营公园", "凤凰山麦田房车露营地"};
            String[] strPhone = new String[]{"0000-0000001", "0000-0000002", "0000-0000003", "0000-0000004"};
            double[] double_longitude = new double[]{118.0664366484, 120.3783130646, 118.0310475826, 118.0447697639};
            double[] double_latitude = new double[]{36.8239805658, 36.1078721038, 36.8141206484, 36.7536020885};

            String[] strType = new String[]{"海岛型", "森林型", "山地型", "平原型", "亲子类", "团建类", "游学类", "训练类"};
            String[] strRecommend = new String[]{"靠近迪士尼", "附近3个景点", "距离市区13公里"};
            String[] strFeature = new String[]{"BBQ", "欢迎宠物", "儿童乐园", "垂钓"};
            String[] strPromote = new String[]{"5.1大促", "国庆同乐", "春季特惠"};

            Random random = new Random();
            JSONArray jsonArr = new JSONArray();
            for (int i = 0; i < strName.length; i++) {
                StringBuffer str_type_id = new StringBuffer();
                StringBuffer str_type_name = new StringBuffer();
                // The bound is redrawn from the Random on every pass, so the number of types per
                // camp varies and may be zero.
                for (int j = 0; j < random.nextInt(strType.length); j++) {
                    if (str_type_id.length() > 0) {
                        str_type_id.append(",");
                    }
                    if (str_type_name.length() > 0) {
                        str_type_name.append(",");
                    }
                    str_type_id.append(j);
                    str_type_name.append(strType[j]);
                }
                JSONObject type = new JSONObject();
                type.put("id", i);
                type.put("name", strName[i]);
                type.put("phone", strPhone[i]);
                type.put("typesId", str_type_id.toString());
                type.put("typesName", str_type_name.toString());
                type.put("description", "露营地简介");
                type.put("province", "山东省");
                type.put("city", "青岛市");
                type.put("district", "市中区");
                type.put("location", "沿海东路");
                type.put("longitude", double_longitude[i]);
                type.put("latitude", double_latitude[i]);
                type.put("picture", "camp.jpg");
                type.put("price", random.nextInt(9999));
                // chargeType and selectionType are each 1 or 2, so both outcomes of the parser's
                // checks can occur.
                type.put("chargeType", random.nextInt(2) + 1);
                type.put("selectionType", random.nextInt(2) + 1);
                type.put("panoramicPicture", "");
                // An empty panoramicSize makes the parser skip the size block.
                type.put("panoramicSize", "");

                StringBuffer managerRecommend = new StringBuffer();
                for (int j = 0; j < strRecommend.length; j++) {
                    if (managerRecommend.length() > 0) {
                        managerRecommend.append("*");
                    }
                    managerRecommend.append(strRecommend[j]);
                }
                type.put("managerRecommend", managerRecommend.toString());

                StringBuffer characteristic = new StringBuffer();
                for (int j = 0; j < random.nextInt(strFeature.length); j++) {
                    if (characteristic.length() > 0) {
                        characteristic.append("*");
                    }
                    characteristic.append(strFeature[j]);
                }
                type.put("characteristic", characteristic.toString());

                StringBuffer promotionalLabel = new StringBuffer();
                for (int j = 0; j < strPromote.length; j++) {
                    if (promotionalLabel.length() > 0) {
                        promotionalLabel.append("*");
                    }
                    promotionalLabel.append(strPromote[j]);
                }
                type.put("promotionalLabel", promotionalLabel.toString());

                StringBuffer strImage = new StringBuffer();
                // The picture count follows the length of the promotion array, giving three copies
                // of the same file.
                for (int j = 0; j < strPromote.length; j++) {
                    if (strImage.length() > 0) {
                        strImage.append(",");
                    }
                    strImage.append("camp.jpg");
                }
                type.put("pictureArray", strImage.toString());

                jsonArr.put(type);
            }

            JSONObject jsonObj = new JSONObject();
            jsonObj.put("success", "T");
            jsonObj.put("message", "");
            jsonObj.put("data", jsonArr);

            refreshListData(jsonObj.toString());
        } catch (Exception ex) {
            ToastUtil.showShort(getActivity(), com.tools.R.string.data_exception);
            Functions.ShowExceptionLog("异常：" + getActivity().getClass().getSimpleName() + " --> createJsonTestList()方法");
            ex.printStackTrace();
        }
    }

    /**
     * Returns this activity, for the calls that need an Activity or Context.
     */
    private Activity getActivity() {
        return CampActivity.this;
    }

}

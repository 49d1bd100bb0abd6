/*
 * Shows the signed-in user's favorites in a paged, pull-to-refresh list with four filter tabs, and
 * opens or removes an entry on tap or long press. Every load goes through refreshView, which posts
 * the user id, the current tab's type string, the page number and the page size, then hands the
 * JSON reply to refreshData, which fills lstData, the list the adapter reads. A first load or
 * reload resets start to page 1 and raises generation, so late replies from older requests are
 * dropped. Scrolling to the end requests the next page. Result code 3003 is passed back to the
 * caller whenever a favorite is removed here or in an opened detail screen.
 */
package com.jalvovik.haiertravel.personal.favorite;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.cosmoplat.rv.R;
import com.jalvovik.extend.adapters.personal.MyFavoriteViewAdapter;
import com.jalvovik.extend.helpers.HelperData;
import com.jalvovik.extend.helpers.HelperMethod;
import com.jalvovik.extend.helpers.HelperShared;
import com.jalvovik.extend.models.personal.FavoriteModel;
import com.jalvovik.extend.models.single.TypeModel;
import com.jalvovik.extend.models.travel.camp.CampModel;
import com.jalvovik.extend.models.travel.line.LineModel;
import com.jalvovik.extend.models.travel.travel.TravelsModel;
import com.jalvovik.haiertravel.camp.CampDetailActivity;
import com.jalvovik.haiertravel.line.LineDetailActivity;
import com.jalvovik.haiertravel.travels.StrategyDetailActivity;
import com.jalvovik.haiertravel.travels.TravelsDetailActivity;
import com.tools.Functions;
import com.tools.helpers.HelperActivity;
import com.tools.interfaces.OnItemClickListener;
import com.tools.utils.TimeUtil;
import com.tools.utils.ToastUtil;
import com.tools.utils.VolleyUtil.VolleyListener;
import com.tools.utils.VolleyUtil.VolleyRequest;
import com.tools.views.UIAlertView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyFavoriteActivity extends AppCompatActivity implements View.OnClickListener {

    /* Views */
    private SwipeRefreshLayout refreshableView;
    private RecyclerView mRecyclerView;
    private RelativeLayout btnBack;
    private TextView txtTitle, btnReload;
    /**
     * The four tab buttons in index order; initData tags each with its type filter, and
     * changeTabButton expects each button's first child to be a RelativeLayout whose child 0 is
     * the label and child 1 the selection marker.
     */
    private List<RelativeLayout> lstLayouts;

    /* Objects */
    private String currentTab = "";
    private MyFavoriteViewAdapter adapter;
    /**
     * Shared with the adapter, so it is only changed in place (cleared and appended), never
     * replaced; the item click handlers index into it by adapter position.
     */
    private List<FavoriteModel> lstData;
    /**
     * Set while a delayed next-page load is pending, so repeated idle scroll events at the bottom
     * schedule only one.
     */
    private boolean isLoading = false;
    /**
     * start is the 1-based page number last requested, 0 before the first load; limit is the page
     * size sent to the server and also used in the scroll check.
     */
    private int start = 0, limit = 20;
    /**
     * Raised on every reload, so responses to requests sent before it are ignored.
     */
    private int generation = 0;

    /**
     * Full-screen mode is set before setContentView; initView then binds the views and schedules
     * the first load.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        HelperMethod.setFullScreen(getActivity());
        setContentView(R.layout.activity_my_favorite);

        /* 初始化界面 */
        initView();
    }


    /**
     * A detail screen opened from a list item that returns 3003 is passed on to this screen's own
     * caller, and the list reloads from page 1 because an entry may have been removed there.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == 3003) {
            getActivity().setResult(3003);
            refreshView(1);
        }
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
        HelperMethod.onBackPressed(getActivity());
    }


    /**
     * Releases the drawables set by initBackground and the empty-view image once the superclass
     * teardown has run.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        gcBackground();
    }


    /**
     * 绑定控件
     */
    private void initView() {
        refreshableView = (SwipeRefreshLayout) findViewById(R.id.refreshable_view);
        mRecyclerView = (RecyclerView) findViewById(R.id.content_view);
        btnBack = (RelativeLayout) findViewById(R.id.btn_back);
        txtTitle = (TextView) findViewById(R.id.txt_title);
        btnReload = (TextView) findViewById(R.id.btn_reload);

        // Order matters: initData tags these buttons by index 0 to 3.
        lstLayouts = new ArrayList<RelativeLayout>();
        lstLayouts.add((RelativeLayout) findViewById(R.id.btn_tab0));
        lstLayouts.add((RelativeLayout) findViewById(R.id.btn_tab1));
        lstLayouts.add((RelativeLayout) findViewById(R.id.btn_tab2));
        lstLayouts.add((RelativeLayout) findViewById(R.id.btn_tab3));

        /* 初始化图片 */
        initBackground();

        /* 初始化数据 */
        lstData = new ArrayList<FavoriteModel>();
        adapter = new MyFavoriteViewAdapter(getActivity(), lstData);

        /* 初始化下拉刷新控件 */
        refreshableView.setColorSchemeResources(R.color.color_50b100);
        refreshableView.setProgressViewEndTarget(false, 150);

        final LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.setAdapter(adapter);

        /* 初始化数据 */
        initData();

        /* 绑定控件事件 */
        btnBack.setOnClickListener(this);
        btnReload.setOnClickListener(this);
        // Clicking the tab that is already selected does nothing; otherwise the tab becomes
        // current before refreshView(1), so the request carries the new type filter.
        for (int i = 0; i < lstLayouts.size(); i++) {
            lstLayouts.get(i).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tags are the Strings set in initData, so equals compares type filters
                    // directly; the first tab's tag is the empty string.
                    if (currentTab.equals(v.getTag())) {
                        return;
                    }
                    changeTabButton(String.valueOf(v.getTag()));
                    refreshView(1);
                }
            });
        }

        // Posting defers the first load until the layout is attached, so the spinner started
        // inside refreshView shows; mode 0 takes the reload branch.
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
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                // Paging stops while a reload runs or when start * limit exceeds the loaded count.
                // With limit 20, page 1 holding 20 items gives 20 > 20, false, so paging goes on;
                // page 1 holding 15 items gives 20 > 15 and hides the footer.
                if (refreshableView.isRefreshing() || start * limit > lstData.size()) {
                    /* 正在刷新中不加载 */
                    adapter.setFooterVisibility(false);
                    adapter.notifyItemRemoved(adapter.getItemCount());
                } else {
                    // The last visible position plus one equals getItemCount only when the final
                    // row, where the footer sits, is on screen.
                    if (layoutManager.findLastVisibleItemPosition() + 1 == adapter.getItemCount()) {
                        adapter.setFooterVisibility(true);
                        if (newState == RecyclerView.SCROLL_STATE_IDLE && !isLoading) {
                            isLoading = true;
                            // The Handler runs the next-page request one second later on the main
                            // thread; isLoading is cleared once that request has been sent.
                            new Handler() {
                                @Override
                                public void handleMessage(Message msg) {
                                    refreshView(2);
                                    isLoading = false;
                                }

                            }.sendEmptyMessageDelayed(0, 1000);
                        }
                    }
                }
            }


            @Override
            public void onScrolled(final RecyclerView recyclerView, final int dx, final int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Any scroll movement hides the footer again; onScrollStateChanged shows it once
                // the bottom is reached.
                adapter.setFooterVisibility(false);
            }
        });
        adapter.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(View itemView, int position) {
                FavoriteModel model = lstData.get(position);
                Bundle bundle = new Bundle();
                Class targetClass = null;
                // Types 3 and 4 both build a TravelsModel but open different detail screens; 8
                // opens a camp and 9 a line, each built from the favorite's mainId. Any other type
                // leaves targetClass null and the tap is ignored.
                switch (model.getType()) {
                    case 3:
                        bundle.putParcelable("model", new TravelsModel(model.getModelId()));
                        targetClass = TravelsDetailActivity.class;
                        break;
                    case 4:
                        bundle.putParcelable("model", new TravelsModel(model.getModelId()));
                        targetClass = StrategyDetailActivity.class;
                        break;
                    case 8:
                        bundle.putParcelable("model", new CampModel(model.getModelId()));
                        targetClass = CampDetailActivity.class;
                        break;
                    case 9:
                        bundle.putParcelable("model", new LineModel(model.getModelId()));
                        targetClass = LineDetailActivity.class;
                        break;
                }
                if (targetClass != null) {
                    // Request code 1000; onActivityResult checks only the result code.
                    HelperActivity.startActivityForResult(getActivity(), bundle, targetClass, 1000);
                }
            }

            @Override
            public void onItemLongClick(View itemView, int position) {
                // The model is captured now, since the list may reload before the dialog is
                // answered.
                final FavoriteModel model = lstData.get(position);
                new UIAlertView.Builder(getActivity()).setTitle("提示")
                    .setMessage("确认取消收藏？")
                    .setPositiveButton("取消收藏", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            // Removal uses the favorite record's own id, not its mainId. Only a
                            // reply whose what is 4001 counts as success; it shows a toast, sets
                            // result 3003 and reloads page 1.
                            HelperData.actionFavorite(getActivity(), null, null, model.getId(), new Handler() {
                                @Override
                                public void handleMessage(Message msg) {
                                    if (msg.what == 4001) {
                                        ToastUtil.showShort(getActivity(), "取消收藏成功");
                                        getActivity().setResult(3003);
                                        refreshView(1);
                                    }
                                }
                            });
                        }
                    })
                    .setNegativeButton("取消", null)
                    .create()
                    .show();
            }

        });
    }


    /**
     * 初始化图片
     */
    private void initBackground() {
        // The back icon is the back button's first child; gcBackground clears the same view.
        HelperMethod.setBackgroundDrawable(getActivity(), btnBack.getChildAt(0), R.drawable.action_back1);
    }


    /**
     * 回收内存
     */
    private void gcBackground() {
        HelperMethod.clearBackgroundDrawable(btnBack.getChildAt(0));
        HelperMethod.clearBackgroundDrawable(findViewById(R.id.img_empty));
        HelperMethod.clearBitmapDrawable(getActivity());
    }


    /**
     * 初始化数据
     */
    private void initData() {
        txtTitle.setText("我的收藏");
        // Tags are the type strings sent as the type parameter: empty for all, 9, 8, and 3,4 so
        // the fourth tab covers both types.
        lstLayouts.get(0).setTag("");
        lstLayouts.get(1).setTag("9");
        lstLayouts.get(2).setTag("8");
        lstLayouts.get(3).setTag("3,4");
        // Selects the first tab, so currentTab starts as the empty filter.
        changeTabButton(String.valueOf(lstLayouts.get(0).getTag()));
        // With no argument this hides the list and shows the placeholder in its non-error form
        // until the first reply arrives.
        showErrorOrEmpty();
    }


    @Override
    public void onClick(View v) {
        // Only the back button and the reload text use this listener; the tab buttons have their
        // own.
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
     * GET 2 loads the next page by advancing start; any other value restarts at page 1, raises
     * generation and shows the spinner. After pages 1 and 2, a GET of 2 sends page 3; if that
     * fails, start drops back to 2 and the next scroll asks for page 3 again.
     */
    private void refreshView(final int GET) {
        if (GET == 2) {
            start += 1;
        } else {
            start = 1;
            generation += 1;
            refreshableView.setRefreshing(true);
        }
        // Captured per request so its callbacks can tell whether a reload came after they were
        // sent; a next-page request shares the generation of the reload before it.
        final int requestGeneration = generation;

        VolleyRequest.StringRequestPost("http://api.example/sindar/smartourist/app/interfaces/user/getUserCollectionList",
            new VolleyListener<String>() {
                @Override
                public void onSuccess(String response) {
                    if (requestGeneration != generation) {
                        return;
                    }
                    refreshData(response);
                }

                @Override
                public void onError(VolleyError error) {
                    if (requestGeneration != generation) {
                        return;
                    }
                    // Undoes the page advance so a later scroll requests the same page again.
                    if (GET == 2) {
                        start -= 1;
                    }
                    refreshableView.setRefreshing(false);
                    // Mode 1 always hides the list and shows the error placeholder, even when
                    // earlier pages are loaded.
                    showErrorOrEmpty(1);
                    Functions.ShowExceptionLog("异常：" + getActivity().getClass().getSimpleName() + " --> refreshView()方法");
                    error.printStackTrace();
                }

                @Override
                public void onCancel() {
                    if (requestGeneration != generation) {
                        return;
                    }
                    if (GET == 2) {
                        start -= 1;
                    }
                    refreshableView.setRefreshing(false);
                    // A cancelled request shows the empty placeholder only when nothing is loaded.
                    showErrorOrEmpty(2);
                }

            }, new HashMap<String, String>() {{
                // The map is filled when the request is built, so it carries the start and
                // currentTab values set above.
                put("userId", HelperShared.getUserInfo().getId());
                put("type", currentTab);
                put("page", String.valueOf(start));
                put("limit", String.valueOf(limit));
            }});
    }


    /**
     * Parses one page reply into lstData; page 1 replaces the list and later pages append. Entries
     * whose type is not 3, 4, 8 or 9 are dropped.
     */
    private void refreshData(String response) {
        boolean pageFailed = false;
        try {
            // The list is cleared before parsing, so a page-1 reply that fails to parse leaves the
            // list empty rather than showing the previous tab's data.
            if (start == 1) {
                lstData.clear();
            }

            JSONObject jObj = new JSONObject(response);
            // Any success value other than T, ignoring case, counts as failure. On page 1 the list
            // stays cleared with no toast; on later pages the server message is shown and the page
            // is rolled back.
            if (jObj.getString("success").equalsIgnoreCase("T")) {

                JSONArray jsonArray = jObj.getJSONArray("data");
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jo = jsonArray.getJSONObject(i);
                    // A getString on a missing key throws and ends parsing for the rest of the
                    // page; entries added before it stay in the list.
                    FavoriteModel model = new FavoriteModel();
                    model.setId(jo.getString("id"));
                    model.setTime(HelperMethod.removeNull(jo, "collectionTime"));
                    model.setType(HelperMethod.dealInt(jo, "type"));
                    model.setModelId(jo.getString("mainId"));
                    model.setModelTitle(jo.getString("title"));
                    model.setModelImage(HelperMethod.dealImagePath(jo.getString("picture")));

                    switch (model.getType()) {
                        case 3:
                        case 4:
                            TravelsModel travels = new TravelsModel();
                            // Only type 3 entries read an author nickname and avatar.
                            if (model.getType() == 3) {
                                travels.setPersonName(jo.getString("nickname"));
                                travels.setPersonImage(HelperMethod.dealImagePath(jo.getString("headPic")));
                            }
                            travels.setNumBrowse(HelperMethod.dealInt(jo, "viewNum"));
                            travels.setNumLike(HelperMethod.dealInt(jo, "likeNum"));
                            // isNull is true for a missing key or JSON null; such entries get no
                            // label list set.
                            if (!jo.isNull("labelList")) {
                                JSONArray ja = jo.getJSONArray("labelList");
                                List<TypeModel> types = new ArrayList<TypeModel>();
                                for (int n = 0; n < ja.length(); n++) {
                                    JSONObject jo1 = ja.getJSONObject(n);
                                    types.add(new TypeModel(jo1.getString("id"), "", jo1.getString("name")));
                                }
                                travels.setTypes(types);
                            }
                            model.setTravels(travels);
                            break;

                        case 8:
                            CampModel camp = new CampModel();
                            // 可能是null，防止报错抛出异常
                            if (!jo.isNull("typesId") && !jo.isNull("typesName")) {
                                // The two comma lists are paired by index and cut to the shorter
                                // one, so ids 1,2,3 with names A,B give two types; pairs with an
                                // empty name are skipped.
                                String[] IDS = jo.getString("typesId").split(",");
                                String[] NAMES = jo.getString("typesName").split(",");
                                List<TypeModel> types = new ArrayList<TypeModel>();
                                for (int n = 0; n < IDS.length && n < NAMES.length; n++) {
                                    TypeModel type = new TypeModel();
                                    type.setId(IDS[n]);
                                    type.setName(NAMES[n]);
                                    if (!TextUtils.isEmpty(type.getName())) {
                                        types.add(type);
                                    }
                                }
                                camp.setTypes(types);
                            }
                            model.setCamp(camp);
                            break;

                        case 9:
                            LineModel line = new LineModel();
                            line.setDays(HelperMethod.dealInt(jo, "days"));
                            line.setPlaceTo(jo.getString("destination"));
                            line.setPrice(HelperMethod.dealDouble(jo, "checkPrice"));
                            if (!jo.isNull("labelList")) {
                                JSONArray ja = jo.getJSONArray("labelList");
                                List<TypeModel> types = new ArrayList<TypeModel>();
                                for (int n = 0; n < ja.length(); n++) {
                                    JSONObject jo1 = ja.getJSONObject(n);
                                    TypeModel type = new TypeModel();
                                    type.setId(jo1.getString("productLabelId"));
                                    type.setName(jo1.getString("productLabelName"));
                                    if (!TextUtils.isEmpty(type.getName())) {
                                        types.add(type);
                                    }
                                }
                                line.setTypes(types);
                            }
                            model.setLine(line);
                            break;

                        // continue skips the lstData.add below, so the entry is not shown.
                        default:
                            // 未知类型不显示
                            continue;
                    }
                    lstData.add(model);
                }
            } else {
                if (start > 1) {
                    pageFailed = true;
                    ToastUtil.showShort(getActivity(), jObj.getString("message"));
                }
            }
        } catch (Exception e) {
            Functions.ShowExceptionLog("异常：" + getActivity().getClass().getSimpleName() + " --> refreshData()方法");
            e.printStackTrace();
        } finally {
            // The finally block runs after success, server failure and parse errors alike, so the
            // spinner always stops and the placeholder is checked again.
            refreshableView.setRefreshing(false);
            adapter.notifyDataSetChanged();
            adapter.notifyItemRemoved(adapter.getItemCount());
            // Scrolls back to the top only after a page-1 load that produced items.
            if (start == 1 && lstData.size() > 0) {
                mRecyclerView.scrollToPosition(0);
            }
            showErrorOrEmpty(2);
            // Rolls start back so the next scroll requests the page that failed.
            if (pageFailed) {
                start -= 1;
            }
        }
    }


    /**
     * Marks the tab whose tag equals name: its label takes font_content and its marker is shown,
     * while the others take font_title with the marker hidden. The new currentTab is sent by the
     * next refreshView.
     */
    private void changeTabButton(String name) {
        currentTab = name;
        for (int i = 0; i < lstLayouts.size(); i++) {
            RelativeLayout btn = lstLayouts.get(i);
            TextView t = (TextView) ((RelativeLayout) btn.getChildAt(0)).getChildAt(0);
            boolean flag = currentTab.equals(btn.getTag());
            t.setTextColor(getResources().getColor(flag ? R.color.font_content : R.color.font_title));
            ((RelativeLayout) btn.getChildAt(0)).getChildAt(1).setVisibility(flag ? View.VISIBLE : View.GONE);
        }
    }


    /**
     * With no argument the list is hidden and the helper gets false. A value of 1 forces the error
     * state with code -1; any other value passes code 6 and shows the empty state only when
     * lstData is empty, so showErrorOrEmpty(2) with 5 items shows the list and passes false.
     */
    private void showErrorOrEmpty(int... GET) {
        boolean isErrorOrEmpty = GET.length > 0 && (GET[0] == 1 || lstData.size() == 0);
        mRecyclerView.setVisibility(isErrorOrEmpty || GET.length == 0 ? View.GONE : View.VISIBLE);
        HelperMethod.showErrorOrEmpty(getWindow().getDecorView(), isErrorOrEmpty, GET.length > 0 && GET[0] == 1 ? -1 : 6);
    }


    /**
     * 模拟数据
     */
    private void createJsonTest() {
        // Builds a fake page of limit entries and feeds it to refreshData, so it follows the same
        // parsing path as a server reply.
        try {
            /**
             * 获取随机值
             */
            Random r = new Random();

            /**
             * 配置数据
             *
             * 分类：(3:游记、4:攻略、8:营地、9:旅行)
             */
            Calendar cal = Calendar.getInstance();
            Map<String, String> nameMap = new LinkedHashMap<String, String>() {{
                put("9", "旅行");
                put("8", "营地");
                put("3", "游记");
                put("4", "攻略");
            }};

            String[] DATAS = {"海岛型", "森林型", "山地型", "平原型", "亲子类", "团建类", "游学类", "训练类"};
            // For the all tab, split gives one empty string, which is not a key of nameMap, so a
            // random type is picked; for 3,4 each entry picks one of the two.
            String[] TABS = currentTab.split(",");
            JSONArray jsonArray = new JSONArray();

            for (int i = 0; i < limit; i++) {
                // Each entry is dated one day earlier than the one before.
                cal.add(Calendar.DAY_OF_MONTH, -1);
                String tabName = TABS[TABS.length > 0 ? r.nextInt(TABS.length) : 0];
                if (!nameMap.containsKey(tabName)) {
                    tabName = (String) nameMap.keySet().toArray()[r.nextInt(nameMap.size())];
                }
                JSONObject jo = new JSONObject();
                jo.put("id", i);
                jo.put("collectionTime", TimeUtil.Time2String(cal.getTime(), "yyyy-MM-dd HH:mm:ss"));
                jo.put("type", tabName);
                jo.put("mainId", i);
                jo.put("title", "我收藏的" + nameMap.get(tabName));
                jo.put("picture", "car.jpg");

                JSONArray ja = new JSONArray();
                switch (Integer.valueOf(tabName)) {
                    case 3:
                    case 4:
                        jo.put("nickname", "王大锤");
                        jo.put("headPic", "personal.jpg");
                        jo.put("viewNum", r.nextInt(99999));
                        jo.put("likeNum", r.nextInt(99999));

                        // r.nextInt is drawn again on each loop test, so the label count varies
                        // from pass to pass and may be zero.
                        for (int n = 0; n < r.nextInt(DATAS.length); n++) {
                            JSONObject jo1 = new JSONObject();
                            jo1.put("id", n);
                            jo1.put("name", DATAS[n]);
                            ja.put(jo1);
                        }
                        jo.put("labelList", ja);
                        break;

                    case 8:
                        StringBuffer ids = new StringBuffer();
                        StringBuffer names = new StringBuffer();
                        // The +1 keeps at least one id and name, so a camp's typesId and typesName
                        // are never empty.
                        for (int n = 0; n < r.nextInt(DATAS.length) + 1; n++) {
                            if (ids.length() > 0) {
                                ids.append(",");
                            }
                            if (names.length() > 0) {
                                names.append(",");
                            }
                            ids.append(n);
                            names.append(DATAS[n]);
                        }
                        jo.put("typesId", ids.toString());
                        jo.put("typesName", names.toString());
                        break;

                    case 9:
                        jo.put("days", r.nextInt(10) + 1);
                        jo.put("destination", "山东省青岛市");
                        jo.put("checkPrice", r.nextInt(9999));
                        for (int n = 0; n < r.nextInt(DATAS.length); n++) {
                            JSONObject jo1 = new JSONObject();
                            jo1.put("productLabelId", n);
                            jo1.put("productLabelName", DATAS[n]);
                            ja.put(jo1);
                        }
                        jo.put("labelList", ja);
                        break;
                }
                jsonArray.put(jo);
            }

            JSONObject jsonObject = new JSONObject();
            jsonObject.put("success", "T");
            jsonObject.put("message", "");
            jsonObject.put("data", jsonArray);
            refreshData(jsonObject.toString());
        } catch (Exception e) {
            ToastUtil.showShort(getActivity(), com.tools.R.string.data_exception);
            Functions.ShowExceptionLog("异常：" + getActivity().getClass().getSimpleName() + " --> createJsonTest()方法");
            e.printStackTrace();
        }
    }


    private Activity getActivity() {
        return MyFavoriteActivity.this;
    }

}

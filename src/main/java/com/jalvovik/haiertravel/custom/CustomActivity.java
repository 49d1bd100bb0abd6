/*
 * Lets the user pick up to five destination cities from three lists (hot, domestic and abroad),
 * each shown in its own tab fragment, and passes the chosen names to CustomBookActivity. On first
 * layout or on a swipe, refreshView fetches by POST only those HelperData lists that are still
 * empty. Each parser refills its shared list and marks its key in mapRefresh, while a handler loop
 * polls that map every 100 ms and, once all three are marked, stops the spinner and rebuilds the
 * tabs. Fragments report taps through the static refreshItemListener and refreshItemSubListener
 * hooks, which toggle the name in lstData. refreshList then adds or removes one chip in
 * layoutCity, and changeListState pushes the new checked state back into all three lists and the
 * fragments.
 */
package com.jalvovik.haiertravel.custom;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.cosmoplat.rv.R;
import com.jalvovik.extend.helpers.HelperData;
import com.jalvovik.extend.helpers.HelperMethod;
import com.jalvovik.extend.models.single.AddressData;
import com.jalvovik.extend.models.single.TypeModel;
import com.jalvovik.extend.models.travel.line.CityItemModel;
import com.jalvovik.extend.models.travel.line.CityModel;
import com.jalvovik.haiertravel.custom.fragment.CityChinaFragment;
import com.jalvovik.haiertravel.custom.fragment.CityForeignFragment;
import com.jalvovik.haiertravel.custom.fragment.CityHotFragment;
import com.tools.Functions;
import com.tools.helpers.HelperActivity;
import com.tools.interfaces.OnRefreshListener;
import com.tools.utils.SizeUtil;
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

/**
 * 定制游页面
 */
public class CustomActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Keys of mapRefresh for the hot, domestic and abroad city lists, which are held in
     * HelperData.lstCity1, lstCity2 and lstCity3.
     */
    private static final int LIST1 = 1;
    private static final int LIST2 = 2;
    private static final int LIST3 = 3;

    private SwipeRefreshLayout refreshableView;
    private RelativeLayout btnBack;
    private TextView txtTitle;
    private TextView txtCount;
    private TextView btnSubmit;
    private LinearLayout layoutCity;

    /**
     * The three tab buttons in the order hot, domestic, abroad. Their view ids are the keys of
     * mapFragments, and refreshTab relies on this index order.
     */
    private List<RelativeLayout> lstLayouts;

    /**
     * Runs the 100 ms polling loop started by controlRefreshView. onDestroy removes its pending
     * callbacks so the loop cannot outlive the activity.
     */
    private Handler handler = new Handler();
    /**
     * Completion flag per list. controlRefreshView resets all three to false, and every request
     * path (parse, error or cancel) sets its own flag to true, so the poll also ends when a
     * request fails.
     */
    private Map<Integer, Boolean> mapRefresh;

    /**
     * Source of the sample payloads built by the createJsonTestList methods. Each of them produces
     * an empty data array when this is null.
     */
    private AddressData mData;
    /**
     * Chosen city names in pick order, capped at five by checkListCount. The newest name is last,
     * and refreshList relies on that when it builds a chip.
     */
    private List<String> lstData;
    /**
     * View id of the visible tab. Its initial 0 matches no key in mapFragments, so the first
     * refreshFragment call has nothing to hide.
     */
    private int currentTabId;
    private Map<Integer, Fragment> mapFragments;

    /**
     * Static hooks let the fragments call back without holding this activity. The mOwn copies let
     * onDestroy tell whether a static slot still holds this instance's listener.
     */
    private static OnRefreshListener mItemListener;
    private static OnRefreshListener mItemSubListener;
    private OnRefreshListener mOwnItemListener;
    private OnRefreshListener mOwnItemSubListener;

    /**
     * Called by a fragment with the tapped CityModel. The model's checked flag still shows the
     * state before the tap. Does nothing when no activity has registered a listener.
     */
    public static void refreshItemListener(Context mContext, Object mObject) {
        if (mItemListener != null)
            mItemListener.onRefresh(mContext, mObject);
    }

    /**
     * Same as refreshItemListener, but the object passed is a CityItemModel, one of the places
     * listed under an abroad city.
     */
    public static void refreshItemSubListener(Context mContext, Object mObject) {
        if (mItemSubListener != null)
            mItemSubListener.onRefresh(mContext, mObject);
    }

    /**
     * Stores the listener both in the static slot and in this instance, so that onDestroy can
     * compare the two.
     */
    private void setOnRefreshItemListener(OnRefreshListener mListener) {
        CustomActivity.mItemListener = this.mOwnItemListener = mListener;
    }

    private void setOnRefreshItemSubListener(OnRefreshListener mListener) {
        CustomActivity.mItemSubListener = this.mOwnItemSubListener = mListener;
    }

    /**
     * initView looks up views from the inflated layout, so it must run after setContentView.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        HelperMethod.setFullScreen(getActivity());
        setContentView(R.layout.activity_custom);
        this.initView();
    }

    /**
     * When a screen started from here returns result code 3001, this screen closes as well,
     * through the normal back path.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == 3001) {
            this.getActivity().onBackPressed();
        }
    }

    /**
     * super finishes the activity first, and then the shared back handling in HelperMethod runs.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        HelperMethod.onBackPressed(this.getActivity());
    }

    /**
     * A newer CustomActivity may already have put its own listeners in the static slots. They are
     * cleared only while they still hold this instance's listeners, so the newer screen keeps its
     * callbacks.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        this.gcBackground();
        this.handler.removeCallbacksAndMessages(null);
        if (mItemListener == this.mOwnItemListener)
            mItemListener = null;
        if (mItemSubListener == this.mOwnItemSubListener)
            mItemSubListener = null;
    }

    /**
     * 初始化控件
     */
    private void initView() {
        // Binds the views and the fragments, shows any cached data, wires the listeners, and
        // schedules the first load.
        this.refreshableView = (SwipeRefreshLayout) this.findViewById(R.id.refreshable_view);
        this.btnBack = (RelativeLayout) this.findViewById(R.id.btn_back);
        this.txtTitle = (TextView) this.findViewById(R.id.txt_title);
        this.txtCount = (TextView) this.findViewById(R.id.txt_count);
        this.btnSubmit = (TextView) this.findViewById(R.id.btn_submit);
        this.layoutCity = (LinearLayout) this.findViewById(R.id.layout_city);
        this.lstLayouts = new ArrayList<>();
        this.lstLayouts.add((RelativeLayout) this.findViewById(R.id.btn_tab1));
        this.lstLayouts.add((RelativeLayout) this.findViewById(R.id.btn_tab2));
        this.lstLayouts.add((RelativeLayout) this.findViewById(R.id.btn_tab3));
        // Each fragment is keyed by its tab's view id. refreshFragment looks up both the current
        // and the target fragment through this map.
        this.mapFragments = new HashMap<>();
        this.mapFragments.put(this.lstLayouts.get(0).getId(), new CityHotFragment());
        this.mapFragments.put(this.lstLayouts.get(1).getId(), new CityChinaFragment());
        this.mapFragments.put(this.lstLayouts.get(2).getId(), new CityForeignFragment());
        this.initBackground();
        this.lstData = new ArrayList<>();
        this.mapRefresh = new HashMap<>();
        this.refreshableView.setColorSchemeResources(R.color.color_50b100);
        this.refreshableView.setProgressViewEndTarget(false, 150);
        // Runs before any fetch, so the tabs and chips first reflect whatever the shared
        // HelperData lists already hold.
        this.initData();
        this.btnBack.setOnClickListener(this);
        this.btnSubmit.setOnClickListener(this);
        // Clicking the tab that is already current is ignored, so no needless fragment transaction
        // is committed.
        for (int i = 0; i < this.lstLayouts.size(); i++) {
            this.lstLayouts.get(i).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (currentTabId == view.getId())
                        return;
                    refreshFragment(view.getId());
                }
            });
        }
        // Posting waits until the layout has been laid out before the first load turns the spinner
        // on.
        this.refreshableView.post(new Runnable() {
            @Override
            public void run() {
                refreshView();
            }
        });
        this.refreshableView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshView();
            }
        });
        // The tapped item's checked flag is its state before the toggle. A checked city is
        // deselected. An unchecked city is added only if fewer than five are chosen and the name
        // is not already present. Example: with five names chosen, a sixth tap shows a toast and
        // lstData stays the same, so refreshList finds the counts equal and changes no chip.
        this.setOnRefreshItemListener(new OnRefreshListener() {
            @Override
            public void onRefresh(Context mContext) {
            }

            @Override
            public void onRefresh(Context mContext, Object mObject) {
                CityModel mData = (CityModel) mObject;
                if (mData.isChecked())
                    lstData.remove(mData.getName());
                else {
                    if (checkListCount() && !lstData.contains(mData.getName()))
                        lstData.add(mData.getName());
                }
                refreshList();
            }
        });
        // Same toggle rule as for whole cities, applied to the places listed under an abroad city.
        // Their names share lstData and the five-name limit.
        this.setOnRefreshItemSubListener(new OnRefreshListener() {
            @Override
            public void onRefresh(Context mContext) {
            }

            @Override
            public void onRefresh(Context mContext, Object mObject) {
                CityItemModel mData = (CityItemModel) mObject;
                if (mData.isChecked())
                    lstData.remove(mData.getName());
                else {
                    if (checkListCount() && !lstData.contains(mData.getName()))
                        lstData.add(mData.getName());
                }
                refreshList();
            }
        });
    }

    /**
     * 初始化背景
     */
    private void initBackground() {
        // Sets the back arrow image on the first child of the back button. gcBackground releases
        // it in onDestroy.
        HelperMethod.setBackgroundDrawable(this.getActivity(), this.btnBack.getChildAt(0), R.drawable.action_back1);
    }

    /**
     * 回收背景
     */
    private void gcBackground() {
        // Clears the back icon and the bitmaps that HelperMethod keeps for this activity.
        HelperMethod.clearBackgroundDrawable(this.btnBack.getChildAt(0));
        HelperMethod.clearBitmapDrawable(this.getActivity());
    }

    /**
     * 设置默认数据
     */
    private void initData() {
        // Builds the tabs and chips from the cached lists before the network load runs.
        this.txtTitle.setText("选择出行目的地");
        this.refreshTab();
        this.refreshList();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_back:
                this.getActivity().onBackPressed();
                break;
            case R.id.btn_submit:
                // Submitting requires a login as checked by HelperMethod.checkLogin. Otherwise the
                // click ends here.
                if (!HelperMethod.checkLogin(this.getActivity(), new boolean[]{false}))
                    return;
                if (this.lstData.size() == 0)
                    ToastUtil.showShort(this.getActivity(), "请选择目的地");
                else {
                    Bundle bundle = new Bundle();
                    // The cast holds because lstData is created as an ArrayList in initView. The
                    // booking screen is started with request code 1000, and its result is handled
                    // in onActivityResult.
                    bundle.putStringArrayList("list", (ArrayList<String>) this.lstData);
                    HelperActivity.startActivityForResult(this.getActivity(), bundle, CustomBookActivity.class, 1000);
                }
                break;
        }
    }

    /**
     * 刷新页面
     */
    private void refreshView() {
        // If all three lists are already cached, the spinner stops and no request is sent.
        // Otherwise controlRefreshView resets every flag to false and starts the poll. Lists that
        // already have items are then flagged as done, so only the empty ones are fetched.
        // Example: lstCity1 holds ten cities and the other two are empty, so LIST1 becomes true
        // and two requests go out.
        if (HelperData.lstCity1.size() > 0 && HelperData.lstCity2.size() > 0 && HelperData.lstCity3.size() > 0) {
            this.refreshableView.setRefreshing(false);
            return;
        }
        this.refreshableView.setRefreshing(true);
        this.controlRefreshView();
        if (HelperData.lstCity1.size() > 0)
            this.mapRefresh.put(LIST1, true);
        if (HelperData.lstCity2.size() > 0)
            this.mapRefresh.put(LIST2, true);
        if (HelperData.lstCity3.size() > 0)
            this.mapRefresh.put(LIST3, true);
        if (!this.mapRefresh.get(LIST1))
            this.refreshList1View();
        if (!this.mapRefresh.get(LIST2))
            this.refreshList2View();
        if (!this.mapRefresh.get(LIST3))
            this.refreshList3View();
    }

    /**
     * 刷新热门城市列表视图
     */
    private void refreshList1View() {
        // POSTs with no parameters. Success hands the body to refreshList1Data, which sets the
        // flag in its finally block. Error shows a network toast and sets the flag, and cancel
        // sets it too, so the poll always ends.
        VolleyRequest.StringRequestPost("http://api.example/sindar/smartourist/app/interfaces/other/getRecommendCity",
                new VolleyListener<String>() {
                    @Override
                    public void onSuccess(String result) {
                        refreshList1Data(result);
                    }

                    @Override
                    public void onError(VolleyError error) {
                        mapRefresh.put(LIST1, true);
                        ToastUtil.showShort(getActivity(), com.tools.R.string.net_exception);
                        Functions.ShowExceptionLog("异常：" + getActivity().getClass().getSimpleName() + " --> refreshList1View()方法");
                        error.printStackTrace();
                    }

                    @Override
                    public void onCancel() {
                        mapRefresh.put(LIST1, true);
                    }
                }, new HashMap<>());
    }

    /**
     * 刷新热门城市列表数据
     *
     * @param mData 接口返回的JSON
     */
    private void refreshList1Data(String mData) {
        // The shared list is cleared first, so a response whose success field is not "T" (compared
        // ignoring case) leaves it empty. A missing key throws and ends the loop, and cities
        // parsed before that point stay in the list. The finally block flags LIST1 on every path.
        try {
            HelperData.lstCity1.clear();
            JSONObject mJson = new JSONObject(mData);
            if (mJson.getString("success").equalsIgnoreCase("T")) {
                JSONArray mArray = mJson.getJSONArray("data");
                for (int i = 0; i < mArray.length(); i++) {
                    JSONObject mObject = mArray.getJSONObject(i);
                    CityModel mItem = new CityModel();
                    mItem.setId(mObject.getString("areaId"));
                    mItem.setName(mObject.getString("areaName"));
                    // A null picture becomes an empty string. Any other value is passed through
                    // HelperMethod.dealImagePath.
                    mItem.setImage(mObject.isNull("picture") ? "" : HelperMethod.dealImagePath(mObject.getString("picture")));
                    // Each hot city carries its type as a TypeModel built from typeId and
                    // typeName, with an empty middle argument.
                    mItem.setType(new TypeModel(mObject.getString("typeId"), "", mObject.getString("typeName")));
                    HelperData.lstCity1.add(mItem);
                }
            }
        } catch (Exception ex) {
            ToastUtil.showShort(this.getActivity(), com.tools.R.string.data_exception);
            Functions.ShowExceptionLog("异常：" + this.getActivity().getClass().getSimpleName() + " --> refreshList1Data()方法");
            ex.printStackTrace();
        } finally {
            this.mapRefresh.put(LIST1, true);
        }
    }

    /**
     * 刷新国内城市列表视图
     */
    private void refreshList2View() {
        // Same request flow as refreshList1View for the domestic list. Here the error path only
        // logs and sets the LIST2 flag.
        VolleyRequest.StringRequestPost("http://api.example/sindar/smartourist/app/interfaces/other/getChurchyardCityList",
                new VolleyListener<String>() {
                    @Override
                    public void onSuccess(String result) {
                        refreshList2Data(result);
                    }

                    @Override
                    public void onError(VolleyError error) {
                        mapRefresh.put(LIST2, true);
                        Functions.ShowExceptionLog("异常：" + getActivity().getClass().getSimpleName() + " --> refreshList2View()方法");
                        error.printStackTrace();
                    }

                    @Override
                    public void onCancel() {
                        mapRefresh.put(LIST2, true);
                    }
                }, new HashMap<>());
    }

    /**
     * 刷新国内城市列表数据
     *
     * @param mData 接口返回的JSON
     */
    private void refreshList2Data(String mData) {
        // Same parsing rules as refreshList1Data. Each entry needs id, name and parentName, plus
        // an optional picture, and is stored with its parent name instead of a type.
        try {
            HelperData.lstCity2.clear();
            JSONObject mJson = new JSONObject(mData);
            if (mJson.getString("success").equalsIgnoreCase("T")) {
                JSONArray mArray = mJson.getJSONArray("data");
                for (int i = 0; i < mArray.length(); i++) {
                    JSONObject mObject = mArray.getJSONObject(i);
                    CityModel mItem = new CityModel();
                    mItem.setId(mObject.getString("id"));
                    mItem.setName(mObject.getString("name"));
                    mItem.setImage(mObject.isNull("picture") ? "" : HelperMethod.dealImagePath(mObject.getString("picture")));
                    mItem.setParent(mObject.getString("parentName"));
                    HelperData.lstCity2.add(mItem);
                }
            }
        } catch (Exception ex) {
            ToastUtil.showShort(this.getActivity(), com.tools.R.string.data_exception);
            Functions.ShowExceptionLog("异常：" + this.getActivity().getClass().getSimpleName() + " --> refreshList2Data()方法");
            ex.printStackTrace();
        } finally {
            this.mapRefresh.put(LIST2, true);
        }
    }

    /**
     * 刷新国外城市列表视图
     */
    private void refreshList3View() {
        // Same request flow as refreshList2View for the abroad list, flagging LIST3.
        VolleyRequest.StringRequestPost("http://api.example/sindar/smartourist/app/interfaces/other/getAbroadCityList",
                new VolleyListener<String>() {
                    @Override
                    public void onSuccess(String result) {
                        refreshList3Data(result);
                    }

                    @Override
                    public void onError(VolleyError error) {
                        mapRefresh.put(LIST3, true);
                        Functions.ShowExceptionLog("异常：" + getActivity().getClass().getSimpleName() + " --> refreshList3View()方法");
                        error.printStackTrace();
                    }

                    @Override
                    public void onCancel() {
                        mapRefresh.put(LIST3, true);
                    }
                }, new HashMap<>());
    }

    /**
     * 刷新国外城市列表数据
     *
     * @param mData 接口返回的JSON
     */
    private void refreshList3Data(String mData) {
        // Parses like refreshList2Data, and also reads an optional cslist array for each city.
        // Cities without cslist keep an empty sub-item list.
        try {
            HelperData.lstCity3.clear();
            JSONObject mJson = new JSONObject(mData);
            if (mJson.getString("success").equalsIgnoreCase("T")) {
                JSONArray mArray = mJson.getJSONArray("data");
                for (int i = 0; i < mArray.length(); i++) {
                    JSONObject mObject = mArray.getJSONObject(i);
                    CityModel mItem = new CityModel();
                    mItem.setId(mObject.getString("id"));
                    mItem.setName(mObject.getString("name"));
                    mItem.setImage(mObject.isNull("picture") ? "" : HelperMethod.dealImagePath(mObject.getString("picture")));
                    mItem.setParent(mObject.getString("parentName"));
                    // The places of a city (cslist) become its sub-items, shown when it is picked.
                    if (!mObject.isNull("cslist")) {
                        JSONArray mArray2 = mObject.getJSONArray("cslist");
                        for (int j = 0; j < mArray2.length(); j++) {
                            JSONObject mObject2 = mArray2.getJSONObject(j);
                            CityItemModel mItem2 = new CityItemModel();
                            mItem2.setId(mObject2.getString("id"));
                            mItem2.setName(mObject2.getString("name"));
                            mItem2.setImage(mObject2.isNull("picture") ? "" : HelperMethod.dealImagePath(mObject2.getString("picture")));
                            mItem.getList().add(mItem2);
                        }
                    }
                    HelperData.lstCity3.add(mItem);
                }
            }
        } catch (Exception ex) {
            ToastUtil.showShort(this.getActivity(), com.tools.R.string.data_exception);
            Functions.ShowExceptionLog("异常：" + this.getActivity().getClass().getSimpleName() + " --> refreshList3Data()方法");
            ex.printStackTrace();
        } finally {
            this.mapRefresh.put(LIST3, true);
        }
    }

    /**
     * 控制视图刷新
     */
    private void controlRefreshView() {
        // The flags are reset before the poll is posted, so a flag left over from an earlier load
        // cannot end the new poll at once. The runnable reposts itself every 100 ms until all
        // three flags are true. It then stops the spinner and turns off pull-to-refresh, so later
        // loads start only from onCreate. Finally it rebuilds the tabs from the refilled lists.
        this.mapRefresh.clear();
        this.mapRefresh.put(LIST1, false);
        this.mapRefresh.put(LIST2, false);
        this.mapRefresh.put(LIST3, false);
        this.handler.post(new Runnable() {
            @Override
            public void run() {
                boolean isEnd = true;
                // Copies the keys to an array before iterating, and any single false flag keeps
                // the loop going.
                Object[] arrKeys = mapRefresh.keySet().toArray();
                for (Object key : arrKeys) {
                    if (!mapRefresh.get(key)) {
                        isEnd = false;
                        break;
                    }
                }
                if (isEnd) {
                    refreshableView.setRefreshing(false);
                    refreshableView.setEnabled(false);
                    refreshTab();
                } else
                    handler.postDelayed(this, 100);
            }
        });
    }

    /**
     * 刷新TAB按钮
     */
    private void refreshTab() {
        // Clears every checked flag first. The tab bar, which is the grandparent of the first tab,
        // shows only when at least two lists have items. Each tab shows only when its own list has
        // items. The first non-empty list, in the order hot, domestic, abroad, is selected.
        // Example: only lstCity2 and lstCity3 hold items, so the bar shows, the hot tab is gone
        // and the domestic tab opens. When all three lists are empty, no fragment is shown.
        this.resetListStatus();
        List<CityModel> lstCity1 = HelperData.lstCity1;
        List<CityModel> lstCity2 = HelperData.lstCity2;
        List<CityModel> lstCity3 = HelperData.lstCity3;
        boolean isTab = (lstCity1.size() > 0 && lstCity2.size() > 0) || (lstCity1.size() > 0 && lstCity3.size() > 0) || (lstCity2.size() > 0 && lstCity3.size() > 0);
        ((LinearLayout) this.lstLayouts.get(0).getParent().getParent()).setVisibility(isTab ? View.VISIBLE : View.GONE);
        this.lstLayouts.get(0).setVisibility(lstCity1.size() > 0 ? View.VISIBLE : View.GONE);
        this.lstLayouts.get(1).setVisibility(lstCity2.size() > 0 ? View.VISIBLE : View.GONE);
        this.lstLayouts.get(2).setVisibility(lstCity3.size() > 0 ? View.VISIBLE : View.GONE);
        if (lstCity1.size() > 0)
            this.refreshFragment(this.lstLayouts.get(0).getId());
        else if (lstCity2.size() > 0)
            this.refreshFragment(this.lstLayouts.get(1).getId());
        else if (lstCity3.size() > 0)
            this.refreshFragment(this.lstLayouts.get(2).getId());
    }

    /**
     * 重置城市列表状态
     */
    private void resetListStatus() {
        // Unchecks every city in all three lists, and every place under the abroad cities.
        List<CityModel> lstCity1 = HelperData.lstCity1;
        List<CityModel> lstCity2 = HelperData.lstCity2;
        List<CityModel> lstCity3 = HelperData.lstCity3;
        for (int i = 0; i < lstCity1.size(); i++)
            lstCity1.get(i).setChecked(false);
        for (int i = 0; i < lstCity2.size(); i++)
            lstCity2.get(i).setChecked(false);
        for (int i = 0; i < lstCity3.size(); i++) {
            lstCity3.get(i).setChecked(false);
            for (CityItemModel mSub : lstCity3.get(i).getList())
                mSub.setChecked(false);
        }
    }

    /**
     * 检查列表数量
     *
     * @return 是否还能继续添加城市
     */
    private boolean checkListCount() {
        // The limit is five names. Example: with five chosen it shows a toast and returns false,
        // so the tap adds nothing.
        if (this.lstData.size() >= 5) {
            ToastUtil.showShort(this.getActivity(), "最多选择5个城市");
            return false;
        }
        return true;
    }

    /**
     * 显示列表
     */
    private void showList() {
        // Shows the count. Of the two children of txtCount's grandparent, the first shows only
        // when something is chosen and the second only when nothing is. The chip scroller shows
        // only when there are picks.
        this.txtCount.setText(String.valueOf(this.lstData.size()));
        ((LinearLayout) this.txtCount.getParent().getParent()).getChildAt(0).setVisibility(this.lstData.size() > 0 ? View.VISIBLE : View.GONE);
        ((LinearLayout) this.txtCount.getParent().getParent()).getChildAt(1).setVisibility(this.lstData.size() > 0 ? View.GONE : View.VISIBLE);
        ((HorizontalScrollView) this.layoutCity.getParent()).setVisibility(this.lstData.size() > 0 ? View.VISIBLE : View.GONE);
    }

    /**
     * 刷新城市列表
     */
    private void refreshList() {
        // Brings the chips in line with lstData, assuming each call follows exactly one add or one
        // remove. If lstData has more entries than there are chips, a chip is built for its last
        // name. If it has fewer, the first chip whose text is no longer in lstData is removed.
        // Example: lstData [A, B] with chips [A] adds chip B, and lstData [A] with chips [A, B]
        // removes chip B.
        this.showList();
        if (this.lstData.size() > this.layoutCity.getChildCount()) {
            final String item = this.lstData.get(this.lstData.size() - 1);
            // Converts 5, 10, 15 and 30 dp to pixels, used for the chip gap, the text padding, the
            // close icon size and the width of the close area.
            int width1 = SizeUtil.dip2px(this.getActivity(), 5);
            int width2 = SizeUtil.dip2px(this.getActivity(), 10);
            int width3 = SizeUtil.dip2px(this.getActivity(), 15);
            int width4 = SizeUtil.dip2px(this.getActivity(), 30);
            LinearLayout layoutText = new LinearLayout(this.getActivity());
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
            params.rightMargin = width1;
            layoutText.setLayoutParams(params);
            layoutText.setOrientation(LinearLayout.HORIZONTAL);
            layoutText.setBackgroundResource(R.drawable.text_bg_green);
            TextView txtItem = new TextView(this.getActivity());
            txtItem.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));
            txtItem.setGravity(Gravity.CENTER);
            txtItem.setPadding(width2, 0, width2, 0);
            txtItem.setSingleLine(true);
            txtItem.setTextSize(14);
            txtItem.setTextColor(this.getResources().getColor(com.tools.R.color.white));
            txtItem.setText(item);
            layoutText.addView(txtItem);
            RelativeLayout layoutImage = new RelativeLayout(this.getActivity());
            layoutImage.setLayoutParams(new LinearLayout.LayoutParams(width4, LinearLayout.LayoutParams.MATCH_PARENT));
            // The tag carries the chip's name, so the close click removes the right entry even
            // after other chips have moved.
            layoutImage.setTag(item);
            ImageView imgClose = new ImageView(this.getActivity());
            RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(width3, width3);
            params2.addRule(RelativeLayout.CENTER_IN_PARENT);
            imgClose.setLayoutParams(params2);
            HelperMethod.setBackgroundDrawable(this.getActivity(), imgClose, R.drawable.action_close2);
            layoutImage.addView(imgClose);
            layoutImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String data = (String) view.getTag();
                    lstData.remove(data);
                    refreshList();
                }
            });
            layoutText.addView(layoutImage);
            layoutCity.addView(layoutText);
            // Scrolls after layout so that the new chip, at the right end, is visible.
            layoutCity.post(new Runnable() {
                @Override
                public void run() {
                    ((HorizontalScrollView) layoutCity.getParent()).fullScroll(View.FOCUS_RIGHT);
                }
            });
            // Runs after the name is already in lstData, so changeListState marks it checked
            // everywhere and tells the fragments it was added.
            this.changeListState(item);
        } else if (this.lstData.size() < this.layoutCity.getChildCount()) {
            // Stops after one removal, because removeViewAt shifts the indexes of the remaining
            // chips.
            for (int i = 0; i < this.layoutCity.getChildCount(); i++) {
                String item = ((TextView) ((LinearLayout) this.layoutCity.getChildAt(i)).getChildAt(0)).getText().toString();
                if (!this.lstData.contains(item)) {
                    this.layoutCity.removeViewAt(i);
                    this.changeListState(item);
                    break;
                }
            }
        }
        // An empty selection always clears every chip, even if the counts did not match.
        if (this.lstData.size() == 0)
            this.layoutCity.removeAllViews();
    }

    /**
     * 改变列表状态
     *
     * @param name 城市名称
     */
    private void changeListState(String name) {
        // The new state comes from lstData, so the same call serves both adding and removing a
        // name.
        List<CityModel> lstCity1 = HelperData.lstCity1;
        List<CityModel> lstCity2 = HelperData.lstCity2;
        List<CityModel> lstCity3 = HelperData.lstCity3;
        // The new state comes from lstData itself. Every entry with this name in any of the three
        // lists, and among the abroad cities' sub-items, is updated, so a city shown in more than
        // one tab stays consistent.
        boolean isChecked = this.lstData.contains(name);
        for (int i = 0; i < lstCity1.size(); i++) {
            CityModel mItem = lstCity1.get(i);
            if (mItem.getName().equals(name))
                mItem.setChecked(isChecked);
        }
        for (int i = 0; i < lstCity2.size(); i++) {
            CityModel mItem = lstCity2.get(i);
            if (mItem.getName().equals(name))
                mItem.setChecked(isChecked);
        }
        for (int i = 0; i < lstCity3.size(); i++) {
            CityModel mItem = lstCity3.get(i);
            if (mItem.getName().equals(name))
                mItem.setChecked(isChecked);
            for (CityItemModel mSub : mItem.getList())
                if (mSub.getName().equals(name))
                    mSub.setChecked(isChecked);
        }
        // Each fragment is told through its static hook, whichever tab is showing, so hidden tabs
        // stay in step as well.
        if (isChecked) {
            CityHotFragment.refreshAddListener(this.getActivity(), name);
            CityChinaFragment.refreshAddListener(this.getActivity(), name);
            CityForeignFragment.refreshAddListener(this.getActivity(), name);
        } else {
            CityHotFragment.refreshCutListener(this.getActivity(), name);
            CityChinaFragment.refreshCutListener(this.getActivity(), name);
            CityForeignFragment.refreshCutListener(this.getActivity(), name);
        }
    }

    /**
     * 修改TAB按钮状态
     *
     * @param resId 选中的TAB控件ID
     */
    private void changeTabButton(int resId) {
        // In each tab, child 0 is a RelativeLayout whose first child is the label and whose second
        // child is an indicator. Only the selected tab shows the indicator and the other label
        // colour.
        for (int i = 0; i < this.lstLayouts.size(); i++) {
            RelativeLayout layout = this.lstLayouts.get(i);
            TextView txtTab = (TextView) ((RelativeLayout) layout.getChildAt(0)).getChildAt(0);
            boolean isTab = layout.getId() == resId;
            txtTab.setTextColor(this.getResources().getColor(isTab ? R.color.font_content : R.color.font_title));
            ((RelativeLayout) layout.getChildAt(0)).getChildAt(1).setVisibility(isTab ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * 刷新Fragment
     *
     * @param resId 选中的TAB控件ID
     */
    private void refreshFragment(int resId) {
        // resId must be one of the three tab ids, since fragment2 is used without a null check.
        // The current fragment is hidden. The target is shown if already added, otherwise added
        // into R.id.layout, and the transaction is committed.
        Fragment fragment1 = this.mapFragments.get(this.currentTabId);
        Fragment fragment2 = this.mapFragments.get(resId);
        this.currentTabId = resId;
        this.changeTabButton(resId);
        FragmentTransaction transaction = this.getSupportFragmentManager().beginTransaction();
        if (fragment1 != null)
            transaction.hide(fragment1);
        if (fragment2.isAdded())
            transaction.show(fragment2).commit();
        else
            transaction.add(R.id.layout, fragment2).commit();
    }

    /**
     * 创建测试数据1
     */
    private void createJsonTestList1() {
        // Builds a success payload from every city in mData's city map, with a fixed picture name
        // and a random type from the four labels. It then feeds the payload through
        // refreshList1Data so that the normal parser fills lstCity1.
        try {
            Random random = new Random();
            String[] arrType = new String[]{"时尚潮流", "秀丽风光", "吃货天下", "浪漫之都"};
            JSONArray mArray = new JSONArray();
            if (this.mData != null) {
                Map<String, List<AddressData.ItemModel>> mapItems = this.mData.getMapCity();
                Object[] arrKeys = mapItems.keySet().toArray();
                for (Object key : arrKeys) {
                    List<AddressData.ItemModel> lstItems = mapItems.get(key);
                    for (int i = 0; i < lstItems.size(); i++) {
                        TypeModel mItem = lstItems.get(i);
                        int type = random.nextInt(arrType.length);
                        JSONObject mJson = new JSONObject();
                        mJson.put("areaId", mItem.getId());
                        mJson.put("areaName", mItem.getName());
                        mJson.put("picture", "car.jpg");
                        mJson.put("typeId", type);
                        mJson.put("typeName", arrType[type]);
                        mArray.put(mJson);
                    }
                }
            }
            JSONObject mObject = new JSONObject();
            mObject.put("success", "T");
            mObject.put("message", "");
            mObject.put("data", mArray);
            this.refreshList1Data(mObject.toString());
        } catch (Exception ex) {
            ToastUtil.showShort(this.getActivity(), com.tools.R.string.data_exception);
            Functions.ShowExceptionLog("异常：" + this.getActivity().getClass().getSimpleName() + " --> createJsonTestList1()方法");
            ex.printStackTrace();
        }
    }

    /**
     * 创建测试数据2
     */
    private void createJsonTestList2() {
        // Lists each province's cities, looked up in the city map by province id, with the
        // province name as parentName. The payload then goes through refreshList2Data.
        try {
            JSONArray mArray = new JSONArray();
            if (this.mData != null) {
                List<AddressData.ItemModel> lstItems = this.mData.getMapProvince();
                for (int i = 0; i < lstItems.size(); i++) {
                    TypeModel item = lstItems.get(i);
                    List<AddressData.ItemModel> lstChild = this.mData.getMapCity().get(item.getId());
                    for (int j = 0; j < lstChild.size(); j++) {
                        TypeModel mItem = lstChild.get(j);
                        JSONObject mJson = new JSONObject();
                        mJson.put("id", mItem.getId());
                        mJson.put("name", mItem.getName());
                        mJson.put("picture", "car.jpg");
                        mJson.put("parentName", item.getName());
                        mArray.put(mJson);
                    }
                }
            }
            JSONObject mObject = new JSONObject();
            mObject.put("success", "T");
            mObject.put("message", "");
            mObject.put("data", mArray);
            this.refreshList2Data(mObject.toString());
        } catch (Exception ex) {
            ToastUtil.showShort(this.getActivity(), com.tools.R.string.data_exception);
            Functions.ShowExceptionLog("异常：" + this.getActivity().getClass().getSimpleName() + " --> createJsonTestList2()方法");
            ex.printStackTrace();
        }
    }

    /**
     * 创建测试数据3
     */
    private void createJsonTestList3() {
        // Makes one entry per province, with a fixed parent label and the province's cities as its
        // cslist. The payload then goes through refreshList3Data, which parses those cities into
        // sub-items.
        try {
            JSONArray mArray = new JSONArray();
            if (this.mData != null) {
                List<AddressData.ItemModel> lstItems = this.mData.getMapProvince();
                for (int i = 0; i < lstItems.size(); i++) {
                    TypeModel item = lstItems.get(i);
                    JSONObject mJson = new JSONObject();
                    mJson.put("id", item.getId());
                    mJson.put("name", item.getName());
                    mJson.put("picture", "car.jpg");
                    mJson.put("parentName", "中国");
                    List<AddressData.ItemModel> lstItems2 = this.mData.getMapCity().get(item.getId());
                    JSONArray mArray2 = new JSONArray();
                    for (int j = 0; j < lstItems2.size(); j++) {
                        TypeModel mItem = lstItems2.get(j);
                        JSONObject mJson2 = new JSONObject();
                        mJson2.put("id", mItem.getId());
                        mJson2.put("name", mItem.getName());
                        mJson2.put("picture", "car.jpg");
                        mArray2.put(mJson2);
                    }
                    mJson.put("cslist", mArray2);
                    mArray.put(mJson);
                }
            }
            JSONObject mObject = new JSONObject();
            mObject.put("success", "T");
            mObject.put("message", "");
            mObject.put("data", mArray);
            this.refreshList3Data(mObject.toString());
        } catch (Exception ex) {
            ToastUtil.showShort(this.getActivity(), com.tools.R.string.data_exception);
            Functions.ShowExceptionLog("异常：" + this.getActivity().getClass().getSimpleName() + " --> createJsonTestList3()方法");
            ex.printStackTrace();
        }
    }

    /**
     * Returns this activity. Inside the anonymous listeners, this refers to the inner object, so
     * those callbacks reach the activity through this method.
     */
    private Activity getActivity() {
        return this;
    }
}

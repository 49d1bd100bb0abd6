/*
 * Shows a pull-to-refresh, paged list of rentable vehicles for a city and a rental period, and
 * opens the rent screen for a picked vehicle. The city and dates come from the intent extras and
 * are kept in view text and tags. They can be changed through the city and calendar screens, whose
 * results reload the list. Every load goes through refreshView, which sets the page counter start
 * and calls createJsonTest; that builds a JSON payload for refreshData, which fills lstData and
 * shows a tip when nothing is free. A static listener lets outside code pass back a CarModel to be
 * priced and opened for renting.
 */
package com.jalvovik.haiertravel.car;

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
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cosmoplat.rv.R;
import com.jalvovik.extend.adapters.car.CarViewAdapter;
import com.jalvovik.extend.helpers.HelperMethod;
import com.jalvovik.extend.models.single.TypeModel;
import com.jalvovik.extend.models.travel.camp.CampModel;
import com.jalvovik.extend.models.travel.car.CarModel;
import com.jalvovik.haiertravel.single.calendar.CalendarActivity;
import com.jalvovik.haiertravel.single.city.CityChoiceActivity;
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

/**
 * Description: 车型列表
 */

public class CarActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Set while a delayed next-page load is pending, so repeated idle scroll events at the list
     * end schedule only one load.
     */
    private boolean isLoading = false;
    SwipeRefreshLayout refreshableView;
    private RecyclerView mRecyclerView;
    private CarViewAdapter adapter;
    /**
     * Backing list shared with the adapter; refreshData clears it on page 1 and appends on later
     * pages, so it is changed in place and never replaced.
     */
    private List<CarModel> lstData;

    private RelativeLayout btnBack;
    private TextView txtTitle;
    private RelativeLayout btnCity;
    private LinearLayout layoutBeginTime, layoutEndTime;
    private TextView txtDays;
    private TextView txtTips;

    /**
     * One-based page counter: refreshView sets it to 1 for initial or pull loads and increments it
     * for next-page loads; refreshData and the scroll listener read it to decide whether to clear
     * rows and whether more pages may exist.
     */
    int start = 0;
    int limit = 10;
    String city = "", beginTime = "", endTime = "";
    private Bundle args;

    /**
     * Static so the static refreshListener can reach the live instance's handler; onDestroy clears
     * it only while it still equals this instance's ownListener, so a newer instance's listener
     * survives.
     */
    private static OnRefreshListener mListener;
    private OnRefreshListener ownListener;

    /**
     * Does nothing when no listener is registered or the registering instance has been destroyed.
     */
    public static void refreshListener(Context context, Object obj) {
        if (null != mListener) {
            mListener.onRefresh(context, obj);
        }
    }

    private void setOnRefreshListener(OnRefreshListener listener) {
        mListener = listener;
        ownListener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        HelperMethod.setFullScreen(getActivity());
        setContentView(R.layout.activity_car);
        args = getIntent().getExtras();
        initView();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only results returned with code 3003 are handled; any other result code leaves the list
        // untouched. Request 20004 comes from the city screen and 20007 from the calendar screen,
        // both started in onClick.
        if (resultCode == 3003) {
            switch (requestCode) {
                case 20004: {
                    if (null != data) {
                        changeCity(data.getStringExtra("data"));
                        refreshView(1);
                    }
                }
                break;
                case 20007: {
                    if (null != data) {
                        String x = data.getStringExtra("dateX");
                        String y = data.getStringExtra("dateY");
                        // One Calendar carries over between the two dates: with dateX empty, timeX
                        // is the current time, and with dateY empty, timeY equals timeX, giving
                        // the same begin and end time.
                        Calendar cal = Calendar.getInstance();
                        if (!TextUtils.isEmpty(x)) {
                            Date dateX = TimeUtil.String2Time(x, "yyyy-MM-dd HH:mm:ss");
                            cal.setTime(dateX);
                        }
                        Date timeX = cal.getTime();
                        if (!TextUtils.isEmpty(y)) {
                            Date dateY = TimeUtil.String2Time(y, "yyyy-MM-dd HH:mm:ss");
                            cal.setTime(dateY);
                        }
                        Date timeY = cal.getTime();
                        refreshDate(timeX, timeY);
                        refreshView(1);
                    }
                }
                break;
                // Any other request code that returns 3003 just reloads, such as request 1000 from
                // the rent screen.
                default: {
                    refreshView(1);
                }
                break;
            }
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
        // Releases the drawables that initBackground set.
        gcBackground();
        if (mListener == ownListener) {
            mListener = null;
        }
    }

    /**
     * Must run after setContentView; initBackground and initData rely on the views found here, and
     * initData also needs args from onCreate.
     */
    private void initView() {
        refreshableView = (SwipeRefreshLayout) findViewById(R.id.refreshable_view);
        mRecyclerView = (RecyclerView) findViewById(R.id.content_view);
        btnBack = (RelativeLayout) findViewById(R.id.btn_back);
        txtTitle = (TextView) findViewById(R.id.txt_title);
        btnCity = (RelativeLayout) findViewById(R.id.btn_city);
        layoutBeginTime = (LinearLayout) findViewById(R.id.layout_begin_time);
        layoutEndTime = (LinearLayout) findViewById(R.id.layout_end_time);
        txtDays = (TextView) findViewById(R.id.txt_days);
        txtTips = (TextView) findViewById(R.id.txt_tips);

        initBackground();

        lstData = new ArrayList<CarModel>();
        adapter = new CarViewAdapter(getActivity(), lstData);
        // 设置SwipeRefreshLayout的颜色主题
        refreshableView.setColorSchemeResources(R.color.color_50b100);
        // 设置topBar的偏移量，并重新绘制SwipeRefreshLayout
        refreshableView.setProgressViewEndTarget(false, 150);
        final LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        // 设置RecyclerView
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.setAdapter(adapter);
        initData();

        //事件监听
        btnBack.setOnClickListener(this);
        btnCity.setOnClickListener(this);
        layoutBeginTime.setOnClickListener(this);
        layoutEndTime.setOnClickListener(this);

        // Posted so the first load and its spinner run after onCreate returns and the layout is
        // attached, not during setup.
        refreshableView.post(new Runnable() {
            @Override
            public void run() {
                refreshView(0);
            }
        });
        // 刷新监听
        refreshableView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshView(1);
            }
        });
        // 列表滚动监听
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // No footer and no load while a refresh runs or when the list holds fewer rows
                // than start times limit. For example, start 1, limit 10 and 2 rows gives 10 > 2,
                // so no further page; with exactly 10 rows, 10 > 10 is false and page 2 may load.
                if (refreshableView.isRefreshing() || start * limit > lstData.size()) {
                    adapter.setFooterVisibility(false);
                    adapter.notifyItemRemoved(adapter.getItemCount());
                    return;
                }
                // 最后一个可见的item的位置+1得到总item的数量
                int lastVisibleItem = layoutManager.findLastVisibleItemPosition();
                // True only when the last row is visible, that is, the list is scrolled to its
                // end.
                if (lastVisibleItem + 1 == adapter.getItemCount()) {
                    adapter.setFooterVisibility(true);
                    if (newState == RecyclerView.SCROLL_STATE_IDLE) { // 在这里避免多次滚动时多次执行
                        if (!isLoading) {
                            isLoading = true;
                            // Created on the UI thread, where scroll callbacks run, so refreshView
                            // executes there after the one-second delay; isLoading is cleared only
                            // after that load, which blocks duplicate loads meanwhile.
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
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Any scroll movement hides the footer again; onScrollStateChanged shows it only
                // once the end is reached.
                adapter.setFooterVisibility(false);
            }
        });
        // Turns a passed CarModel into a rent request: it copies the timestamps and day count that
        // refreshDate stored as tags, sets the price to the camp price times days, so 1578 over 3
        // days gives 4734, and starts CarRentActivity with request code 1000. obj must be a
        // CarModel or the cast throws.
        setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(Context context) {
            }

            @Override
            public void onRefresh(Context context, Object obj) {
                CarModel model = (CarModel) obj;
                model.setBeginTime(layoutBeginTime.getTag().toString());
                model.setEndTime(layoutEndTime.getTag().toString());
                // The tag holds a Long from refreshDate, so it goes through toString before
                // Integer.valueOf parses it.
                model.setDays(Integer.valueOf(txtDays.getTag().toString()));
                model.setPrice(model.getCamp().getPrice() * model.getDays());

                Bundle args = new Bundle();
                args.putParcelable("model", model);
                HelperActivity.startActivityForResult(getActivity(), args, CarRentActivity.class, 1000);
            }
        });
    }

    private void initBackground() {
        // Child indices must match the layout: the back button's first child and the second child
        // of the city button's inner layout; gcBackground clears the same views.
        HelperMethod.setBackgroundDrawable(getActivity(), btnBack.getChildAt(0), R.drawable.action_back1);
        LinearLayout layout1 = (LinearLayout) btnCity.getChildAt(0);
        HelperMethod.setBackgroundDrawable(getActivity(), layout1.getChildAt(1), R.drawable.action_tab3);
    }

    private void gcBackground() {
        HelperMethod.clearBackgroundDrawable(btnBack.getChildAt(0));
        LinearLayout layout1 = (LinearLayout) btnCity.getChildAt(0);
        HelperMethod.clearBackgroundDrawable(layout1.getChildAt(1));
        HelperMethod.clearBitmapDrawable(getActivity());
    }

    /**
     * Requires the launching intent to carry extras with sTime and eTime in yyyy-MM-dd HH:mm:ss
     * form, plus city; getExtras returns null when there are none, and this then throws.
     */
    private void initData() {
        txtTitle.setText("车型列表");

        Date sTime = TimeUtil.String2Time(args.getString("sTime"), "yyyy-MM-dd HH:mm:ss");
        Date eTime = TimeUtil.String2Time(args.getString("eTime"), "yyyy-MM-dd HH:mm:ss");
        showTips(null);
        changeCity(args.getString("city"));
        refreshDate(sTime, eTime);
    }

    @Override
    public void onClick(View view) {
        // Both time layouts open the same calendar with the current tags as the preselected dates;
        // the chosen dates return through onActivityResult under request 20007.
        Bundle args = new Bundle();
        switch (view.getId()) {
            case R.id.btn_back: {
                getActivity().onBackPressed();
            }
            break;
            case R.id.btn_city: {
                args.putInt("flag", 20004);
                HelperActivity.startActivityForResult(getActivity(), args, CityChoiceActivity.class, 20004);
            }
            break;
            case R.id.layout_begin_time:
            case R.id.layout_end_time: {
                args.putString("title", "选择租车日期");
                args.putString("dateDescX", "取车");
                args.putString("dateDescY", "还车");
                args.putInt("months", 12);
                args.putString("dateX", layoutBeginTime.getTag().toString());
                args.putString("dateY", layoutEndTime.getTag().toString());
                HelperActivity.startActivityForResult(getActivity(), args, CalendarActivity.class, 20007);
            }
            break;
            default: {
            }
            break;
        }
    }

    /**
     * 刷新数据
     *
     * @param flag 加载标志 0：初始化加载 1：刷新重新加载 2：加载下一页
     */
    private void refreshView(int flag) {
        showTips(null);
        // Page 2 onward keeps the existing rows and shows no spinner; flags 0 and 1 both restart
        // at page 1, which tells refreshData to clear lstData.
        if (flag == 2) {
            start++;
        } else {
            start = 1;

            refreshableView.setRefreshing(true);
        }
        // Runs synchronously, so refreshData has finished by the time this returns.
        createJsonTest();
    }

    /**
     * 刷新数据
     */
    final void refreshData(String jData) {
        try {
            // Cleared inside the try, so a page-1 reload empties the list even when parsing then
            // fails.
            if (start == 1) {
                lstData.clear();
            }
            JSONObject json = new JSONObject(jData);
            boolean success = json.getString("success").equalsIgnoreCase("T");
            if (success) {
                JSONArray jList = json.getJSONArray("data");
                for (int i = 0; i < jList.length(); i++) {
                    JSONObject jObj = jList.getJSONObject(i);
                    //------ json => model
                    CarModel model = new CarModel();
                    model.setId(jObj.getString("id"));
                    model.setName(jObj.getString("name"));
                    model.setImage(jObj.getString("picture"));
                    model.setFlag(HelperMethod.dealInt(jObj, "flag"));
                    if (!jObj.isNull("typeList")) {
                        JSONArray jTypes = jObj.getJSONArray("typeList");
                        List<TypeModel> types = new ArrayList<TypeModel>();
                        for (int j = 0; j < jTypes.length(); j++) {
                            JSONObject jType = jTypes.getJSONObject(j);
                            types.add(new TypeModel("", "", jType.getString("typeName")));
                        }
                        model.setTypes(types);
                    }
                    if (!jObj.isNull("campList")) {
                        JSONArray jCamps = jObj.getJSONArray("campList");
                        List<CampModel> camps = new ArrayList<CampModel>();
                        for (int j = 0; j < jCamps.length(); j++) {
                            JSONObject jCamp = jCamps.getJSONObject(j);
                            CampModel cModel = new CampModel();
                            cModel.setId(jCamp.getString("campId"));
                            cModel.setName(jCamp.getString("campName"));
                            cModel.setAddress(jCamp.getString("address"));
                            cModel.setPrice(HelperMethod.dealDouble(jCamp, "campPrice"));
                            // campFlight counts only when its string form is exactly 1; a
                            // campCount above zero marks the camp free, and 0 marks it taken.
                            cModel.setFlight(jCamp.getString("campFlight").equals("1"));
                            cModel.setFree(HelperMethod.dealInt(jCamp, "campCount") > 0);
                            camps.add(cModel);
                        }
                        model.setCamps(camps);
                    }
                    lstData.add(model);
                }
            } else {
                // A failed first page shows no toast; the cleared list then makes showErrorOrEmpty
                // show the empty tip instead.
                if (start > 1) {
                    ToastUtil.showShort(getActivity(), json.getString("message"));
                }
            }
        } catch (Exception ex) {
            ToastUtil.showShort(getActivity(), com.tools.R.string.data_exception);
            Functions.ShowExceptionLog("异常：" + getActivity().getClass().getSimpleName() + " --> refreshData()方法");
            ex.printStackTrace();
        } finally {
            // Runs on success and failure alike, so the spinner always stops and the tip always
            // matches the current list.
            refreshableView.setRefreshing(false);
            adapter.notifyDataSetChanged();
            adapter.notifyItemRemoved(adapter.getItemCount());
            if (start == 1 && lstData.size() > 0) {
                mRecyclerView.scrollToPosition(0);
            }
            showErrorOrEmpty();
        }
    }

    private void changeCity(String name) {
        LinearLayout layout1 = (LinearLayout) btnCity.getChildAt(0);
        TextView txtName = (TextView) layout1.getChildAt(0);
        // A null or empty name shows the placeholder label, and city is then stored as an empty
        // string.
        txtName.setText(TextUtils.isEmpty(name) ? "位置" : name);
        city = TextUtils.isEmpty(name) ? "" : name;
    }

    private void refreshDate(Date beginDate, Date endDate) {
        // The two time layouts' tags keep full yyyy-MM-dd HH:mm:ss timestamps for the calendar and
        // rent screens, and txtDays keeps the day count as a Long; the visible text shows only
        // MM-dd HH:mm.
        long days = TimeUtil.getDiffDays(beginDate, endDate, true);
        layoutBeginTime.setTag(TimeUtil.Time2String(beginDate, "yyyy-MM-dd HH:mm:ss"));
        layoutEndTime.setTag(TimeUtil.Time2String(endDate, "yyyy-MM-dd HH:mm:ss"));
        txtDays.setTag(days);
        txtDays.setText(String.valueOf(days));

        TextView txtBegin = (TextView) layoutBeginTime.getChildAt(1);
        txtBegin.setText(TimeUtil.Time2String(beginDate, "MM-dd HH:mm"));
        TextView txtEnd = (TextView) layoutEndTime.getChildAt(1);
        txtEnd.setText(TimeUtil.Time2String(endDate, "MM-dd HH:mm"));
    }

    private void showTips(String text) {
        // Null or empty text hides the tip row; refreshView hides it before each load.
        txtTips.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
        txtTips.setText(text);
    }

    /**
     * With rows present, the tip appears only if no camp of any car is free: isAllUsed starts
     * true, turns false at the first free camp and then stays false. Camp counts 0 and 0 show the
     * rented-out tip, while 0 and 3 show none. With no rows at all, the no-vehicles tip shows
     * instead.
     */
    private void showErrorOrEmpty() {
        if (lstData.size() > 0) {
            boolean isAllUsed = true;
            for (CarModel model : lstData) {
                for (CampModel camp : model.getCamps()) {
                    if (isAllUsed) {
                        isAllUsed = !camp.isFree();
                    }
                }
            }
            if (isAllUsed) {
                showTips("车辆已租完，请更改时间或区域查看更多选择");
            }
        } else {
            showTips("该城市无租赁车辆，请更改区域查看更多选择");
        }
    }

    /**
     * Builds the response locally as a success with two cars, each holding a type list and two
     * camps, and passes it to refreshData. The payload does not depend on start, city or the
     * dates, and the picture field holds a drawable resource id.
     */
    private void createJsonTest() {
        try {
            Random rand = new Random();
            JSONArray jList = new JSONArray();
            String[] typeArr = new String[]{"自动挡", "C1驾照", "5座5卧", "卫浴", "厨房", "冰箱"};
            JSONArray jTypeList = new JSONArray();
            for (int j = 0; j < typeArr.length; j++) {
                JSONObject jT = new JSONObject();
                jT.put("typeId", j);
                jT.put("typeName", typeArr[j]);
                jTypeList.put(jT);
            }
            JSONArray jCampList = new JSONArray();
            JSONObject jC1 = new JSONObject();
            jC1.put("campId", "");
            jC1.put("campName", "威海荣成那香海营地");
            jC1.put("address", "威海市环海路6699号");
            jC1.put("campPrice", 1578);
            jC1.put("campFlight", 0);
            // nextInt(50) yields 0 to 49, so adding 1 always keeps this camp free; only the second
            // car's second camp is fixed at 0.
            jC1.put("campCount", (rand.nextInt(50) + 1));
            jCampList.put(jC1);
            JSONObject jC2 = new JSONObject();
            jC2.put("campId", "");
            jC2.put("campName", "威海海星房车露营地");
            jC2.put("address", "威海市荣成成山镇礼村海盛石油对面");
            jC2.put("campPrice", 1988);
            jC2.put("campFlight", 0);
            jC2.put("campCount", (rand.nextInt(50) + 1));
            jCampList.put(jC2);
            JSONObject jM1 = new JSONObject();
            jM1.put("id", "");
            jM1.put("name", "上汽大通 C型RV80");
            jM1.put("picture", R.drawable.img_demo_car1);
            jM1.put("flag", 1);
            jM1.put("typeList", jTypeList);
            jM1.put("campList", jCampList);
            jList.put(jM1);
            String[] typeArr2 = new String[]{"手自一体", "越野SUV", "5座", "24寸行李箱*2"};
            JSONArray jTypeList2 = new JSONArray();
            for (int i = 0; i < typeArr2.length; i++) {
                JSONObject jT = new JSONObject();
                jT.put("typeId", i);
                jT.put("typeName", typeArr2[i]);
                jTypeList2.put(jT);
            }
            JSONArray jCampList2 = new JSONArray();
            JSONObject jB1 = new JSONObject();
            jB1.put("campId", "");
            jB1.put("campName", "威海荣成那香海营地");
            jB1.put("address", "威海市环海路6699号");
            jB1.put("campPrice", 1639);
            jB1.put("campFlight", 0);
            jB1.put("campCount", (rand.nextInt(50) + 1));
            jCampList2.put(jB1);
            JSONObject jB2 = new JSONObject();
            jB2.put("campId", "");
            jB2.put("campName", "威海海星房车露营地");
            jB2.put("address", "威海市荣成成山镇礼村海盛石油对面");
            jB2.put("campPrice", 1899);
            jB2.put("campFlight", 1);
            jB2.put("campCount", 0);
            jCampList2.put(jB2);
            JSONObject jM2 = new JSONObject();
            jM2.put("id", "");
            jM2.put("name", "Jeep 牧马人");
            jM2.put("picture", R.drawable.img_demo_car2);
            jM2.put("flag", 1);
            jM2.put("typeList", jTypeList2);
            jM2.put("campList", jCampList2);
            jList.put(jM2);
            JSONObject json = new JSONObject();
            json.put("success", "T");
            json.put("message", "");
            json.put("data", jList);
            refreshData(json.toString());
        } catch (Exception ex) {
            ToastUtil.showShort(getActivity(), com.tools.R.string.data_exception);
            Functions.ShowExceptionLog("异常：" + getActivity().getClass().getSimpleName() + " --> createJsonTest()方法");
            ex.printStackTrace();
        }
    }

    /**
     * Returns this activity wherever an Activity or Context is needed, including from
     * CarVolleyListener.
     */
    final Activity getActivity() {
        return this;
    }
}

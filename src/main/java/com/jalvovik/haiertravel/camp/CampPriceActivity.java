/*
 * Shows a month-by-month price calendar for a camp room stay. The stay comes from the "model" and
 * "data" intent extras. onCreate reads the extras and initView wires the views, after which
 * initData fixes today's midnight and opens the check-in month through refreshDate. refreshDate
 * stores the shown month as a "yyyy-MM" tag on txtMonth; the prev/next buttons, getCalendar and
 * changeMonth all read that tag as the current month. Each refresh posts the stay to the price
 * service, and refreshData fills the month grid from getCalendar with the stay's priced days. It
 * then pads the grid to whole weeks and notifies the shared adapter.
 */
package com.jalvovik.haiertravel.camp;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.cosmoplat.rv.R;
import com.jalvovik.extend.adapters.camp.CampPriceViewAdapter;
import com.jalvovik.extend.helpers.HelperMethod;
import com.jalvovik.extend.models.travel.camp.CampModel;
import com.jalvovik.extend.models.travel.camp.RoomModel;
import com.tools.Functions;
import com.tools.calendar.model.CalendarDayModel;
import com.tools.utils.RegexUtil;
import com.tools.utils.TimeUtil;
import com.tools.utils.ToastUtil;
import com.tools.utils.VolleyUtil.VolleyListener;
import com.tools.utils.VolleyUtil.VolleyRequest;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

public class CampPriceActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Intent extras; onCreate reads "model" and "data" from it directly, so starting this screen
     * without extras throws.
     */
    private Bundle args;
    private SwipeRefreshLayout refreshableView;
    private RecyclerView mRecyclerView;
    private CampPriceViewAdapter adapter;
    /**
     * Backing list shared by reference with the adapter; refreshData clears and refills this same
     * instance, so it must never be reassigned.
     */
    private List<CalendarDayModel> lstData;

    private CampModel argsModel;
    private RoomModel argsData;

    //region 标题栏
    private RelativeLayout btnBack;
    private TextView txtTitle;
    //endregion

    private RelativeLayout btnPrev, btnNext;
    private TextView txtMonth;
    /**
     * Today at midnight, set in initData and used by getCalendar to disable days before today.
     */
    private Calendar nowDate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //沉浸式模式[全屏显示，不显示标题栏和状态栏]
        HelperMethod.setFullScreen(this);
        //加载布局文件
        setContentView(R.layout.activity_camp_price);
        //接收外部传递参数
        args = getIntent().getExtras();
        argsModel = args.getParcelable("model");
        argsData = args.getParcelable("data");

        //更新视图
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

    //region 属性设置区域

    /**
     * 界面加载后一些初始化操作
     */
    private void initView() {
        refreshableView = findViewById(R.id.refreshable_view);
        mRecyclerView = findViewById(R.id.content_view);
        btnBack = findViewById(R.id.btn_back);
        txtTitle = findViewById(R.id.txt_title);
        btnPrev = findViewById(R.id.btn_prev);
        btnNext = findViewById(R.id.btn_next);
        txtMonth = findViewById(R.id.txt_month);

        //设置背景
        initBackground();
        //初始化数据和适配器
        lstData = new ArrayList<>();
        // The adapter keeps this lstData reference, so later in-place changes plus
        // notifyDataSetChanged are enough to redraw the grid.
        adapter = new CampPriceViewAdapter(getActivity(), lstData);
        //设置刷新控件的样式
        refreshableView.setColorSchemeResources(R.color.color_50b100);
        refreshableView.setProgressViewEndTarget(false, 150);
        //配置列表控件
        mRecyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 7));
        mRecyclerView.setAdapter(adapter);
        //加载数据
        initData();

        //添加事件
        btnBack.setOnClickListener(this);
        btnPrev.setOnClickListener(this);
        btnNext.setOnClickListener(this);
    }

    /**
     * 设置界面图片资源
     */
    private void initBackground() {
        // Icons go on the first child of btnBack and on the grandchild of btnPrev and btnNext, so
        // the layout must keep that nesting or the casts fail.
        HelperMethod.setBackgroundDrawable(getActivity(), btnBack.getChildAt(0), R.drawable.action_back1);
        HelperMethod.setBackgroundDrawable(getActivity(), ((RelativeLayout) btnPrev.getChildAt(0)).getChildAt(0), R.drawable.action_arrow2);
        HelperMethod.setBackgroundDrawable(getActivity(), ((RelativeLayout) btnNext.getChildAt(0)).getChildAt(0), R.drawable.action_arrow2);
    }

    /**
     * 释放图片资源
     */
    private void gcBackground() {
        HelperMethod.clearBackgroundDrawable(btnBack.getChildAt(0));
        HelperMethod.clearBackgroundDrawable(((RelativeLayout) btnPrev.getChildAt(0)).getChildAt(0));
        HelperMethod.clearBackgroundDrawable(((RelativeLayout) btnNext.getChildAt(0)).getChildAt(0));
        HelperMethod.clearBitmapDrawable(getActivity());//位图资源需分开释放
    }

    /**
     * 加载数据
     */
    private void initData() {
        txtTitle.setText("每日房价");

        // Clearing the time fields makes the getCalendar comparison day-based, so today itself
        // stays enabled.
        nowDate = Calendar.getInstance();
        nowDate.set(Calendar.HOUR_OF_DAY, 0);
        nowDate.set(Calendar.MINUTE, 0);
        nowDate.set(Calendar.SECOND, 0);
        nowDate.set(Calendar.MILLISECOND, 0);
        // The first month shown is the one holding the check-in date.
        refreshDate(TimeUtil.String2Time(argsData.getBeginTime(), "yyyy-MM-dd"));//默认显示入住时间
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back://返回
                getActivity().onBackPressed();
                break;
            case R.id.btn_prev://上一个月
                Calendar cal = Calendar.getInstance();
                // The shown month is recovered from the tag, not the display text, because the
                // text uses a localized "yyyy年MM月" pattern.
                cal.setTime(TimeUtil.String2Time(txtMonth.getTag().toString(), "yyyy-MM"));
                cal.add(Calendar.MONTH, -1);
                // changeMonth blocks moving outside the months spanned by the stay; when it
                // returns false nothing changes.
                if (changeMonth(cal, false)) {
                    refreshDate(cal.getTime());
                }
                break;
            case R.id.btn_next://下一个月
                cal = Calendar.getInstance();
                cal.setTime(TimeUtil.String2Time(txtMonth.getTag().toString(), "yyyy-MM"));
                cal.add(Calendar.MONTH, 1);
                if (changeMonth(cal, true)) {
                    refreshDate(cal.getTime());
                }
                break;
        }
    }

    /**
     * 刷新页面显示
     */
    private void refreshView() {
        //执行下拉刷新动画
        refreshableView.setRefreshing(refreshableView.isEnabled());
        //执行网络请求代码
        VolleyRequest.StringRequestPost("http://rv.example/sindar/smartourist/app/interfaces/camp/getTimeRoomPrice",
                new VolleyListener<String>() {
                    @Override
                    public void onSuccess(String result) {
                        // Runs inside the anonymous listener, which is why the activity is reached
                        // through getActivity() rather than this.
                        refreshData(result);
                    }

                    @Override
                    public void onError(VolleyError error) {
                        refreshableView.setRefreshing(false);
                        ToastUtil.showShort(getActivity(), com.tools.R.string.net_exception);
                        Functions.ShowExceptionLog("异常：" + getActivity().getClass().getSimpleName() + " --> refreshView()方法");
                        error.printStackTrace();
                    }

                    @Override
                    public void onCancel() {
                        refreshableView.setRefreshing(false);
                    }
                }, new HashMap<String, String>() {
                    {
                        put("campId", argsModel.getId());
                        put("categoryId", argsData.getId());
                        put("arriveTime", argsData.getBeginTime());
                        put("days", String.valueOf(argsData.getDays()));
                    }
                });
    }

    /**
     * 刷新界面数据
     */
    private void refreshData(String result) {
        try {
            // Clearing first means a failed or non-"T" response leaves an empty grid rather than
            // the previous month.
            lstData.clear();
            JSONObject objSource = new JSONObject(result);
            if (objSource.getString("success").equalsIgnoreCase("T")) {
                // "data" is itself a JSON string, so it is parsed a second time before reading
                // "rows".
                JSONObject objData = new JSONObject(objSource.getString("data"));
                JSONArray arrData = objData.getJSONArray("rows");
                //构造日历数据结构
                Map<String, CalendarDayModel> daysMap = getCalendar();
                //加载网络数据：日期结构：2018-05-17
                Date btime = TimeUtil.String2Time(argsData.getBeginTime(), "yyyy-MM-dd");
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(TimeUtil.String2Time(argsData.getEndTime(), "yyyy-MM-dd"));
                // The end time is the check-out day, so the last night is one day earlier; for
                // 2018-05-17 to 2018-05-19, etime is 2018-05-18.
                calendar.add(Calendar.DAY_OF_MONTH, -1);//实际结束时间
                Date etime = calendar.getTime();
                for (int i = 0; i < arrData.length(); i++) {
                    JSONObject objItem = arrData.getJSONObject(i);
                    String time = HelperMethod.removeNull(objItem, "riqi");
                    // Thousands separators are stripped; a price that is still not numeric gets an
                    // empty description instead of failing.
                    String money = objItem.getString("realPrice").replace(",", "");
                    CalendarDayModel model = new CalendarDayModel(TimeUtil.String2Time(time, "yyyy-MM-dd"));
                    model.setDesc(RegexUtil.isNumeric(money) ? HelperMethod.getMoney(Double.valueOf(money)) : "");
                    //设置背景
                    boolean flag = false;
                    // Background types: 4 when check-in and last night are the same day, 2 for
                    // check-in, 3 for last night, 1 for nights in between, 0 outside the stay. For
                    // 2018-05-17 to 2018-05-19, the 17th gets 2 and the 18th gets 3; with
                    // check-out on the 18th, the 17th gets 4.
                    if (model.getCalendar().getTime() == btime.getTime() && model.getCalendar().getTime() == etime.getTime()) {
                        model.setBgType(4);
                        flag = true;
                    } else if (model.getCalendar().getTime() == btime.getTime()) {//开始日期
                        model.setBgType(2);
                        flag = true;
                    } else if (model.getCalendar().getTime() == etime.getTime()) {//结束日期
                        model.setBgType(3);
                        flag = true;
                    } else if (model.getCalendar().getTime() > btime.getTime() && model.getCalendar().getTime() < etime.getTime()) {
                        model.setBgType(1);
                        flag = true;
                    } else {
                        model.setBgType(0);
                    }
                    model.setChecked(flag);
                    //将模型放入集合中
                    if (daysMap.containsKey(model.getDate()) && model.isChecked()) {
                        daysMap.put(model.getDate(), model);
                    }
                }
                //Map集合转为List集合
                for (Object key : daysMap.keySet().toArray()) {
                    lstData.add(daysMap.get(key));
                }
                //日期按升序排列
                Collections.sort(lstData, new Comparator<CalendarDayModel>() {
                    @Override
                    public int compare(CalendarDayModel left, CalendarDayModel right) {
                        return left.getDate().compareTo(right.getDate());//日期
                    }
                });
                //查询当月1日是周几，不够补空位
                int day1 = lstData.get(0).getWeek();
                // day7 is the first weekday after the last day; if that day has week 4, blanks 5
                // and 6 are appended to close the row.
                int day7 = lstData.get(lstData.size() - 1).getWeek() + 1;
                //增加当月1日之前的空位
                for (int i = day1 - 1; i >= 0; i--) {
                    CalendarDayModel model = new CalendarDayModel();
                    model.setWeek(i);
                    lstData.add(0, model);
                }
                //增加当月最后一天之后的空位
                for (int i = day7; i < 7; i++) {
                    CalendarDayModel model = new CalendarDayModel();
                    model.setWeek(i);
                    lstData.add(model);
                }
            } else {
                ToastUtil.showShort(getActivity(), objSource.getString("message"));
            }
        } catch (Exception ex) {
            ToastUtil.showShort(getActivity(), com.tools.R.string.data_exception);
            Functions.ShowExceptionLog("异常：" + getActivity().getClass().getSimpleName() + " --> refreshData()方法");
            ex.printStackTrace();
        } finally {
            // Whatever the outcome, the spinner stops, pull-to-refresh is turned off for good, and
            // the grid redraws from lstData.
            refreshableView.setRefreshing(false);
            refreshableView.setEnabled(false);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * 刷新指定月份数据
     */
    private void refreshDate(Date date) {
        // The tag must be set before refreshView, because refreshData reads it through getCalendar
        // to know which month to build.
        txtMonth.setTag(TimeUtil.Time2String(date, "yyyy-MM"));
        txtMonth.setText(TimeUtil.Time2String(date, "yyyy年MM月"));
        refreshView();
    }

    /**
     * 初始化指定月份日历
     */
    private Map<String, CalendarDayModel> getCalendar() {
        // A LinkedHashMap keeps insertion order, so the days come out from the 1st onward and
        // duplicate dates overwrite rather than repeat.
        Map<String, CalendarDayModel> daysMap = new LinkedHashMap<>();

        //得到上月最后一天
        Date d = TimeUtil.String2Time(txtMonth.getTag().toString(), "yyyy-MM");
        // Starts at the day before the 1st, because the loop adds one day before building each
        // model.
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(d);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        calendar.add(Calendar.DAY_OF_MONTH, -1);

        //得到当前月最后一天
        Calendar calendarEnd = Calendar.getInstance();
        calendarEnd.setTime(d);
        calendarEnd.set(Calendar.HOUR_OF_DAY, 0);
        calendarEnd.set(Calendar.MINUTE, 0);
        calendarEnd.set(Calendar.SECOND, 0);
        calendarEnd.set(Calendar.MILLISECOND, 0);
        calendarEnd.add(Calendar.MONTH, 1);
        calendarEnd.add(Calendar.DAY_OF_MONTH, -1);
        //遍历当前月所有天：如30天
        for (int i = 0; i < calendarEnd.get(Calendar.DATE); i++) {
            calendar.add(Calendar.DAY_OF_MONTH, 1);//当月1号
            CalendarDayModel model = new CalendarDayModel(calendar.getTime());
            // Days before today are marked disabled but still kept in the grid.
            model.setDisable(calendar.getTimeInMillis() < nowDate.getTimeInMillis());//设置无效日期
            daysMap.put(model.getDate(), model);
        }
        return daysMap;
    }

    /**
     * 判断月份是否可用：下一月月份不能超过离店时间月份，上一月不能低于入住时间月份
     */
    private boolean changeMonth(Calendar calendar, boolean isNext) {
        // The limit is the first day of the check-out month going forward, or of the check-in
        // month going back.
        Calendar another = Calendar.getInstance();
        String time = isNext ? argsData.getEndTime() : argsData.getBeginTime();
        another.setTime(TimeUtil.String2Time(time, "yyyy-MM-dd"));
        another.set(Calendar.DAY_OF_MONTH, 1);
        // Example with stay 2018-05-17 to 2018-06-02: from May, next to June passes and July
        // fails; previous to April fails because it is before May 1.
        if (isNext) {
            return !(calendar.getTimeInMillis() > another.getTimeInMillis());
        } else {
            return !(calendar.getTimeInMillis() < another.getTimeInMillis());
        }
    }

    /**
     * 从本地构造一个json对象
     */
    private void createJsonTest() {
        try {
            // Builds a response in the service's shape for every night of the stay from check-in,
            // with random prices below 9999, and feeds it through refreshData as if it came from
            // the network.
            Random rand = new Random();
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(TimeUtil.String2Time(argsData.getBeginTime(), "yyyy-MM-dd"));
            // Stepping back one day lets the loop add a day first, so the first row is the
            // check-in date.
            calendar.add(Calendar.DAY_OF_MONTH, -1);
            JSONArray arrData = new JSONArray();
            for (int i = 0; i < argsData.getDays(); i++) {
                calendar.add(Calendar.DAY_OF_MONTH, 1);
                JSONObject obj = new JSONObject();
                obj.put("riqi", TimeUtil.Time2String(calendar.getTime(), "yyyy-MM-dd"));
                obj.put("roomPrice", rand.nextInt(9999));
                obj.put("realPrice", rand.nextInt(9999));
                arrData.put(obj);
            }
            JSONObject objData = new JSONObject();
            objData.put("rows", arrData);
            JSONObject objSource = new JSONObject();
            objSource.put("success", "T");
            objSource.put("message", "");
            // "data" is stored as a string, matching refreshData, which parses it a second time.
            objSource.put("data", objData.toString());
            refreshData(objSource.toString());
        } catch (Exception ex) {
            ToastUtil.showShort(getActivity(), com.tools.R.string.data_exception);
            Functions.ShowExceptionLog("异常：" + getActivity().getClass().getSimpleName() + " --> createJsonTest()方法");
            ex.printStackTrace();
        }
    }

    //endregion

    /**
     * 获取当前Activity实例
     */
    private Activity getActivity() {
        // Gives anonymous listeners and helpers a reference to this activity, since this inside an
        // inner class means the inner object.
        return CampPriceActivity.this;
    }
}

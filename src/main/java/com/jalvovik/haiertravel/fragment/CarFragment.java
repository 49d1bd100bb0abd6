/*
 * Shows a car-rental search form with two image tabs, a shared pick-up/return city and a
 * pick-up/return date range, and opens the search screen from it. Setup runs from
 * onActivityCreated through initView, which fills default data before wiring clicks. City and date
 * pickers are started for a result and write back through onActivityResult into changeCity and
 * refreshDate. The chosen dates live as formatted strings in the view tags of the date layouts,
 * which both the calendar launch and the submit step read back. A swipe-refresh spinner covers a
 * city query and is disabled after its first reply.
 */
package com.jalvovik.haiertravel.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cosmoplat.rv.R;
import com.jalvovik.extend.helpers.HelperData;
import com.jalvovik.extend.helpers.HelperMethod;
import com.jalvovik.haiertravel.car.CarActivity;
import com.jalvovik.haiertravel.single.calendar.CalendarActivity;
import com.jalvovik.haiertravel.single.city.CityChoiceActivity;
import com.tools.helpers.HelperActivity;
import com.tools.utils.SizeUtil;
import com.tools.utils.TimeUtil;
import com.tools.utils.ToastUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class CarFragment extends Fragment implements View.OnClickListener {
    /**
     * Root view inflated in onCreateView; every findViewById here and in gcBackground goes through
     * it, so those calls need onCreateView to have run.
     */
    private View view;

    private SwipeRefreshLayout refreshableView;
    private LinearLayout layoutCityFrom, layoutCityTo, layoutBeginTime, layoutEndTime;
    private TextView txtDays;
    private TextView btnSubmit;

    private List<TextView> lstTabs;
    /**
     * Id of the highlighted tab view, kept so a second tap on the same tab does nothing.
     */
    private int currentTabId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_car, container, false);
        return view;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clears the background images through the retained root view when the fragment leaves its
        // activity.
        gcBackground();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initView();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a result code of 3003 is handled; request code 20004 matches the city picker and
        // 20007 the calendar launched in onClick.
        if (resultCode == 3003) {
            if (requestCode == 20004) {
                // city choice
                if (null != data) {
                    changeCity(data.getStringExtra("data"));
                }
            } else if (requestCode == 20007) {
                // lease date
                if (null != data) {
                    String dateX = data.getStringExtra("dateX"), dateY = data.getStringExtra("dateY");
                    // One Calendar is reused for both ends, so an empty dateY leaves the end equal
                    // to the begin time, and an empty dateX starts from the current time.
                    Calendar calX = Calendar.getInstance();
                    if (!TextUtils.isEmpty(dateX)) calX.setTime(TimeUtil.String2Time(dateX, "yyyy-MM-dd HH:mm:ss"));
                    Date beginTime = calX.getTime();
                    if (!TextUtils.isEmpty(dateY)) calX.setTime(TimeUtil.String2Time(dateY, "yyyy-MM-dd HH:mm:ss"));
                    Date endTime = calX.getTime();
                    refreshDate(beginTime, endTime);
                }
            }
        }
    }

    private void initView() {
        refreshableView = (SwipeRefreshLayout) view.findViewById(R.id.refreshable_view);
        layoutCityFrom = (LinearLayout) view.findViewById(R.id.layout_city_from);
        layoutCityTo = (LinearLayout) view.findViewById(R.id.layout_city_to);
        layoutBeginTime = (LinearLayout) view.findViewById(R.id.layout_begin_time);
        layoutEndTime = (LinearLayout) view.findViewById(R.id.layout_end_time);
        txtDays = (TextView) view.findViewById(R.id.txt_days);
        btnSubmit = (TextView) view.findViewById(R.id.btn_submit);
        lstTabs = new ArrayList();
        lstTabs.add((TextView) view.findViewById(R.id.btn_tab1));
        lstTabs.add((TextView) view.findViewById(R.id.btn_tab2));

        initBackground();
        refreshableView.setColorSchemeResources(R.color.color_50b100);
        refreshableView.setProgressViewEndTarget(false, 150);
        // initData must run before the click listeners are set, because onClick reads the date
        // tags that refreshDate writes there.
        initData();

        layoutCityFrom.setOnClickListener(this);
        layoutCityTo.setOnClickListener(this);
        layoutBeginTime.setOnClickListener(this);
        layoutEndTime.setOnClickListener(this);
        btnSubmit.setOnClickListener(this);

        // Posting defers the first load until the refresh layout has been queued on the UI thread,
        // rather than starting the spinner during setup.
        refreshableView.post(new Runnable() {
            @Override
            public void run() {
                refreshView();
            }
        });
        refreshableView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshView();
            }
        });
        for (int i = 0; i < lstTabs.size(); i++) {
            TextView view = lstTabs.get(i);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (currentTabId == v.getId()) {
                        return;
                    }
                    changeTabButton(v.getId());
                }
            });
        }
    }

    private void initBackground() {
        HelperMethod.setBackgroundDrawable(getActivity(), view.findViewById(R.id.img), R.drawable.img_bg_car);
    }

    private void gcBackground() {
        HelperMethod.clearBackgroundDrawable(view.findViewById(R.id.img));
        HelperMethod.clearBackgroundDrawable(view.findViewById(R.id.img_tab));
        HelperMethod.clearBitmapDrawable(getActivity());
    }

    private void initData() {
        // Climbs three parents up from the first tab to its enclosing RelativeLayout, so this
        // depends on the nesting in the layout file.
        RelativeLayout layout = (RelativeLayout) lstTabs.get(0).getParent().getParent().getParent();
        ViewGroup.LayoutParams layoutParams = layout.getLayoutParams();
        // Multiplying before dividing keeps integer precision: a first screen value of 1080 gives
        // 600 * 1080 / 1125 = 576, while 600 / 1125 alone would truncate to 0.
        layoutParams.height = (600 * SizeUtil.getWindowScreen(getActivity())[0] / 1125);
        layout.setLayoutParams(layoutParams);

        changeTabButton(lstTabs.get(0).getId());

        // Default selection is a fixed start moment and a return six days later, shown for the
        // default city until the user picks otherwise.
        Calendar calendar = Calendar.getInstance();
        calendar.set(2019, 9, 1, 11, 0);
        Date beginTime = calendar.getTime();
        calendar.add(Calendar.DATE, 6);
        Date endTime = calendar.getTime();
        changeCity("威海");
        refreshDate(beginTime, endTime);
    }

    @Override
    public void onClick(View v) {
        Bundle bundle = new Bundle();
        switch (v.getId()) {
            case R.id.layout_city_from:
            // Both city rows open the same picker, and changeCity writes the result to both rows,
            // so pick-up and return city are always equal.
            case R.id.layout_city_to:
                bundle.putInt("flag", 20004);
                HelperActivity.startActivityForResult(getActivity(), getFragment(), bundle, CityChoiceActivity.class, 20004);
                break;
            case R.id.layout_begin_time:
            case R.id.layout_end_time:
                bundle.putString("title", "选择租车日期");
                bundle.putString("dateDescX", "取车");
                bundle.putString("dateDescY", "还车");
                bundle.putInt("months", 12);
                // The calendar is seeded with the current range from the tags, which refreshDate
                // stores as yyyy-MM-dd HH:mm:ss strings.
                bundle.putString("dateX", layoutBeginTime.getTag().toString());
                bundle.putString("dateY", layoutEndTime.getTag().toString());
                HelperActivity.startActivityForResult(getActivity(), getFragment(), bundle, CalendarActivity.class, 20007);
                break;
            case R.id.btn_submit:
                // Only the pick-up row's second child is read; an empty city shows a toast and no
                // screen is opened.
                String selectCity = ((TextView) layoutCityFrom.getChildAt(1)).getText().toString();
                if (TextUtils.isEmpty(selectCity)) {
                    ToastUtil.showShort(getActivity(), "请选择城市");
                } else {
                    bundle.putString("city", selectCity);
                    bundle.putString("sTime", layoutBeginTime.getTag().toString());
                    bundle.putString("eTime", layoutEndTime.getTag().toString());
                    HelperActivity.startActivity(getActivity(), bundle, CarActivity.class);
                }
                break;
            default:
                break;
        }
    }

    private void refreshView() {
        refreshableView.setRefreshing(true);
        // Any message from the query ends the spinner and disables the swipe gesture, so
        // pull-to-refresh works only until the first reply arrives.
        HelperData.queryCarCity(getActivity(), new Handler() {
            @Override
            public void handleMessage(Message msg) {
                refreshableView.setRefreshing(false);
                refreshableView.setEnabled(false);
            }
        });
    }

    private void changeTabButton(int tabId) {
        currentTabId = tabId;
        // Recolours each tab, highlighting only the one whose id matches tabId.
        for (int i = 0; i < lstTabs.size(); i++) {
            TextView view = lstTabs.get(i);
            boolean isSelect = view.getId() == tabId;
            view.setTextColor(getResources().getColor(isSelect ? R.color.main_theme : R.color.color_aaaaaa));
        }

        int resourceId;
        switch (tabId) {
            case R.id.btn_tab1:
                resourceId = R.drawable.img_car_tab1;
                break;
            case R.id.btn_tab2:
                resourceId = R.drawable.img_car_tab2;
                break;
            default:
                // An unknown id still updates colours and currentTabId but leaves the tab image
                // unchanged.
                return;
        }
        HelperMethod.setBackgroundDrawable(getActivity(), view.findViewById(R.id.img_tab), resourceId);
    }

    private void changeCity(String city) {
        // Null is turned into an empty string, which the submit step then rejects as no city
        // chosen.
        if (TextUtils.isEmpty(city)) city = "";
        ((TextView) layoutCityFrom.getChildAt(1)).setText(city);
        ((TextView) layoutCityTo.getChildAt(1)).setText(city);
    }

    private void refreshDate(Date beginTime, Date endTime) {
        // Tags hold the full timestamps for round-tripping, while the visible children show only
        // month/day, weekday and time.
        layoutBeginTime.setTag(TimeUtil.Time2String(beginTime, "yyyy-MM-dd HH:mm:ss"));
        layoutEndTime.setTag(TimeUtil.Time2String(endTime, "yyyy-MM-dd HH:mm:ss"));
        // The day count comes from TimeUtil.getDiffDays with its third argument true, followed by
        // the day suffix.
        txtDays.setText(TimeUtil.getDiffDays(beginTime, endTime, true) + "天");
        ((TextView) layoutBeginTime.getChildAt(0)).setText(TimeUtil.Time2String(beginTime, "MM/dd"));
        ((TextView) layoutEndTime.getChildAt(0)).setText(TimeUtil.Time2String(endTime, "MM/dd"));
        ((TextView) layoutBeginTime.getChildAt(1)).setText(TimeUtil.getWeek(TimeUtil.getWeekIndex(beginTime), "周") + "   " + TimeUtil.Time2String(beginTime, "HH:mm"));
        ((TextView) layoutEndTime.getChildAt(1)).setText(TimeUtil.getWeek(TimeUtil.getWeekIndex(endTime), "周") + "   " + TimeUtil.Time2String(endTime, "HH:mm"));
    }

    /**
     * Returns this fragment so the launched activity's result is delivered to this fragment's
     * onActivityResult.
     */
    private Fragment getFragment() {
        return this;
    }
}

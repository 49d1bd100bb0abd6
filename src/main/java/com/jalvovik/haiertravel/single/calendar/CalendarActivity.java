/*
 * Shows a month-by-month date grid and two half-hour time wheels, lets the user pick a start and
 * an end date and time, and hands both back to the caller as "yyyy-MM-dd HH:mm:ss" strings.
 * onCreate reads the intent extras, then initView binds the views and calls initData, which builds
 * every month's day models into lstData, restores any passed selection and fills the wheels.
 * lstData holds all months, while lstModel, the list the adapter shows, is refilled by
 * resetCalendar from the lstData month whose label equals txtMonth's text, so txtMonth must be set
 * before each refresh. Taps on days go through changeSelectStatus, which moves dateX and dateY and
 * restyles the day models, and the submit button checks the range before setting result 3003.
 */
package com.jalvovik.haiertravel.single.calendar;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bigkoo.pickerview.adapter.ArrayWheelAdapter;
import com.contrarywind.listener.OnItemSelectedListener;
import com.contrarywind.view.WheelView;
import com.cosmoplat.rv.R;
import com.jalvovik.extend.adapters.single.CalendarViewAdapter;
import com.jalvovik.extend.helpers.HelperMethod;
import com.tools.calendar.model.CalendarDayModel;
import com.tools.calendar.model.CalendarMonthModel;
import com.tools.interfaces.OnItemClickListener;
import com.tools.utils.TimeUtil;
import com.tools.utils.ToastUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Serves as click listener for the back, previous-month, next-month and submit buttons.
 */
public class CalendarActivity extends AppCompatActivity implements View.OnClickListener {

    private Bundle args;
    private RecyclerView mRecyclerView;
    private RelativeLayout btnBack, btnPrev, btnNext;
    private TextView txtTitle, txtMonth;
    private LinearLayout layoutBeginTitle, layoutEndTitle;
    private WheelView mWheelBeginTime, mWheelEndTime;
    private TextView btnSubmit;

    /**
     * Built over lstModel, so the adapter always shows whatever that list holds.
     */
    private CalendarViewAdapter adapter;
    /**
     * Holds the same day objects as the shown month in lstData, so flag changes made through
     * lstData appear after a notify.
     */
    private List<CalendarDayModel> lstModel;
    private List<CalendarMonthModel> lstData;
    /**
     * Half-hour time labels shared by both wheels.
     */
    private List<String> lstTime;

    // 传入参数
    public static final String FLAG_TITLE = "title";//顶部
    public static final String FLAG_DATE_X = "dateX";//开始
    public static final String FLAG_DATE_Y = "dateY";//结束
    public static final String FLAG_DESC_X = "dateDescX";//开始说明
    public static final String FLAG_DESC_Y = "dateDescY";//结束说明
    public static final String FLAG_MONTHS = "months";//多少月
    public static final String FLAG_DAYS = "days";//最大可选天数
    public static final String FLAG_SAME_DATE = "isSameDate";//相同日期是否可以选择

    /**
     * These defaults are replaced from the extras in initData; days 0 means no span limit, and
     * isSameDate decides whether the end may fall on the start day.
     */
    private String dateDescX = "开始";
    private String dateDescY = "结束";
    private int months = 24;
    private int days = 0;
    private boolean isSameDate = true;

    /**
     * dateY is only set while dateX is set; both are null when nothing is picked.
     */
    private CalendarDayModel dateX = null;
    private CalendarDayModel dateY = null;
    /**
     * "HH:mm" strings, changed by the wheels and joined to the dates on submit.
     */
    private String timeX = "";
    private String timeY = "";

    /**
     * nowDate is today at midnight; days before it are disabled, and so are days at or after
     * endDate.
     */
    private Calendar nowDate;//当前时间
    private Calendar endDate;//结束月份时间


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        HelperMethod.setFullScreen(this);
        setContentView(R.layout.activity_calendar);

        // Extras are kept so both initData and initSelect can read them.
        args = getIntent().getExtras();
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
        // Releases the drawables attached in initBackground.
        gcBackground();
    }

    /**
     * 初始化控件
     */
    private void initView() {
        mRecyclerView = findViewById(R.id.content_view);
        btnBack = findViewById(R.id.btn_back);
        txtTitle = findViewById(R.id.txt_title);
        btnPrev = findViewById(R.id.btn_prev);
        btnNext = findViewById(R.id.btn_next);
        txtMonth = findViewById(R.id.txt_month);
        layoutBeginTitle = findViewById(R.id.layout_begin_title);
        layoutEndTitle = findViewById(R.id.layout_end_title);
        mWheelBeginTime = findViewById(R.id.wheel_begin_time);
        mWheelEndTime = findViewById(R.id.wheel_end_time);
        btnSubmit = findViewById(R.id.btn_submit);

        initBackground();
        lstData = new ArrayList<>();
        lstModel = new ArrayList<>();
        lstTime = new ArrayList<>();
        // The adapter receives lstModel itself; resetCalendar empties and refills that same list
        // rather than replacing it, so the adapter keeps seeing the current month.
        adapter = new CalendarViewAdapter(getActivity(), lstModel);
        // Seven columns, one per weekday, matching the blank cells getCalendar pads each month
        // with.
        mRecyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 7));
        mRecyclerView.setAdapter(adapter);

        // Runs after the adapter exists because the selection restore notifies it.
        initData();

        btnBack.setOnClickListener(this);
        btnPrev.setOnClickListener(this);
        btnNext.setOnClickListener(this);
        btnSubmit.setOnClickListener(this);

        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                //全局-选中处理
                CalendarDayModel model = lstModel.get(position);
                changeSelectStatus(model);
            }

            @Override
            public void onItemLongClick(View view, int position) {

            }
        });
    }

    private void initBackground() {
        HelperMethod.setBackgroundDrawable(getActivity(), btnBack.getChildAt(0), R.drawable.action_back1);
        // The arrow icon sits two levels inside each paging button, hence the nested child
        // lookups.
        HelperMethod.setBackgroundDrawable(getActivity(), ((RelativeLayout) btnPrev.getChildAt(0)).getChildAt(0), R.drawable.action_arrow3);
        HelperMethod.setBackgroundDrawable(getActivity(), ((RelativeLayout) btnNext.getChildAt(0)).getChildAt(0), R.drawable.action_arrow3);
    }

    private void gcBackground() {
        HelperMethod.clearBackgroundDrawable(btnBack.getChildAt(0));
        HelperMethod.clearBackgroundDrawable(((RelativeLayout) btnPrev.getChildAt(0)).getChildAt(0));
        HelperMethod.clearBackgroundDrawable(((RelativeLayout) btnNext.getChildAt(0)).getChildAt(0));
        HelperMethod.clearBitmapDrawable(getActivity());
    }

    /**
     * 初始化数据
     */
    private void initData() {
        txtTitle.setText(args.getString(FLAG_TITLE, "选择日期"));
        dateDescX = args.getString(FLAG_DESC_X, "开始");
        dateDescY = args.getString(FLAG_DESC_Y, "结束");
        months = args.getInt(FLAG_MONTHS, 24);
        days = args.getInt(FLAG_DAYS, 0);
        isSameDate = args.getBoolean(FLAG_SAME_DATE, true);

        // Needs dateDescX and dateDescY already read from the extras above.
        showTimeTips();

        // Order matters: months must exist before initSelect looks one up, and initSelect must set
        // timeX and timeY before initTimeList moves the wheels to them.
        initCalendar();
        initSelect();
        initTimeList();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                // 返回键
                getActivity().onBackPressed();
                break;
            case R.id.btn_prev:
                // 前翻一个月
                Calendar prev = Calendar.getInstance();
                // The tag holds the shown month as "yyyy-MM", so parsing it yields the first day
                // of that month; changeMonth decides whether the neighbour month is within range.
                prev.setTime(TimeUtil.String2Time(txtMonth.getTag().toString(), "yyyy-MM"));
                prev.add(Calendar.MONTH, -1);
                if (changeMonth(prev, false)) {
                    refreshDate(prev.getTime(), true);
                }
                break;
            case R.id.btn_next:
                // 后翻一个月
                Calendar next = Calendar.getInstance();
                next.setTime(TimeUtil.String2Time(txtMonth.getTag().toString(), "yyyy-MM"));
                next.add(Calendar.MONTH, 1);
                if (changeMonth(next, true)) {
                    refreshDate(next.getTime(), true);
                }
                break;
            case R.id.btn_submit:
                // 确定
                if (dateX != null) {
                    if (dateY == null) {
                        ToastUtil.showShort(getActivity(), "请选择" + dateDescY + "日期");
                        return;
                    } else {
                        if (days > 0 && TimeUtil.getDiffDays(dateX.getCalendar(), dateY.getCalendar()) > days) {
                            ToastUtil.showShort(getActivity(), "最多选择" + days + "天");
                            return;
                        }
                    }
                }
                //日期控件功能-返回时间
                if (dateX != null && dateY != null) {
                    Calendar calX = Calendar.getInstance();
                    calX.setTime(TimeUtil.String2Time(dateX.getDate() + " " + timeX, "yyyy-MM-dd HH:mm"));
                    Calendar calY = Calendar.getInstance();
                    calY.setTime(TimeUtil.String2Time(dateY.getDate() + " " + timeY, "yyyy-MM-dd HH:mm"));
                    if (calX.getTimeInMillis() >= calY.getTimeInMillis()) {
                        ToastUtil.showShort(getActivity(), dateDescY + "时间必须大于" + dateDescX + "时间");
                        return;
                    } else {
                        //回传时间
                        Intent intent = new Intent();
                        intent.putExtra(FLAG_DATE_X, TimeUtil.Time2String(calX.getTime(), "yyyy-MM-dd HH:mm:ss"));
                        intent.putExtra(FLAG_DATE_Y, TimeUtil.Time2String(calY.getTime(), "yyyy-MM-dd HH:mm:ss"));
                        // Result code 3003 is set only when both dates are present and valid.
                        getActivity().setResult(3003, intent);
                    }
                }
                // Also reached when no date was picked, closing without setting a result.
                getActivity().onBackPressed();
                break;
        }
    }

    /**
     * 日期控件 初始化日期
     */
    private void initCalendar() {
        //设置初始值
        nowDate = Calendar.getInstance();
        // Truncating to midnight keeps today selectable, since today's midnight is not less than
        // nowDate.
        nowDate.set(Calendar.HOUR_OF_DAY, 0);
        nowDate.set(Calendar.MINUTE, 0);
        nowDate.set(Calendar.SECOND, 0);
        nowDate.set(Calendar.MILLISECOND, 0);
        endDate = Calendar.getInstance();
        endDate.setTime(nowDate.getTime());
        // For example, with months 24 endDate is the same day 24 months later, and it is
        // exclusive.
        endDate.add(Calendar.MONTH, months);
        Calendar tempDate = Calendar.getInstance();
        // Starts one month back because the loop adds a month before building each entry, making
        // the current month the first.
        tempDate.add(Calendar.MONTH, -1);//前月
        lstData.clear();
        // Builds months entries, plus one more when today is not the 1st, because the window from
        // today to endDate then reaches into a further month; with months 24 on the 15th, 25
        // months are built.
        for (int i = 0; i < months + (nowDate.get(Calendar.DATE) > 1 ? 1 : 0); i++) {
            tempDate.add(Calendar.MONTH, 1);
            CalendarMonthModel model = new CalendarMonthModel();
            model.setMonth(TimeUtil.Time2String(tempDate.getTime(), "yyyy年MM月"));
            // Passing "yyyy-MM" makes getCalendar start from the 1st of that month.
            model.setDays(getCalendar(TimeUtil.Time2String(tempDate.getTime(), "yyyy-MM")));
            lstData.add(model);
        }
    }

    /**
     * 当月日历
     */
    private List<CalendarDayModel> getCalendar(String time) {
        // Returns one month's day models, padded with disabled blank cells in front and behind so
        // day 1 sits under its weekday and the last row is complete.
        List<CalendarDayModel> list = new ArrayList<>();

        int daySize = 0;//当前月份总天数:

        Date date = TimeUtil.String2Time(time, "yyyy-MM");
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);

        //计算所属月份第一天
        cal.add(Calendar.DATE, -1);
        //计算所属月份最后一天
        Calendar nextCal = Calendar.getInstance();
        nextCal.setTime(date);
        nextCal.set(Calendar.HOUR_OF_DAY, 0);
        nextCal.set(Calendar.MINUTE, 0);
        nextCal.set(Calendar.SECOND, 0);
        nextCal.set(Calendar.MILLISECOND, 0);
        // The 1st of the next month minus a day is this month's last day, whose day-of-month is
        // the day count, such as 28 or 29 for February.
        nextCal.add(Calendar.MONTH, +1);
        nextCal.add(Calendar.DATE, -1);

        //月份总天数
        daySize = nextCal.get(Calendar.DAY_OF_MONTH);

        for (int i = 0; i < daySize; i++) {
            cal.add(Calendar.DATE, +1);
            CalendarDayModel model = new CalendarDayModel(cal.getTime());
            //设置是否禁用
            model.setDisable(cal.getTimeInMillis() < nowDate.getTimeInMillis() || cal.getTimeInMillis() >= endDate.getTimeInMillis());

            list.add(model);
        }

        //日期组装
        int firstDay = list.get(0).getWeek();//星期 0-6
        // When the last day is weekday 6 this becomes 7 and no trailing blanks are added.
        int lastDay = list.get(list.size() - 1).getWeek() + 1;
        for (int i = firstDay - 1; i >= 0; i--) {
            // Blanks use the no-argument constructor; later code recognises them by an empty date
            // or a null calendar.
            CalendarDayModel model = new CalendarDayModel();
            model.setWeek(i);
            model.setDisable(true);
            list.add(0, model);
        }
        for (int i = lastDay; i < 7; i++) {
            CalendarDayModel model = new CalendarDayModel();
            model.setWeek(i);
            model.setDisable(true);
            list.add(model);
        }

        return list;
    }

    /**
     * 刷新时间
     */
    private void refreshDate(Date date, boolean isRest) {
        // The tag drives paging, while the text must equal a month label from initCalendar because
        // resetCalendar matches on it; isRest false updates the header without refreshing the
        // grid.
        txtMonth.setTag(TimeUtil.Time2String(date, "yyyy-MM"));
        txtMonth.setText(TimeUtil.Time2String(date, "yyyy年MM月"));
        if (isRest) {
            resetCalendar(true);
        }
    }

    /**
     * 智能匹配日历选择的日期
     */
    private void initSelect() {
        // Passed times use the same "yyyy-MM-dd HH:mm:ss" form this activity returns.
        String stringX = args.getString(FLAG_DATE_X);//起时间
        String stringY = args.getString(FLAG_DATE_Y);//止时间
        if (TextUtils.isEmpty(stringX)) {
            refreshDate(nowDate.getTime(), true);
        } else {
            Calendar cal = Calendar.getInstance();
            cal.setTime(TimeUtil.String2Time(stringX, "yyyy-MM-dd HH:mm:ss"));
            cal.set(Calendar.HOUR_OF_DAY, 0);
            cal.set(Calendar.MINUTE, 0);
            cal.set(Calendar.SECOND, 0);
            cal.set(Calendar.MILLISECOND, 0);
            // Shows the start's month without a refresh; highLightSelect below refills and
            // notifies the grid.
            refreshDate(cal.getTime(), false);

            // A new model rather than the grid's own, which still works because selection code
            // compares dates and calendar values, not object identity.
            dateX = new CalendarDayModel(cal.getTime());
            // Only the hour and minute are kept; the wheel preselects them only if they match a
            // half-hour entry.
            timeX = HelperMethod.getDate(stringX, "HH:mm");

            if (!TextUtils.isEmpty(stringY)) {
                cal.setTime(TimeUtil.String2Time(stringY, "yyyy-MM-dd HH:mm:ss"));
                cal.set(Calendar.HOUR_OF_DAY, 0);
                cal.set(Calendar.MINUTE, 0);
                cal.set(Calendar.SECOND, 0);
                cal.set(Calendar.MILLISECOND, 0);

                dateY = new CalendarDayModel(cal.getTime());
                timeY = HelperMethod.getDate(stringY, "HH:mm");
            }

            highLightSelect();
        }
    }

    /**
     * 选择逻辑
     */
    private void changeSelectStatus(CalendarDayModel model) {
        // Disabled days and blank padding cells cannot be selected.
        if (model.isDisable() || TextUtils.isEmpty(model.getDate())) {
            return;
        }

        // A tap after a full range was chosen clears it and starts a new range from the tapped
        // day.
        if (dateY != null) {
            dateX = null;
            resetSelect();
        }

        if (dateX == null) {
            model.setBgType(4);
            model.setDesc(dateDescX);
            model.setChecked(true);
            dateX = model;
            dateY = null;
            adapter.notifyDataSetChanged();
        } else {
            // Accepted as the end when not earlier than the start and, if isSameDate is false, not
            // on the start's date.
            if (model.getCalendar().getTime() >= dateX.getCalendar().getTime() && (isSameDate || !model.getDate().equals(dateX.getDate()))) {
                dateY = model;
                highLightSelect();
            } else {
                // Otherwise the tapped day becomes the new start; with dateX cleared, the
                // recursive call takes the first branch and stops.
                dateX = null;
                resetSelect();
                changeSelectStatus(model);
            }
        }
    }

    /**
     * 清空选择
     */
    private void resetSelect() {
        // Clears labels and checked flags across every month, then refreshes the shown one.
        for (int i = 0; i < lstData.size(); i++) {
            List<CalendarDayModel> lstTemp = lstData.get(i).getDays();
            for (int j = 0; j < lstTemp.size(); j++) {
                CalendarDayModel model = lstTemp.get(j);
                model.setDesc("");
                model.setChecked(false);
            }
        }
        resetCalendar(true);
    }

    /**
     * 禁用小于选择date的日期
     */
    private void disableSelect(CalendarDayModel dateX) {
        // Sets each dated day's disabled flag only from whether it is earlier than the given day,
        // across all months, and refills lstModel without notifying the adapter.
        for (int i = 0; i < lstData.size(); i++) {
            List<CalendarDayModel> lstTemp = lstData.get(i).getDays();
            for (int j = 0; j < lstTemp.size(); j++) {
                CalendarDayModel model = lstTemp.get(j);
                if (model.getCalendar() != null) {
                    model.setDisable(model.getCalendar().getTime() < dateX.getCalendar().getTime());
                }
            }
        }
        resetCalendar(false);
    }

    /**
     * 高亮选中区间的日期
     */
    private void highLightSelect() {
        for (int i = 0; i < lstData.size(); i++) {
            List<CalendarDayModel> lstTemp = lstData.get(i).getDays();
            for (int j = 0; j < lstTemp.size(); j++) {
                CalendarDayModel model = lstTemp.get(j);
                if (model.getCalendar() != null) {
                    // A day is checked from the start on and, once an end exists, up to and
                    // including the end; bgType becomes 1 inside the range and 0 outside.
                    int isChecked = model.getCalendar().getTime() >= dateX.getCalendar().getTime() ? 1 : 0;
                    if (dateY != null) {
                        isChecked = isChecked != 0 && model.getCalendar().getTime() <= dateY.getCalendar().getTime() ? 1 : 0;
                    }
                    model.setBgType(isChecked);
                    model.setChecked(isChecked != 0);

                    // The start day gets bgType 2 and the start label instead.
                    if (model.getDate().equals(dateX.getDate())) {
                        model.setBgType(2);
                        model.setDesc(dateDescX);
                    }
                    if (dateY != null) {
                        // A one-day range marks that day with bgType 4 and a combined label;
                        // otherwise the end day gets bgType 3 and the end label.
                        if (dateX.getDate().equals(dateY.getDate()) && model.getDate().equals(dateY.getDate())) {
                            model.setBgType(4);
                            model.setDesc("始/终");
                        } else if (model.getDate().equals(dateY.getDate())) {
                            model.setBgType(3);
                            model.setDesc(dateDescY);
                        }
                    }
                }
            }
        }
        resetCalendar(true);
    }

    /**
     * 刷新当月份天数
     */
    private void resetCalendar(boolean isReset) {
        // If no month label matches the header text, the grid is left empty.
        lstModel.clear();
        for (CalendarMonthModel model : lstData) {
            if (model.getMonth().equals(txtMonth.getText().toString())) {
                lstModel.addAll(model.getDays());
                break;
            }
        }
        // With isReset false the list changes but the adapter is not told.
        if (isReset) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * 时间
     */
    private void initTimeList() {
        lstTime.clear();
        Calendar calendar = Calendar.getInstance();
        // Slots run from 06:00 in 33 half-hour steps, so the last is 06:00 plus 32 × 30 minutes,
        // 22:00.
        calendar.set(Calendar.HOUR_OF_DAY, 6);//6:00
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        for (int i = 0; i < 33; i++) {
            lstTime.add(TimeUtil.Time2String(calendar.getTime(), "HH:mm"));
            calendar.add(Calendar.MINUTE, +30);
        }

        mWheelBeginTime.setCyclic(false);
        mWheelEndTime.setCyclic(false);
        mWheelBeginTime.setAdapter(new ArrayWheelAdapter<>(lstTime));
        mWheelEndTime.setAdapter(new ArrayWheelAdapter<>(lstTime));

        // 未传入时间时，使用轮盘默认显示的时间
        timeX = TextUtils.isEmpty(timeX) ? "12:00" : timeX;
        timeY = TextUtils.isEmpty(timeY) ? "12:00" : timeY;
        for (int i = 0; i < lstTime.size(); i++) {
            if (lstTime.get(i).equals(timeX)) {
                mWheelBeginTime.setCurrentItem(i);
            }
            if (lstTime.get(i).equals(timeY)) {
                mWheelEndTime.setCurrentItem(i);
            }
        }

        // These listeners are the only way the wheels change the times read on submit.
        mWheelBeginTime.setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(int index) {
                timeX = lstTime.get(index);
            }
        });
        mWheelEndTime.setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(int index) {
                timeY = lstTime.get(index);
            }
        });
    }

    /**
     * 显示time提示
     */
    private void showTimeTips() {
        // Each label is split into one TextView per character; removeAllViews first keeps a second
        // call from duplicating them.
        String stringTipsX = dateDescX + "时间";
        String stringTipsY = dateDescY + "时间";
        layoutBeginTitle.removeAllViews();
        for (int i = 0; i < stringTipsX.length(); i++) {
            TextView item = new TextView(getActivity());
            item.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            item.setText(String.valueOf(stringTipsX.charAt(i)));
            item.setTextSize(12);
            item.setTextColor(getResources().getColor(R.color.color_666666));
            layoutBeginTitle.addView(item);
        }
        layoutEndTitle.removeAllViews();
        for (int i = 0; i < stringTipsY.length(); i++) {
            TextView item = new TextView(getActivity());
            item.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            item.setText(String.valueOf(stringTipsY.charAt(i)));
            item.setTextSize(12);
            item.setTextColor(getResources().getColor(R.color.color_666666));
            layoutEndTitle.addView(item);
        }
    }

    /**
     * 翻页是否可用
     */
    private boolean changeMonth(Calendar cal, boolean isNext) {
        // tmp is the 1st of the current month, the lower paging bound.
        boolean isChange = true;
        Calendar tmp = Calendar.getInstance();
        tmp.setTime(nowDate.getTime());
        tmp.set(Calendar.DATE, 1);

        if (isNext) {
            // Forward paging is allowed while the target is before the month after the last built
            // one; with 25 months built, offsets 0 to 24 are reachable.
            tmp.add(Calendar.MONTH, lstData.size());
            isChange = cal.getTimeInMillis() >= tmp.getTimeInMillis() ? false : true;
        } else {
            // Backward paging stops at the current month.
            isChange = cal.getTimeInMillis() >= tmp.getTimeInMillis() ? true : false;
        }

        return isChange;
    }

    /**
     * Returns this activity so the helper calls above can receive an Activity.
     */
    private Activity getActivity() {
        return this;
    }
}

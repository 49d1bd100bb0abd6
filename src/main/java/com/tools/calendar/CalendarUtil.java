/*
 * Full-screen popup date picker that lists the coming months as day grids and lets the user pick
 * either one date or a start/end range, then sends the choice as a Bundle in a Handler message.
 * Setters must run before createView, which builds the views, the month and day models, the window
 * and the tap listener. After that, showView and closeView can be called repeatedly. Day taps
 * arrive through the static refreshListener, which forwards them to whichever picker holds the
 * static listener slot. That picker changes the flags on the shared day models in lstData in place
 * and refreshes the adapter.
 */
package com.tools.calendar;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cosmoplat.rv.R;
import com.jalvovik.extend.helpers.HelperMethod;
import com.tools.calendar.adapters.CalendarMonthViewAdapter;
import com.tools.calendar.model.CalendarDayModel;
import com.tools.calendar.model.CalendarMonthModel;
import com.tools.interfaces.OnRefreshListener;
import com.tools.utils.TimeUtil;
import com.tools.utils.ToastUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class CalendarUtil implements View.OnClickListener {
    /**
     * Keys in the result Bundle: FLAG_DATE_S holds the date in single-date mode, and FLAG_DATE_X
     * and FLAG_DATE_Y hold the range ends.
     */
    public static final String FLAG_DATE_S = "date";
    public static final String FLAG_DATE_X = "dateX";
    public static final String FLAG_DATE_Y = "dateY";

    private Activity context;
    private PopupWindow window;
    private View view;
    private View layout;
    private TextView txtTitle;
    private RecyclerView mRecyclerView;
    private RelativeLayout btnClose;
    private TextView btnSubmit;
    private CalendarMonthViewAdapter adapter;
    private List<CalendarMonthModel> lstData;

    private Calendar nowDate;
    private Calendar endDate;

    private String title = "选择日期";
    private String dateDescX = "开始";
    private String dateDescY = "结束";
    /**
     * Number of months from today that stay selectable; initCalendar reads it, so setMonths only
     * takes effect before createView.
     */
    private int months = 24;
    /**
     * Largest allowed range, checked on submit; 0 or less means no limit.
     */
    private int selectDays = 0;
    private boolean isOneDate = false;
    /**
     * When true, a range may end on its start day; otherwise tapping the start day again restarts
     * the selection.
     */
    private boolean isSameDate = false;
    /**
     * Chosen start and end; in range mode a null dateY with a non-null dateX means only the start
     * is picked.
     */
    private CalendarDayModel dateX = null;
    private CalendarDayModel dateY = null;

    private int requestCode = 0;
    /**
     * Receives the result message on submit; when it is null, submit only closes the popup.
     */
    private Handler handler;

    //==============================接口定义===========================
    private static OnRefreshListener mListener = null;
    /**
     * This instance's listener. The static mListener points to it while this picker is active,
     * which lets closeView tell whether it still owns the shared slot.
     */
    private OnRefreshListener mRefresh;

    /**
     * Reaches the picker last created or shown; does nothing before any createView has run or once
     * that picker has closed.
     */
    public static void refreshListener(Context context, Object o) {
        if (mListener != null) {
            mListener.onRefresh(context, o);
        }
    }

    //===================================================================
    public CalendarUtil(Activity context) {
        this.context = context;
    }

    //===================================================================
    public void setTitle(String title) {
        this.title = title;
    }

    public void setDateDescX(String description) {
        this.dateDescX = description;
    }

    public void setDateDescY(String description) {
        this.dateDescY = description;
    }

    public void setMonths(int months) {
        this.months = months;
    }

    public void setSelectDays(int selectDays) {
        this.selectDays = selectDays;
    }

    public void setOneDate(boolean oneDate) {
        isOneDate = oneDate;
    }

    public void setSameDate(boolean sameDate) {
        isSameDate = sameDate;
    }

    public int getRequestCode() {
        return requestCode;
    }

    public void setRequestCode(int requestCode) {
        this.requestCode = requestCode;
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    private void setOnRefreshListener(OnRefreshListener listener) {
        // The slot is static and shared by all instances, so the last caller wins.
        mListener = listener;
    }

    //===================================================================
    public void createView() {
        view = LayoutInflater.from(context).inflate(R.layout.layout_popup_calendar, null);
        layout = view.findViewById(R.id.layout);
        txtTitle = (TextView) view.findViewById(R.id.txt_title);
        mRecyclerView = (RecyclerView) view.findViewById(R.id.content_view);
        btnClose = (RelativeLayout) view.findViewById(R.id.btn_close);
        btnSubmit = (TextView) view.findViewById(R.id.btn_submit);

        HelperMethod.setBitmapDrawable(context, btnClose.getChildAt(0), R.drawable.action_close3);

        lstData = new ArrayList<>();
        adapter = new CalendarMonthViewAdapter(context, lstData);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(context));
        mRecyclerView.setAdapter(adapter);

        // Fills lstData before the window is built, using the months and dates current at this
        // call.
        initCalendar();
        initWindow();

        layout.setOnClickListener(this);
        btnClose.setOnClickListener(this);
        btnSubmit.setOnClickListener(this);

        // Incoming objects are cast to CalendarDayModel, so callers of refreshListener must pass
        // day models.
        setOnRefreshListener(mRefresh = new OnRefreshListener() {
            @Override
            public void onRefresh(Context context, Object object) {
                CalendarDayModel dayModel = (CalendarDayModel) object;
                changeSelectStatus(dayModel);
            }

            @Override
            public void onRefresh(Context context) {
            }
        });
    }

    //===================================================================

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout:
            // Tapping the shaded background or the close button falls through to closeView without
            // sending a result.
            case R.id.btn_close: {
            }
            break;
            case R.id.btn_submit: {
                Bundle bundle = new Bundle();
                if (isOneDate) {
                    // In single-date mode no validation is done; with nothing picked, the key
                    // holds an empty string.
                    bundle.putString(FLAG_DATE_S, dateX == null ? "" : dateX.getDate());
                } else {
                    // Validation runs only when a start exists; with no start, both keys are sent
                    // as empty strings.
                    if (dateX != null) {
                        if (dateY == null) {
                            ToastUtil.showShort(context, "请选择" + dateDescY + "日期");
                            // Returning here skips closeView, so the popup stays open for the user
                            // to correct the choice.
                            return;
                        }
                        // With selectDays 7, any pair for which TimeUtil.getDiffDays returns 8 or
                        // more is rejected.
                        if (selectDays > 0 && TimeUtil.getDiffDays(dateX.getCalendar(), dateY.getCalendar()) > selectDays) {
                            ToastUtil.showShort(context, "最多选择" + selectDays + "天");
                            return;
                        }
                    }
                    bundle.putString(FLAG_DATE_X, dateX == null ? "" : dateX.getDate());
                    bundle.putString(FLAG_DATE_Y, dateY == null ? "" : dateY.getDate());
                }
                if (handler != null) {
                    Message msg = new Message();
                    msg.setData(bundle);
                    handler.sendMessage(msg);
                }
            }
            break;
            default:
                // Clicks from any other view neither send nor close.
                return;
        }
        closeView();
    }

    //===================================================================
    /**
     * 初始化窗体
     */
    private void initWindow() {
        window = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        //不同动画效果
        window.setAnimationStyle(com.tools.R.style.popwindow_anim_style);
    }

    /**
     * 初始化日历
     */
    private void initCalendar() {
        //当前日期
        nowDate = Calendar.getInstance();
        // Truncated to midnight so that today's day model, also at midnight, is not earlier than
        // nowDate and stays enabled.
        nowDate.set(Calendar.HOUR_OF_DAY, 0);
        nowDate.set(Calendar.MINUTE, 0);
        nowDate.set(Calendar.SECOND, 0);
        nowDate.set(Calendar.MILLISECOND, 0);

        //结束日期
        endDate = Calendar.getInstance();
        endDate.setTime(nowDate.getTime());
        // Exclusive bound: days on or after endDate are disabled. For example, 15 March with 24
        // months disables from 15 March two years later.
        endDate.add(Calendar.MONTH, months);

        Calendar mCalendar = Calendar.getInstance();
        // Starts one month back because the loop adds a month before building each entry, so the
        // first entry is the current month.
        mCalendar.add(Calendar.MONTH, -1);

        lstData.clear();
        // When today is past the 1st, one more month is added to show the month holding endDate;
        // on the 15th with 24 months this gives 25 entries.
        int size = months + (nowDate.get(Calendar.DAY_OF_MONTH) > 1 ? 1 : 0);
        for (int i = 0; i < size; i++) {
            mCalendar.add(Calendar.MONTH, 1);
            CalendarMonthModel monthModel = new CalendarMonthModel();
            monthModel.setMonth(TimeUtil.Time2String(mCalendar.getTime(), "yyyy年MM月"));
            monthModel.setDays(getCalendar(TimeUtil.Time2String(mCalendar.getTime(), "yyyy-MM")));
            lstData.add(monthModel);
        }
    }

    /***
     * 获取月Calendar
     */
    private List<CalendarDayModel> getCalendar(String date) {
        List<CalendarDayModel> lstDays = new ArrayList<>();

        Date month = TimeUtil.String2Time(date, "yyyy-MM");
        Calendar beginMonth = Calendar.getInstance();
        beginMonth.setTime(month);
        beginMonth.set(Calendar.HOUR_OF_DAY, 0);
        beginMonth.set(Calendar.MINUTE, 0);
        beginMonth.set(Calendar.SECOND, 0);
        beginMonth.set(Calendar.MILLISECOND, 0);
        // Moves back one day because the loop advances before building each day, so the first
        // model is the 1st.
        beginMonth.add(Calendar.DAY_OF_MONTH, -1);
        Calendar endMonth = Calendar.getInstance();
        endMonth.setTime(month);
        endMonth.set(Calendar.HOUR_OF_DAY, 0);
        endMonth.set(Calendar.MINUTE, 0);
        endMonth.set(Calendar.SECOND, 0);
        endMonth.set(Calendar.MILLISECOND, 0);
        endMonth.add(Calendar.MONTH, 1);
        // One month forward and then one day back gives the last day of the month, whose
        // day-of-month is the day count (28 to 31).
        endMonth.add(Calendar.DAY_OF_MONTH, -1);

        int size = endMonth.get(Calendar.DAY_OF_MONTH);
        for (int i = 0; i < size; i++) {
            beginMonth.add(Calendar.DAY_OF_MONTH, 1);
            CalendarDayModel dayModel = new CalendarDayModel(beginMonth.getTime());
            // A day is disabled if it falls before today or on or after endDate.
            dayModel.setDisable(beginMonth.getTimeInMillis() < nowDate.getTimeInMillis() || beginMonth.getTimeInMillis() >= endDate.getTimeInMillis());
            lstDays.add(dayModel);
        }

        //补位day
        int start = lstDays.get(0).getWeek();
        int end = lstDays.get(lstDays.size() - 1).getWeek();
        // Pads the grid with disabled cells so it starts at week index 0 and ends at 6. If the 1st
        // has week 3, blanks with weeks 2, 1 and 0 are inserted in front.
        for (int i = start - 1; i >= 0; i--) {
            CalendarDayModel dayModel = new CalendarDayModel();
            dayModel.setWeek(i);
            dayModel.setDisable(true);
            lstDays.add(0, dayModel);
        }
        for (int i = end + 1; i < 7; i++) {
            CalendarDayModel dayModel = new CalendarDayModel();
            dayModel.setWeek(i);
            dayModel.setDisable(true);
            lstDays.add(dayModel);
        }
        return lstDays;
    }

    //根据最近传递过来的时间选择日期
    private void initSelect(String dateStrX, String dateStrY) {
        //初始化时清空选择
        dateX = null;
        dateY = null;
        // Clears the labels and checks on every model and refreshes before the new selection is
        // applied.
        resetSelect(true);
        if (TextUtils.isEmpty(dateStrX)) {
            return;
        }

        // These are new models, not entries of lstData; highLightSelect matches them to the grid
        // by comparing getDate strings.
        dateX = new CalendarDayModel(TimeUtil.String2Time(dateStrX, "yyyy-MM-dd"));
        if (!TextUtils.isEmpty(dateStrY)) {
            dateY = new CalendarDayModel(TimeUtil.String2Time(dateStrY, "yyyy-MM-dd"));
        }
        highLightSelect();
    }

    //变色
    private void changeSelectStatus(CalendarDayModel dayModel) {
        // Disabled days and cells without a date, such as the padding, ignore taps.
        if (dayModel.isDisable() || TextUtils.isEmpty(dayModel.getDate())) {
            return;
        }
        if (isOneDate) {
            // Single-date mode: each tap replaces the previous choice; the refresh comes after the
            // new marks are set.
            resetSelect();
            dayModel.setBgType(4);
            dayModel.setDesc(dateDescX);
            dayModel.setChecked(true);

            dateX = dayModel;
            adapter.notifyDataSetChanged();
        } else {
            // A complete range already exists, so this tap starts a new one.
            if (dateY != null) {
                dateX = null;
                resetSelect(true);
            }
            if (dateX == null) {
                dayModel.setBgType(4);
                dayModel.setDesc(dateDescX);
                dayModel.setChecked(true);

                dateX = dayModel;
                dateY = null;
                adapter.notifyDataSetChanged();
            } else {
                // Tapping a day before the start, or the start itself when isSameDate is false,
                // clears the selection and re-enters with dateX null, so the tapped day becomes
                // the new start.
                if (dayModel.getCalendar().getTime() < dateX.getCalendar().getTime() || (!isSameDate && dayModel.getDate().equals(dateX.getDate()))) {
                    dateX = null;
                    resetSelect(true);
                    changeSelectStatus(dayModel);
                }else {
                    dateY = dayModel;
                    highLightSelect();
                }
            }
        }
    }

    //恢复原状
    private void resetSelect(boolean... isReloadUI) {
        for (int i = 0; i < lstData.size(); i++) {
            List<CalendarDayModel> lstDays = lstData.get(i).getDays();
            for (int j = 0; j < lstDays.size(); j++) {
                CalendarDayModel dayModel = lstDays.get(j);
                dayModel.setDesc("");
                dayModel.setChecked(false);
            }
        }
        if (isReloadUI.length > 0 && isReloadUI[0]) {
            adapter.notifyDataSetChanged();
        }
    }

    //禁用X之前
    private void disableSelect(CalendarDayModel dateX) {
        for (int i = 0; i < lstData.size(); i++) {
            List<CalendarDayModel> lstDays = lstData.get(i).getDays();
            for (int j = 0; j < lstDays.size(); j++) {
                CalendarDayModel dayModel = lstDays.get(j);
                if (dayModel.getCalendar() != null) {
                    dayModel.setDisable(dayModel.getCalendar().getTime() < dateX.getCalendar().getTime());
                }
            }
        }
    }

    //高亮选中
    private void highLightSelect() {
        for (int i = 0; i < lstData.size(); i++) {
            List<CalendarDayModel> lstDays = lstData.get(i).getDays();
            for (int j = 0; j < lstDays.size(); j++) {
                CalendarDayModel dayModel = lstDays.get(j);

                if (dayModel.getCalendar() != null) {
                    //变色
                    boolean isWrapX = dayModel.getCalendar().getTime() >= dateX.getCalendar().getTime();
                    // The range is inclusive. In single-date mode only the day equal to dateX is
                    // wrapped; in range mode with dateY null, every day from dateX onward is
                    // wrapped.
                    boolean isWrapY = isOneDate ? dayModel.getCalendar().getTime() <= dateX.getCalendar().getTime() : (dateY == null || dayModel.getCalendar().getTime() <= dateY.getCalendar().getTime());
                    boolean isWarp = isWrapX && isWrapY;

                    dayModel.setBgType(isWarp ? 1 : 0);
                    dayModel.setChecked(isWarp);

                    // End markers override the fill: 2 marks the start, 3 marks the end, and 4
                    // with a combined label marks a one-day range.
                    if (dayModel.getDate().equals(dateX.getDate())) {
                        dayModel.setBgType(2);
                        dayModel.setDesc(dateDescX);
                    }
                    if (dateY != null) {
                        if (dateX.getDate().equals(dateY.getDate()) && dayModel.getDate().equals(dateY.getDate())) {
                            dayModel.setBgType(4);
                            dayModel.setDesc("始/终");
                        } else if (dayModel.getDate().equals(dateY.getDate())) {
                            dayModel.setBgType(3);
                            dayModel.setDesc(dateDescY);
                        }
                    }
                }
            }
        }
        // One full refresh after all models are updated.
        adapter.notifyDataSetChanged();
    }

    //===================================================================
    //显示窗口
    public void showView(String dateX, String dateY) {
        txtTitle.setText(title);

        // Requires createView to have run first. Day taps go to the picker that is showing.
        setOnRefreshListener(mRefresh);
        initSelect(dateX, dateY);

        mRecyclerView.scrollToPosition(0);
        // The background starts transparent and turns to the shade after 500 ms, so the shade
        // appears after the window rather than with it.
        changeBackground(false);
        view.postDelayed(new Runnable() {
            @Override
            public void run() {
                changeBackground(true);
            }
        }, 500);
        // Anchored to the activity's decor view and placed at the bottom.
        window.showAtLocation(context.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
    }

    //关闭窗口
    public boolean closeView() {
        if (window.isShowing()) {
            // Clears the static slot only while this picker owns it, leaving another picker's
            // listener in place.
            if (mListener == mRefresh) setOnRefreshListener(null);
            changeBackground(false);
            // The background clears at once and the window is dismissed 50 ms later; true is
            // returned before the dismiss runs.
            view.postDelayed(new Runnable() {
                @Override
                public void run() {
                    window.dismiss();
                }
            }, 50);
            return true;
        } else {
            return false;
        }
    }

    //设置背景
    private void changeBackground(boolean isShow) {
        layout.setBackgroundColor(context.getResources().getColor(isShow ? com.tools.R.color.shade_black50 : android.R.color.transparent));
    }
}

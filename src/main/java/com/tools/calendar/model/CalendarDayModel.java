package com.tools.calendar.model;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * One cell of a month grid. A model built from a date knows its date text ("yyyy-MM-dd"), day
 * number and week column (0 Sunday to 6 Saturday); a placeholder built without one has an empty
 * date and day and a null calendar. month holds a month title ("yyyy年MM月") for month models.
 */
public class CalendarDayModel {
    private Date calendar;
    private String date = "";
    private String day = "";
    private int week;
    private String month = "";
    private String desc = "";
    private boolean disable;
    private boolean checked;
    /**
     * Selection background: 0 none, 1 inside a range, 2 range start, 3 range end, 4 single day.
     */
    private int bgType;

    public CalendarDayModel() {
    }

    public CalendarDayModel(Date date) {
        this.calendar = date;
        this.date = new SimpleDateFormat("yyyy-MM-dd").format(date);
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        this.day = String.valueOf(cal.get(Calendar.DAY_OF_MONTH));
        this.week = cal.get(Calendar.DAY_OF_WEEK) - 1;
    }

    public Date getCalendar() {
        return calendar;
    }

    public String getDate() {
        return date;
    }

    public String getDay() {
        return day;
    }

    public int getWeek() {
        return week;
    }

    public void setWeek(int week) {
        this.week = week;
    }

    public String getMonth() {
        return month;
    }

    public void setMonth(String month) {
        this.month = month;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public boolean isDisable() {
        return disable;
    }

    public void setDisable(boolean disable) {
        this.disable = disable;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public int getBgType() {
        return bgType;
    }

    public void setBgType(int bgType) {
        this.bgType = bgType;
    }
}

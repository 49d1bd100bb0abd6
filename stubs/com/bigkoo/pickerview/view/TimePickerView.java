// Stand-in for the Android-PickerView library: year / month / day wheels limited to a date range;
// "confirm" reports the chosen day (at 00:00).
package com.bigkoo.pickerview.view;

import android.content.Context;

import com.bigkoo.pickerview.adapter.ArrayWheelAdapter;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.contrarywind.listener.OnItemSelectedListener;
import com.contrarywind.view.WheelView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class TimePickerView extends BasePickerView {

    private final OnTimeSelectListener listener;
    private final Calendar start;
    private final Calendar end;
    private final WheelView wheelYear, wheelMonth, wheelDay;
    private int monthFrom, dayFrom;

    public TimePickerView(Context context, OnTimeSelectListener listener, Calendar date, Calendar start, Calendar end) {
        super(context);
        this.listener = listener;
        this.start = start;
        this.end = end;
        wheelYear = new WheelView(context);
        wheelMonth = new WheelView(context);
        wheelDay = new WheelView(context);
        for (WheelView wheel : new WheelView[]{wheelYear, wheelMonth, wheelDay}) {
            wheel.setCyclic(false);
            addWheel(wheel);
        }

        Calendar shown = date;
        if (shown.before(start)) {
            shown = start;
        } else if (shown.after(end)) {
            shown = end;
        }
        List<String> years = new ArrayList<>();
        for (int y = start.get(Calendar.YEAR); y <= end.get(Calendar.YEAR); y++) {
            years.add(y + "年");
        }
        wheelYear.setAdapter(new ArrayWheelAdapter<>(years));
        wheelYear.setCurrentItem(shown.get(Calendar.YEAR) - start.get(Calendar.YEAR));
        fillMonths(shown.get(Calendar.MONTH) + 1);
        fillDays(shown.get(Calendar.DAY_OF_MONTH));

        wheelYear.setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(int index) {
                int day = getDay();
                fillMonths(getMonth());
                fillDays(day);
            }
        });
        wheelMonth.setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(int index) {
                fillDays(getDay());
            }
        });
    }

    private int getYear() {
        return start.get(Calendar.YEAR) + wheelYear.getCurrentItem();
    }

    private int getMonth() {
        return monthFrom + wheelMonth.getCurrentItem();
    }

    private int getDay() {
        return dayFrom + wheelDay.getCurrentItem();
    }

    /**
     * Months of the chosen year inside the range, showing month (or the nearest one allowed).
     */
    private void fillMonths(int month) {
        int year = getYear();
        monthFrom = year == start.get(Calendar.YEAR) ? start.get(Calendar.MONTH) + 1 : 1;
        int monthTo = year == end.get(Calendar.YEAR) ? end.get(Calendar.MONTH) + 1 : 12;
        List<String> months = new ArrayList<>();
        for (int m = monthFrom; m <= monthTo; m++) {
            months.add(m + "月");
        }
        wheelMonth.setAdapter(new ArrayWheelAdapter<>(months));
        wheelMonth.setCurrentItem(Math.max(monthFrom, Math.min(month, monthTo)) - monthFrom);
    }

    /**
     * Days of the chosen month inside the range, showing day (or the nearest one allowed).
     */
    private void fillDays(int day) {
        int year = getYear();
        int month = getMonth();
        Calendar first = Calendar.getInstance();
        first.clear();
        first.set(year, month - 1, 1);
        boolean startMonth = year == start.get(Calendar.YEAR) && month == start.get(Calendar.MONTH) + 1;
        boolean endMonth = year == end.get(Calendar.YEAR) && month == end.get(Calendar.MONTH) + 1;
        dayFrom = startMonth ? start.get(Calendar.DAY_OF_MONTH) : 1;
        int dayTo = endMonth ? end.get(Calendar.DAY_OF_MONTH) : first.getActualMaximum(Calendar.DAY_OF_MONTH);
        List<String> days = new ArrayList<>();
        for (int d = dayFrom; d <= dayTo; d++) {
            days.add(d + "日");
        }
        wheelDay.setAdapter(new ArrayWheelAdapter<>(days));
        wheelDay.setCurrentItem(Math.max(dayFrom, Math.min(day, dayTo)) - dayFrom);
    }

    @Override
    protected void onConfirm() {
        Calendar chosen = Calendar.getInstance();
        chosen.clear();
        chosen.set(getYear(), getMonth() - 1, getDay());
        listener.onTimeSelect(chosen.getTime(), null);
    }
}

/*
 * A month entry that is also a CalendarDayModel and holds a replaceable list of its day models,
 * starting empty.
 */
package com.tools.calendar.model;

import java.util.ArrayList;
import java.util.List;

public class CalendarMonthModel extends CalendarDayModel {
    private List<CalendarDayModel> days = new ArrayList<>();

    public List<CalendarDayModel> getDays() {
        return days;
    }

    public void setDays(List<CalendarDayModel> days) {
        this.days = days;
    }
}

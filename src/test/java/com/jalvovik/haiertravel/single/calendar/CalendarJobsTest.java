/*
 * Exercises the date-range screen CalendarActivity and the CalendarUtil popup by tapping day
 * cells, spinning time wheels, and reading back notes, toasts and results. The CalendarActivity
 * tests start it with the extras the rental screens pass. They read its month grid through cell
 * and notes, and check the finished Activity's result code and dateX/dateY strings through
 * Robolectric's shadow. The popup tests either reach it from a camp detail or build one directly
 * on the top screen, with a Handler that collects each submitted Bundle. Dates are built relative
 * to the current month, so expected strings are computed with the same format instead of being
 * written out.
 */
package com.jalvovik.haiertravel.single.calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.cosmoplat.rv.R;
import com.cosmoplat.rv.device.AppTestRunner;
import com.cosmoplat.rv.device.Phone;
import com.jalvovik.haiertravel.camp.CampDetailActivity;
import com.tools.calendar.CalendarUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/** X2: the date-range screen with its times (CalendarActivity) and the calendar popup (CalendarUtil). */
@RunWith(AppTestRunner.class)
public class CalendarJobsTest {

    private final Phone phone = new Phone();

    /**
     * Waits 100 ms before each check, so every poll of phone.until includes a pause before views
     * are read.
     */
    private boolean until(BooleanSupplier condition) {
        return phone.until(() -> {
            phone.waitFor(100);
            return condition.getAsBoolean();
        });
    }

    private static String format(Calendar c, String pattern) {
        // Locale.CHINA keeps digits and month fields matching the screens' 年/月 labels whatever the
        // default locale is.
        return new SimpleDateFormat(pattern, Locale.CHINA).format(c.getTime());
    }

    /** The n-th day of next month at this hour. */
    private static Calendar nextMonth(int day, int hour) {
        // Starts from now. Adding one month clamps to the next month's last day where needed, and
        // then the day is set: on 31 January, day 3 gives 3 February. Milliseconds are not
        // cleared, and no pattern used here prints them.
        Calendar c = Calendar.getInstance();
        c.add(Calendar.MONTH, 1);
        c.set(Calendar.DAY_OF_MONTH, day);
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        return c;
    }

    /** The rental screens' date picker (CarFragment and CarActivity pass these extras). */
    private Activity openRentalCalendar(Calendar from, Calendar to) {
        Intent intent = new Intent(phone.app(), CalendarActivity.class);
        intent.putExtra("title", "选择租车日期");
        intent.putExtra("dateDescX", "取车");
        intent.putExtra("dateDescY", "还车");
        intent.putExtra("months", 12);
        if (from != null) {
            // from and to are given together; a from without a to would pass null to format.
            intent.putExtra("dateX", format(from, "yyyy-MM-dd HH:mm:ss"));
            intent.putExtra("dateY", format(to, "yyyy-MM-dd HH:mm:ss"));
        }
        return phone.start(intent);
    }

    /** The cell of this day in the shown month of CalendarActivity's grid. */
    private View cell(int day) {
        // The first grid child whose day label equals the number is returned. Only laid-out
        // children are searched, and no match ends in an AssertionError.
        RecyclerView grid = (RecyclerView) phone.view("content_view");
        for (int i = 0; i < grid.getChildCount(); i++) {
            TextView date = grid.getChildAt(i).findViewById(R.id.txt_date);
            if (String.valueOf(day).equals(date.getText().toString())) {
                return grid.getChildAt(i);
            }
        }
        throw new AssertionError("no day " + day);
    }

    private String desc(View cell) {
        TextView desc = cell.findViewById(R.id.txt_desc);
        // A hidden note counts as empty, so notes() reports only what a user can see.
        return desc.getVisibility() == View.VISIBLE ? desc.getText().toString() : "";
    }

    /** The notes under the shown month's days ("取车", "还车", ...), empty ones left out. */
    private List<String> notes() {
        RecyclerView grid = (RecyclerView) phone.view("content_view");
        List<String> notes = new ArrayList<>();
        for (int i = 0; i < grid.getChildCount(); i++) {
            if (!desc(grid.getChildAt(i)).isEmpty()) {
                notes.add(desc(grid.getChildAt(i)));
            }
        }
        return notes;
    }

    private void tapDay(int day) {
        cell(day).performClick();
        phone.settle();
    }

    /** Turns a time wheel by this many half hours, as a finger flicking it does. */
    private void spin(String wheelId, int steps) {
        NumberPicker wheel = (NumberPicker) phone.view(wheelId);
        // NumberPicker.setValue does not notify its change listener, so the private
        // setValueInternal is called with notify set to true, reaching the listener as a flick
        // would. steps is added to the wheel's own value index.
        ReflectionHelpers.callInstanceMethod(NumberPicker.class, wheel, "setValueInternal",
                ClassParameter.from(int.class, wheel.getValue() + steps), ClassParameter.from(boolean.class, true));
        phone.settle();
    }

    @Test
    public void rentalRangeWithTimesComesBack() {
        // Both ends at 11:00 seed the wheels, and tapping other days keeps those times, so the
        // spins below start from 11:00.
        Calendar from = nextMonth(1, 11), to = nextMonth(3, 11);
        Activity screen = openRentalCalendar(from, to);
        assertEquals("选择租车日期", phone.text("txt_title"));
        assertEquals(format(from, "yyyy年MM月"), phone.text("txt_month"));
        // The month shown is the month of from, and with both dates given, each end carries its
        // note.
        assertEquals(List.of("取车", "还车"), notes());

        // Tapping a day after a complete range starts a new one: only the start note remains until
        // a second day is tapped.
        tapDay(2);
        assertEquals(List.of("取车"), notes());
        tapDay(5);
        assertEquals(List.of("取车", "还车"), notes());
        // Day 3 lies inside the 2 to 5 range and is drawn in white.
        assertTrue(((TextView) cell(3).findViewById(R.id.txt_date)).getCurrentTextColor() == screen.getResources().getColor(com.tools.R.color.white));
        // Worked times: the begin wheel at 11:00 minus three half hours gives 09:30, and the end
        // wheel at 11:00 plus two gives 12:00, as the result strings below expect.
        spin("wheel_begin_time", -3);
        spin("wheel_end_time", 2);
        phone.tap("btn_submit");

        assertTrue(screen.isFinishing());
        assertEquals(3003, shadowOf(screen).getResultCode());
        Intent result = shadowOf(screen).getResultIntent();
        assertEquals(format(nextMonth(2, 0), "yyyy-MM-dd") + " 09:30:00", result.getStringExtra("dateX"));
        assertEquals(format(nextMonth(5, 0), "yyyy-MM-dd") + " 12:00:00", result.getStringExtra("dateY"));
    }

    @Test
    public void rentalRangeNeedsAnEndLaterThanItsStart() {
        // With no dates passed, the test moves to next month so that day 10 is never a past day.
        Activity screen = openRentalCalendar(null, null);
        phone.tap("btn_next");
        tapDay(10);
        // A single tapped day is refused with a toast, and the screen stays open.
        phone.tap("btn_submit");
        assertEquals("请选择还车日期", phone.toast());
        assertFalse(screen.isFinishing());

        // Tapping the same day again makes it both start and end, marked by one combined note.
        tapDay(10);
        assertEquals(List.of("始/终"), notes());
        phone.tap("btn_submit");
        // Both wheels start at 12:00 here, as the result below shows, so equal start and end times
        // are refused as well.
        assertEquals("还车时间必须大于取车时间", phone.toast());
        assertFalse(screen.isFinishing());

        // End 12:00 minus one half hour is 11:30, earlier than the start, so submit is refused
        // again. Two more steps give 12:30, and the screen finishes.
        spin("wheel_end_time", -1);
        phone.tap("btn_submit");
        assertFalse(screen.isFinishing());
        spin("wheel_end_time", 2);
        phone.tap("btn_submit");
        assertTrue(screen.isFinishing());
        assertEquals(format(nextMonth(10, 0), "yyyy-MM-dd") + " 12:00:00", shadowOf(screen).getResultIntent().getStringExtra("dateX"));
        assertEquals(format(nextMonth(10, 0), "yyyy-MM-dd") + " 12:30:00", shadowOf(screen).getResultIntent().getStringExtra("dateY"));
    }

    @Test
    public void rentalMonthsRunFromThisMonthForTheGivenCountAndPastDaysStayOff() {
        Activity screen = openRentalCalendar(null, null);
        Calendar now = Calendar.getInstance();
        // Opened with no dates, the grid starts at the current month.
        assertEquals(format(now, "yyyy年MM月"), phone.text("txt_month"));
        // No month before the current one is offered, so btn_prev leaves the title unchanged.
        phone.tap("btn_prev");
        assertEquals(format(now, "yyyy年MM月"), phone.text("txt_month"));
        // Yesterday is in the past, so tapping it adds no note. The step is skipped on the first
        // of the month, when yesterday lies in the previous month.
        if (now.get(Calendar.DAY_OF_MONTH) > 1) {
            tapDay(now.get(Calendar.DAY_OF_MONTH) - 1);
            assertEquals(List.of(), notes());
        }
        // Twenty taps are more than the twelve months passed, so the title stops at the last
        // reachable month.
        for (int i = 0; i < 20; i++) {
            phone.tap("btn_next");
        }
        Calendar last = Calendar.getInstance();
        // The expected last month is twelve months ahead, or eleven when today is the first of the
        // month.
        last.add(Calendar.MONTH, now.get(Calendar.DAY_OF_MONTH) > 1 ? 12 : 11);
        assertEquals(format(last, "yyyy年MM月"), phone.text("txt_month"));

        // Leaving with btn_back finishes without a result Intent.
        phone.tap("btn_back");
        assertTrue(screen.isFinishing());
        assertNull(shadowOf(screen).getResultIntent());
    }

    // ---- the calendar popup ----

    /** In the open popup: taps the cell of this day. */
    private void tapPopupDay(Calendar date) {
        String month = format(date, "yyyy年MM月");
        // Each month position is scrolled to first, because findViewHolderForAdapterPosition gives
        // null for a position that is not laid out. Rows still unbound, or titled with another
        // month, are skipped.
        RecyclerView months = (RecyclerView) phone.view("content_view");
        for (int pos = 0; pos < months.getAdapter().getItemCount(); pos++) {
            months.scrollToPosition(pos);
            phone.waitFor(100);
            RecyclerView.ViewHolder holder = months.findViewHolderForAdapterPosition(pos);
            ViewGroup row = holder == null ? null : (ViewGroup) holder.itemView;
            if (row == null || !month.equals(((TextView) row.getChildAt(0)).getText().toString())) {
                continue;
            }
            // A month row holds its title TextView first and its own day grid second; the first
            // day label equal to the day of the month is tapped.
            RecyclerView days = (RecyclerView) row.getChildAt(1);
            for (int i = 0; i < days.getChildCount(); i++) {
                TextView cell = days.getChildAt(i).findViewById(R.id.txt_date);
                if (String.valueOf(date.get(Calendar.DAY_OF_MONTH)).equals(cell.getText().toString())) {
                    days.getChildAt(i).performClick();
                    phone.settle();
                    return;
                }
            }
        }
        // Reached only when no month row shows the date.
        fail("no day " + format(date, "yyyy-MM-dd"));
    }

    @Test
    public void campStayPopupRefusesMoreThanThirtyNights() {
        phone.home();
        // Waits for the home dialog's negative button, android:button2, without asserting the
        // wait, then taps it.
        phone.until(() -> !phone.find("android:button2").isEmpty());
        phone.tap("android:button2");
        assertTrue(until(() -> !phone.find("layout_1").isEmpty()));
        ((ViewGroup) phone.view("layout_1")).getChildAt(0).performClick();
        phone.settle();
        assertEquals(CampDetailActivity.class, phone.top().getClass());
        // The popup is only used once refreshable_view has turned disabled.
        assertTrue(until(() -> !phone.view("refreshable_view").isEnabled()));

        phone.tap("btn_date");
        assertEquals("选择入住和离开日期", phone.text("txt_title"));
        // arrive is next month's first day; tooLate lies 31 days on and leave 30, one over the
        // limit and exactly at it.
        Calendar arrive = nextMonth(1, 0), tooLate = nextMonth(1, 0), leave = nextMonth(1, 0);
        tooLate.add(Calendar.DATE, 31);
        leave.add(Calendar.DATE, 30);
        tapPopupDay(arrive);
        tapPopupDay(tooLate);
        phone.tap("btn_submit");
        // Thirty-one days are refused with a toast, and the popup stays open, since its close
        // button is still found.
        assertEquals("最多选择30天", phone.toast());
        assertFalse(phone.find("btn_close").isEmpty());

        // Tapping arrive again starts a fresh range after the refused one.
        tapPopupDay(arrive);
        tapPopupDay(leave);
        phone.tap("btn_submit");
        phone.waitFor(100);
        assertTrue(phone.find("btn_close").isEmpty());
        // Once the popup closes, the detail's date button shows the 30-day count in its second
        // child.
        assertEquals("- 共30天 -", ((TextView) ((ViewGroup) phone.view("btn_date")).getChildAt(1)).getText().toString());
    }

    /** A one-date popup on the top screen (not made yet) whose submitted results go to this list. */
    private CalendarUtil oneDatePopup(final List<Bundle> results) {
        // Only configures the popup; callers must call createView and then showView before
        // tapping. Each submit posts a Message whose data Bundle the main-looper Handler adds to
        // results.
        CalendarUtil popup = new CalendarUtil(phone.top());
        popup.setOneDate(true);
        popup.setHandler(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                results.add(msg.getData());
            }
        });
        return popup;
    }

    @Test
    public void dayTapsReachThePopupShowingNotTheLastOneMade() {
        phone.home();
        final List<Bundle> results = new ArrayList<>();
        CalendarUtil shown = oneDatePopup(results);
        shown.createView();
        // A second popup is made on the same screen after shown but never shown, so the taps must
        // still reach shown.
        new CalendarUtil(phone.top()).createView();
        shown.showView(null, null);
        phone.settle();

        tapPopupDay(nextMonth(2, 0));
        phone.tap("btn_submit");
        phone.waitFor(100);
        // results.get(0) throws if the Handler got no message, so this also proves that submit
        // delivered one.
        assertEquals(format(nextMonth(2, 0), "yyyy-MM-dd"), results.get(0).getString("date"));
    }

    @Test
    public void popupInOneDateModeKeepsTheLastTappedDay() {
        phone.home();
        final List<Bundle> results = new ArrayList<>();
        CalendarUtil popup = oneDatePopup(results);
        // The start note is set before createView.
        popup.setDateDescX("出发");
        popup.createView();
        popup.showView(null, null);
        phone.settle();

        tapPopupDay(nextMonth(3, 0));
        // In one-date mode the second tap replaces the first instead of closing a range.
        tapPopupDay(nextMonth(6, 0));
        phone.tap("btn_submit");
        phone.waitFor(100);
        // One submit gives exactly one message, carrying "date" and no dateX range key.
        assertEquals(1, results.size());
        assertEquals(format(nextMonth(6, 0), "yyyy-MM-dd"), results.get(0).getString("date"));
        assertFalse(results.get(0).containsKey("dateX"));
    }
}

/*
 * Pins the lunar month-and-day names that LunarCalendar.getLunarDay gives for known Gregorian
 * days: month lengths and new years, leap months, day naming, and independence from the calendar's
 * zone.
 */
package com.tools.classes;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;

/** The lunar date under the calendar popup's chosen day (X2, C3). */
public class LunarCalendarTest {

    private static String lunar(int year, int month, int day) {
        // GregorianCalendar counts months from zero, so month - 1 lets each case write 2 for
        // February.
        return LunarCalendar.getLunarDay(new GregorianCalendar(year, month - 1, day));
    }

    @Test
    public void monthsOfTwentyNineOrThirtyDaysAndTheNewYear() {
        assertEquals("正月初一", lunar(1900, 1, 31));
        // 2024's twelfth month ends on its 30th and its first month on the 29th, while 2025's
        // twelfth month ends on the 29th.
        assertEquals("腊月三十", lunar(2024, 2, 9));
        assertEquals("正月初一", lunar(2024, 2, 10));
        assertEquals("正月廿九", lunar(2024, 3, 9));
        assertEquals("二月初一", lunar(2024, 3, 10));
        assertEquals("腊月廿九", lunar(2025, 1, 28));
        assertEquals("正月初一", lunar(2025, 1, 29));
    }

    @Test
    public void leapMonthFollowsTheMonthOfItsNumber() {
        assertEquals("二月三十", lunar(2023, 3, 21));
        // A leap month takes the number of the month before it: 2023's leap second month starts
        // the day after the second month's 30th.
        assertEquals("闰二月初一", lunar(2023, 3, 22));
        assertEquals("三月初一", lunar(2023, 4, 20));
        assertEquals("闰四月初一", lunar(2020, 5, 23));
    }

    @Test
    public void dayNames() {
        assertEquals("正月初十", lunar(2024, 2, 19));
        assertEquals("正月二十", lunar(2024, 2, 29));
        // Twenty is written 二十, but 21 to 29 use 廿.
        assertEquals("正月廿一", lunar(2024, 3, 1));
        assertEquals("八月十五", lunar(2024, 9, 17));
    }

    @Test
    public void usesTheCalendarsOwnDateWhateverItsZoneAndHour() {
        // 23:30 on 9 February in Los Angeles is already 10 February in UTC and in China.
        Calendar calendar = new GregorianCalendar(TimeZone.getTimeZone("America/Los_Angeles"));
        calendar.clear();
        calendar.set(2024, Calendar.FEBRUARY, 9, 23, 30);
        // The result is 9 February's lunar day, not 10 February's, so the calendar's own date
        // fields are read rather than its instant in another zone.
        assertEquals("腊月三十", LunarCalendar.getLunarDay(calendar));
    }
}

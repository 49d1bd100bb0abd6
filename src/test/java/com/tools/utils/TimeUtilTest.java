package com.tools.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

import java.util.Date;

/**
 * The date rules behind the stay and rental lengths and their weekday labels (C3-C5, R1-R2, X2) and the server's
 * date strings read throughout.
 */
public class TimeUtilTest {

    private static Date at(String time) {
        return TimeUtil.String2Time(time, "yyyy-MM-dd HH:mm");
    }

    @Test
    public void parsesWithTheGivenFormatElseTheDefaultOne() {
        Date day = TimeUtil.String2Time("2019-05-01", "yyyy-MM-dd");
        assertEquals("05月01日", TimeUtil.Time2String(day, "MM月dd日"));
        assertEquals("2019-05-01 00:00:00", TimeUtil.Time2String(day));

        // Text in the default form still parses when the caller's format does not fit it.
        assertEquals("2019-05-01 08:30:00",
                TimeUtil.Time2String(TimeUtil.String2Time("2019-05-01 08:30:00", "yyyy/MM/dd")));
        assertNull(TimeUtil.String2Time("", "yyyy-MM-dd"));
        assertNull(TimeUtil.String2Time("tomorrow"));
    }

    @Test
    public void weekdaysCountFromSunday() {
        assertEquals(0, TimeUtil.getWeekIndex(at("2019-05-05 12:00")));
        assertEquals(6, TimeUtil.getWeekIndex(at("2019-05-04 12:00")));
        assertEquals("星期日", TimeUtil.getWeek(0));
        assertEquals("周六", TimeUtil.getWeek(6, "周"));
    }

    @Test
    public void dayDifferencesRoundUpOnlyWhenAsked() {
        assertEquals(3, TimeUtil.getDiffDays(at("2019-05-01 00:00"), at("2019-05-04 00:00")));
        assertEquals(3, TimeUtil.getDiffDays(at("2019-05-04 00:00"), at("2019-05-01 00:00")));
        assertEquals(3, TimeUtil.getDiffDays(at("2019-05-01 00:00"), at("2019-05-04 00:00"), true));
        // 47 hours: one whole day, or two days counted for a rental.
        assertEquals(1, TimeUtil.getDiffDays(at("2019-05-01 10:00"), at("2019-05-03 09:00")));
        assertEquals(2, TimeUtil.getDiffDays(at("2019-05-01 10:00"), at("2019-05-03 09:00"), true));
    }
}

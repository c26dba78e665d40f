/*
 * Pins the output of TimeUtil's formatting and date arithmetic, and SunmiUtils' reading of the
 * device serial number. The date checks tie TimeUtil to java.util.Calendar and to each other:
 * timestamps round trip through Calendar, and week is compared with Calendar's weekday for every
 * day in a long range. The serial number is set through ShadowSystemProperties before each
 * SunmiUtils call.
 */
package com.fy.common.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.sunmi.osx.SunmiUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemProperties;

import java.util.Calendar;

/** The helpers other code and callers use: TimeUtil and SunmiUtils' device facts. */
@RunWith(RobolectricTestRunner.class)
public class HelpersTest {

    @Test
    public void timeUtilFormatsCountsAndIndexesDates() {
        assertEquals("2026-03-07", TimeUtil.formatDateTime(2026, 3, 7, "-"));
        assertEquals("09:05", TimeUtil.formatTime(9, 5));
        // From 1000 to 3500 ms is 2500 ms, shown as 2 s and 500 ms.
        assertEquals("一共耗时2秒,500毫秒", TimeUtil.getTakeTime(1000, 3500));
        long now = System.currentTimeMillis() / 1000;
        assertEquals("今天", TimeUtil.getTime(now - 3600));
        // Two days and ten seconds ago must read as two days, not round down to one.
        assertEquals("2天前", TimeUtil.getTime(now - 2 * 86400 - 10));
        String stamp = TimeUtil.getTimeStampFromDate("2026-03-07", "yyyy-MM-dd");
        // getTimeStampFromDate returns seconds as a string while getDateStamp returns
        // milliseconds, hence the division by 1000.
        assertEquals(TimeUtil.getDateStamp("2026-03-07") / 1000, Long.parseLong(stamp));
        // Text that does not fit the pattern gives null instead of an exception.
        assertNull(TimeUtil.getTimeStampFromDate("March", "yyyy-MM-dd"));
        Calendar c = TimeUtil.timeSecondsToCalendar(Long.parseLong(stamp));
        assertEquals("2026-03-07", TimeUtil.calendarToDate(c));
        // A day later must give a larger day index.
        assertTrue(TimeUtil.getDayIndex(c.getTime()) < TimeUtil.getDayIndex(c.getTimeInMillis() + 86400000L));
        int month = TimeUtil.getMonthIndex(c.getTime());
        // The month index round trips to its year and month.
        assertEquals(2026, TimeUtil.getYearByMonthIndex(month));
        assertEquals(3, TimeUtil.getMonthByMonthIndex(month));
        // A leading zero is dropped.
        assertEquals("5", TimeUtil.formatDate("05"));
    }

    @Test
    public void weekAndTimestampHoldInEveryMonthAndBefore2001() {
        assertEquals("四", TimeUtil.week(2026, 1, 15));
        assertEquals("二", TimeUtil.week(2000, 2, 29));
        Calendar day = Calendar.getInstance();
        // Every day from 1990-01-01 through 2100-12-31; Calendar counts Sunday as 1, so
        // subtracting 1 gives the 0-based weekday that formatWeek takes.
        for (day.set(1990, Calendar.JANUARY, 1); day.get(Calendar.YEAR) <= 2100; day.add(Calendar.DATE, 1)) {
            assertEquals(TimeUtil.formatWeek(day.get(Calendar.DAY_OF_WEEK) - 1), TimeUtil.week(
                    day.get(Calendar.YEAR), day.get(Calendar.MONTH) + 1, day.get(Calendar.DAY_OF_MONTH)));
        }
        // A date before 2001 must give the same seconds through both TimeUtil paths.
        assertEquals(String.valueOf(TimeUtil.getDateStamp("1995-05-01") / 1000),
                TimeUtil.getTimeStampFromDate("1995-05-01", "yyyy-MM-dd"));
    }

    @Test
    public void sunmiPrintsOnlyOnT101ToT106() {
        // getSystemSN keeps the first four characters in their case, "t1050123" giving "t105";
        // canPrint is true for that serial, false for T107, and a serial as short as "T1" gives
        // null.
        ShadowSystemProperties.override("ro.serialno", "t1050123");
        assertEquals("t105", SunmiUtils.getSystemSN());
        assertTrue(new SunmiUtils().canPrint());
        ShadowSystemProperties.override("ro.serialno", "T1070123");
        assertFalse(new SunmiUtils().canPrint());
        ShadowSystemProperties.override("ro.serialno", "T1");
        assertNull(SunmiUtils.getSystemSN());
        assertFalse(new SunmiUtils().canPrint());
    }
}

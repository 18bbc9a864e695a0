/*
 * Pins the text produced by the TimeUtils formatters and NumberUtils.formatDecimal for fixed
 * inputs; it is plain JUnit with no Android runtime.
 */
package com.ximalaya.ting.himalaya.utils;

import com.ximalaya.ting.utils.NumberUtils;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

/** The formats the player, lists and wallet show. */
public class TimeUtilsTest {

    @Test
    public void playTimesShowHoursOnlyFromOneHourOn() {
        // A negative time gives 00:00, and 65,000 ms is 1 min 5 s. 3725 s is 1 h 2 min 5 s, shown
        // with hours, while the no-hours form lets minutes pass 60, giving 62:05 for the same span
        // in ms.
        assertEquals("00:00", TimeUtils.generateTime(-5));
        assertEquals("01:05", TimeUtils.generateTime(65_000));
        assertEquals("1:02:05", TimeUtils.formatFromSeconds(3725));
        assertEquals("62:05", TimeUtils.generateTimeNoHours(3_725_000));
        assertEquals("00:59", TimeUtils.generateTimeBySecondsNoHours(59));
    }

    @Test
    public void pricesDropTrailingZeros() {
        assertEquals("1.99", NumberUtils.formatDecimal("1.990000"));
        assertEquals("2", NumberUtils.formatDecimal("2.000000"));
        // 0.499999 becomes 0.5, so the value is rounded before trailing zeros are dropped.
        assertEquals("0.5", NumberUtils.formatDecimal("0.499999"));
    }
}

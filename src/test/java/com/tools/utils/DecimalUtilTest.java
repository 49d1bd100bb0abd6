/*
 * Formats doubles with DecimalUtil.toDecimalTrimZero, by default to two places, rounding half up
 * and printing without trailing zeros or an exponent.
 */
package com.tools.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Money, distances and big counts as shown (C3-C4, C2, P1, O1-O3 through HelperMethod.getMoney/getBigNum). */
public class DecimalUtilTest {

    @Test
    public void roundsHalfUpToTheGivenPlaces() {
        assertEquals("12.51", DecimalUtil.toDecimalTrimZero(12.505));
        // As a double, 0.1 + 0.2 is 0.30000000000000004; two places round it to 0.3.
        assertEquals("0.3", DecimalUtil.toDecimalTrimZero(0.1 + 0.2));
        assertEquals("1.2", DecimalUtil.toDecimalTrimZero(1.2345, 1));
        assertEquals("13", DecimalUtil.toDecimalTrimZero(12.5, 0));
    }

    @Test
    public void dropsTrailingZerosWithoutAnExponent() {
        assertEquals("12.5", DecimalUtil.toDecimalTrimZero(12.50));
        assertEquals("12", DecimalUtil.toDecimalTrimZero(12.0));
        assertEquals("100", DecimalUtil.toDecimalTrimZero(100));
        assertEquals("10000000", DecimalUtil.toDecimalTrimZero(1.0E7));
        // 0.001 rounds to zero at two places and prints as plain 0.
        assertEquals("0", DecimalUtil.toDecimalTrimZero(0.001));
    }
}

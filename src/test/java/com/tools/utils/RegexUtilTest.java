package com.tools.utils;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The input checks behind login, booking, guests, the new password (A1-A2, A7, C4, L3-L4, R2) and the numbers the
 * app reads from the server (C4-C5 prices, ids, version codes). isIDNum logs through android.util.Log.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RegexUtilTest {

    @Test
    public void mobileNumbersAreElevenDigitsFromThirteenToNineteen() {
        assertTrue(RegexUtil.isMobile("13800000001"));
        assertTrue(RegexUtil.isMobile("19912345678"));
        assertTrue(RegexUtil.isMobile("+8613800000001"));
        assertFalse(RegexUtil.isMobile("12800000001"));
        assertFalse(RegexUtil.isMobile("1380000000"));
        assertFalse(RegexUtil.isMobile("138000000012"));
        assertFalse(RegexUtil.isMobile("138 0000 0001"));
        assertFalse(RegexUtil.isMobile("8613800000001"));
    }

    @Test
    public void idCardFormatAndValidity() {
        assertTrue(RegexUtil.isIDCard("110105491231002"));
        assertTrue(RegexUtil.isIDCard("110105194912310021"));
        assertTrue(RegexUtil.isIDCard("11010519491231002x"));
        assertFalse(RegexUtil.isIDCard("1101051949123100"));
        assertFalse(RegexUtil.isIDCard("11010519491231002Y"));

        // The format alone is not enough: isIDNum also needs the verifier's check character.
        assertTrue(RegexUtil.isIDNum("11010519491231002X"));
        assertFalse(RegexUtil.isIDNum("110105194912310021"));
    }

    @Test
    public void passwordMayNotContainChinese() {
        assertTrue(RegexUtil.checkChinese("abc123!@"));
        assertFalse(RegexUtil.checkChinese("abc密码123"));
        assertFalse(RegexUtil.checkChinese("中"));
    }

    @Test
    public void wholeNumbersTakeAnOptionalSign() {
        assertTrue(RegexUtil.isNum("42"));
        assertTrue(RegexUtil.isNum("+7"));
        assertTrue(RegexUtil.isNum("-3"));
        assertFalse(RegexUtil.isNum("4.2"));
        assertFalse(RegexUtil.isNum("12a"));
        assertFalse(RegexUtil.isNum(""));
    }

    @Test
    public void numericPricesAllowOneDecimalPoint() {
        assertTrue(RegexUtil.isNumeric("1200"));
        assertTrue(RegexUtil.isNumeric("12.5"));
        assertTrue(RegexUtil.isNumeric("-0.25"));
        // What passes is given to Double.valueOf by the callers, so any other character must fail.
        assertFalse(RegexUtil.isNumeric("1a5"));
        assertFalse(RegexUtil.isNumeric("12."));
        assertFalse(RegexUtil.isNumeric("1.2.3"));
        assertFalse(RegexUtil.isNumeric("面议"));
    }
}

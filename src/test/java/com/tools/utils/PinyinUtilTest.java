/*
 * Converts Chinese text into joined pinyin with PinyinUtil.toPinyin, in upper case when the flag
 * is true and lower case otherwise.
 */
package com.tools.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Pinyin for the city lists' letter index and search (X1, L5) and a guest's name (L4). */
public class PinyinUtilTest {

    @Test
    public void syllablesJoinedInTheAskedCase() {
        assertEquals("QINGDAO", PinyinUtil.toPinyin("青岛", true));
        assertEquals("qingdao", PinyinUtil.toPinyin("青岛", false));
        assertEquals("ZHANG", PinyinUtil.toPinyin("张", true));
        // The ü of 吕 is written as v.
        assertEquals("LV", PinyinUtil.toPinyin("吕", true));
    }

    @Test
    public void placeNamesTakeTheirOwnReading() {
        // Place names take their place reading: 重 as CHONG, 厦 as XIA and 长 as CHANG.
        assertEquals("CHONGQINGSHI", PinyinUtil.toPinyin("重庆市", true));
        assertEquals("xiamen", PinyinUtil.toPinyin("厦门", false));
        assertEquals("CHANGSHA", PinyinUtil.toPinyin("长沙", true));
    }

    @Test
    public void charactersWithoutPinyinAreKept() {
        assertEquals("G20HANGZHOU", PinyinUtil.toPinyin("G20杭州", true));
        // Letters and digits pass through; false leaves them as they are instead of lowering them,
        // while true raises them.
        assertEquals("Abc", PinyinUtil.toPinyin("Abc", false));
        assertEquals("ABC", PinyinUtil.toPinyin("Abc", true));
    }
}

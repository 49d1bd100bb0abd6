package com.tools.utils;

import android.content.Context;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;

import java.util.HashMap;
import java.util.Map;

/**
 * Chinese to toneless pinyin with pinyin4j. Syllables are joined without spaces; characters that
 * have no pinyin (letters, digits, punctuation) are kept as they are. pinyin4j lists a character's
 * readings without regard to the word, so city names whose reading is not a character's first one
 * are looked up whole.
 */
public class PinyinUtil {
    private static final Map<String, String> PLACE_NAMES = new HashMap<>();

    static {
        PLACE_NAMES.put("重庆", "chongqing");
        PLACE_NAMES.put("长沙", "changsha");
        PLACE_NAMES.put("长春", "changchun");
        PLACE_NAMES.put("长治", "changzhi");
        PLACE_NAMES.put("厦门", "xiamen");
        PLACE_NAMES.put("成都", "chengdu");
        PLACE_NAMES.put("蚌埠", "bengbu");
        PLACE_NAMES.put("六安", "luan");
        PLACE_NAMES.put("乐山", "leshan");
        PLACE_NAMES.put("番禺", "panyu");
    }

    private static final HanyuPinyinOutputFormat upperFormat = createFormat(HanyuPinyinCaseType.UPPERCASE);
    private static final HanyuPinyinOutputFormat lowerFormat = createFormat(HanyuPinyinCaseType.LOWERCASE);

    /**
     * Loads pinyin4j's table once at start-up, so the first conversion on screen does not pay for
     * it.
     */
    public static void init(Context context) {
        PinyinHelper.toHanyuPinyinStringArray('中');
    }

    /**
     * "青岛" gives "QINGDAO" with isUpperCase, "qingdao" without. Outside the city names above, a
     * character with several readings takes its first one.
     */
    public static String toPinyin(String text, boolean isUpperCase) {
        HanyuPinyinOutputFormat format = isUpperCase ? upperFormat : lowerFormat;
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < text.length(); i++) {
            String place = i + 2 <= text.length() ? PLACE_NAMES.get(text.substring(i, i + 2)) : null;
            if (place != null) {
                builder.append(isUpperCase ? place.toUpperCase() : place);
                i++;
                continue;
            }
            char c = text.charAt(i);
            String[] pinyins = null;
            try {
                pinyins = PinyinHelper.toHanyuPinyinStringArray(c, format);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (pinyins != null && pinyins.length > 0) {
                builder.append(pinyins[0]);
            } else {
                builder.append(isUpperCase ? Character.toUpperCase(c) : c);
            }
        }
        return builder.toString();
    }

    private static HanyuPinyinOutputFormat createFormat(HanyuPinyinCaseType caseType) {
        HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
        format.setCaseType(caseType);
        format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        format.setVCharType(HanyuPinyinVCharType.WITH_V);
        return format;
    }
}

/*
 * Checks strings against fixed regular expressions and performs a few regex-based clean-ups. Each
 * check compiles its pattern on every call and uses matches(), so the whole string must fit;
 * subRegexString instead searches with find(). isIDNum passes the input to IDCardVerification
 * rather than using a pattern. In the pattern checks, a null string throws.
 */
package com.tools.utils;

import android.text.TextUtils;

import com.tools.classes.IDCardVerification;

import java.text.ParseException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 判断输入字符串格式
 *
 * @Description 正则表达式判断输入格式
 */

public class RegexUtil {

    /**
     * 判断是不是字母
     *
     * @param str
     * @return
     */
    public static boolean isLetter(String str) {
        Pattern pattern = Pattern.compile("^[a-zA-Z]+$");
        return pattern.matcher(str).matches();
    }

    /**
     * 判断是不是汉字
     *
     * @param str
     * @return
     */
    public static boolean isChar(String str) {
        String pattern = "^[\u4e00-\u9fa5]+$";
        return Pattern.compile(pattern).matcher(str).matches();
    }

    /**
     * 判断是不是整数
     *
     * @param str
     * @return
     */
    public static boolean isNum(String str) {
        // An optional sign, then digits: "+12" and "-3" match, and "1.0" does not.
        String pattern = "^[\\+\\-]?\\d+$";
        return Pattern.compile(pattern).matcher(str).matches();
    }

    /**
     * 判断是不是(整数或浮点数)
     *
     * @param str
     * @return
     */
    public static boolean isNumeric(String str) {
        // "3.14" matches, but ".5" and "5." do not, because digits are required on both sides of
        // the point.
        String pattern = "^[\\+\\-]?\\d+(\\.\\d+)?$";
        return Pattern.compile(pattern).matcher(str).matches();
    }

    /**
     * <p>
     * Title: isMoney
     * </p>
     * <p>
     * Description: 判断金额(最多可带两位小数)
     * </p>
     *
     * @param str
     * @return
     */
    public static boolean isMoney(String str) {
        // At most two decimals are allowed: "3.45" matches, and "3.456" does not.
        String pattern = "^[\\+\\-]?\\d+(\\.\\d{1,2})?$";
        return Pattern.compile(pattern).matcher(str).matches();
    }

    /**
     * 判断国内移动号码
     *
     * @param str
     * @return
     */
    public static boolean isMobile(String str) {
        // An optional +86, then 11 digits that start with 1 and have a second digit from 3 to 9.
        String pattern = "^(\\+86)?1[3456789]\\d{9}$";
        return Pattern.compile(pattern).matcher(str).matches();
    }

    /**
     * 判断国内固定电话
     *
     * @return
     */
    public static boolean isTelephone(String str) {
        // A 0 plus two or three more digits as area code, an optional hyphen, then 7 or 8 digits,
        // as in "010-12345678".
        String pattern = "^(\\+86)?0\\d{2,3}\\-?\\d{7,8}$";
        return Pattern.compile(pattern).matcher(str).matches();
    }

    /**
     * <p>
     * Title: isPhone
     * </p>
     * <p>
     * Description: 匹配国内电话，包括移动手机和固话，支持+86和国内的三位四位区号
     * </p>
     *
     * @param str
     * @return
     */
    public static boolean isPhone(String str) {
        return isMobile(str) || isTelephone(str);
    }

    /**
     * 判断邮箱合法性
     *
     * @param str
     * @return
     */
    public static boolean isEmail(String str) {
        String pattern = "^[A-Za-z0-9-._]+@[A-Za-z0-9-_]+(\\.[A-Za-z0-9-_]+)*(\\.[A-Za-z]{2,6})$";
        return Pattern.compile(pattern).matcher(str).matches();
    }

    /**
     * <p>
     * Title: isIDCard
     * </p>
     * <p>
     * Description: 判断是不是身份证格式,只判断格式，不判断合法性
     * </p>
     *
     * @param str
     * @return
     */
    public static boolean isIDCard(String str) {
        // Since matches() must cover the whole input, this accepts 15 digits, 18 digits, or 17
        // digits followed by X or x, regardless of how the anchors bind.
        String pattern = "^\\d{15}|\\d{18}|(\\d{17}(\\d|X|x))$";
        return Pattern.compile(pattern).matcher(str).matches();
    }

    /**
     * <p>
     * Title: isIDNum
     * </p>
     * <p>
     * Description: 验证身份证号码合法性
     * </p>
     *
     * @param str
     * @return
     */
    public static boolean isIDNum(String str) {
        String message = "";
        try {
            message = IDCardVerification.IDCardValidate(str);
            LogUtil.d(message);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // True only when the validator returns exactly this message. Any other text, or a
        // ParseException that leaves message empty, gives false.
        return message.equals("该身份证有效！");
    }

    /**
     * 验证URL合法性
     *
     * @param str
     * @return
     */
    public static boolean isUrl(String str) {
        String pattern = "^(http|ftp|https):\\/\\/[\\w\\-_]+(\\.[\\w\\-_]+)+([\\w\\-\\.,@?^=%&amp;:/~\\+#]*[\\w\\-\\@?^=%&amp;/~\\+#])?$";
        return Pattern.compile(pattern).matcher(str).matches();
    }

    /**
     * 正则匹配
     *
     * @param str
     * @return
     */
    public static boolean isRegexMatcher(String str, String regex) {
        return Pattern.compile(regex).matcher(str).matches();
    }

    /**
     * 正则提取指定字符串
     *
     * @param str
     * @param regular
     * @return
     */
    public static String subRegexString(String str, String regular) {
        String value = "";
        // 判断字符串是否为空
        if (TextUtils.isEmpty(str)) {
            return value;
        }
        // 正则表达式匹配
        Pattern pattern = Pattern.compile(regular);
        Matcher matcher = pattern.matcher(str);
        // Returns the first match found anywhere in str, or "" when nothing matches or str is
        // empty.
        if (matcher.find()) {
            value = matcher.group();
        }
        // 返回结果
        return value;
    }

    // 去掉所有的空格
    public static String replaceBlank(String str) {
        String result = "";
        if (!TextUtils.isEmpty(str)) {
            // \s* also matches empty runs, which replace to nothing, so the net effect is deleting
            // every whitespace character.
            Pattern p = Pattern.compile("\\s*|\t|\r|\n");
            Matcher m = p.matcher(str);
            result = m.replaceAll("");
        }
        return result;
    }

    // 去掉右边的0
    public static String trimRightZero(String str) {
        String result = "";
        if (!TextUtils.isEmpty(str)) {
            // Only strings with a dot after the first character are trimmed: "12.500" becomes
            // "12.5", and "12.00" becomes "12." and then "12". "100" and ".50" come back
            // unchanged.
            if (str.indexOf(".") > 0) {
                result = str.replaceAll("0+?$", "");// 去掉多余的0
                result = result.replaceAll("[.]$", "");// 如最后一位是.则去掉
            } else {
                result = str;
            }
        }
        return result;
    }

    /**
     * 验证是否不含中文
     *
     * @return 不含中文返回true，含中文返回false
     */
    public static boolean checkChinese(String str) {
        // Checks one char at a time with isChar; an empty string returns true.
        for (int i = 0; i < str.length(); i++) {
            if (isChar(String.valueOf(str.charAt(i)))) {
                return false;
            }
        }
        return true;
    }



}

package com.tools.classes;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Checks an 18-digit resident ID number: 17 digits then a digit or X, a known province code in
 * the first two digits, a real birth date (yyyyMMdd from digit 7) between 1900 and today, and the
 * GB 11643 check character.
 */
public class IDCardVerification {
    private static final String VALID = "该身份证有效！";

    private static final int[] WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
    private static final char[] CHECK_CODES = {'1', '0', 'X', '9', '8', '7', '6', '5', '4', '3', '2'};
    private static final String PROVINCE_CODES = ",11,12,13,14,15,21,22,23,31,32,33,34,35,36,37,41,42,43,44,45,46,"
            + "50,51,52,53,54,61,62,63,64,65,71,81,82,91,";

    /**
     * Returns "该身份证有效！" for a good number, otherwise the reason it fails. An impossible
     * birth date is reported as a message too; ParseException is declared for the callers that
     * catch it.
     */
    public static String IDCardValidate(String IDStr) throws ParseException {
        String id = IDStr.toUpperCase();
        if (id.length() != 18) {
            return "身份证号码长度应该为18位。";
        }
        if (!id.matches("^\\d{17}[\\dX]$")) {
            return "身份证号码除最后一位外，都应为数字；最后一位应为数字或X。";
        }

        if (!PROVINCE_CODES.contains("," + id.substring(0, 2) + ",")) {
            return "身份证地区编码错误。";
        }

        String birth = id.substring(6, 14);
        if (!birth.matches("^(19|20)\\d{2}(0[1-9]|1[0-2])(0[1-9]|[12]\\d|3[01])$")) {
            return "身份证生日无效。";
        }
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
        format.setLenient(false);
        Date birthDate;
        try {
            birthDate = format.parse(birth);
        } catch (ParseException e) {
            // Digits in range but no such day, e.g. 19990230.
            return "身份证日期无效。";
        }
        if (birthDate.after(Calendar.getInstance().getTime())) {
            return "身份证生日不在有效范围。";
        }

        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (id.charAt(i) - '0') * WEIGHTS[i];
        }
        if (CHECK_CODES[sum % 11] != id.charAt(17)) {
            return "身份证无效，不是合法的身份证号码。";
        }
        return VALID;
    }
}

package com.tools.utils;

import java.math.BigDecimal;

public class DecimalUtil {

    /**
     * Rounds half up to decimal[0] places (2 when none is given) and drops trailing zeros:
     * 12.505 gives "12.51", 12.50 gives "12.5", 12.00 gives "12".
     */
    public static String toDecimalTrimZero(double value, int... decimal) {
        int scale = decimal.length > 0 ? decimal[0] : 2;
        BigDecimal number = new BigDecimal(String.valueOf(value)).setScale(scale, BigDecimal.ROUND_HALF_UP);
        number = number.stripTrailingZeros();
        // stripTrailingZeros turns 100 into 1E+2; a negative scale is reset so it prints plainly.
        if (number.scale() < 0) {
            number = number.setScale(0);
        }
        return number.toPlainString();
    }
}

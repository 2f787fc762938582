/*
 * Provides a null-or-empty test and money formatting for display.
 */
package com.ixvetec.forum.util;

import java.math.BigDecimal;

public class StringUtil {

    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    /**
     * Two decimals at most, trailing zeros dropped: 3.456 -> "3.46", 2.50 -> "2.5", 7 -> "7".
     */
    public static String formatMoney(float money) {
        // Float.toString runs first so that the decimal printed for the float is rounded, not its
        // binary expansion; for example, 2.345f becomes "2.35".
        return new BigDecimal(Float.toString(money)).setScale(2, BigDecimal.ROUND_HALF_UP)
                .stripTrailingZeros().toPlainString();
    }
}

/*
 * Performs double arithmetic through BigDecimal to avoid binary rounding errors in sums,
 * differences, products and fixed-scale quotients.
 */
package com.valrera.android.xsbusi.utils;

import java.math.BigDecimal;

public class BigDecimalUtil {

    public static double add(double a1, double a2) {
        // valueOf uses each double's shortest decimal string, so add(0.1, 0.2) returns 0.3 rather
        // than 0.30000000000000004.
        return BigDecimal.valueOf(a1).add(BigDecimal.valueOf(a2)).doubleValue();
    }

    public static double sub(double a1, double a2) {
        return BigDecimal.valueOf(a1).subtract(BigDecimal.valueOf(a2)).doubleValue();
    }

    public static double mul(double a1, double a2) {
        return BigDecimal.valueOf(a1).multiply(BigDecimal.valueOf(a2)).doubleValue();
    }

    public static double div(double a1, double a2, int scale) {
        // A negative scale skips the division and returns a1 unchanged.
        if (scale < 0) {
            return a1;
        }
        // Rounds half up to scale digits: div(1, 3, 2) gives 0.33 and div(2, 3, 2) gives 0.67. A
        // zero divisor throws ArithmeticException.
        return BigDecimal.valueOf(a1).divide(BigDecimal.valueOf(a2), scale, BigDecimal.ROUND_HALF_UP).doubleValue();
    }

}

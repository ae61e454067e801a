package com.valrera.android.xsbusi.utils;

import java.text.DecimalFormat;

/**
 * Amounts as shown to the player: at most two decimals, no trailing zeros.
 */
public class DecimalFormatUtils {

    public static String getFormatValue(float value) {
        return new DecimalFormat("0.##").format(value);
    }
}

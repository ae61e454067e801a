/*
 * Shared helpers for pixel sizes, lenient number parsing, two-decimal rounding, same-day checks
 * and a process-wide double-click guard.
 */
package com.valrera.android.xsbusi.utils;

import android.content.Context;
import android.os.SystemClock;

import java.util.Calendar;

/**
 * Small conversions shared by the SDK.
 */
public class Utils {

    private static final long FAST_CLICK_MS = 500;
    private static long lastClickTime;

    public static int dip2px(Context context, float dp) {
        // Adding 0.5 rounds to the nearest pixel: 10 dp at density 2.75 gives 27.5 + 0.5 = 28.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * 0 for a null or non-numeric text.
     */
    public static float getFloatValue(String value) {
        try {
            // Surrounding spaces are removed first, so " 1.5 " parses as 1.5.
            return Float.parseFloat(value.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    public static int getIntValue(String value) {
        try {
            // Text with a fraction such as "1.5" fails to parse and yields 0.
            return Integer.parseInt(value.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    public static long getLongValue(String value) {
        try {
            return Long.parseLong(value.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Rounds to two decimals.
     */
    public static float formatFloatValue(float value) {
        // Half-way values round up: 2.346 becomes 234.6, rounds to 235, and gives 2.35.
        return Math.round(value * 100) / 100f;
    }

    public static boolean isSameDay(long time1, long time2) {
        // Both times are read in the device's default time zone, so the answer depends on that
        // zone.
        Calendar c1 = Calendar.getInstance();
        c1.setTimeInMillis(time1);
        Calendar c2 = Calendar.getInstance();
        c2.setTimeInMillis(time2);
        return c1.get(Calendar.YEAR) == c2.get(Calendar.YEAR)
                && c1.get(Calendar.DAY_OF_YEAR) == c2.get(Calendar.DAY_OF_YEAR);
    }

    /**
     * True for a click within 500 ms of the last accepted one.
     */
    public static synchronized boolean isFastClick() {
        long now = SystemClock.elapsedRealtime();
        // A stored time of 0 means no click has been accepted yet, so the first call always
        // passes; rejected clicks leave the stored time unchanged.
        if (lastClickTime != 0 && now - lastClickTime < FAST_CLICK_MS) {
            return true;
        }
        lastClickTime = now;
        return false;
    }
}

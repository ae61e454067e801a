/*
 * Static getters and setters over one private SharedPreferences file, with each pair sharing one
 * key: a first-open flag, a long stored under tomorrow_time, and two strings. Every setter writes
 * with commit(), which blocks the calling thread until the write is stored. Every getter falls
 * back to a default when its key is absent.
 */
package com.fenvotix.android.cyuniversity.shell.utils;

import android.content.Context;

public class SpUtil {
    /**
     * All keys live in this one file, so renaming the file or any key leaves values saved under
     * the old name unreachable.
     */
    private static final String COMMON_SHARE = "CTGS";
    private static final String KEY_TOMORROW_TIME = "tomorrow_time";
    private static final String KEY_COLLECT_IDIOM = "collect_idiom";

    private static final String KEY_EVERYDAY_DATA = "everyday_data";
    private static final String KEY_FIRST_OPEN ="first_open";

    public static void setFirstOpen(Context context,boolean open){
        context.getSharedPreferences(COMMON_SHARE, Context.MODE_PRIVATE).edit().putBoolean(KEY_FIRST_OPEN, open).commit();
    }

    public static boolean getFirstOpen(Context context){
        // Defaults to true, so this reports a first open until setFirstOpen(context, false) has
        // been stored.
        return context.getSharedPreferences(COMMON_SHARE, Context.MODE_PRIVATE).getBoolean(KEY_FIRST_OPEN,true);
    }

    public static void setTomorrowTime(Context context, long millis) {
        context.getSharedPreferences(COMMON_SHARE, Context.MODE_PRIVATE).edit().putLong(KEY_TOMORROW_TIME, millis).commit();
    }

    public static long getTomorrowTime(Context context) {
        // Returns 0 when nothing was stored, so a caller can't tell an unset value from a stored
        // 0.
        return context.getSharedPreferences(COMMON_SHARE, Context.MODE_PRIVATE).getLong(KEY_TOMORROW_TIME, 0);
    }



    public static void setCollectIdiom(Context context, String idiom) {
        context.getSharedPreferences(COMMON_SHARE, Context.MODE_PRIVATE).edit().putString(KEY_COLLECT_IDIOM, idiom).commit();
    }

    public static String getCollectIdiom(Context context) {
        // A missing value comes back as an empty string, never null; getEveryDayData below behaves
        // the same way.
        return context.getSharedPreferences(COMMON_SHARE, Context.MODE_PRIVATE).getString(KEY_COLLECT_IDIOM, "");
    }

    public static void setEveryDayData(Context context, String everyDayData) {
        context.getSharedPreferences(COMMON_SHARE, Context.MODE_PRIVATE).edit().putString(KEY_EVERYDAY_DATA, everyDayData).commit();
    }

    public static String getEveryDayData(Context context) {
        return context.getSharedPreferences(COMMON_SHARE, Context.MODE_PRIVATE).getString(KEY_EVERYDAY_DATA, "");
    }
}

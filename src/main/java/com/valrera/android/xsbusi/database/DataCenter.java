/*
 * Typed get and put helpers over one private SharedPreferences file, reopened on every call
 * through XSBusi.context, so that context must be set before the first call. Writes use apply(),
 * which updates the in-memory values at once and writes the file later without reporting failure.
 */
package com.valrera.android.xsbusi.database;

import android.content.Context;
import android.content.SharedPreferences;

import com.valrera.android.xsbusi.XSBusi;

/**
 * Typed values kept in one SharedPreferences file of the SDK.
 */
public class DataCenter {

    private static final String FILE = "xsbusi_data";

    /**
     * The platform hands back the same instance for the same file name within a process, so
     * reopening costs little.
     */
    private static SharedPreferences prefs() {
        return XSBusi.context.getSharedPreferences(FILE, Context.MODE_PRIVATE);
    }

    /**
     * Reading a key that was stored under another type throws ClassCastException instead of
     * returning defValue.
     */
    public static int getInt(String key, int defValue) {
        return prefs().getInt(key, defValue);
    }

    public static void putInt(String key, int value) {
        prefs().edit().putInt(key, value).apply();
    }

    public static float getFloat(String key, float defValue) {
        return prefs().getFloat(key, defValue);
    }

    public static void putFloat(String key, float value) {
        prefs().edit().putFloat(key, value).apply();
    }

    public static String getString(String key, String defValue) {
        return prefs().getString(key, defValue);
    }

    public static void putString(String key, String value) {
        prefs().edit().putString(key, value).apply();
    }

    public static boolean getBoolean(String key, boolean defValue) {
        return prefs().getBoolean(key, defValue);
    }

    public static void putBoolean(String key, boolean value) {
        prefs().edit().putBoolean(key, value).apply();
    }

    public static void remove(String key) {
        prefs().edit().remove(key).apply();
    }
}

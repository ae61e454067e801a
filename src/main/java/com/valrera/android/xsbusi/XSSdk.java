package com.valrera.android.xsbusi;

import android.util.Log;

import com.valrera.android.xsbusi.service.TimeService;

/**
 * The SDK's clock and analytics events; with no analytics host here, events go to the log.
 */
public class XSSdk {

    public static long getCurrentTime() {
        return ServiceManager.getService(TimeService.class).getCurrentTime();
    }

    public static void onEvent(String name) {
        Log.i("XSSdk", name);
    }

    public static void onEvent(String name, String json) {
        Log.i("XSSdk", name + " " + json);
    }
}

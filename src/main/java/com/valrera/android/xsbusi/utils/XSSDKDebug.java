package com.valrera.android.xsbusi.utils;

import android.util.Log;

/**
 * Reports the SDK's own errors; with no analytics host here they go to the log.
 */
public class XSSDKDebug {

    public static void onError(String error) {
        Log.e("XSSDK", error);
    }
}

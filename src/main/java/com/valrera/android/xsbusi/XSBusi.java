package com.valrera.android.xsbusi;

import android.content.Context;

/**
 * Holds the application context the SDK works with; set at start-up by ValreRaApplication.
 */
public class XSBusi {
    public static Context context;
}

package com.bytedance.msdk.api.v2;

import android.content.Context;

/**
 * STAND-IN for the GroMore SDK's entry point. Nothing needs setting up: the ads are served by
 * standin.AdSlot.
 */
public class GMMediationAdSdk {
    public static void initialize(Context context, GMAdConfig config) {
    }
}

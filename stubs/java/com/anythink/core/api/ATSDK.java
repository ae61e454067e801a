package com.anythink.core.api;

import android.content.Context;

/**
 * STAND-IN for the TopOn (AnyThink) ad SDK's entry point. Nothing needs setting up: the ads are
 * served by standin.AdSlot.
 */
public class ATSDK {

    public static void init(Context context, String appId, String appKey) {
    }
}

package com.bytedance.msdk.api.v2.slot;

/**
 * STAND-IN for GroMore's option builders.
 */
public class GMAdOptionUtil {
    public static GMAdSlotGDTOption.Builder getGMAdSlotGDTOption() {
        return new GMAdSlotGDTOption.Builder();
    }
}

package com.bytedance.msdk.api.v2.slot;

/**
 * STAND-IN for GroMore's options for one network; the stand-in ad server takes none of them.
 */
public class GMAdSlotGDTOption {
    public static class Builder {
        public Builder setGDTAutoPlayMuted(boolean muted) {
            return this;
        }

        public GMAdSlotGDTOption build() {
            return new GMAdSlotGDTOption();
        }
    }
}

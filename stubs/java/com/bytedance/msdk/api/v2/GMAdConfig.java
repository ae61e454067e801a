package com.bytedance.msdk.api.v2;

/**
 * STAND-IN for GroMore's app config; the stand-in ad server needs none of it.
 */
public class GMAdConfig {

    public static class Builder {
        public Builder setAppId(String appId) {
            return this;
        }

        public Builder setAppName(String appName) {
            return this;
        }

        public GMAdConfig build() {
            return new GMAdConfig();
        }
    }
}

package com.anythink.core.api;

/**
 * STAND-IN for a TopOn ad error.
 */
public class AdError {
    private final String code;

    public AdError(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}

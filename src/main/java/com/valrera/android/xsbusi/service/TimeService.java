package com.valrera.android.xsbusi.service;

/**
 * The SDK's clock, in milliseconds.
 */
public class TimeService {

    public long getCurrentTime() {
        return System.currentTimeMillis();
    }
}

package com.anythink.core.api;

import standin.AdSlot;

/**
 * STAND-IN for a TopOn placement's status; the top ad is there only while one is ready.
 */
public class ATAdStatusInfo {
    private final boolean ready;
    private final boolean loading;
    private final ATAdInfo topAdInfo;

    public ATAdStatusInfo(AdSlot slot) {
        ready = slot.isReady();
        loading = slot.isLoading();
        topAdInfo = ready ? new ATAdInfo(slot.getEcpm(), slot.placementId, null) : null;
    }

    public boolean isReady() {
        return ready;
    }

    public boolean isLoading() {
        return loading;
    }

    public ATAdInfo getATTopAdInfo() {
        return topAdInfo;
    }
}

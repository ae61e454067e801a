package com.bytedance.msdk.base;

/**
 * STAND-IN for one loaded GroMore ad and its eCPM.
 */
public class TTBaseAd {
    private final double ecpm;
    private final String placementId;

    public TTBaseAd(double ecpm, String placementId) {
        this.ecpm = ecpm;
        this.placementId = placementId;
    }

    public double getEcpm() {
        return ecpm;
    }

    public String getPlacementId() {
        return placementId;
    }
}

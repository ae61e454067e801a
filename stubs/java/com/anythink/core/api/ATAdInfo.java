/*
 * Only carries the three values its constructor takes.
 */
package com.anythink.core.api;

/**
 * STAND-IN for what TopOn reports of a shown ad.
 */
public class ATAdInfo {
    private final double ecpm;
    private final String adsourceId;
    private final String rewardUserCustomData;

    public ATAdInfo(double ecpm, String adsourceId, String rewardUserCustomData) {
        this.ecpm = ecpm;
        this.adsourceId = adsourceId;
        this.rewardUserCustomData = rewardUserCustomData;
    }

    public double getEcpm() {
        return ecpm;
    }

    public String getAdsourceId() {
        return adsourceId;
    }

    public String getRewardUserCustomData() {
        return rewardUserCustomData;
    }
}

package com.bytedance.msdk.api;

/**
 * STAND-IN for what GroMore reports of an ad's price: the eCPM in cents, as text.
 */
public class GMAdEcpmInfo {
    private final double ecpm;
    private final String adNetworkRitId;

    public GMAdEcpmInfo(double ecpm, String adNetworkRitId) {
        this.ecpm = ecpm;
        this.adNetworkRitId = adNetworkRitId;
    }

    public String getPreEcpm() {
        return String.valueOf(ecpm * 100);
    }

    /**
     * 1: the price came from client bidding.
     */
    public int getReqBiddingType() {
        return 1;
    }

    public String getAdNetworkRitId() {
        return adNetworkRitId;
    }
}

package com.valrera.android.sdk.bean;

/**
 * One ad request: where it comes from, its type (reward_video, full_video, interstitial) and what
 * the ad network reported of it.
 */
public class AdData {
    private String id;
    private String source;
    private String type;
    private boolean cdIgnor;
    private boolean redPacket;
    private String adSourceId;
    private String transId;
    private String bidding;

    public void setId(String id) {
        this.id = id;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * True when the ad cool-down does not apply.
     */
    public boolean isCdIgnor() {
        return cdIgnor;
    }

    public void setCdIgnor(boolean cdIgnor) {
        this.cdIgnor = cdIgnor;
    }

    public void setRedPacket(boolean redPacket) {
        this.redPacket = redPacket;
    }

    public void setAdSourceId(String adSourceId) {
        this.adSourceId = adSourceId;
    }

    public void setTransId(String transId) {
        this.transId = transId;
    }

    public void setBidding(String bidding) {
        this.bidding = bidding;
    }
}

package com.bytedance.msdk.api.reward;

/**
 * STAND-IN for the reward GroMore grants when a rewarded video is verified.
 */
public class RewardItem {

    private final boolean verified;

    public RewardItem(boolean verified) {
        this.verified = verified;
    }

    public boolean rewardVerify() {
        return verified;
    }
}

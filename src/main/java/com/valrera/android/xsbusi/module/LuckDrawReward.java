package com.valrera.android.xsbusi.module;

/**
 * A lucky-draw tile, or a won reward (type 1 cash, type 2 a withdraw chance kept until expireTimeStamp).
 */
public class LuckDrawReward {
    public int rewardId;
    public int rewardType;
    public String rewardValue;
    public String balance;
    public long expireTimeStamp;
}

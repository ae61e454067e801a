package com.valrera.android.xsbusi.module;

/**
 * What the game hears over the bridge as rotary_table_reward.
 */
public class RotaryTableResult {
    public String code;
    public String msg;
    public String rewardValue;
    public int rewardType;

    public RotaryTableResult(String code, String msg, String rewardValue, int rewardType) {
        this.code = code;
        this.msg = msg;
        this.rewardValue = rewardValue;
        this.rewardType = rewardType;
    }
}

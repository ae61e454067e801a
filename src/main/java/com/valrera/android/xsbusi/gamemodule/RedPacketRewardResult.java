/*
 * A claim outcome handed to RewardCallback; the constructor turns code into text, so 0 becomes
 * "0", and leaves huanChongStatus false unless the caller sets it afterwards.
 */
package com.valrera.android.xsbusi.gamemodule;

/**
 * What the game hears of a red-packet claim (redpacket_got).
 */
public class RedPacketRewardResult {
    public String code;
    public String msg;
    public String configId;
    public int count;
    public float amount;
    public int realSource;
    public boolean huanChongStatus;

    public RedPacketRewardResult(int code, String msg, String configId, int count, float amount, int realSource) {
        this.code = code + "";
        this.msg = msg;
        this.configId = configId;
        this.count = count;
        this.amount = amount;
        this.realSource = realSource;
    }
}

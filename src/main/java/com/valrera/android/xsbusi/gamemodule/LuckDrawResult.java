/*
 * A lucky-draw outcome whose constructor turns code into text (0 becomes "0") and leaves
 * rewardType 0 and rewardValue null for the caller to set.
 */
package com.valrera.android.xsbusi.gamemodule;

/**
 * The outcome of a lucky draw (lucky_result).
 */
public class LuckDrawResult {
    public String code;
    public String msg;
    public int index;
    public int rewardType;
    public String rewardValue;

    public LuckDrawResult(int code, String msg, int index) {
        this.code = code + "";
        this.msg = msg;
        this.index = index;
    }
}

package com.valrera.android.xsbusi.module;

/**
 * What the game hears of a red-packet config request (redpacket_config).
 */
public class RedPacketConfigResult {
    public String code;
    public String msg;
    public RedPacketRewardConfig config;

    public RedPacketConfigResult(int code, String msg, RedPacketRewardConfig config) {
        this.code = code + "";
        this.msg = msg;
        this.config = config;
    }
}

package com.valrera.android.xsbusi.module;

import java.util.List;

/**
 * A server answer: code "0" and its data, or another code with msg. data is the answer-round red-packet config.
 */
public class RedPacketConfigV2 {
    public String code;
    public String msg;

    public Data data;

    public static class Data {
        /** Achievement task rewards by task id. */
        public float[] achiveTaskReward;
        /** Rounds up to this one use a full-screen video. */
        public int fullvideo;
        /** Seconds a full-screen video must play to earn the video reward. */
        public int playTime;
        public Reward5Cfg reward5Cfg;
    }

    public static class Reward5Cfg {
        public List<ForceCfg> forceCfgs;
    }
}

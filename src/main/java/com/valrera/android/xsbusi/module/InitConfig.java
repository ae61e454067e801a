package com.valrera.android.xsbusi.module;

import java.util.List;

/**
 * A server answer: code "0" and its data, or another code with msg. data is the SDK's start-up
 * config; its defaults stand while none is loaded.
 */
public class InitConfig {
    public String code;
    public String msg;
    public Data data;

    public static class Data {
        /** 1 for GroMore, else TopOn. */
        public int mediation;
        public boolean biddingOpen;
        /** Seconds between two rewarded videos. */
        public int adCd;
        public boolean answerInsertion;
        public boolean luckyInsertion;
        public boolean taskInsertion;
        /** Round interstitial schedule, "round_gate,round_gate". */
        public String insertionConfig = "";
        /** Score per lucky-draw chance. */
        public int awCount = 10;
        public List<LuckyDrawRules> luckyDrawRules;
        public int withdrawMode;
        public int withdrawLimit;
        public int withdrawSecondLimit;
        public double warningDiffAmount;
        public boolean qtsOpen;
        /** The two daily answer tiers, "first,second". */
        public String luckACount = "5,10";
        public int questionMarkNum;
        public boolean coopChannel;
        public boolean attr;
        public boolean realAttr;
        public boolean forecast;
        public int floatRedUI;
    }
}

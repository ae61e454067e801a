package com.valrera.android.xsbusi.module;

import java.util.List;

/**
 * A server answer: code "0" and its data, or another code with msg. timeStamp is when the server answered.
 */
public class SignInConfig {
    public String code;
    public String msg;
    public long timeStamp;

    public Data data;

    public static class Data {
        /** Days signed in so far. */
        public int allDays;
        public List<Reward> rewardConfList;
    }

    public static class Reward {
        public String amount;
        /** 1 for a cash day. */
        public int rewardType;
        /** 1 once the day is signed. */
        public int targetTag;
    }
}

package com.valrera.android.xsbusi.module;

/**
 * A server answer: code "0" and its data, or another code with msg. data is the draw and the new balance.
 */
public class RotaryTableBean {
    public String code;
    public String msg;

    public Data data;

    public static class Data {
        public String balance;
        public String rewardValue;
        public int rewardType;
    }
}

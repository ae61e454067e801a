package com.valrera.android.xsbusi.module;

/**
 * A server answer: code "0" and its data, or another code with msg. timeStamp is when the server answered.
 */
public class RotaryTableConfig {
    public String code;
    public String msg;
    public long timeStamp;

    public Data data;

    public static class Data {
        public int dailyLimit;
    }
}

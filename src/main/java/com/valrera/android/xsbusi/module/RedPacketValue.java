package com.valrera.android.xsbusi.module;

/**
 * A server answer: code "0" and its data, or another code with msg. data is the value the server offers for a red packet.
 */
public class RedPacketValue {
    public String code;
    public String msg;

    public Data data;

    public static class Data {
        public String amount;
        public boolean huanChongStatus;
        public int antiTag;
        public int videoMultipleTag;
        public int nextLevelTitleCount;
        public int level;
    }
}

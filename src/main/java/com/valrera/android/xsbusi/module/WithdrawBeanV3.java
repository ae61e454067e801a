package com.valrera.android.xsbusi.module;

/**
 * A server answer: code "0" and its data, or another code with msg. data is the balance after the withdrawal.
 */
public class WithdrawBeanV3 {
    public String code;
    public String msg;

    public Data data;

    public static class Data {
        public String balance;
    }
}

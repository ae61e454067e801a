package com.valrera.android.xsbusi.module;

/**
 * A server answer: code "0" and its data, or another code with msg. data is the amount and the new balance.
 */
public class SignInBean {
    public String code;
    public String msg;

    public Data data;

    public static class Data {
        public String amount;
        public String balance;
    }
}

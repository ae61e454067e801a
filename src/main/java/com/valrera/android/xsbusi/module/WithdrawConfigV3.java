package com.valrera.android.xsbusi.module;

/**
 * A server answer: code "0" and its data, or another code with msg. data is the withdraw config.
 */
public class WithdrawConfigV3 {
    public String code;
    public String msg;

    public WithdrawConfigBean data;
}

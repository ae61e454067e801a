package com.valrera.android.xsbusi.module;

/**
 * A server answer: code "0" and its data, or another code with msg. data is the reward won.
 */
public class LuckDraw {
    public String code;
    public String msg;

    public LuckDrawReward data;
}

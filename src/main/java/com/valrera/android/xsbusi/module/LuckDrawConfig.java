package com.valrera.android.xsbusi.module;

import java.util.List;

/**
 * A server answer: code "0" and its data, or another code with msg. data holds the lucky-draw tiles.
 */
public class LuckDrawConfig {
    public String code;
    public String msg;

    public Data data;

    public static class Data {
        public List<LuckDrawReward> rewards;
    }
}

package com.valrera.android.xsbusi.module;

/**
 * Score per draw for draw numbers times[0]..times[1] (-1 open).
 */
public class LuckyDrawRules {
    public int[] times;
    public int startScore;
}

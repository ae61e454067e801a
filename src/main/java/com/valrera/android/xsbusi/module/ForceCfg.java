package com.valrera.android.xsbusi.module;

/**
 * A forced extra-reward video window: rounds times[0]..times[1] (-1 open), every rate[i] rounds.
 */
public class ForceCfg {
    public int[] times;
    public int[] rate;
}

package com.valrera.android.xsbusi.module;

import java.util.List;

/**
 * The two daily answer tiers and their progress.
 */
public class DailyWithdrawBean {
    public int answerCount1;
    public int answerCount2;
    public String answerProgress;
    public int diffCount;
    public List<ItemInfo> itemInfo;

    public static class ItemInfo {
        public int id;
        public int answerCount;
        public int currentCount;
        /** 0 not reached, 1 can be claimed, 2 claimed. */
        public int status;
    }
}

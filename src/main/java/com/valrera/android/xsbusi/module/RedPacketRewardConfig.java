/*
 * One offered red packet whose fields the caller fills in; each instance gets its configId when it
 * is made.
 */
package com.valrera.android.xsbusi.module;

import java.util.concurrent.atomic.AtomicLong;

/**
 * One red packet offered to the player; claimed later by its configId.
 */
public class RedPacketRewardConfig {
    private static final AtomicLong NEXT_ID = new AtomicLong();

    /**
     * Creation time plus a process-wide counter, so two packets made in the same millisecond still
     * differ, ending _1 and _2.
     */
    public String configId = System.currentTimeMillis() + "_" + NEXT_ID.incrementAndGet();
    public int source;
    public int realSource;
    public float value;
    public int type;
    public int index;
    public int times;
    public boolean huanChongStatus;
    public boolean hasExtraRewardv2;
    public boolean isFullVideo;
    public boolean antiMode;
    public boolean isMoveDown;
    public int nextLevelTitleCount;
    public int level;
    public int redUIType;
}

package com.valrera.android.xsbusi.bridge.android;

import com.valrera.android.xsbusi.gamemodule.RedPacketRewardResult;

/**
 * Hears how a red-packet claim ended.
 */
public interface RewardCallback {
    void onRedPacketReward(RedPacketRewardResult result);
}

package com.valrera.android.xsbusi.bridge.android;

import com.valrera.android.xsbusi.gamemodule.LuckDrawResult;

/**
 * Hears how a lucky draw ended.
 */
public interface LuckDrawCallback {
    void onLuckDrawComplete(LuckDrawResult result);
}

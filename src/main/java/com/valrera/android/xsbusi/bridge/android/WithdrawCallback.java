package com.valrera.android.xsbusi.bridge.android;

import com.valrera.android.xsbusi.gamemodule.WithdrawResult;

/**
 * Hears how a withdraw request ended.
 */
public interface WithdrawCallback {
    void onWithdrawResult(WithdrawResult result);
}

package com.valrera.android.xsbusi.bridge.android;

import com.valrera.android.xsbusi.module.WithdrawConfigBean;

/**
 * Hears the withdraw config, or null when it could not be read.
 */
public interface WithdrawConfigCallback {
    void onWithdrawConfigGet(WithdrawConfigBean config);
}

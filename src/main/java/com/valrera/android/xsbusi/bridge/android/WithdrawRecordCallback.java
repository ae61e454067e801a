package com.valrera.android.xsbusi.bridge.android;

import com.valrera.android.xsbusi.module.WithdrawRecordList;

/**
 * Hears the withdraw records, or the code and msg of a failure.
 */
public interface WithdrawRecordCallback {
    void onWithdrawRecordResult(WithdrawRecordList result);
}

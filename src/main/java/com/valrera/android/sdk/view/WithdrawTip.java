package com.valrera.android.sdk.view;

/**
 * What one WithdrawTipView row shows: its type, value, progress maximum and, for a countdown row,
 * when it expires (ms).
 */
public class WithdrawTip {
    public int type;
    public String value;
    public int pbMax;
    public long expiredTime;
}

package com.valrera.android.xsbusi.module;

/**
 * One withdraw amount and its conditions.
 */
public class WithdrawItemV3 {
    public int id;
    public String balance;
    /** 1 for an item with a limited count (residue). */
    public int type;
    public int residue;
    public int daysLogin;
    public int totalDdays;
    public int totalLevel;
    /** 1 when the count comes back daily. */
    public int daysUp;
    public String tipBar1;
}

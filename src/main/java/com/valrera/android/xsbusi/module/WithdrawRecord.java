/*
 * One past withdrawal, an item in a WithdrawRecordList answer's data.
 */
package com.valrera.android.xsbusi.module;

/**
 * One past withdrawal.
 */
public class WithdrawRecord {
    public String date;
    public String amount;
    public String msg;
    public String info;
    public int status;
}

package com.valrera.android.xsbusi.module;

import java.util.List;

/**
 * A server answer: code "0" and its data, or another code with msg. data is the past withdrawals.
 */
public class WithdrawRecordList {
    public String code;
    public String msg;

    public List<WithdrawRecord> data;
}

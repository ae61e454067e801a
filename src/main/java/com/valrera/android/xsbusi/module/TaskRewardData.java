/*
 * Plain bean for a task reward's amount, balance and status flag; the amount and balance getters
 * return an empty string instead of null when unset.
 */
package com.valrera.android.xsbusi.module;

public class TaskRewardData {
    private String amount,balance;
    private boolean huanChongStatus;

    public String getAmount() {
        return amount==null?"":amount;
    }

    public String getBalance() {
        return balance==null?"":balance;
    }

    public boolean isHuanChongStatus() {
        return huanChongStatus;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public void setBalance(String balance) {
        this.balance = balance;
    }

    public void setHuanChongStatus(boolean huanChongStatus) {
        this.huanChongStatus = huanChongStatus;
    }
}

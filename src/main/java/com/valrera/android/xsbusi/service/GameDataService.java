package com.valrera.android.xsbusi.service;

import android.text.TextUtils;

import com.valrera.android.xsbusi.database.DataCenter;
import com.valrera.android.xsbusi.utils.Utils;

/**
 * The player's cash balance, kept in DataCenter as the server last reported it.
 */
public class GameDataService {

    private static final String KEY_AMOUNT = "game_amount";

    public String getAmountString() {
        return DataCenter.getString(KEY_AMOUNT, "0");
    }

    public float getAmount() {
        return Utils.getFloatValue(getAmountString());
    }

    /**
     * A reward from source is paid; balance is the server's new balance, kept when given.
     */
    public void onReward(int source, String amount, String balance) {
        if (!TextUtils.isEmpty(balance)) {
            DataCenter.putString(KEY_AMOUNT, balance);
        }
    }

    public void onWithdraw(String balance) {
        if (!TextUtils.isEmpty(balance)) {
            DataCenter.putString(KEY_AMOUNT, balance);
        }
    }
}

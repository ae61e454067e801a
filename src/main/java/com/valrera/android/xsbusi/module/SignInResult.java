package com.valrera.android.xsbusi.module;

/**
 * What the game hears over the bridge as sign_in_reward.
 */
public class SignInResult {
    public String code;
    public String msg;
    public String amount;

    public SignInResult(String code, String msg, String amount) {
        this.code = code;
        this.msg = msg;
        this.amount = amount;
    }
}

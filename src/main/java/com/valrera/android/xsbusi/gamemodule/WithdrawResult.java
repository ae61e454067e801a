package com.valrera.android.xsbusi.gamemodule;

/**
 * The outcome of a withdraw request; refresh asks for the config to be reloaded.
 */
public class WithdrawResult {
    public String code;
    public String msg;
    public boolean refresh;

    public WithdrawResult(int code, String msg, boolean refresh) {
        this.code = code + "";
        this.msg = msg;
        this.refresh = refresh;
    }
}

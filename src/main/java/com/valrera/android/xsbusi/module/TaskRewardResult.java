package com.valrera.android.xsbusi.module;

/**
 * What the game hears over the bridge as task_reward.
 */
public class TaskRewardResult {
    public String code;
    public String msg;
    public String amount;

    public TaskRewardResult(String code, String msg, String amount) {
        this.code = code;
        this.msg = msg;
        this.amount = amount;
    }
}

package com.valrera.android.xsbusi.module;

import java.util.List;

/**
 * The withdraw items, the rules text and the player's level.
 */
public class WithdrawConfigBean {
    public List<WithdrawItemV3> withdrawConfigs;
    public String[] tipBarList;
    public int level;
}

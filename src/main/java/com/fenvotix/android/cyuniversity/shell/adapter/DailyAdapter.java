package com.fenvotix.android.cyuniversity.shell.adapter;

import android.content.Context;

/**
 * The daily list binds its items (layout dxt_item_daily) as the search results do.
 */
public class DailyAdapter extends DetailAdapter {

    public DailyAdapter(Context context, int layoutId) {
        super(context, layoutId);
    }
}

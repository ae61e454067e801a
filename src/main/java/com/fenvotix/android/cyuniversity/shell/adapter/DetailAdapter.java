/*
 * Shows idioms in a RecyclerView list with name and meaning per row. BaseAdapter inflates the row
 * and calls bindItem, which fills both text views and sets a click that opens DetailActivity with
 * the idiom. openDetail is shared, so IdiomAdapter and DailyAdapter, which inherits bindItem, all
 * reach the same screen with the same extra.
 */
package com.fenvotix.android.cyuniversity.shell.adapter;

import android.content.Context;
import android.content.Intent;

import com.fenvotix.android.cyuniversity.shell.R;
import com.fenvotix.android.cyuniversity.shell.activity.DetailActivity;
import com.fenvotix.android.cyuniversity.shell.base.BaseAdapter;
import com.fenvotix.android.cyuniversity.shell.base.BaseViewHolder;
import com.fenvotix.android.cyuniversity.shell.bean.SecondBean;

/**
 * Binds one idiom per item (layout dxt_item_detail); a tap opens its detail screen.
 */
public class DetailAdapter extends BaseAdapter<SecondBean> {

    public DetailAdapter(Context context, int layoutId) {
        super(context, layoutId);
    }

    @Override
    protected void bindItem(BaseViewHolder holder, SecondBean bean, int position) {
        holder.setText(R.id.tv_name, bean.name);
        holder.setText(R.id.tv_meaning, bean.meaning);
        // Each bind replaces the row's listener with one holding this bean, so a recycled row
        // opens the idiom it now shows, not the one it showed before.
        holder.getmItemView().setOnClickListener(v -> openDetail(mContext, bean));
    }

    /**
     * DetailActivity reads the idiom under the "data" extra.
     */
    static void openDetail(Context context, SecondBean bean) {
        Intent intent = new Intent(context, DetailActivity.class);
        // The key "data" must match the one DetailActivity reads; renaming it on one side only
        // leaves the detail screen without its idiom.
        intent.putExtra("data", bean);
        context.startActivity(intent);
    }
}

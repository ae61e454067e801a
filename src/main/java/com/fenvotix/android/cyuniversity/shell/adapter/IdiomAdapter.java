/*
 * Lists idioms by name alone: bindItem fills only tv_name, never a meaning, and a tap goes through
 * DetailAdapter.openDetail, so this list opens the same detail screen with the same extra as
 * DetailAdapter.
 */
package com.fenvotix.android.cyuniversity.shell.adapter;

import android.content.Context;

import com.fenvotix.android.cyuniversity.shell.R;
import com.fenvotix.android.cyuniversity.shell.base.BaseAdapter;
import com.fenvotix.android.cyuniversity.shell.base.BaseViewHolder;
import com.fenvotix.android.cyuniversity.shell.bean.SecondBean;

/**
 * Binds one idiom per item (layout dxt_item_idion); a tap opens its detail screen.
 */
public class IdiomAdapter extends BaseAdapter<SecondBean> {

    public IdiomAdapter(Context context, int layoutId) {
        super(context, layoutId);
    }

    @Override
    protected void bindItem(BaseViewHolder holder, SecondBean bean, int position) {
        holder.setText(R.id.tv_name, bean.name);
        // openDetail is package-private, so this call compiles only while both adapters stay in
        // the same package.
        holder.getmItemView().setOnClickListener(v -> DetailAdapter.openDetail(mContext, bean));
    }
}

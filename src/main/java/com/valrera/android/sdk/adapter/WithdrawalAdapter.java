/*
 * Adapter for WithdrawItemV3 rows that passes the layout to its base class and writes nothing into
 * the holder when binding.
 */
package com.valrera.android.sdk.adapter;

import android.content.Context;

import com.valrera.android.xsbusi.module.WithdrawItemV3;

/**
 * 提现页面item
 */
public class WithdrawalAdapter extends BaseAdapter<WithdrawItemV3> {


	public WithdrawalAdapter(Context context, int layoutId) {
		super(context, layoutId);
	}

	@Override
	protected void bindItem(BaseViewHolder baseViewHolder, WithdrawItemV3 withdrawItem, int position) {
	}
}

/*
 * Generic RecyclerView adapter over one row layout. onCreateViewHolder inflates layoutId into a
 * BaseViewHolder, onBindViewHolder passes the item at that position to the subclass's bindItem,
 * and getItemCount follows the current list. setData swaps the whole list and redraws every row,
 * so callers replace the data rather than edit it in place.
 */
package com.fenvotix.android.cyuniversity.shell.base;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * A RecyclerView adapter over one item layout. Subclasses fill each item in bindItem.
 */
public abstract class BaseAdapter<T> extends RecyclerView.Adapter<BaseViewHolder> {

    protected final Context mContext;
    private final int layoutId;
    private List<T> mData = new ArrayList<>();

    public BaseAdapter(Context context, int layoutId) {
        this.mContext = context;
        this.layoutId = layoutId;
    }

    /**
     * A null list empties the adapter.
     */
    public void setData(List<T> data) {
        // The list is kept by reference, so editing it later without another setData leaves the
        // rows stale. Null becomes an empty list, so getItemCount returns 0 instead of throwing.
        mData = data == null ? new ArrayList<>() : data;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public BaseViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Passing parent with attachToRoot false gives the row the RecyclerView's layout params
        // without adding it; RecyclerView attaches it itself.
        return new BaseViewHolder(LayoutInflater.from(mContext).inflate(layoutId, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull BaseViewHolder holder, int position) {
        bindItem(holder, mData.get(position), position);
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    protected abstract void bindItem(BaseViewHolder holder, T item, int position);
}

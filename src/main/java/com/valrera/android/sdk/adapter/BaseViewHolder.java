package com.valrera.android.sdk.adapter;

import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Holds one row view and caches child lookups by id, so rebinding a recycled row skips
 * findViewById.
 */
public class BaseViewHolder extends RecyclerView.ViewHolder {
    private View mItemView;
    private SparseArray<View> views = new SparseArray<>();

    public BaseViewHolder(View view) {
        super(view);
        this.mItemView = view;
    }

    public Button getButton(int i) {
        return findCachedView(i);
    }

    public ImageView getImageView(int i) {
        return findCachedView(i);
    }

    public View getItemView() {
        return this.mItemView;
    }

    public TextView getTextView(int i) {
        return findCachedView(i);
    }

    public View getView(int i) {
        return findCachedView(i);
    }

    public void setText(int i, int i2) {
        getTextView(i).setText(i2);
    }

    public void setText(int i, CharSequence charSequence) {
        getTextView(i).setText(charSequence);
    }

    /**
     * An id that finds no view is looked up again on every call, since a stored null reads the
     * same as an absent key. The cast is unchecked, so a wrong V fails at the caller.
     */
    protected <V extends View> V findCachedView(int id) {
        View view = this.views.get(id);
        if (view == null) {
            view = this.mItemView.findViewById(id);
            this.views.put(id, view);
        }
        return (V) view;
    }
}

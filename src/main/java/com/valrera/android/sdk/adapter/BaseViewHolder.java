/*
 * Row holder that finds child views of one item view by id and caches each lookup in a
 * SparseArray, so repeated binds of a recycled row skip the view-tree search; every typed getter
 * and both setText helpers go through findCachedView.
 */
package com.valrera.android.sdk.adapter;

import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

public class BaseViewHolder extends RecyclerView.ViewHolder {
    private View mItemView;
    private SparseArray<View> views = new SparseArray<>();

    public BaseViewHolder(View view) {
        super(view);
        this.mItemView = view;
    }

    public Button getButton(int id) {
        return findCachedView(id);
    }

    public ImageView getImageView(int id) {
        return findCachedView(id);
    }

    public View getItemView() {
        return this.mItemView;
    }

    public TextView getTextView(int id) {
        return findCachedView(id);
    }

    public View getView(int id) {
        return findCachedView(id);
    }

    public void setText(int id, int textResId) {
        getTextView(id).setText(textResId);
    }

    public void setText(int id, CharSequence text) {
        getTextView(id).setText(text);
    }

    /**
     * Returns the cached view for id, or searches mItemView once and stores what it finds. A null
     * result is stored too, and the next call searches again. The cast is unchecked, so asking for
     * the wrong type fails with ClassCastException where the result is used.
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

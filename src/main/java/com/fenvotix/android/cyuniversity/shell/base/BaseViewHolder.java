/*
 * A RecyclerView holder that finds child views by id once per item view and caches them. Typed
 * getters and setText helpers sit on top of that cache for adapters to use.
 */
package com.fenvotix.android.cyuniversity.shell.base;

import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

public class BaseViewHolder extends RecyclerView.ViewHolder {

    /**
     * Each holder wraps a single item view, so ids can be cached safely for as long as the holder
     * is reused.
     */
    private SparseArray<View> views = new SparseArray<>();
    private View mItemView;

    public BaseViewHolder(View itemView) {
        super(itemView);
        mItemView = itemView;
    }

    public View getView(int id) {
        return findView(id);
    }
    

    /**
     * On the first request the view is searched under the item view and stored; later calls return
     * the stored view. The cast is unchecked, so a wrong type surfaces as a ClassCastException at
     * the caller.
     */
    protected <V extends View> V findView(int id) {
        View view = views.get(id);
        if (view == null) {
            view = mItemView.findViewById(id);
            views.put(id, view);
        }
        return (V) view;
    }

    public TextView getTextView(int id) {
        return (TextView) findView(id);
    }

    public ImageView getImageView(int id) {
        return (ImageView) findView(id);
    }

    public Button getButton(int id) {
        return (Button) findView(id);
    }

    public void setText(int id, CharSequence text) {
        getTextView(id).setText(text);
    }

    public void setText(int id, int textResId) {
        getTextView(id).setText(textResId);
    }

    public View getmItemView() {
        return mItemView;
    }
}

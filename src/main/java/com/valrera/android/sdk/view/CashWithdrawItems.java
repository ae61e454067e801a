/*
 * Lays out withdrawal amount options in rows of three and tracks which one is selected.
 * updateItems() fills row slots from a WithdrawItemV3 list, records each slot's views by item id,
 * then calls setSelected(). setSelected() highlights the chosen item, or else the first item that
 * is not used up, and passes it to the ActionHandler. Tapping an amount runs the same selection
 * again. An item counts as used up when its type is 1 and its residue is 0, and such an item is
 * never selected.
 */
package com.valrera.android.sdk.view;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valrera.android.sdk.R;
import com.valrera.android.sdk.utils.SafeToast;
import com.valrera.android.xsbusi.XSBusiSdk;
import com.valrera.android.xsbusi.module.WithdrawItemV3;
import com.valrera.android.xsbusi.utils.Utils;

import java.util.List;

public class CashWithdrawItems extends LinearLayout {

    /**
     * Last non-empty list given to updateItems; getSelectedItem searches it by id.
     */
    private List<WithdrawItemV3> mWithdrawItems;
    /**
     * Inflated row views keyed by row index (item index / 3), kept across updateItems calls so
     * rows are reused instead of inflated again.
     */
    private SparseArray<View> withdrawItemViewCache = new SparseArray<>();
    /**
     * Slot views (root, amount text, status icon) keyed by item id, cleared and refilled on each
     * updateItems and walked by setSelected; with duplicate ids only the last slot is kept.
     */
    private SparseArray<View[]> itemIdView = new SparseArray<>();
    /**
     * Id of the chosen item, or -1 for none; the initial 0 selects an item with id 0 if the list
     * has one, otherwise setSelected falls back.
     */
    private int selectedId = 0;
    private ActionHandler mHandler;

    public CashWithdrawItems(Context context, ActionHandler handler) {
        super(context);
        mHandler = handler;
        init();
    }

    private void onItemSelected(WithdrawItemV3 item) {
        showItemTip(item);
    }

    private void onNoItemSelected() {
        selectedId = -1;
        showItemTip(null);
    }

    /**
     * Highlights the amount text whose key matches selectedId and clears every other one. If that
     * item is used up or absent, the first item that is not used up is selected instead. Example:
     * ids 5, 6, 7 with 5 used up and selectedId 5 leave 5 unhighlighted and select 6.
     */
    private void setSelected() {
        // A -1 selection skips the fallback, so once nothing was selectable, later updateItems
        // calls keep nothing selected until a tap sets an id.
        if (selectedId == -1 || itemIdView.size() == 0 || mWithdrawItems == null || mWithdrawItems.isEmpty()) {
            onNoItemSelected();
            return;
        }

        boolean hasSelectItem = false;
        for (int i = 0; i < itemIdView.size(); i++) {
            TextView tvItem = (TextView) itemIdView.valueAt(i)[ViewHolder.INDEX_TVAMOUNT];
            if (itemIdView.keyAt(i) == selectedId) {
                WithdrawItemV3 item = getSelectedItem();
                // A used-up match falls through to the deselect line, leaving hasSelectItem false
                // so the fallback below runs.
                if (!(item.type == 1 && item.residue == 0)) {
                    tvItem.setSelected(true);
                    onItemSelected(item);
                    hasSelectItem = true;
                    continue;
                }
            }
            tvItem.setSelected(false);
        }

        // fall back to the first item that can still be claimed
        if (!hasSelectItem) {
            // Used-up items are passed over; the loop stops at the first other item even when it
            // has no slot views.
            for (WithdrawItemV3 item : mWithdrawItems) {
                if (item.type == 1 && item.residue == 0) {

                } else {
                    View[] selectedViews;
                    if ((selectedViews = itemIdView.get(item.id)) != null) {
                        this.selectedId = item.id;
                        selectedViews[ViewHolder.INDEX_TVAMOUNT].setSelected(true);
                        onItemSelected(item);
                        hasSelectItem = true;
                    }
                    break;
                }
            }
        }

        if (!hasSelectItem) {
            onNoItemSelected();
        }


    }

    /**
     * A null item means no selection, and the handler is not called.
     */
    private void showItemTip(WithdrawItemV3 item) {
        if (item == null) {
            return;
        }
        mHandler.showItemTip(item);
    }

    /**
     * Current tap animation, kept so a new tap cancels the previous one first.
     */
    AnimatorSet scaleAnimator;

    private void showScaleAnim(View target) {
        if (scaleAnimator != null) {
            scaleAnimator.cancel();
            scaleAnimator = null;
        }

        scaleAnimator = new AnimatorSet();  //组合动画
        // Pops the tapped slot from 110% back to normal size over 200 ms.
        ObjectAnimator scaleX = ObjectAnimator.ofFloat(target, "scaleX", 1.1f, 1f);
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(target, "scaleY", 1.1f, 1f);
        scaleX.setRepeatMode(ValueAnimator.REVERSE);
        scaleY.setRepeatMode(ValueAnimator.REVERSE);
        scaleAnimator.setDuration(200);
        scaleAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        scaleAnimator.play(scaleX).with(scaleY);//两个动画同时开始
        scaleAnimator.start();
    }

    /**
     * Linear search of the current list; returns null when the list is null or empty, or when no
     * item has selectedId (including -1).
     */
    public WithdrawItemV3 getSelectedItem() {
        WithdrawItemV3 result = null;
        if (mWithdrawItems != null && !mWithdrawItems.isEmpty()) {
            for (WithdrawItemV3 item : mWithdrawItems) {
                if (item.id == selectedId) {
                    result = item;
                    break;
                }
            }
        }
        return result;
    }

    public void init() {
        setOrientation(VERTICAL);
    }

    @SuppressLint("ResourceType")
    public void updateItems(List<WithdrawItemV3> items) {
        // A null or empty list keeps the previous rows and selection.
        if (items == null || items.isEmpty()) {
            return;
        }
        mWithdrawItems = items;
        removeAllViews();
        itemIdView.clear();

        // three items per row; row views are cached and reused
        for (int i = 0; i < items.size(); i++) {
            // Row index; for example, item 4 goes to row 1, slot 1 (4 % 3).
            int key = i / 3;
            View rowView;
            final ViewHolder vh;
            if ((rowView = withdrawItemViewCache.get(key)) == null) {
                rowView = LayoutInflater.from(getContext()).inflate(R.layout.cydxt_item_withdraw_layout, null);
                vh = new ViewHolder(rowView);
                rowView.setTag(vh);
                withdrawItemViewCache.put(key, rowView);
            } else {
                vh = (ViewHolder) rowView.getTag();
            }

            final View itemRoot;
            // At the first item of a row, all three slots are hidden and the row is attached, so
            // unfilled slots in a short last row stay invisible; 7 items give rows 0–2, with only
            // slot 0 shown in row 2.
            if (i % 3 == 0) {
                vh.clearView();
                LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                ll.topMargin = Utils.dip2px(getContext(), 4);
                addView(vh.itemView, ll);
            }
            final WithdrawItemV3 item = items.get(i);

            View[] slotViews = vh.item[i % 3];
            itemRoot = slotViews[ViewHolder.INDEX_ITEMVIEW];
            final TextView tvItem = (TextView) slotViews[ViewHolder.INDEX_TVAMOUNT];
            final ImageView ivStatus = (ImageView) slotViews[ViewHolder.INDEX_TVSTATUS];
            // Clears highlight left over from row reuse; setSelected decides the highlight after
            // all rows are built.
            tvItem.setSelected(false);
            tvItem.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    showScaleAnim(itemRoot);
                    // A used-up item only shows a short toast and never changes the selection.
                    if (item.type == 1 && item.residue == 0) {
                        SafeToast.show(getContext(), "已领取该福利", Toast.LENGTH_SHORT);
                    } else {
                        // Selection reruns only when the id changes, but the tip is shown on every
                        // tap of a selectable item.
                        if (item.id != selectedId) {
                            selectedId = item.id;
                            setSelected();
                        }
                        showItemTip(getSelectedItem());
                    }
                }
            });

            itemRoot.setVisibility(VISIBLE);
            itemIdView.put(item.id, slotViews);
            // Amounts other than "0.3" show as ???元 while XSBusiSdk's question-mark count is above
            // its success count; a "0.3" item always shows its value.
            tvItem.setText(!"0.3".equals(item.balance) && XSBusiSdk.getQuestionMarkNum() > XSBusiSdk.getSUCCCount() ? "???元" : item.balance + "元");

            // Only a "0.3" item shows the corner status icon, picked by whether residue is above
            // 0.
            if ("0.3".equals(item.balance)) {
                ivStatus.setVisibility(VISIBLE);
                ivStatus.setImageResource(item.residue > 0 ? R.mipmap.dxt_ic_coner_withdraw_item : R.mipmap.dxt_ic_coner_withdraw_item_hasdraw);
            } else {
                ivStatus.setVisibility(GONE);
            }

            int actionRes;
            // For styling, type 1 with residue <= 0 gets grey text and a fixed background; other
            // items get selector-based color and background that follow the selected state.
            if (item.type == 1 && item.residue <= 0) {
                tvItem.setTextColor(Color.parseColor("#898989"));
                actionRes = R.mipmap.dxt_ic_withdrawitem_hasdraw;
            } else {
                tvItem.setTextColor(getResources().getColorStateList(R.drawable.cydxt_withdraw_text2_selector));
                actionRes = R.drawable.cydxt_withdraw_btn1_selector;
            }
            tvItem.setBackgroundResource(actionRes);

        }
        // Runs after every slot is registered in itemIdView, because setSelected finds slots
        // there.
        setSelected();
    }

    /**
     * Receives the selected item so the host can show its tip.
     */
    public interface ActionHandler {
        void showItemTip(WithdrawItemV3 item);
    }

    /**
     * Views of one three-slot row; item[n] holds slot n's views in INDEX_ITEMVIEW, INDEX_TVAMOUNT,
     * INDEX_TVSTATUS order.
     */
    class ViewHolder {
        public static final int INDEX_ITEMVIEW = 0;
        public static final int INDEX_TVAMOUNT = 1;
        public static final int INDEX_TVSTATUS = 2;

        public View itemView, itemView1, itemView2, itemView3;
        public TextView tvAmount1, tvAmount2, tvAmount3;
        public ImageView tvStatus1, tvStatus2, tvStatus3;
        public View[] item1, item2, item3;
        public View[][] item;

        public ViewHolder(View v) {
            itemView = v;
            itemView1 = v.findViewById(R.id.item1);
            itemView2 = v.findViewById(R.id.item2);
            itemView3 = v.findViewById(R.id.item3);
            tvAmount1 = v.findViewById(R.id.itemValue1);
            tvAmount1.getPaint().setFakeBoldText(true);
            tvAmount2 = v.findViewById(R.id.itemValue2);
            tvAmount2.getPaint().setFakeBoldText(true);
            tvAmount3 = v.findViewById(R.id.itemValue3);
            tvAmount3.getPaint().setFakeBoldText(true);

            tvStatus1 = v.findViewById(R.id.itemStatus1);
            tvStatus2 = v.findViewById(R.id.itemStatus2);
            tvStatus3 = v.findViewById(R.id.itemStatus3);

            item1 = new View[]{itemView1, tvAmount1, tvStatus1};
            item2 = new View[]{itemView2, tvAmount2, tvStatus2};
            item3 = new View[]{itemView3, tvAmount3, tvStatus3};
            item = new View[][]{
                    item1, item2, item3
            };
        }

        public void clearView() {
            itemView1.setVisibility(INVISIBLE);
            itemView2.setVisibility(INVISIBLE);
            itemView3.setVisibility(INVISIBLE);
        }

    }
}

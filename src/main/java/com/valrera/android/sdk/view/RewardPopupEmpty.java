/*
 * Shows a popup of progress toward a 300 yuan withdrawal, using the amount read from
 * GameDataService. initView scales a progress bar to that amount and, after layout, centers the
 * amount label over the bar's end. The rewardOp button detaches the popup from its parent.
 */
package com.valrera.android.sdk.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valrera.android.sdk.R;
import com.valrera.android.sdk.mediation.AdVideoHelper;
import com.valrera.android.xsbusi.ServiceManager;
import com.valrera.android.xsbusi.service.GameDataService;
import com.valrera.android.xsbusi.utils.Utils;
import com.valrera.android.xsbusi.utils.XSSDKDebug;

public class RewardPopupEmpty extends FrameLayout {
    public RewardPopupEmpty(@NonNull Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.cydxt_reward_popup_empty, this);
        initView();
    }

    /**
     * Does nothing when the popup is already detached.
     */
    private void dismiss() {
        if (getParent() != null) {
            ViewGroup group = (ViewGroup) getParent();
            group.removeView(this);
        }
    }

    private void initView() {
        findViewById(R.id.rewardOp).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        TextView tvTipText = findViewById(R.id.emptyTipText);
        tvTipText.getPaint().setFakeBoldText(true);
        tvTipText.setText(Html.fromHtml("<font color=#DF0834>300元</font>提现进度"));

        final TextView tvTipAmount = findViewById(R.id.emptyTipAmount);
        final float amount = ServiceManager.getService(GameDataService.class).getAmount();
        tvTipAmount.setText("已获得" + amount + "元");

        // progress bar is 169dp wide for 300 yuan
        View progress = findViewById(R.id.emptyTipProgress);
        FrameLayout.LayoutParams tmpLayoutParams = (FrameLayout.LayoutParams) progress.getLayoutParams();
        // The width in dp is amount/300 of 169, truncated, so 150 yuan gives 84 dp.
        tmpLayoutParams.width = Utils.dip2px(getContext(), (int) (amount / 300f * 169));
        progress.setLayoutParams(tmpLayoutParams);

        // Posted so the label has been measured first, since getWidth returns 0 before layout.
        tvTipAmount.post(new Runnable() {
            @Override
            public void run() {
                LinearLayout.LayoutParams tmpLayoutParams = (LinearLayout.LayoutParams) tvTipAmount.getLayoutParams();
                // Centers the label on a point 5 dp left of the bar end; for 150 yuan and a 60 px
                // label, the margin is dip2px(79) minus 30.
                tmpLayoutParams.leftMargin = Utils.dip2px(getContext(), (int) (amount / 300f * 169) - 5) - (int) (tvTipAmount.getWidth() / 2f);
                tvTipAmount.setLayoutParams(tmpLayoutParams);
            }
        });
    }

    /**
     * Builds the popup on the main activity's UI thread and returns quietly when no activity is
     * held; any error while adding it is reported to XSSDKDebug.
     */
    public static void showRewardPopup(final int type, final float amount) {
        if (AdVideoHelper.mainActivity == null || AdVideoHelper.mainActivity.get() == null) {
            return;
        }
        AdVideoHelper.mainActivity.get().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    RewardPopupEmpty rewardPopup = new RewardPopupEmpty(AdVideoHelper.mainActivity.get());
                    FrameLayout decorView = AdVideoHelper.mainActivity.get().findViewById(android.R.id.content);
                    decorView.addView(rewardPopup, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
                } catch (Throwable t) {
                    XSSDKDebug.onError("ERROR_RewardPopup_showRewardPopup");
                }
            }
        });
    }
}

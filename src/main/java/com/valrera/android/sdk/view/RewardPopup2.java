/*
 * Shows a full-screen "+amount 元" overlay on the main activity's content view, and the overlay
 * removes itself. The static showRewardPopup builds it on the UI thread. The constructor inflates
 * the layout and schedules the fade: it waits 1500 ms, fades alpha from 1 to 0 over 200 ms, then
 * detaches the view, so each popup lasts about 1.7 seconds.
 */
package com.valrera.android.sdk.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.valrera.android.sdk.R;
import com.valrera.android.sdk.mediation.AdVideoHelper;
import com.valrera.android.xsbusi.utils.XSSDKDebug;

public class RewardPopup2 extends FrameLayout {
    public RewardPopup2(@NonNull Context context, int type, float amount) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.cydxt_reward_popup2, this);
        initView(type, amount);
    }

    private void initView(int type, float amount) {
        TextView textView = findViewById(R.id.double_reward_tv);
        textView.getPaint().setFakeBoldText(true);
        // The float is printed in Java's float format, so 1.5 shows as 1.5 and 2 as 2.0.
        textView.setText("+" + amount + " 元");

        ValueAnimator fadeOutAnimator = ObjectAnimator.ofFloat(RewardPopup2.this, "alpha", 1f, 0f);
        fadeOutAnimator.setDuration(200);
        fadeOutAnimator.setInterpolator(new AccelerateInterpolator());
        fadeOutAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // The parent may already be null if the view was removed earlier, so the removal
                // is guarded.
                ViewGroup decorView = (ViewGroup) RewardPopup2.this.getParent();
                if (decorView != null) {
                    decorView.removeView(RewardPopup2.this);
                }
            }
        });


        postDelayed(new Runnable() {
            @Override
            public void run() {
                fadeOutAnimator.start();

            }
        }, 1500);
    }

    /**
     * Returns quietly when no main activity is held; any error while adding the view is reported
     * to XSSDKDebug instead of being thrown.
     */
    public static void showRewardPopup(final int type, final float amount) {
        if (AdVideoHelper.mainActivity == null || AdVideoHelper.mainActivity.get() == null) {
            return;
        }
        AdVideoHelper.mainActivity.get().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    RewardPopup2 rewardPopup = new RewardPopup2(AdVideoHelper.mainActivity.get(), type, amount);
                    FrameLayout decorView = AdVideoHelper.mainActivity.get().findViewById(android.R.id.content);
                    decorView.addView(rewardPopup, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
                } catch (Throwable t) {
                    XSSDKDebug.onError("ERROR_RewardPopup_showRewardPopup");
                }
            }
        });
    }
}

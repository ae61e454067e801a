package com.anythink.splashad.api;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.AdError;

import standin.AdSlot;
import standin.SplashView;

/**
 * STAND-IN for a TopOn splash placement, served by standin.AdSlot: a shown splash is a plain
 * view in the container until it closes.
 */
public class ATSplashAd {
    private final AdSlot slot;
    private final ATSplashAdListener listener;

    public ATSplashAd(Context context, String placementId, ATSplashAdListener listener) {
        this.slot = new AdSlot(placementId);
        this.listener = listener;
    }

    public boolean isAdReady() {
        return slot.isReady();
    }

    public void loadAd() {
        slot.load(new AdSlot.LoadListener() {
            @Override
            public void onLoaded() {
                // isTimeout is always false and onAdLoadTimeout is never called here, unlike
                // TopOn, which reports a load that outlasts its timeout.
                listener.onAdLoaded(false);
            }

            @Override
            public void onFailed(String code) {
                listener.onNoAdError(new AdError(code));
            }
        });
    }

    public void show(Activity activity, ViewGroup container) {
        final ATAdInfo info = new ATAdInfo(slot.getEcpm(), slot.placementId, null);
        final SplashView view = new SplashView(activity);
        if (!slot.show(() -> {
            container.addView(view);
            listener.onAdShow(info);
        }, () -> {
            container.removeView(view);
            listener.onAdDismiss(info, new ATSplashAdExtraInfo());
        })) {
            listener.onNoAdError(new AdError("4001"));
        }
    }
}

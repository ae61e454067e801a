package com.anythink.interstitial.api;

import android.app.Activity;
import android.content.Context;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.ATAdStatusInfo;
import com.anythink.core.api.AdError;

import standin.AdSlot;

/**
 * STAND-IN for a TopOn interstitial (also used for full-screen video) placement, served by
 * standin.AdSlot.
 */
public class ATInterstitial {
    private final AdSlot slot;
    private ATInterstitialListener listener;

    public ATInterstitial(Context context, String placementId) {
        slot = new AdSlot(placementId);
    }

    public void setAdListener(ATInterstitialListener listener) {
        this.listener = listener;
    }

    public void load() {
        slot.load(new AdSlot.LoadListener() {
            @Override
            public void onLoaded() {
                listener.onInterstitialAdLoaded();
            }

            @Override
            public void onFailed(String code) {
                listener.onInterstitialAdLoadFail(new AdError(code));
            }
        });
    }

    public boolean isAdReady() {
        return slot.isReady();
    }

    public ATAdStatusInfo checkAdStatus() {
        return new ATAdStatusInfo(slot);
    }

    /**
     * The activity is ignored, unlike TopOn, which presents the interstitial in it; this stub only
     * runs the slot's callbacks.
     */
    public void show(Activity activity) {
        final ATAdInfo info = new ATAdInfo(slot.getEcpm(), slot.placementId, null);
        if (!slot.show(() -> {
            listener.onInterstitialAdShow(info);
            listener.onInterstitialAdVideoStart(info);
        }, () -> {
            listener.onInterstitialAdVideoEnd(info);
            listener.onInterstitialAdClose(info);
        })) {
            listener.onInterstitialAdVideoError(new AdError("4001"));
        }
    }
}

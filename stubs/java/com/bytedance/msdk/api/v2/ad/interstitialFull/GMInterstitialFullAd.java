package com.bytedance.msdk.api.v2.ad.interstitialFull;

import android.app.Activity;
import com.bytedance.msdk.api.AdError;
import com.bytedance.msdk.api.GMAdEcpmInfo;
import com.bytedance.msdk.api.v2.slot.GMAdSlotInterstitialFull;
import com.bytedance.msdk.core.corelogic.d;
import standin.AdSlot;

/**
 * STAND-IN for a GroMore interstitial, served by standin.AdSlot.
 */
public class GMInterstitialFullAd {
    private final d b;
    private GMInterstitialFullAdListener listener;
    private GMAdEcpmInfo showEcpm;

    public GMInterstitialFullAd(Activity activity, String adUnitId) {
        b = new d(adUnitId);
    }

    /**
     * The slot is ignored in this stub, unlike GroMore, which builds its request from the slot's
     * options.
     */
    public void loadAd(GMAdSlotInterstitialFull slot, final GMInterstitialFullAdLoadCallback callback) {
        b.load(new AdSlot.LoadListener() {
            @Override
            public void onLoaded() {
                callback.onInterstitialFullAdLoad();
                callback.onInterstitialFullCached();
            }

            @Override
            public void onFailed(String code) {
                callback.onInterstitialFullLoadFail(new AdError(Integer.parseInt(code), "no ad"));
            }
        });
    }

    public boolean isReady() {
        return b.isReady();
    }

    public void setAdInterstitialFullListener(GMInterstitialFullAdListener listener) {
        this.listener = listener;
    }

    /**
     * The callbacks go to the listener set before this call.
     */
    public void showAd(Activity activity) {
        // The activity goes unused here, whereas GroMore shows the ad over it.
        final GMInterstitialFullAdListener shown = listener;
        final GMAdEcpmInfo ecpm = new GMAdEcpmInfo(b.getEcpm(), b.placementId);
        if (!b.show(() -> {
            showEcpm = ecpm;
            shown.onInterstitialFullShow();
            shown.onAdOpened();
        }, () -> {
            shown.onVideoComplete();
            shown.onInterstitialFullClosed();
        })) {
            shown.onInterstitialFullShowFail(new AdError(4001, "no ad ready"));
        }
    }

    public GMAdEcpmInfo getShowEcpm() {
        return showEcpm;
    }

    /**
     * Drops the listener; the ad is not shown again.
     */
    public void destroy() {
        listener = null;
    }
}

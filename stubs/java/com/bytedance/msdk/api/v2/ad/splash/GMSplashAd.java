package com.bytedance.msdk.api.v2.ad.splash;

import android.app.Activity;
import android.view.ViewGroup;
import com.bytedance.msdk.api.AdError;
import com.bytedance.msdk.api.v2.slot.GMAdSlotSplash;
import standin.AdSlot;
import standin.SplashView;

/**
 * STAND-IN for a GroMore splash, served by standin.AdSlot: a shown splash is a plain view in the
 * container until it closes.
 */
public class GMSplashAd {
    private final AdSlot slot;
    private GMSplashAdListener listener;

    public GMSplashAd(Activity activity, String adUnitId) {
        slot = new AdSlot(adUnitId);
    }

    public void setAdSplashListener(GMSplashAdListener listener) {
        this.listener = listener;
    }

    /**
     * The slot is ignored and onAdLoadTimeout is never called in this stub, while GroMore applies
     * the slot's timeout and reports it there.
     */
    public void loadAd(GMAdSlotSplash adSlot, final GMSplashAdLoadCallback callback) {
        slot.load(new AdSlot.LoadListener() {
            @Override
            public void onLoaded() {
                callback.onSplashAdLoadSuccess();
            }

            @Override
            public void onFailed(String code) {
                callback.onSplashAdLoadFail(new AdError(Integer.parseInt(code), "no ad"));
            }
        });
    }

    public void showAd(final ViewGroup container) {
        final SplashView view = new SplashView(container.getContext());
        if (!slot.show(() -> {
            container.addView(view);
            listener.onAdShow();
        }, () -> {
            container.removeView(view);
            listener.onAdDismiss();
        })) {
            listener.onAdShowFail(new AdError(4001, "no ad ready"));
        }
    }
}

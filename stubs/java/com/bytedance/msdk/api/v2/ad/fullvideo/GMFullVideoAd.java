package com.bytedance.msdk.api.v2.ad.fullvideo;

import android.app.Activity;
import com.bytedance.msdk.api.AdError;
import com.bytedance.msdk.api.GMAdEcpmInfo;
import com.bytedance.msdk.api.v2.slot.GMAdSlotFullVideo;
import com.bytedance.msdk.core.corelogic.d;
import standin.AdSlot;

/**
 * STAND-IN for a GroMore full-screen video, served by standin.AdSlot.
 */
public class GMFullVideoAd {
    private final d b;
    private GMFullVideoAdListener listener;
    private GMAdEcpmInfo showEcpm;

    public GMFullVideoAd(Activity activity, String adUnitId) {
        b = new d(adUnitId);
    }

    /**
     * The slot is ignored in this stub, unlike GroMore, which builds its request from the slot's
     * options.
     */
    public void loadAd(GMAdSlotFullVideo slot, final GMFullVideoAdLoadCallback callback) {
        b.load(new AdSlot.LoadListener() {
            @Override
            public void onLoaded() {
                callback.onFullVideoAdLoad();
                callback.onFullVideoCached();
            }

            @Override
            public void onFailed(String code) {
                callback.onFullVideoLoadFail(new AdError(Integer.parseInt(code), "no ad"));
            }
        });
    }

    public boolean isReady() {
        return b.isReady();
    }

    public void setFullVideoAdListener(GMFullVideoAdListener listener) {
        this.listener = listener;
    }

    /**
     * The callbacks go to the listener set before this call.
     */
    public void showFullAd(Activity activity) {
        // The activity goes unused here, whereas GroMore shows the ad over it.
        final GMFullVideoAdListener shown = listener;
        final GMAdEcpmInfo ecpm = new GMAdEcpmInfo(b.getEcpm(), b.placementId);
        if (!b.show(() -> {
            showEcpm = ecpm;
            shown.onFullVideoAdShow();
        }, () -> {
            shown.onVideoComplete();
            shown.onFullVideoAdClosed();
        })) {
            shown.onFullVideoAdShowFail(new AdError(4001, "no ad ready"));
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

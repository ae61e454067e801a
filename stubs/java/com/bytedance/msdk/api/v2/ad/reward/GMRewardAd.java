package com.bytedance.msdk.api.v2.ad.reward;

import android.app.Activity;
import com.bytedance.msdk.api.AdError;
import com.bytedance.msdk.api.GMAdEcpmInfo;
import com.bytedance.msdk.api.reward.RewardItem;
import com.bytedance.msdk.api.v2.slot.GMAdSlotRewardVideo;
import com.bytedance.msdk.core.corelogic.d;
import standin.AdSlot;

/**
 * STAND-IN for a GroMore rewarded video, served by standin.AdSlot.
 */
public class GMRewardAd {
    private final d b;
    private GMRewardedAdListener listener;
    private GMAdEcpmInfo showEcpm;

    public GMRewardAd(Activity activity, String adUnitId) {
        b = new d(adUnitId);
    }

    /**
     * The slot is ignored in this stub, unlike GroMore, which builds its request from the slot's
     * options.
     */
    public void loadAd(GMAdSlotRewardVideo slot, final GMRewardedAdLoadCallback callback) {
        b.load(new AdSlot.LoadListener() {
            @Override
            public void onLoaded() {
                callback.onRewardVideoAdLoad();
                callback.onRewardVideoCached();
            }

            @Override
            public void onFailed(String code) {
                callback.onRewardVideoLoadFail(new AdError(Integer.parseInt(code), "no ad"));
            }
        });
    }

    public boolean isReady() {
        return b.isReady();
    }

    public void setRewardAdListener(GMRewardedAdListener listener) {
        this.listener = listener;
    }

    /**
     * The callbacks go to the listener set before this call.
     */
    public void showRewardAd(Activity activity) {
        // The activity goes unused here, whereas GroMore shows the ad over it.
        final GMRewardedAdListener shown = listener;
        final GMAdEcpmInfo ecpm = new GMAdEcpmInfo(b.getEcpm(), b.placementId);
        if (!b.show(() -> {
            showEcpm = ecpm;
            shown.onRewardedAdShow();
        }, () -> {
            if (AdSlot.skip) {
                shown.onSkippedVideo();
            } else {
                shown.onVideoComplete();
                shown.onRewardVerify(new RewardItem(true));
            }
            shown.onRewardedAdClosed();
        })) {
            shown.onRewardedAdShowFail(new AdError(4001, "no ad ready"));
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

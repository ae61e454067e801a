package com.anythink.rewardvideo.api;

import android.app.Activity;
import android.content.Context;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.ATAdStatusInfo;
import com.anythink.core.api.AdError;

import java.util.Map;

import standin.AdSlot;

/**
 * STAND-IN for a TopOn rewarded video placement, served by standin.AdSlot. The custom data set
 * before a load comes back with the ad it loaded.
 */
public class ATRewardVideoAd {
    private final AdSlot slot;
    private ATRewardVideoListener listener;
    private Map<String, Object> localExtra;
    private Object loadedCustomData;

    public ATRewardVideoAd(Context context, String placementId) {
        slot = new AdSlot(placementId);
    }

    public void setAdListener(ATRewardVideoListener listener) {
        this.listener = listener;
    }

    public void setLocalExtra(Map<String, Object> localExtra) {
        this.localExtra = localExtra;
    }

    public void load() {
        final Object customData = localExtra == null ? null : localExtra.get("user_custom_data");
        slot.load(new AdSlot.LoadListener() {
            @Override
            public void onLoaded() {
                loadedCustomData = customData;
                listener.onRewardedVideoAdLoaded();
            }

            @Override
            public void onFailed(String code) {
                listener.onRewardedVideoAdFailed(new AdError(code));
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
     * The activity is ignored, unlike TopOn, which plays the video in it; this stub only runs the
     * slot's callbacks.
     */
    public void show(Activity activity) {
        final ATAdInfo info = new ATAdInfo(slot.getEcpm(), slot.placementId, String.valueOf(loadedCustomData));
        if (!slot.show(() -> listener.onRewardedVideoAdPlayStart(info), () -> {
            if (!AdSlot.skip) {
                listener.onRewardedVideoAdPlayEnd(info);
                listener.onReward(info);
            }
            listener.onRewardedVideoAdClosed(info);
        })) {
            listener.onRewardedVideoAdPlayFailed(new AdError("4001"), info);
        }
    }
}

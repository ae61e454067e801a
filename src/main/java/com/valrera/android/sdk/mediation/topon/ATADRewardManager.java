/*
 * Manages the primary rewarded-video placement from ATAdID.getRewardAdId through a lazily created
 * singleton that owns one ATRewardVideoAd. Every load passes through the private loadRewardAd,
 * which attaches the device id and a fresh per-load token as local extras; the token comes back in
 * the played ad's info and is stored as the transaction id. Show requests display a ready ad or
 * attach an auto-show listener and load, and playback start immediately fetches the next ad. Each
 * listener tracks its own reward flag, set by onReward and reported on close, while loadStart
 * times loads across calls.
 */
package com.valrera.android.sdk.mediation.topon;

import android.app.Activity;

import com.anythink.rewardvideo.api.ATRewardVideoAd;
import com.valrera.android.sdk.bean.AdData;
import com.valrera.android.sdk.mediation.AdStatusInfo;
import com.valrera.android.sdk.mediation.AdVideoHelper;
import com.valrera.android.sdk.mediation.IAdVideoService;
import com.valrera.android.sdk.utils.UnityNative;
import com.valrera.android.sdk.utils.UtilsHelper;
import com.valrera.android.xsbusi.XSAdSdk;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class ATADRewardManager implements IAdVideoService {
    private static ATADRewardManager adManager;
    /**
     * Stays null until the first public load or show call; preLoad and checkAdStatus do nothing
     * useful before then.
     */
    private com.anythink.rewardvideo.api.ATRewardVideoAd mRewardVideoAd;
    /**
     * Holds the start time of the oldest pending load in milliseconds, or 0 when no load is being
     * timed; it is shared by onAdLoadStart and the listener callbacks.
     */
    private volatile long loadStart = 0;
    public static ATADRewardManager getInstance() {
        if (adManager == null) {
            adManager = new ATADRewardManager();
        }
        return adManager;
    }


    /**
     * The token is an MD5 of the phone id, the current milliseconds, "Reward1" and a random UUID,
     * so two loads in the same millisecond still get different tokens. The extras are set before
     * load() so that this request carries them.
     */
    private void loadRewardAd() {
        // Unique token per load, returned by the network as the reward custom data
        String userCustomData = UtilsHelper.md5(UnityNative.getPhoneID() + System.currentTimeMillis() + getVideoType() + UUID.randomUUID().toString());

        Map<String, Object> localExtra = new HashMap<>();
        localExtra.put("user_id", UnityNative.getPhoneID());
        localExtra.put("user_custom_data", userCustomData);
        mRewardVideoAd.setLocalExtra(localExtra);
        mRewardVideoAd.load();
    }

    /**
     * Only the first of several pending loads sets the stamp; a load at 2000 that succeeds at 3200
     * is reported as 1200 ms.
     */
    private synchronized void onAdLoadStart() {
        if (loadStart == 0) {
            loadStart = System.currentTimeMillis();
        }
        UnityNative.OnEvent(getVideoType() + "_LOAD_START");
    }

    private void setListner(final boolean autoShow, AdData data, XSAdSdk.OnAdShowListner listener) {
        mRewardVideoAd.setAdListener(new com.anythink.rewardvideo.api.ATRewardVideoListener() {
            // Each setListner call creates a new listener with this flag false, so a reward earned
            // in one show cannot be carried into the next.
            private boolean rewarded;

            @Override
            public void onRewardedVideoAdLoaded() {
                // Routing back through showRewardedVideo finds the ad ready and attaches a
                // non-auto listener, so the show happens only once.
                if (autoShow) {
                    Activity activity = AdVideoHelper.mainActivity.get();
                    if (activity != null) {
                        showRewardedVideo(activity, data, listener);
                    }
                }
                // The event reads "ADLOAD_REWARD_TIME:<placement>:<elapsed ms>", and resetting the
                // stamp afterwards lets the next load be timed from its own start.
                UnityNative.OnEvent("ADLOAD_REWARD_TIME:" + ATAdID.getRewardAdId()+":"+
                        (System.currentTimeMillis() - loadStart));
                loadStart = 0;
                UnityNative.OnEvent(getVideoType() + "_LOAD_OVER");
            }
            @Override
            public void onRewardedVideoAdFailed(com.anythink.core.api.AdError errorCode) {
                if (listener != null) {
                    listener.error(errorCode.getCode(), data);
                }
                // The stamp is cleared only for codes that isMindError accepts; after any other
                // failure the next successful load reports the time since the first attempt.
                if (XSAdSdk.isMindError(errorCode.getCode())) {
                    loadStart = 0;
                }
            }
            @Override
            public void onRewardedVideoAdPlayStart(com.anythink.core.api.ATAdInfo entity) {
                // Reports the eCPM, then requests the next ad at once, with a new token, so one is
                // ready for the following show.
                AdVideoHelper.getInstance().onVideoPlay(entity.getEcpm());
                loadRewardAd();
                onAdLoadStart();
                if (listener != null) {
                    if (entity != null) {
                        data.setAdSourceId(entity.getAdsourceId());
                        // The transaction id is the custom data the ad returns, which lets the
                        // caller match this play to its reward.
                        data.setTransId(entity.getRewardUserCustomData());
                    }
                    listener.startPlay(data);
                }
            }
            @Override
            public void onRewardedVideoAdPlayEnd(com.anythink.core.api.ATAdInfo entity) {
            }
            @Override
            public void onRewardedVideoAdPlayFailed(com.anythink.core.api.AdError errorCode, com.anythink.core.api.ATAdInfo entity) {
                if (listener != null) {
                    listener.error(errorCode.getCode(), data);
                }
            }
            @Override
            public void onRewardedVideoAdClosed(com.anythink.core.api.ATAdInfo entity) {
                // The reward is reported on close, granted only if onReward came first.
                if (listener != null) {
                    listener.reward(rewarded, data);
                }
            }
            @Override
            public void onRewardedVideoAdPlayClicked(com.anythink.core.api.ATAdInfo entity) {
            }
            @Override
            public void onReward(com.anythink.core.api.ATAdInfo entity) {
                rewarded = true;
            }
        });
    }

    /**
     * On the first call this creates the ad object and attaches a caller-less listener; on later
     * calls it returns early if an ad is ready, so no extra token or request is produced.
     */
    public void loadRewardAd(Activity activity, AdData data) {
        if (mRewardVideoAd == null) {
            mRewardVideoAd = new ATRewardVideoAd(activity, ATAdID.getRewardAdId());
            setListner(false, data, null);
        } else {
            if (mRewardVideoAd.isAdReady()) {
                return;
            }
        }
        loadRewardAd();
        onAdLoadStart();
    }

    /**
     * A ready ad is shown with the caller's listener. Otherwise an auto-show listener is attached,
     * a tokenised load starts, and "Reward1_LOAD_SHOW" marks a show that had to wait.
     */
    public void showRewardedVideo(Activity activity, AdData data, XSAdSdk.OnAdShowListner listner) {
        if (mRewardVideoAd == null) {
            mRewardVideoAd = new ATRewardVideoAd(activity, ATAdID.getRewardAdId());
        }

        if (mRewardVideoAd.isAdReady()) {
            setListner(false, data, listner);
            mRewardVideoAd.show(activity);
        } else {
            setListner(true, data, listner);
            loadRewardAd();
            onAdLoadStart();
            UnityNative.OnEvent(getVideoType() + "_LOAD_SHOW");
        }
    }

    @Override
    public void showVideo(Activity activity, AdData data, XSAdSdk.OnAdShowListner listner) {
        showRewardedVideo(activity, data, listner);
    }

    /**
     * This only acts once the ad object exists. clearPlay detaches the previous caller first, so
     * the reload's callbacks no longer reach it.
     */
    @Override
    public void preLoad() {
        if (mRewardVideoAd != null) {
            clearPlay();
            loadRewardAd();
            onAdLoadStart();
        }
    }

    @Override
    public void clearPlay() {
        // The new listener has null data and listener, and a fresh reward flag.
        setListner(false, null, null);
    }

    @Override
    public String getVideoType() {
        // Used both as the event prefix and as part of the hashed token input.
        return "Reward1";
    }

    @Override
    public AdStatusInfo checkAdStatus() {
        if (mRewardVideoAd != null) {
            return new AdStatusInfo(mRewardVideoAd.checkAdStatus());
        }
        return null;
    }
}

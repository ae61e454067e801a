/*
 * Drives the second rewarded-video placement, ATAdID.getReward2AdId, using the same flow as the
 * primary rewarded manager, so the two placements can load and play independently. A private
 * constructor leaves getInstance as the only way to get the shared instance, which owns one lazily
 * created ATRewardVideoAd. Each load attaches the device id and a unique token as local extras,
 * and the token returned by the played ad becomes the AdData transaction id. Show calls either
 * display a ready ad or wait for a load through an auto-show listener, and rewards are reported on
 * close from a per-listener flag.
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

public class ATADRewardManager2 implements IAdVideoService {
    private static ATADRewardManager2 adManager;
    /**
     * Bound to the Activity of the first public load or show call and reused for every later
     * request on this placement.
     */
    private com.anythink.rewardvideo.api.ATRewardVideoAd mRewardVideoAd;
    /**
     * Holds the start of the oldest pending load in milliseconds, or 0 when no load is being
     * timed; both the synchronized onAdLoadStart and the callbacks write it.
     */
    private volatile long loadStart = 0;

    private ATADRewardManager2() {
    }

    public static ATADRewardManager2 getInstance() {
        if (adManager == null) {
            adManager = new ATADRewardManager2();
        }
        return adManager;
    }

    /**
     * The MD5 input includes "Reward2", the time and a random UUID, so tokens differ from the
     * primary placement's tokens and from each other. The extras must be in place before load() so
     * that this request carries them.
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
     * Repeated loads before a success keep the first stamp; for example, start at 500, retry at
     * 900 and load at 1700 reports 1200 ms.
     */
    private synchronized void onAdLoadStart() {
        if (loadStart == 0) {
            loadStart = System.currentTimeMillis();
        }
        UnityNative.OnEvent(getVideoType() + "_LOAD_START");
    }

    private void setListner(final boolean autoShow, AdData data, XSAdSdk.OnAdShowListner listener) {
        mRewardVideoAd.setAdListener(new com.anythink.rewardvideo.api.ATRewardVideoListener() {
            // Starts false in every new listener, so only an onReward during the current show
            // makes close report a reward.
            private boolean rewarded;

            @Override
            public void onRewardedVideoAdLoaded() {
                // Auto-show calls back into showRewardedVideo, which finds the ad ready and
                // attaches a listener with autoShow false, so it cannot show twice.
                if (autoShow) {
                    Activity activity = AdVideoHelper.mainActivity.get();
                    if (activity != null) {
                        showRewardedVideo(activity, data, listener);
                    }
                }
                // Uses the same event name as the primary placement; the placement id in the
                // middle field tells the two apart.
                UnityNative.OnEvent("ADLOAD_REWARD_TIME:" + ATAdID.getReward2AdId()+":"+
                        (System.currentTimeMillis() - loadStart));
                loadStart = 0;
                UnityNative.OnEvent(getVideoType() + "_LOAD_OVER");
            }
            @Override
            public void onRewardedVideoAdFailed(com.anythink.core.api.AdError errorCode) {
                if (listener != null) {
                    listener.error(errorCode.getCode(), data);
                }
                // Only codes that isMindError accepts clear the stamp; other failures keep timing
                // from the first attempt.
                if (XSAdSdk.isMindError(errorCode.getCode())) {
                    loadStart = 0;
                }
            }
            @Override
            public void onRewardedVideoAdPlayStart(com.anythink.core.api.ATAdInfo entity) {
                // Playback start reports eCPM and fetches the next ad with a fresh token while
                // this one is playing.
                AdVideoHelper.getInstance().onVideoPlay(entity.getEcpm());
                loadRewardAd();
                onAdLoadStart();
                if (listener != null) {
                    if (entity != null) {
                        data.setAdSourceId(entity.getAdsourceId());
                        // Stores the returned custom data on the caller's AdData only when ad info
                        // is present.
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
     * The first call creates the ad object with a caller-less listener; later calls do nothing
     * while an ad is ready.
     */
    public void loadRewardAd(Activity activity, AdData data) {
        if (mRewardVideoAd == null) {
            mRewardVideoAd = new ATRewardVideoAd(activity, ATAdID.getReward2AdId());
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
     * Without a ready ad, the listener attached here shows the ad once loading completes;
     * "Reward2_LOAD_SHOW" records that deferred path.
     */
    public void showRewardedVideo(Activity activity, AdData data, XSAdSdk.OnAdShowListner listner) {
        if (mRewardVideoAd == null) {
            mRewardVideoAd = new ATRewardVideoAd(activity, ATAdID.getReward2AdId());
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

    @Override
    public void preLoad() {
        // preLoad does nothing until a load or show has created the ad object; clearPlay then
        // stops callbacks from reaching the previous caller.
        if (mRewardVideoAd != null) {
            clearPlay();
            loadRewardAd();
            onAdLoadStart();
        }
    }

    @Override
    public void clearPlay() {
        // Replaces the listener with one bound to no caller and with a reset reward flag.
        setListner(false, null, null);
    }

    @Override
    public String getVideoType() {
        // Prefixes this placement's events and feeds the token hash.
        return "Reward2";
    }

    @Override
    public AdStatusInfo checkAdStatus() {
        if (mRewardVideoAd != null) {
            return new AdStatusInfo(mRewardVideoAd.checkAdStatus());
        }
        return null;
    }
}

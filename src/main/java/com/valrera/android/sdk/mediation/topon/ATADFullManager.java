/*
 * Wraps one full-screen interstitial placement, chosen per channel by ATAdID.getAdID(FULL_VIDEO),
 * in a process-wide singleton that owns a single lazily created ATInterstitial. loadRewardAd and
 * preLoad only fetch an ad. showFullVideo shows an ad that is already ready, or else installs a
 * listener with auto-show on and starts a load, so the ad appears once onInterstitialAdLoaded
 * fires. Each setListner call attaches a new anonymous listener that captures that call's autoShow
 * flag, AdData and OnAdShowListner. The shared loadStart field times loads from the first pending
 * request until a load succeeds, and the next ad is fetched as soon as a video starts playing.
 */
package com.valrera.android.sdk.mediation.topon;

import android.app.Activity;

import com.anythink.interstitial.api.ATInterstitial;
import com.valrera.android.sdk.bean.AdData;
import com.valrera.android.sdk.mediation.AdStatusInfo;
import com.valrera.android.sdk.mediation.AdVideoHelper;
import com.valrera.android.sdk.mediation.IAdVideoService;
import com.valrera.android.sdk.utils.UnityNative;
import com.valrera.android.xsbusi.XSAdSdk;

public class ATADFullManager implements IAdVideoService {
    /**
     * Created on the first getInstance call and returned on every later call; the check and
     * assignment run without locking.
     */
    private static ATADFullManager adManager;
    /**
     * Stays null until the first loadRewardAd or showFullVideo call, which binds it to the
     * Activity passed then; until that happens preLoad does nothing and checkAdStatus returns
     * null.
     */
    private com.anythink.interstitial.api.ATInterstitial mInterstitialAd;
    /**
     * Holds the wall-clock milliseconds of the oldest load still pending, where 0 means no load is
     * being timed; it is written both by the synchronized onAdLoadStart and by listener callbacks,
     * hence volatile.
     */
    private volatile long loadStart = 0;
    public static ATADFullManager getInstance() {
        if (adManager == null) {
            adManager = new ATADFullManager();
        }
        return adManager;
    }

    /**
     * Sets the stamp only when none is pending, so repeated load calls are measured from the first
     * one; for example, loads at 1000 and 1400 followed by success at 2500 report 1500 ms. Each
     * call still emits an event, here "Full1_LOAD_START".
     */
    private synchronized void onAdLoadStart() {
        if (loadStart == 0) {
            loadStart = System.currentTimeMillis();
        }
        UnityNative.OnEvent(getVideoType() + "_LOAD_START");
    }

    /**
     * data and listener may be null, as they are from loadRewardAd and clearPlay; every callback
     * below checks listener before using either one.
     */
    private void setListner(final boolean autoShow, AdData data, XSAdSdk.OnAdShowListner listener) {
        mInterstitialAd.setAdListener(new com.anythink.interstitial.api.ATInterstitialListener() {
            @Override
            public void onInterstitialAdLoaded() {
                // Auto-show goes back through showFullVideo, which now finds the ad ready and
                // installs a new listener with autoShow false, so showing does not trigger another
                // auto-show.
                if (autoShow) {
                    // The activity is looked up at load-complete time; if it is gone, nothing is
                    // shown, but the loaded ad stays ready for the next show call.
                    Activity activity = AdVideoHelper.mainActivity.get();
                    if (activity != null) {
                        showFullVideo(activity, data, listener);
                    }
                }
                // The event reads "ADLOAD_FULL_TIME:<placement>:<elapsed ms>", and loadStart then
                // returns to 0 so the next load starts a fresh measurement.
                UnityNative.OnEvent("ADLOAD_FULL_TIME:" + ATAdID.getAdID(ATAdID.FULL_VIDEO)+":"+
                        (System.currentTimeMillis() - loadStart));
                loadStart = 0;
                UnityNative.OnEvent(getVideoType() + "_LOAD_OVER");
            }
            @Override
            public void onInterstitialAdLoadFail(com.anythink.core.api.AdError adError) {
                if (listener != null) {
                    listener.error(adError.getCode(), data);
                }
                // The stamp is cleared only for codes that XSAdSdk.isMindError accepts; after any
                // other failure it is kept, so the next successful load reports the time since the
                // first attempt.
                if (XSAdSdk.isMindError(adError.getCode())) {
                    loadStart = 0;
                }
            }
            @Override
            public void onInterstitialAdClicked(com.anythink.core.api.ATAdInfo entity) {
            }
            @Override
            public void onInterstitialAdShow(com.anythink.core.api.ATAdInfo entity) {

            }
            @Override
            public void onInterstitialAdClose(com.anythink.core.api.ATAdInfo entity) {
                // This listener has no reward callback, so every close is reported to the caller
                // as a completed reward.
                if (listener != null) {
                    listener.reward(true, data);
                }
            }
            @Override
            public void onInterstitialAdVideoStart(com.anythink.core.api.ATAdInfo entity) {
                // Reports the eCPM, then immediately requests the next ad so one is ready for the
                // following show while this one plays.
                AdVideoHelper.getInstance().onVideoPlay(entity.getEcpm());
                mInterstitialAd.load();
                onAdLoadStart();
                if (listener != null) {
                    // The ad source id is copied into the caller's AdData only when ad info is
                    // present; startPlay is sent either way.
                    if (entity != null) {
                        data.setAdSourceId(entity.getAdsourceId());
                    }
                    listener.startPlay(data);
                }
            }
            @Override
            public void onInterstitialAdVideoEnd(com.anythink.core.api.ATAdInfo entity) {
            }
            @Override
            public void onInterstitialAdVideoError(com.anythink.core.api.AdError errorCode) {
                if (listener != null) {
                    listener.error(errorCode.getCode(), data);
                }
            }
        });
    }

    /**
     * On the first call this creates the ad object and attaches a listener with no caller. On
     * later calls it returns early when an ad is already ready, so no second request is made;
     * otherwise it loads the full-screen placement.
     */
    public void loadRewardAd(Activity activity, AdData data) {
        if (mInterstitialAd == null) {
            mInterstitialAd = new ATInterstitial(activity, ATAdID.getAdID(ATAdID.FULL_VIDEO));
            setListner(false, data, null);
        } else {
            if (mInterstitialAd.isAdReady()) {
                return;
            }
        }
        mInterstitialAd.load();
        onAdLoadStart();
    }

    /**
     * With a ready ad, this attaches the caller's listener and shows at once. Otherwise it
     * attaches an auto-show listener, loads, and emits "Full1_LOAD_SHOW" to mark a show that had
     * to wait for a load.
     */
    public void showFullVideo(Activity activity, AdData data, XSAdSdk.OnAdShowListner listner) {
        // No listener is attached here because each branch below installs one before calling show
        // or load.
        if (mInterstitialAd == null) {
            mInterstitialAd = new ATInterstitial(activity, ATAdID.getAdID(ATAdID.FULL_VIDEO));
        }

        if (mInterstitialAd.isAdReady()) {
            setListner(false, data, listner);
            mInterstitialAd.show(activity);
        } else {
            setListner(true, data, listner);
            mInterstitialAd.load();
            onAdLoadStart();
            UnityNative.OnEvent(getVideoType() + "_LOAD_SHOW");
        }
    }

    @Override
    public void showVideo(Activity activity, AdData data, XSAdSdk.OnAdShowListner listner) {
        showFullVideo(activity, data, listner);
    }

    /**
     * clearPlay runs first, so the reload's callbacks no longer reach the caller of an earlier
     * show; load timing and events continue without a caller.
     */
    @Override
    public void preLoad() {
        if (mInterstitialAd != null) {
            clearPlay();
            mInterstitialAd.load();
            onAdLoadStart();
        }
    }

    @Override
    public void clearPlay() {
        // A listener with null data and listener keeps the timing, events and preloading on video
        // start, but forwards nothing to any caller.
        setListner(false, null, null);
    }

    @Override
    public String getVideoType() {
        // Used as the prefix of the LOAD_START, LOAD_OVER and LOAD_SHOW events.
        return "Full1";
    }

    @Override
    public AdStatusInfo checkAdStatus() {
        if (mInterstitialAd != null) {
            return new AdStatusInfo(mInterstitialAd.checkAdStatus());
        }
        return null;
    }
}

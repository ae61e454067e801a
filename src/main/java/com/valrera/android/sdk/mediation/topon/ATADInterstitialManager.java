/*
 * Wraps the interstitial placement returned by ATAdID.getInterAdId in a lazily created singleton
 * that uses the same load-or-show flow as the full-screen manager, but without load timing. show
 * and showInterstitial display a ready ad, or else attach an auto-show listener and load;
 * loadRewardAd only prefetches. Each setListner call attaches a new listener that captures that
 * call's AdData and OnAdShowListner. The next ad is requested as soon as one is displayed, and
 * progress is reported through fixed "INTER_" event names.
 */
package com.valrera.android.sdk.mediation.topon;

import android.app.Activity;

import com.anythink.interstitial.api.ATInterstitial;
import com.valrera.android.sdk.bean.AdData;
import com.valrera.android.sdk.mediation.AdVideoHelper;
import com.valrera.android.sdk.mediation.IAdInterService;
import com.valrera.android.sdk.utils.UnityNative;
import com.valrera.android.xsbusi.XSAdSdk;

public class ATADInterstitialManager implements IAdInterService {
    private String TAG = "ad_store";

    private static ATADInterstitialManager adManager;
    /**
     * Created on the first load or show with that call's Activity and reused afterwards; both
     * entry points create it if it is missing.
     */
    private com.anythink.interstitial.api.ATInterstitial mInterstitialAd;
    public static ATADInterstitialManager getInstance() {
        if (adManager == null) {
            adManager = new ATADInterstitialManager();
        }
        return adManager;
    }

    /**
     * Emits only the start event; this manager keeps no timestamp, so no load duration is
     * reported.
     */
    private void onLoadStart() {
        UnityNative.OnEvent("INTER_LOAD_START");
    }
    private void setListner(final boolean autoShow, AdData data, XSAdSdk.OnAdShowListner listener) {
        mInterstitialAd.setAdListener(new com.anythink.interstitial.api.ATInterstitialListener() {
            @Override
            public void onInterstitialAdLoaded() {
                // showInterstitial now sees the ad as ready and attaches a listener with autoShow
                // false, so the auto-show happens only once.
                if (autoShow) {
                    Activity activity = AdVideoHelper.mainActivity.get();
                    if (activity != null) {
                        showInterstitial(activity, data, listener);
                    }
                }
                UnityNative.OnEvent("INTER_LOAD_OVER");
            }
            @Override
            public void onInterstitialAdLoadFail(com.anythink.core.api.AdError adError) {
                if (listener != null) {
                    listener.error(adError.getCode(), data);
                }
            }
            @Override
            public void onInterstitialAdClicked(com.anythink.core.api.ATAdInfo entity) {
            }
            @Override
            public void onInterstitialAdShow(com.anythink.core.api.ATAdInfo entity) {
                // The replacement ad is requested as soon as this one is displayed, before the
                // caller is told through adShow, so a later show request can find an ad ready.
                mInterstitialAd.load();
                onLoadStart();
                if (listener != null) {
                    if (entity != null) {
                        // The ad source id is written into the caller's AdData only when ad info
                        // is present.
                        data.setAdSourceId(entity.getAdsourceId());
                    }
                    listener.adShow(data);
                }
            }
            @Override
            public void onInterstitialAdClose(com.anythink.core.api.ATAdInfo entity) {
                if (listener != null) {
                    // Every close is reported as a completed reward, because this listener has no
                    // separate reward callback.
                    listener.reward(true, data);
                }
            }
            @Override
            public void onInterstitialAdVideoStart(com.anythink.core.api.ATAdInfo entity) {
                // startPlay is reported from this video-start callback, separately from adShow
                // above.
                if (listener != null) {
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
     * Creates the ad object and a caller-less listener on the first call; on later calls it skips
     * the request if an ad is already ready.
     */
    public void loadRewardAd(Activity activity, AdData data) {
        if (mInterstitialAd == null) {
            mInterstitialAd = new ATInterstitial(activity, ATAdID.getInterAdId());
            setListner(false, data, null);
        } else {
            if (mInterstitialAd.isAdReady()) {
                return;
            }
        }
        mInterstitialAd.load();
        onLoadStart();
    }

    /**
     * A ready ad is shown at once with the caller's listener. Otherwise the auto-show listener
     * displays the ad when loading finishes, and "INTER_LOAD_SHOW" marks that deferred path.
     */
    public void showInterstitial(Activity activity, AdData data,XSAdSdk.OnAdShowListner listner) {
        if (mInterstitialAd == null) {
            mInterstitialAd = new ATInterstitial(activity, ATAdID.getInterAdId());
        }

        if (mInterstitialAd.isAdReady()) {
            setListner(false, data, listner);
            mInterstitialAd.show(activity);
        } else {
            setListner(true, data, listner);
            mInterstitialAd.load();
            onLoadStart();
            UnityNative.OnEvent("INTER_LOAD_SHOW");
        }
    }

    @Override
    public void show(Activity activity, AdData data, XSAdSdk.OnAdShowListner listner) {
        showInterstitial(activity, data, listner);
    }
}

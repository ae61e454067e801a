/*
 * Manages rewarded videos for the first reward placement through the mediation SDK behind
 * IAdVideoService. loadRewardAd creates a GMRewardAd and an AdLoadListener, whose callbacks
 * maintain the shared loading flag, the loadStart window and the failed-ad list. showRewardedVideo
 * takes a ready ad off mRewardVideoAds and plays it with an AdPlayListener, which reports to the
 * caller and starts the next load. When nothing is ready, the caller's listener and adData are
 * parked through updateListener with waitForPlay set, so onRewardVideoCached can show the ad once
 * a load finishes. checkAdStatus reports readiness, loading and an eCPM read by reflection.
 */
package com.valrera.android.sdk.mediation.msdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import bykvm_19do.bykvm_19do.bykvm_if122.bykvm_new1.o;

import com.bytedance.msdk.api.AdError;
import com.bytedance.msdk.api.GMAdEcpmInfo;
import com.bytedance.msdk.api.reward.RewardItem;
import com.bytedance.msdk.api.v2.ad.reward.GMRewardAd;
import com.bytedance.msdk.api.v2.ad.reward.GMRewardedAdListener;
import com.bytedance.msdk.api.v2.ad.reward.GMRewardedAdLoadCallback;
import com.bytedance.msdk.api.v2.slot.GMAdOptionUtil;
import com.bytedance.msdk.api.v2.slot.GMAdSlotRewardVideo;
import com.bytedance.msdk.base.TTBaseAd;
import com.valrera.android.sdk.bean.AdData;
import com.valrera.android.sdk.mediation.AdStatusInfo;
import com.valrera.android.sdk.mediation.AdVideoHelper;
import com.valrera.android.sdk.mediation.IAdVideoService;
import com.valrera.android.sdk.utils.UnityNative;
import com.valrera.android.xsbusi.XSAdSdk;
import com.valrera.android.xsbusi.utils.Utils;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class GMADRewardManager implements IAdVideoService {

    private static GMADRewardManager adManager;

    /**
     * Epoch milliseconds when the current load window opened, or 0 when none is open; no new load
     * starts until more than 10000 ms have passed since this value.
     */
    private volatile long loadStart = 0;//当前时间

    private Handler handler = new Handler(Looper.getMainLooper());

    private AdData adData;

    private XSAdSdk.OnAdShowListner listener;

    private volatile boolean waitForPlay = false;

    /**
     * True from the moment an AdLoadListener is built until a load callback or the 30000 ms
     * timeout; while it is true, getReadyReward offers no ad.
     */
    private boolean loading;

    /**
     * Ads that are loading or loaded and not yet shown, in creation order; copy-on-write, so
     * iterating never fails when callbacks remove entries.
     */
    private List<GMRewardAd> mRewardVideoAds = new CopyOnWriteArrayList<>();

    /**
     * Ads whose load failed; they stay in mRewardVideoAds until a later successful load destroys
     * them through clearFailedAd.
     */
    private List<GMRewardAd> mFailedAds = new ArrayList<>();

    @Override
    public String getVideoType() {
        return "GMReward1";
    }

    public static GMADRewardManager getInstance(){
        if(adManager == null) {
            adManager = new GMADRewardManager();
        }
        return adManager;
    }

    private GMAdSlotRewardVideo getAdSlot(){
        int orientation = 1;

        return new GMAdSlotRewardVideo.Builder().setUserID(UnityNative.getPhoneID())
                .setOrientation(orientation)
                .setMuted(false)
                .setGMAdSlotGDTOption(GMAdOptionUtil.getGMAdSlotGDTOption().setGDTAutoPlayMuted(false).build())
                .build();
    }

    public void loadRewardAd(AdData adData, XSAdSdk.OnAdShowListner listner, boolean instantShow) {
        // The load gate needs no ready ad and an expired window: with loadStart 0 the difference
        // is the whole epoch time and passes, but a load begun 4000 ms ago gives 4000, which is
        // not above 10000, so nothing happens and the parked caller is left untouched.
        if(getReadyReward() == null && (System.currentTimeMillis() - loadStart > 10000L)) {
            GMRewardAd rewardAd = new GMRewardAd(AdVideoHelper.mainActivity.get(), GMAdID.getRewardAdId());
            // The AdLoadListener constructor runs as an argument before loadAd, so loading is
            // already true and the timeout armed before any callback can arrive.
            rewardAd.loadAd(getAdSlot(),new AdLoadListener(rewardAd));
            onAdLoadStart();
            mRewardVideoAds.add(rewardAd);
            updateListener(instantShow, listner, adData);
        }
    }

    private class AdLoadListener implements GMRewardedAdLoadCallback {

        private GMRewardAd rewardAd;

        public AdLoadListener(GMRewardAd gmRewardAd) {
            rewardAd = gmRewardAd;
            GMADRewardManager.this.loading = true;
            // A null token drops every pending message, so only the newest 30000 ms timeout is
            // left to clear loading.
            GMADRewardManager.this.handler.removeCallbacksAndMessages(null);
            GMADRewardManager.this.handler.postDelayed(this::onLoadTimeout, 30000L);
        }

        // Clears the loading flag if no load callback arrives in time
        private void onLoadTimeout() {
            GMADRewardManager.this.loading = false;
        }

        @Override
        public void onRewardVideoAdLoad() {
            GMADRewardManager.this.loading = false;
            GMADRewardManager.this.handler.removeCallbacksAndMessages(null);
            // This ad comes off the failed list first so that clearFailedAd does not destroy the
            // ad that just loaded; every other failed ad is then removed and destroyed.
            GMADRewardManager.this.mFailedAds.remove(rewardAd);
            GMADRewardManager.this.clearFailedAd();
            UnityNative.OnEvent(GMADRewardManager.this.getVideoType() + "_LOAD_OVER");
        }

        @Override
        public void onRewardVideoCached() {
            GMADRewardManager.this.loading = false;
            GMADRewardManager.this.handler.removeCallbacksAndMessages(null);

            // loading was cleared just above, which getReadyReward needs before showRewardedVideo
            // can find this ad; the show uses the parked caller and then clears it.
            if(waitForPlay){
                GMADRewardManager.this.showRewardedVideo(GMADRewardManager.this.adData, GMADRewardManager.this.listener);
            }
            // Time since the first load in the window, e.g. loadStart 1000 and now 6500 report
            // 5500; loadStart is then reset so the next load may start at once.
            long useTime = System.currentTimeMillis() - GMADRewardManager.this.loadStart;
            UnityNative.OnEvent("ADLOAD_REWARD_TIME:" + GMAdID.getRewardAdId() + ":" + useTime);
            GMADRewardManager.this.loadStart = 0;
        }

        @Override
        public void onRewardVideoLoadFail(AdError adError) {
            GMADRewardManager.this.loading = false;
            GMADRewardManager.this.handler.removeCallbacksAndMessages(null);
            GMADRewardManager.this.loadStart = 0;
            if (GMADRewardManager.this.listener != null) {
                //这里是failed,客户端是error
                GMADRewardManager.this.listener.error(adError.code + "", GMADRewardManager.this.adData);
            }
            // The ad is not destroyed here and stays in mRewardVideoAds until clearFailedAd runs
            // after a later successful load.
            GMADRewardManager.this.mFailedAds.add(rewardAd);
        }
    }

    /**
     * Holds its own caller and adData because showRewardedVideo clears the manager's parked fields
     * before playback begins.
     */
    private class AdPlayListener implements GMRewardedAdListener {

        private AdData adData;
        private XSAdSdk.OnAdShowListner listner;

        private GMRewardAd rewardAd;

        private boolean rewardVerify;

        public AdPlayListener(AdData adData, XSAdSdk.OnAdShowListner listner, GMRewardAd rewardAd) {
            this.adData = adData;
            this.listner = listner;
            this.rewardAd = rewardAd;
        }

        @Override
        public void onRewardVerify(RewardItem rewardItem) {
            rewardVerify = rewardItem.rewardVerify();
        }

        @Override
        public void onRewardedAdShow() {
            if(rewardAd != null) {
                GMAdEcpmInfo gmAdEcpmInfo = rewardAd.getShowEcpm();
                if(gmAdEcpmInfo != null) {
                    AdVideoHelper.getInstance().onVideoPlay(gmAdEcpmInfo.getPreEcpm());
                    if(adData != null) {
                        // preEcpm is converted by Utils.getFloatValue and divided by 100, e.g.
                        // 1500 gives 15.0; that value becomes the bidding price only for request
                        // bidding types 1 or 2, while the network ID is recorded either way.
                        float floatValue = Utils.getFloatValue(gmAdEcpmInfo.getPreEcpm()) / 100f;
                        if(gmAdEcpmInfo.getReqBiddingType() == 1 || gmAdEcpmInfo.getReqBiddingType() == 2) {
                            adData.setBidding("" + floatValue);
                        }
                        adData.setAdSourceId(gmAdEcpmInfo.getAdNetworkRitId() + "");
                    }
                }
            }

            if(listner != null) {
                listner.startPlay(adData);
            }
            // Zeroing loadStart bypasses the 10000 ms gate, so the next ad starts loading while
            // this one plays; the null arguments also clear any parked caller.
            GMADRewardManager.this.loadStart = 0;
            GMADRewardManager.this.loadRewardAd(null, null, false);
        }

        @Override
        public void onRewardedAdShowFail(AdError adError) {
            if(listner != null) {
                listner.error(adError.code + "", adData);
            }
            // The failed ad was already removed from mRewardVideoAds when shown; it is destroyed
            // and a replacement started.
            cleanRewardAd(rewardAd);
            GMADRewardManager.this.loadRewardAd(null, null, false);
        }

        @Override
        public void onRewardClick() {

        }

        @Override
        public void onRewardedAdClosed() {
            if(listner != null) {
                // The reward is reported on close, granted only if onRewardVerify confirmed it.
                listner.reward(rewardVerify, adData);
            }
            cleanRewardAd(rewardAd);
        }

        @Override
        public void onVideoComplete() {

        }

        @Override
        public void onVideoError() {
            // Reports code "-1" but keeps the ad, which is destroyed only on close or on show
            // failure.
            if(listner != null) {
                listner.error("-1", adData);
            }
        }

        @Override
        public void onSkippedVideo() {

        }
    }

    /**
     * Returns the preEcpm of the first TTBaseAd in the list obtained through a reflected field of
     * GMRewardAd and a reflected method, divided by 100; any exception or an empty list leaves 0.
     */
    private double checkECPM(GMRewardAd ad){
        double ecpm = 0;
        try {
            Class clazz = Class.forName("com.bytedance.msdk.core.corelogic." + "d");
            Method method = clazz.getDeclaredMethod("q");
            method.setAccessible(true);
            //获取ad属性
            Class<GMRewardAd> adClass = GMRewardAd.class;
            Field fieldAd = adClass.getDeclaredField("b");
            fieldAd.setAccessible(true);
            Object adObj = fieldAd.get(ad);
            List<TTBaseAd> ads = (List<TTBaseAd>) method.invoke(adObj);
            if(ads != null && !ads.isEmpty()) {
                TTBaseAd baseAd = ads.get(0);
                GMAdEcpmInfo ecpmInfo = o.a(baseAd, true);
                String preEcpm = ecpmInfo.getPreEcpm();
                ecpm = Utils.getFloatValue(preEcpm) / 100f;
            }
        }catch (Exception e){
        }
        return ecpm;
    }

    private GMRewardAd getReadyReward() {
        // No ad is offered while a load is pending, even an earlier ready one; otherwise the first
        // ready ad in creation order wins.
        if(loading) {
            return null;
        }
        for (GMRewardAd nativeAd : mRewardVideoAds) {
            if(nativeAd.isReady()) {
                return nativeAd;
            }
        }
        return null;
    }

    private void cleanRewardAd(GMRewardAd rewardAd) {
        mRewardVideoAds.remove(rewardAd);
        try {
            rewardAd.destroy();
        }catch (Exception e) {

        }
    }

    @Override
    public void clearPlay(){
        updateListener(false, null, null);
    }

    private void clearFailedAd() {
        try {
            for (GMRewardAd failAd : mFailedAds) {
                cleanRewardAd(failAd);
            }
            mFailedAds.clear();
        }catch (Exception e) {

        }
    }

    public void updateListener(boolean waitForPlay, XSAdSdk.OnAdShowListner listener, AdData adData) {
        this.waitForPlay = waitForPlay;
        this.listener = listener;
        this.adData = adData;
    }

    public void showRewardedVideo(AdData adData, XSAdSdk.OnAdShowListner listener) {
        GMRewardAd readyReward = getReadyReward();
        if(readyReward != null) {
            // Parked state is cleared and the ad removed before the show is posted, so a second
            // call or onRewardVideoCached cannot pick the same ad.
            updateListener(false, null, null);
            mRewardVideoAds.remove(readyReward);
            AdVideoHelper.mainActivity.get().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    readyReward.setRewardAdListener(new AdPlayListener(adData, listener, readyReward));
                    readyReward.showRewardAd(AdVideoHelper.mainActivity.get());
                }
            });
        } else {
            // With no ready ad, an expired window starts a load flagged to show on cache;
            // otherwise the caller gets error "2005" at once, yet stays parked with waitForPlay
            // true and can still be shown the ad when it caches.
            if (System.currentTimeMillis() - loadStart > 10000L) {
                loadRewardAd(adData, listener, true);
            }else {
                listener.error("2005", adData);
                updateListener(true ,listener , adData);
            }
        }
        UnityNative.OnEvent(getVideoType() + "_LOAD_SHOW");
    }

    @Override
    public void showVideo(Activity activity, AdData adData, XSAdSdk.OnAdShowListner listner) {
        // The activity argument is ignored; the show always uses AdVideoHelper.mainActivity.
        showRewardedVideo(adData, listner);
    }

    @Override
    public void preLoad() {
        clearPlay();
        loadRewardAd(null, null, false);
    }

    @Override
    public AdStatusInfo checkAdStatus() {
        GMRewardAd gmRewardAd = getReadyReward();
        double ecpm = 0;
        boolean hasReady = false;
        if(gmRewardAd != null) {
            hasReady = true;
            ecpm = checkECPM(gmRewardAd);
        }
        return new AdStatusInfo(hasReady, loading, ecpm);
    }

    private synchronized void onAdLoadStart() {
        // Keeps the earliest start within a window, so the time reported on cache counts from the
        // first attempt; synchronized covers this check-then-set.
        if (loadStart == 0) {
            loadStart = System.currentTimeMillis();
        }
        UnityNative.OnEvent(getVideoType() + "_LOAD_START");
    }
}

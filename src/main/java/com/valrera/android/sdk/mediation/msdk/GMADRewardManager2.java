/*
 * Runs the same load-and-show cycle as GMADRewardManager for the second reward placement,
 * reporting under the type GMReward2. loadRewardAd builds a GMRewardAd whose AdLoadListener
 * updates the shared loading flag, loadStart window and failed-ad list. showRewardedVideo plays a
 * ready ad with an AdPlayListener that notifies the caller and preloads the next one. When none is
 * ready, the caller is parked via updateListener and waitForPlay so onRewardVideoCached can show
 * the ad later. checkAdStatus returns readiness, the loading flag and a reflected eCPM.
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

public class GMADRewardManager2 implements IAdVideoService {

    private static GMADRewardManager2 adManager;

    /**
     * Epoch milliseconds at which the current load window opened, 0 when closed; loads are refused
     * until more than 10000 ms have elapsed from it.
     */
    private volatile long loadStart = 0;//当前时间

    private Handler handler = new Handler(Looper.getMainLooper());

    private AdData adData;

    private XSAdSdk.OnAdShowListner listener;

    private volatile boolean waitForPlay = false;

    /**
     * Set when an AdLoadListener is constructed and cleared by any load callback or the 30000 ms
     * timeout; while set, getReadyReward returns null.
     */
    private boolean loading;

    /**
     * Pending and loaded ads not yet shown, oldest first; copy-on-write so iteration survives
     * removals made by callbacks.
     */
    private List<GMRewardAd> mRewardVideoAds = new CopyOnWriteArrayList<>();

    /**
     * Failed loads kept until the next successful load, when clearFailedAd destroys them and takes
     * them out of mRewardVideoAds.
     */
    private List<GMRewardAd> mFailedAds = new ArrayList<>();

    @Override
    public String getVideoType() {
        return "GMReward2";
    }

    public static GMADRewardManager2 getInstance(){
        if(adManager == null) {
            adManager = new GMADRewardManager2();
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
        // Requires no ready ad and an expired window: loadStart 0 always passes, while a load
        // begun 3000 ms ago fails because 3000 is not above 10000, and then the parked caller is
        // not replaced.
        if(getReadyReward() == null && (System.currentTimeMillis() - loadStart > 10000L)) {
            GMRewardAd rewardAd = new GMRewardAd(AdVideoHelper.mainActivity.get(), GMAdID.getReward2AdId());
            // Constructing AdLoadListener before loadAd runs sets loading and arms the timeout
            // ahead of any callback.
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
            GMADRewardManager2.this.loading = true;
            // Removing every pending message leaves only this load's 30000 ms timeout.
            GMADRewardManager2.this.handler.removeCallbacksAndMessages(null);
            GMADRewardManager2.this.handler.postDelayed(this::onLoadTimeout, 30000L);
        }

        // Clears the loading flag if no load callback arrives in time
        private void onLoadTimeout() {
            GMADRewardManager2.this.loading = false;
        }

        @Override
        public void onRewardVideoAdLoad() {
            GMADRewardManager2.this.loading = false;
            GMADRewardManager2.this.handler.removeCallbacksAndMessages(null);
            // Dropping this ad from the failed list first keeps clearFailedAd from destroying it;
            // all other failed ads are then destroyed.
            GMADRewardManager2.this.mFailedAds.remove(rewardAd);
            GMADRewardManager2.this.clearFailedAd();
            UnityNative.OnEvent(GMADRewardManager2.this.getVideoType() + "_LOAD_OVER");

        }

        @Override
        public void onRewardVideoCached() {
            GMADRewardManager2.this.loading = false;
            GMADRewardManager2.this.handler.removeCallbacksAndMessages(null);

            // loading must already be false here, or getReadyReward would hide this ad from
            // showRewardedVideo; the parked caller is used and cleared.
            if(waitForPlay){
                GMADRewardManager2.this.showRewardedVideo(GMADRewardManager2.this.adData, GMADRewardManager2.this.listener);
            }
            // For example loadStart 2000 and now 9000 report 7000 ms; resetting loadStart
            // afterwards reopens the gate for the next load.
            long useTime = System.currentTimeMillis() - GMADRewardManager2.this.loadStart;
            UnityNative.OnEvent("ADLOAD_REWARD_TIME:" + GMAdID.getReward2AdId() + ":" + useTime);
            GMADRewardManager2.this.loadStart = 0;
        }

        @Override
        public void onRewardVideoLoadFail(AdError adError) {
            GMADRewardManager2.this.loading = false;
            GMADRewardManager2.this.handler.removeCallbacksAndMessages(null);
            GMADRewardManager2.this.loadStart = 0;
            if (GMADRewardManager2.this.listener != null) {
                //这里是failed,客户端是error
                GMADRewardManager2.this.listener.error(adError.code + "", GMADRewardManager2.this.adData);
            }
            // Left in mRewardVideoAds undestroyed until a later successful load runs
            // clearFailedAd.
            GMADRewardManager2.this.mFailedAds.add(rewardAd);
        }
    }

    /**
     * Keeps its own caller and adData since the manager's parked fields are cleared before the
     * show starts.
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
                        // Utils.getFloatValue result over 100, e.g. 2500 gives 25.0; written as
                        // bidding only for request bidding types 1 and 2, while the network ID is
                        // set in both cases.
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
            // Resetting loadStart skips the 10000 ms wait so the next ad loads during playback;
            // the null arguments clear any parked caller.
            GMADRewardManager2.this.loadStart = 0;
            GMADRewardManager2.this.loadRewardAd(null, null, false);
        }

        @Override
        public void onRewardedAdShowFail(AdError adError) {
            if(listner != null) {
                listner.error(adError.code + "", adData);
            }
            // The ad was already taken off the list in showRewardedVideo; it is destroyed and a
            // replacement started.
            cleanRewardAd(rewardAd);
            GMADRewardManager2.this.loadRewardAd(null, null, false);
        }

        @Override
        public void onRewardClick() {

        }

        @Override
        public void onRewardedAdClosed() {
            if(listner != null) {
                // Reward goes out on close, granted only if onRewardVerify confirmed it.
                listner.reward(rewardVerify, adData);
            }
            cleanRewardAd(rewardAd);
        }

        @Override
        public void onVideoComplete() {

        }

        @Override
        public void onVideoError() {
            // Sends "-1" without destroying the ad; destruction happens on close or show failure.
            if(listner != null) {
                listner.error("-1", adData);
            }
        }

        @Override
        public void onSkippedVideo() {

        }
    }

    /**
     * Reads a list through a reflected field of GMRewardAd and a reflected method, and returns the
     * first TTBaseAd's preEcpm over 100; an exception or empty list yields 0.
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
        // A pending load hides every ad, even one ready earlier; otherwise the oldest ready ad is
        // returned.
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
            updateListener(false, null, null);
            // Clearing parked state and removing the ad before posting stops a second call or
            // onRewardVideoCached from reusing it.
            mRewardVideoAds.remove(readyReward);
            AdVideoHelper.mainActivity.get().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    readyReward.setRewardAdListener(new AdPlayListener(adData, listener, readyReward));
                    readyReward.showRewardAd(AdVideoHelper.mainActivity.get());
                }
            });
        } else {
            // If the window has expired, a load is started that shows on cache; if not, the caller
            // is sent "2005" immediately but stays parked with waitForPlay true and may still get
            // the ad once it caches.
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
        // Ignores the passed activity and shows on AdVideoHelper.mainActivity.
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
        // Only the first start in a window is kept, so the cached-time event measures from it;
        // synchronized covers the check and set.
        if (loadStart == 0) {
            loadStart = System.currentTimeMillis();
        }
        UnityNative.OnEvent(getVideoType() + "_LOAD_START");
    }
}

/*
 * Manages full-screen video ads from the mediation SDK. It loads ads into a list, hands the first
 * ready one to a caller, and refills the list after each show. loadRewardAd starts a load only
 * when no ready ad exists and the last load stamp is over 10 seconds old. AdLoadListener then
 * clears the loading flag and discards earlier failed ads; if a show was requested while waiting,
 * it calls showFullVideo with the stored caller. showFullVideo attaches an AdPlayListener that
 * reports show, error and close to its own caller, destroys the ad and starts the next load. The
 * loadStart stamp, loading flag, waitForPlay flag and stored listener are shared by all these
 * callbacks.
 */
package com.valrera.android.sdk.mediation.msdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;

import bykvm_19do.bykvm_19do.bykvm_if122.bykvm_new1.o;

import com.bytedance.msdk.api.AdError;
import com.bytedance.msdk.api.GMAdEcpmInfo;
import com.bytedance.msdk.api.reward.RewardItem;
import com.bytedance.msdk.api.v2.ad.fullvideo.GMFullVideoAd;
import com.bytedance.msdk.api.v2.ad.fullvideo.GMFullVideoAdListener;
import com.bytedance.msdk.api.v2.ad.fullvideo.GMFullVideoAdLoadCallback;
import com.bytedance.msdk.api.v2.slot.GMAdOptionUtil;
import com.bytedance.msdk.api.v2.slot.GMAdSlotFullVideo;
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

public class GMADFullManager implements IAdVideoService {

    private static GMADFullManager adManager;
    /**
     * Milliseconds of the first load in the current cycle, or 0 when none is pending. Loads are
     * refused until it is more than 10 s old, so 0 always lets one through.
     */
    private volatile long loadStart = 0;//广告加载状态
    /**
     * Runs the 30 s load timeout on the main thread; its queue is always cleared wholesale, so at
     * most one timeout is pending.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    private volatile boolean waitForPlay = false;//是否等待播放，在点击请求后，如果无法准备好，会回调通知用户，当视频ready后，直接播放视频

    /**
     * Caller that load callbacks report to. It is set together with adData and waitForPlay only
     * through updateListener, and is nulled when a show starts or a preload begins.
     */
    private XSAdSdk.OnAdShowListner listener;
    private AdData adData;

    /**
     * Copy-on-write, so getReadyReward can iterate while callbacks add or remove ads without a
     * ConcurrentModificationException.
     */
    private List<GMFullVideoAd> mFullVideoAds = new CopyOnWriteArrayList<>();
    /**
     * Holds ads whose load failed. They stay in mFullVideoAds until a later successful load
     * destroys them.
     */
    private List<GMFullVideoAd> mFailedAds = new ArrayList<>();

    /**
     * Lazily creates the shared instance on first call and returns it thereafter; all load, show
     * and caller state lives on it.
     */
    public static GMADFullManager getInstance() {
        if (adManager == null) {
            adManager = new GMADFullManager();
        }
        return adManager;
    }


    /**
     * Returns the ad's eCPM divided by 100, or 0 when the lookup finds no entries or throws. It
     * reads the field named b of the ad and invokes q on that object to get a list of TTBaseAd,
     * then passes the first entry to o.a. For example, if getFloatValue yields 1500, the result is
     * 15.0. Any exception, including a missing class or member, is swallowed.
     */
    private double checkECPM(GMFullVideoAd rewardAd) {
        try {
            Class clazz = Class.forName("com.bytedance.msdk.core.corelogic.d");

            Method listMethod = clazz.getDeclaredMethod("q");
            listMethod.setAccessible(true);

            Field bField = GMFullVideoAd.class.getDeclaredField("b");
            bField.setAccessible(true);

            Object result = bField.get(rewardAd);
            List<TTBaseAd> list = (List<TTBaseAd>) listMethod.invoke(result);
            if (list != null && !list.isEmpty()) {
                TTBaseAd ttBaseAd = list.get(0);
                GMAdEcpmInfo rewardAdInfo = o.a(ttBaseAd, true);
                return Utils.getFloatValue(rewardAdInfo.getPreEcpm())/100;
            }
        } catch (Exception e) {
        }
        return 0;
    }


    /**
     * Returns the first ad in list order whose isReady is true, or null. While a load is in flight
     * it returns null, so checkAdStatus reports not ready and showFullVideo takes the waiting path
     * even if an older ready ad is held.
     */
    private GMFullVideoAd getReadyReward() {
        if (loading) {
            return null;
        }

        for (GMFullVideoAd ad : mFullVideoAds) {
            if (ad.isReady())
                return ad;
        }
        return null;
    }

    /**
     * True from the construction of an AdLoadListener until that load succeeds, fails or its 30 s
     * timeout fires.
     */
    private boolean loading;

    /**
     * Starts one load unless a ready ad is cached or the previous load began under 10 s ago; in
     * both skipped cases the stored caller and waitForPlay stay unchanged. For example, with
     * loadStart 0 the difference is the whole clock value, so the load starts.
     */
    public void loadRewardAd(AdData data, XSAdSdk.OnAdShowListner listner, boolean waitForPlay) {
        if (getReadyReward() != null)//有缓存
            return;

        if (System.currentTimeMillis() - loadStart > 10 * 1000) {
            GMFullVideoAd fullVideoAd = new GMFullVideoAd(AdVideoHelper.mainActivity.get(), GMAdID.getFullAdId());
            // The AdLoadListener constructor runs before loadAd, so loading is set and the timeout
            // posted before any callback can arrive.
            fullVideoAd.loadAd(getAdSlot(), new AdLoadListener(fullVideoAd));
            // Stamps loadStart only if it is 0, so repeated loads within one cycle keep the
            // earliest time.
            onAdLoadStart();
            mFullVideoAds.add(fullVideoAd);

            updateListener(waitForPlay, listner, data);
        }
    }

    /**
     * Reports readiness and the loading flag; the eCPM comes from checkECPM only for a ready ad
     * and is 0 otherwise.
     */
    @Override
    public AdStatusInfo checkAdStatus() {
        GMFullVideoAd ad = getReadyReward();
        double ecpmValue = 0;
        boolean isReady=false;
        if(ad!=null){
            isReady=true;
            ecpmValue = checkECPM(ad);
        }
        return new AdStatusInfo(isReady, loading, ecpmValue);
    }

    @Override
    public void clearPlay() {
        updateListener(false,null,null);
    }

    @Override
    public String getVideoType() {
        return "GMFull1";
    }

    /**
     * Clears the stored caller first, so a background load reports failures to no one and never
     * auto-plays.
     */
    @Override
    public void preLoad() {
        clearPlay();
        loadRewardAd(null, null, false);
    }


    /**
     * Load callback bound to one ad. It updates the shared loading flag, timeout and loadStart,
     * and reports to the caller stored at callback time rather than one captured at load time.
     */
    private class AdLoadListener implements GMFullVideoAdLoadCallback {
        private GMFullVideoAd rewardAd;

        public AdLoadListener(GMFullVideoAd rewardAd) {
            this.rewardAd = rewardAd;
            loading = true;

            //如果超过30秒回调中没有返回，则将loading状态修改
            handler.removeCallbacksAndMessages(null);
            // Cancels any earlier timeout before posting this one; after 30 s without a callback,
            // loading is cleared so getReadyReward stops returning null.
            handler.postDelayed(() -> onLoadTimeout(), 30 * 1000);
        }

        private void onLoadTimeout() {
            loading = false;
        }

        /**
         * Cancels the timeout and takes this ad off the failed list, so only the other failed ads
         * are destroyed and removed from mFullVideoAds.
         */
        @Override
        public void onFullVideoAdLoad() {
            loading = false;
            handler.removeCallbacksAndMessages(null);
            mFailedAds.remove(rewardAd);
            clearFailedAd();
            UnityNative.OnEvent(getVideoType() + "_LOAD_OVER");

        }


        /**
         * Plays at once if a caller is waiting, then logs the milliseconds since loadStart and
         * resets it to 0 so the next load is not throttled.
         */
        @Override
        public void onFullVideoCached() {
            loading = false;
            handler.removeCallbacksAndMessages(null);
            if (waitForPlay) {
                showFullVideo(adData, listener);
            }

            UnityNative.OnEvent("ADLOAD_FULL_TIME:" + GMAdID.getFullAdId() + ":" + (System.currentTimeMillis() - loadStart));
            //通知android侧重置广告加载状态
            loadStart = 0;
        }

        /**
         * Sends the SDK error code to the stored caller, if any, and queues the ad for destruction
         * on the next successful load. Resetting loadStart lets the next request retry at once.
         */
        @Override
        public void onFullVideoLoadFail(AdError adError) {
            loading = false;
            handler.removeCallbacksAndMessages(null);
            loadStart = 0;
            if (listener != null) {
                listener.error("" + adError.code, adData);
            }
            mFailedAds.add(rewardAd);
        }
    }

    /**
     * Loops over mFailedAds while cleanRewardAd changes only mFullVideoAds, then empties the
     * failed list; exceptions are swallowed.
     */
    private void clearFailedAd() {
        try {
            for (GMFullVideoAd ad : mFailedAds) {
                cleanRewardAd(ad);
            }
            mFailedAds.clear();
        } catch (Exception e) {
        }
    }


    /**
     * Removal is a no-op for an ad that showFullVideo already took out; destroy is still called
     * and its exceptions ignored.
     */
    private void cleanRewardAd(GMFullVideoAd ad) {
        mFullVideoAds.remove(ad);
        try {
            ad.destroy();
        } catch (Exception e) {
        }
    }

    /**
     * Play callback bound to one shown ad and the caller that asked for it, independent of the
     * shared listener that showFullVideo clears.
     */
    private class AdPlayListener implements GMFullVideoAdListener {
        private AdData adData;
        private XSAdSdk.OnAdShowListner listner;
        private GMFullVideoAd rewardAd;

        public AdPlayListener(AdData adData, XSAdSdk.OnAdShowListner listner, GMFullVideoAd rewardAd) {
            this.adData = adData;
            this.listner = listner;
            this.rewardAd = rewardAd;
        }

        @Override
        public void onFullVideoAdClick() {
           //广告被点击
        }

        /**
         * Reports the pre-eCPM to AdVideoHelper and fills adData: bidding only for bidding types 1
         * or 2, the ad source id always. It then notifies the caller and starts loading the next
         * ad.
         */
        @Override
        public void onFullVideoAdShow() {
            if (rewardAd != null) {
                GMAdEcpmInfo ecpmInfo = rewardAd.getShowEcpm();
                if (ecpmInfo != null) {

//首先上报显示的ECPM
                    AdVideoHelper.getInstance().onVideoPlay(ecpmInfo.getPreEcpm());

                    if (adData != null) {
                        float ecpmValue = Utils.getFloatValue(ecpmInfo.getPreEcpm()) / 100;

                        if (ecpmInfo.getReqBiddingType() == 1
                                || ecpmInfo.getReqBiddingType() == 2) {
                            adData.setBidding("" + ecpmValue);
                        }
                        adData.setAdSourceId("" + ecpmInfo.getAdNetworkRitId());
                    }
                }

            }

            if(listner!=null){
                listner.startPlay(adData);
            }
            // Reset so the refill load below is not blocked by the 10 s window.
            loadStart = 0;
            loadRewardAd(null, null, false);

        }

        /**
         * Destroys the ad and tries a refill; loadStart is not reset here, so the refill runs only
         * if the stamp is 0 or older than 10 s.
         */
        @Override
        public void onFullVideoAdShowFail(@NonNull AdError adError) {
            if (listner != null) {
                listner.error("" + adError.code, adData);
            }
            cleanRewardAd(rewardAd);
            loadRewardAd(null, null, false);
        }

        /**
         * A close is reported as rewarded, then the ad is destroyed.
         */
        @Override
        public void onFullVideoAdClosed() {
            if (listner != null) {
                listner.reward(true, adData);
            }
            cleanRewardAd(rewardAd);
        }

        /**
         * Reports code -1 without destroying the ad.
         */
        @Override
        public void onVideoError() {
            if (listner != null)
                listner.error("-1", adData);
        }

        @Override
        public void onRewardVerify(@NonNull RewardItem rewardItem) {
        }

        @Override
        public void onSkippedVideo() {
        }

        @Override
        public void onVideoComplete() {
        }
    }


    /**
     * With a ready ad, it clears the stored caller so a later cached callback cannot replay this
     * show. It also removes the ad from the list so it is not handed out twice, and shows it on
     * the UI thread. Without one, it either starts a waiting load, or, if a load began under 10 s
     * ago, reports 2005 and marks the caller as waiting so that load plays when cached. The
     * listener is dereferenced without a check on that path.
     */
    public void showFullVideo(AdData adData, XSAdSdk.OnAdShowListner listener) {
        GMFullVideoAd readyAd = getReadyReward();
        if (readyAd != null) {
            updateListener(false,null,null);
            mFullVideoAds.remove(readyAd);

            AdVideoHelper.mainActivity.get().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    readyAd.setFullVideoAdListener(new AdPlayListener(adData, listener, readyAd));
                    readyAd.showFullAd(AdVideoHelper.mainActivity.get());
                }
            });
            return;

        } else {
            if (System.currentTimeMillis() - loadStart > 10 * 1000) {
                loadRewardAd(adData, listener, true);
            } else {
                listener.error("2005", adData);
                updateListener(true , listener, adData);
            }
        }
        // Reached only when no ad was ready, since the ready path returns first.
        UnityNative.OnEvent(getVideoType()+"_LOAD_SHOW");
    }

    @Override
    public void showVideo(Activity activity, AdData adData, XSAdSdk.OnAdShowListner listener) {
        showFullVideo(adData, listener);
    }

    /**
     * Built fresh for each load: user ID from the phone ID, orientation 1, sound on for the slot
     * and the GDT option.
     */
    private GMAdSlotFullVideo getAdSlot() {
        GMAdSlotFullVideo adSlotFullVideo = new GMAdSlotFullVideo.Builder()
                //user parameters
                .setUserID(UnityNative.getPhoneID())//用户id,必传参数
                .setOrientation(1)//必填参数，期望视频的播放方向：GMAdConstant.VERTICAL 或 GMAdConstant.HORIZONTAL
                .setMuted(false)
                //optional setting
                //----------------------------配置广点通信息-------------------------------------------------
                .setGMAdSlotGDTOption(GMAdOptionUtil.getGMAdSlotGDTOption()
                        .setGDTAutoPlayMuted(false)
                        .build())
                .build();
        return adSlotFullVideo;
    }

    /**
     * Sets all three shared fields together; a call here replaces whichever caller was waiting.
     */
    public void updateListener(boolean waitForPlay, XSAdSdk.OnAdShowListner listener,AdData adData) {
        this.waitForPlay = waitForPlay;
        this.listener = listener;
        this.adData = adData;
    }


    /**
     * The synchronized check-and-set keeps the first stamp of a cycle; the start event is logged
     * on every call.
     */
    private synchronized void onAdLoadStart() {
        if (loadStart == 0) {
            loadStart = System.currentTimeMillis();
        }
        UnityNative.OnEvent(getVideoType() + "_LOAD_START");
    }

}

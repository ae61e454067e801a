/*
 * Manages interstitial full-screen ads from the mediation SDK. It loads ads into a list, shows the
 * first ready ad and refills the list after each show. loadRewardAd throttles loads with a 10
 * second loadStart window. When an ad is cached, AdLoadListener destroys earlier failed ads and,
 * if a show was requested during loading, calls showInterstitial with the stored caller.
 * showInterstitial attaches an AdPlayListener that fills eCPM data, notifies the caller and
 * destroys the ad on close or show failure. There is no loading flag or timeout, so readiness
 * depends only on each ad's isReady.
 */
package com.valrera.android.sdk.mediation.msdk;

import android.app.Activity;
import android.support.annotation.NonNull;

import com.bytedance.msdk.api.AdError;
import com.bytedance.msdk.api.GMAdEcpmInfo;
import com.bytedance.msdk.api.reward.RewardItem;
import com.bytedance.msdk.api.v2.ad.interstitialFull.GMInterstitialFullAd;
import com.bytedance.msdk.api.v2.ad.interstitialFull.GMInterstitialFullAdListener;
import com.bytedance.msdk.api.v2.ad.interstitialFull.GMInterstitialFullAdLoadCallback;
import com.bytedance.msdk.api.v2.slot.GMAdOptionUtil;
import com.bytedance.msdk.api.v2.slot.GMAdSlotInterstitialFull;
import com.valrera.android.sdk.bean.AdData;
import com.valrera.android.sdk.mediation.AdVideoHelper;
import com.valrera.android.sdk.mediation.IAdInterService;
import com.valrera.android.sdk.utils.UnityNative;
import com.valrera.android.xsbusi.XSAdSdk;
import com.valrera.android.xsbusi.utils.Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class GMADInterstitialManager implements IAdInterService {


    private static GMADInterstitialManager adManager;
    /**
     * Milliseconds of the first load in the current cycle, or 0 when none is pending; loads are
     * refused while it is under 10 s old.
     */
    private volatile long loadStart = 0;//广告加载状态
    private volatile boolean waitForPlay = false;//是否等待播放，在点击请求后，如果无法准备好，会回调通知用户，当视频ready后，直接播放视频

    /**
     * Caller that load callbacks report to, set only through updateListener and nulled when a show
     * starts.
     */
    private XSAdSdk.OnAdShowListner listener;
    private AdData adData;

    /**
     * Copy-on-write, so getReadyReward can iterate while callbacks add or remove ads.
     */
    private List<GMInterstitialFullAd> mInterstitialAds = new CopyOnWriteArrayList<>();
    /**
     * Ads whose load failed. Each is destroyed and removed from mInterstitialAds on the next
     * cached callback, except the ad that just cached.
     */
    private List<GMInterstitialFullAd> mFailedAds = new ArrayList<>();

    /**
     * Lazily creates the shared instance on first call and returns it thereafter.
     */
    public static GMADInterstitialManager getInstance() {
        if (adManager == null) {
            adManager = new GMADInterstitialManager();
        }
        return adManager;
    }

    /**
     * Returns the first ad in list order whose isReady is true, or null; an in-flight load does
     * not block it.
     */
    private GMInterstitialFullAd getReadyReward() {
        for (GMInterstitialFullAd ad : mInterstitialAds) {
            if (ad.isReady())
                return ad;
        }
        return null;
    }


    /**
     * Starts one load unless a ready ad is cached or the previous load began under 10 s ago;
     * skipped calls leave the stored caller unchanged.
     */
    public void loadRewardAd(AdData data, XSAdSdk.OnAdShowListner listner, boolean waitForPlay) {
        if (getReadyReward() != null)//有缓存
            return;

        if (System.currentTimeMillis() - loadStart > 10 * 1000) {
            GMInterstitialFullAd mInsFullScreenVideoAd = new GMInterstitialFullAd(AdVideoHelper.mainActivity.get(), GMAdID.getInterAdId());
            mInsFullScreenVideoAd.loadAd(getAdSlot(AdVideoHelper.mainActivity.get()), new AdLoadListener(mInsFullScreenVideoAd));
            // Stamps loadStart only if it is 0, so the earliest start of a cycle is kept.
            onAdLoadStart();
            mInterstitialAds.add(mInsFullScreenVideoAd);

            updateListener(waitForPlay, listner, data);
        }
    }


    @Override
    public void show(Activity activity, AdData adData, XSAdSdk.OnAdShowListner listener) {
        showInterstitial(activity, adData, listener);
    }

    /**
     * Load callback bound to one ad; it reports to whichever caller is stored when the callback
     * fires.
     */
    private class AdLoadListener implements GMInterstitialFullAdLoadCallback {
        private GMInterstitialFullAd rewardAd;

        public AdLoadListener(GMInterstitialFullAd rewardAd) {
            this.rewardAd = rewardAd;

        }


        /**
         * Only logs; failed-ad cleanup waits for the cached callback.
         */
        @Override
        public void onInterstitialFullAdLoad() {
            UnityNative.OnEvent("GMINTER_LOAD_OVER");
        }

        /**
         * Plays for a waiting caller first, then resets loadStart so the next load is not
         * throttled. The ad is taken off the failed list before the others are destroyed.
         */
        @Override
        public void onInterstitialFullCached() {
//步骤三缓存成功后展示广告
            if (waitForPlay) {
                showInterstitial(AdVideoHelper.mainActivity.get(), adData, listener);
            }
//通知android侧重置广告加载状态
            loadStart = 0;
            mFailedAds.remove(rewardAd);
            clearFailedAd();
        }

        /**
         * Resets loadStart so a retry can start at once, reports the error code to the stored
         * caller if any, and queues the ad for later destruction.
         */
        @Override
        public void onInterstitialFullLoadFail(@NonNull AdError adError) {
            loadStart = 0;
            if (listener != null) {
                listener.error("" + adError.code, adData);
            }
            mFailedAds.add(rewardAd);
        }
    }


    /**
     * Removal is a no-op for an ad that showInterstitial already took out; destroy is still called
     * and its exceptions ignored.
     */
    private void cleanRewardAd(GMInterstitialFullAd ad) {
        mInterstitialAds.remove(ad);
        try {
            ad.destroy();
        } catch (Exception e) {
        }
    }

    /**
     * Loops over mFailedAds while cleanRewardAd changes only mInterstitialAds, then empties the
     * failed list; exceptions are swallowed.
     */
    private void clearFailedAd() {
        try {
            for (GMInterstitialFullAd ad : mFailedAds) {
                cleanRewardAd(ad);
            }
            mFailedAds.clear();
        } catch (Exception e) {
        }
    }

    /**
     * Play callback bound to one shown ad and the caller that requested it.
     */
    private class AdPlayListener implements GMInterstitialFullAdListener {
        private AdData adData;
        private XSAdSdk.OnAdShowListner listner;
        private GMInterstitialFullAd rewardAd;

        public AdPlayListener(AdData adData, XSAdSdk.OnAdShowListner listner, GMInterstitialFullAd rewardAd) {
            this.adData = adData;
            this.listner = listner;
            this.rewardAd = rewardAd;
        }

        /**
         * eCPM data and adShow happen only when a caller is attached. Bidding is set only for
         * bidding types 1 or 2; for example, if getFloatValue yields 1500, it is set to 15.0. The
         * loadStart reset and refill always happen.
         */
        @Override
        public void onInterstitialFullShow() {
            if (listner != null) {

                if (rewardAd != null) {
                    GMAdEcpmInfo ecpmInfo = rewardAd.getShowEcpm();
                    if(ecpmInfo!=null) {
                        if (adData != null) {
                            if (ecpmInfo.getReqBiddingType() == 1
                                    || ecpmInfo.getReqBiddingType() == 2) {
                                float ecpmValue = Utils.getFloatValue(ecpmInfo.getPreEcpm()) / 100;
                                adData.setBidding("" + ecpmValue);
                            }
                            adData.setAdSourceId("" + ecpmInfo.getAdNetworkRitId());
                        }
                    }
                }
                listner.adShow(adData);
            }
            loadStart = 0;
            loadRewardAd(null, null, false);
        }

        @Override
        public void onAdOpened() {
        }

        @Override
        public void onAdLeftApplication() {
        }

        /**
         * A close is reported as rewarded, then the ad is destroyed.
         */
        @Override
        public void onInterstitialFullClosed() {
//步骤四：插屏广告关闭回调
            if (listner != null) {
                listner.reward(true, adData);
            }
            cleanRewardAd(rewardAd);
        }

        /**
         * Destroys the ad and tries a refill, which is still subject to the 10 s window since
         * loadStart is not reset.
         */
        @Override
        public void onInterstitialFullShowFail(@NonNull AdError adError) {
            if (listner != null)
                listner.error("" + adError.code, adData);
            cleanRewardAd(rewardAd);
            loadRewardAd(null, null, false);
        }

        @Override
        public void onInterstitialFullClick() {
        }

        @Override
        public void onVideoError() {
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
     * With a ready ad, clears the stored caller, removes the ad so it is not shown twice, and
     * shows it on the UI thread with the given activity. Otherwise it starts a waiting load, or,
     * within 10 s of the last start, reports 2005 and marks the caller as waiting. That branch
     * dereferences the listener without a check.
     */
    public void showInterstitial(Activity activity, AdData adData, XSAdSdk.OnAdShowListner listener) {
        GMInterstitialFullAd readyAd = getReadyReward();
        if (readyAd != null) {
            updateListener(false, null, null);
            mInterstitialAds.remove(readyAd);

            AdVideoHelper.mainActivity.get().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    readyAd.setAdInterstitialFullListener(new AdPlayListener(adData, listener, readyAd));
                    readyAd.showAd(activity);
                }
            });
            return;

        } else {
            if (System.currentTimeMillis() - loadStart > 10 * 1000) {
                loadRewardAd(adData, listener, true);
            } else {
                listener.error("2005", adData);
                updateListener(true, listener, adData);
            }
        }
        // Reached only when no ad was ready.
        UnityNative.OnEvent("GMINTER_LOAD_SHOW");
    }


    /**
     * Built for each load. The expected image size is 360 by 540, since 360 × 600 / 400 = 540, a
     * 2:3 width-to-height ratio.
     */
    private GMAdSlotInterstitialFull getAdSlot(Activity activity) {
        GMAdSlotInterstitialFull adSlotInterstitialFull = new GMAdSlotInterstitialFull.Builder()
                //----------------------------配置广点通信息-------------------------------------------------
                .setGMAdSlotGDTOption(GMAdOptionUtil.getGMAdSlotGDTOption()
                        .setGDTAutoPlayMuted(false)
                        .build())
                //----------------------------配置穿山甲信息-------------------------------------------------
                //传入期望展示的宽高
//               ** 穿山甲广告拉取时需要指定的期望view的宽高，view宽高比例与最终广告播放的素材尺寸比例越接近,用户体验越好
//               ** 具体设置的期望宽度，对最终拉回的广告并无影响，需要高于具体广告位的最小宽低，过小会导致无广告返回。
                .setMuted(false)
                .setImageAdSize(360, (int) (360 * 600f / 400f))
                .setOrientation(1)//设置视频播放期间屏幕方向，
                //user parameters
                .setUserID(UnityNative.getPhoneID())//用户id,必填
                .build();
        return adSlotInterstitialFull;
    }


    /**
     * Sets all three shared fields together, replacing any waiting caller.
     */
    public void updateListener(boolean waitForPlay, XSAdSdk.OnAdShowListner listener, AdData adData) {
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
        UnityNative.OnEvent("GMINTER_LOAD_START");
    }

}

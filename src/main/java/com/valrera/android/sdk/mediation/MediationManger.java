/*
 * Chooses between two mediation SDKs, GMMediationAdSdk and ATSDK, and hands out the matching ad
 * managers. The choice is read once from InitConfigService and cached in MEDIA_SUPPORT, so the
 * factory methods, the splash flow and adPreLoad agree for the life of the process. initMediation
 * initializes both SDKs whatever the choice. Any value other than the GM one, including an
 * unexpected one, falls back to the AT managers.
 */
package com.valrera.android.sdk.mediation;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.view.ViewGroup;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.ATSDK;
import com.anythink.splashad.api.ATSplashAd;
import com.anythink.splashad.api.ATSplashAdExtraInfo;
import com.anythink.splashad.api.ATSplashAdListener;
import com.bytedance.msdk.api.AdError;
import com.bytedance.msdk.api.v2.GMAdConfig;
import com.bytedance.msdk.api.v2.GMMediationAdSdk;
import com.bytedance.msdk.api.v2.ad.splash.GMSplashAd;
import com.bytedance.msdk.api.v2.ad.splash.GMSplashAdListener;
import com.bytedance.msdk.api.v2.ad.splash.GMSplashAdLoadCallback;
import com.bytedance.msdk.api.v2.slot.GMAdSlotSplash;
import com.valrera.android.sdk.mediation.msdk.GMADFullManager;
import com.valrera.android.sdk.mediation.msdk.GMADInterstitialManager;
import com.valrera.android.sdk.mediation.msdk.GMADRewardManager;
import com.valrera.android.sdk.mediation.msdk.GMADRewardManager2;
import com.valrera.android.sdk.mediation.topon.ATADFullManager;
import com.valrera.android.sdk.mediation.topon.ATADInterstitialManager;
import com.valrera.android.sdk.mediation.topon.ATADRewardManager;
import com.valrera.android.sdk.mediation.topon.ATADRewardManager2;
import com.valrera.android.sdk.utils.UnityNative;
import com.valrera.android.sdk.utils.UtilsHelper;
import com.valrera.android.xsbusi.ServiceManager;
import com.valrera.android.xsbusi.service.InitConfigService;

public class MediationManger {

    private static final int MEDIATION_SUPPORT_TOPON = 0;
    private static final int MEDIATION_SUPPORT_MSDK = 1;

    /**
     * -1 means not read yet; the config value is fetched on first use and not refreshed.
     */
    private static int MEDIA_SUPPORT = -1;


    public static void initMediation(Context context) {
        String appId = "YOUR_GM_APP_ID";
        // The GM initializer gets the application context, while ATSDK.init receives the context
        // as given.
        GMMediationAdSdk.initialize(context.getApplicationContext(),
                new GMAdConfig.Builder().setAppId(appId).setAppName(UtilsHelper.getAppName(context)).build());
        ATSDK.init(context, "YOUR_TOPON_APP_ID", "YOUR_TOPON_APP_KEY");
    }

    public static int getMediationSupport() {
        // If the config itself returns -1, the lookup repeats on every call.
        if (MEDIA_SUPPORT == -1) {
            MEDIA_SUPPORT = ServiceManager.getService(InitConfigService.class).getMediation();
        }
        return MEDIA_SUPPORT;
    }

    public static IAdVideoService getFullInstance() {
        // Only the exact GM value selects the GM managers; any other value, such as 0 or 5,
        // selects the AT one.
        if (getMediationSupport() == MEDIATION_SUPPORT_MSDK) {
            return GMADFullManager.getInstance();
        } else {
            return ATADFullManager.getInstance();
        }
    }

    public static IAdVideoService getReward1Instance() {
        if (getMediationSupport() == MEDIATION_SUPPORT_MSDK) {
            return GMADRewardManager.getInstance();
        } else {
            return ATADRewardManager.getInstance();
        }
    }

    public static IAdVideoService getReward2Instance() {
        if (getMediationSupport() == MEDIATION_SUPPORT_MSDK) {
            return GMADRewardManager2.getInstance();
        } else {
            return ATADRewardManager2.getInstance();
        }
    }

    public static IAdInterService getInterInstance() {
        if (getMediationSupport() == MEDIATION_SUPPORT_MSDK) {
            return GMADInterstitialManager.getInstance();
        } else {
            return ATADInterstitialManager.getInstance();
        }
    }

    /**
     * The caller's ATSplashAdListener receives callbacks from either SDK. On the GM path, events
     * are translated and pass null for ad info and errors.
     */
    public static void showSplashAd(Activity activity, ViewGroup container, ATSplashAdListener listener) {
        if (getMediationSupport() == MEDIATION_SUPPORT_MSDK) {
            GMSplashAd gmSplashAd = new GMSplashAd(activity, "YOUR_GM_SPLASH_UNIT_ID");
            // Load options: a 1080x1920 image size, preload on, sound on and a 5 second timeout (5
            // * 1000 ms).
            GMAdSlotSplash gmAdSlotSplash = new GMAdSlotSplash.Builder()
                    .setImageAdSize(1080, 1920)
                    .setSplashPreLoad(true)
                    .setMuted(false)
                    .setTimeOut(5 * 1000)
                    .setSplashButtonType(1)
                    .setDownloadType(1)
                    .build();
            gmSplashAd.setAdSplashListener(new GMSplashAdListener() {
                @Override
                public void onAdClicked() {
                    listener.onAdClick(null);
                }

                @Override
                public void onAdShow() {
                    listener.onAdShow(null);
                    UnityNative.OnEvent("GMSPLASH_SHOW");
                }

                @Override
                public void onAdShowFail(@NonNull AdError adError) {
                    // A show failure is reported as a no-ad error, so the caller handles it like a
                    // failed load.
                    listener.onNoAdError(null);
                }

                @Override
                public void onAdDismiss() {
                    listener.onAdDismiss(null, null);
                }

                @Override
                public void onAdSkip() {
                    // A skip is reported as a normal dismiss, so the caller cannot tell the two
                    // apart.
                    listener.onAdDismiss(null, null);
                }
            });
            UnityNative.OnEvent("GMSPLASH_LOAD_START");
            gmSplashAd.loadAd(gmAdSlotSplash, new GMSplashAdLoadCallback() {
                @Override
                public void onSplashAdLoadSuccess() {
                    // Reports the load with false, the same flag value the AT branch forwards,
                    // then shows into the container at once. The load-over event fires after
                    // showAd.
                    listener.onAdLoaded(false);
                    gmSplashAd.showAd(container);
                    UnityNative.OnEvent("GMSPLASH_LOAD_OVER");
                }

                @Override
                public void onSplashAdLoadFail(@NonNull AdError adError) {
                    listener.onNoAdError(null);
                }

                @Override
                public void onAdLoadTimeout() {
                    listener.onAdLoadTimeout();
                }
            });
            return;
        } else {
            final ATSplashWrapper splashWrapper = new ATSplashWrapper();
            ATSplashAd splashAd = new ATSplashAd(activity, "YOUR_TOPON_SPLASH_PLACEMENT_ID", new ATSplashAdListener() {
                @Override
                public void onAdLoaded(boolean b) {
                    // Only a false flag forwards the load and shows the ad. With true, nothing is
                    // forwarded or shown, but the load-over event is still logged.
                    if (!b) {
                        listener.onAdLoaded(b);
                        splashWrapper.splashAd.show(activity, container);

                    }
                    UnityNative.OnEvent("ATSPLASH_LOAD_OVER");
                }


                @Override
                public void onNoAdError(com.anythink.core.api.AdError adError) {
                    listener.onNoAdError(adError);
                }


                @Override
                public void onAdShow(ATAdInfo entity) {
                    listener.onAdShow(entity);
                    UnityNative.OnEvent("ATSPLASH_SHOW");
                }


                @Override
                public void onAdClick(ATAdInfo entity) {
                    listener.onAdClick(entity);
                }


                @Override
                public void onAdDismiss(ATAdInfo entity, ATSplashAdExtraInfo atSplashAdExtraInfo) {
                    // The splash extra info is dropped, and null is passed on.
                    listener.onAdDismiss(entity, null);
                }


                @Override
                public void onAdLoadTimeout() {
                    listener.onAdLoadTimeout();
                }
            });

            splashWrapper.splashAd = splashAd;
            // An ad the SDK already holds is shown at once without loading. Otherwise loadAd
            // starts, and onAdLoaded shows the ad.
            if (splashAd.isAdReady()) {
                splashAd.show(activity, container);//立即进行开屏展示

            } else {

                splashAd.loadAd();
            }
            // The load-start event is logged on both paths, including when a ready ad was shown
            // directly.
            UnityNative.OnEvent("ATSPLASH_LOAD_START");
        }

    }


    /**
     * A mutable holder lets the anonymous listener reach splashAd, which can be assigned only
     * after the listener has been built.
     */
    private static class ATSplashWrapper {
        public ATSplashAd splashAd;

    }

    /**
     * Warms all four ad slots of the selected SDK (two reward, full and interstitial).
     * AdVideoHelper.onGameStart calls it.
     */
    public static void adPreLoad(Activity activity) {
        if (getMediationSupport() == MEDIATION_SUPPORT_MSDK) {
            // The GM managers take nulls and false here, while the AT managers below take the
            // activity.
            GMADRewardManager.getInstance().loadRewardAd(null, null, false);
            GMADFullManager.getInstance().loadRewardAd(null, null, false);
            GMADRewardManager2.getInstance().loadRewardAd(null, null, false);
            GMADInterstitialManager.getInstance().loadRewardAd(null, null, false);
        } else {
            ATADRewardManager.getInstance().loadRewardAd(activity, null);
            ATADFullManager.getInstance().loadRewardAd(activity, null);
            ATADRewardManager2.getInstance().loadRewardAd(activity, null);
            ATADInterstitialManager.getInstance().loadRewardAd(activity, null);
        }
    }
}

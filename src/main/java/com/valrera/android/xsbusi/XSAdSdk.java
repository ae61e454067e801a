package com.valrera.android.xsbusi;

import android.app.Activity;
import android.os.SystemClock;

import com.valrera.android.sdk.bean.AdData;
import com.valrera.android.sdk.mediation.AdVideoHelper;
import com.valrera.android.sdk.mediation.IAdVideoService;
import com.valrera.android.sdk.mediation.MediationManger;
import com.valrera.android.xsbusi.bridge.BridgeHelper;
import com.valrera.android.xsbusi.service.InitConfigService;

/**
 * Shows the SDK's ads on the game activity that AdVideoHelper holds, and tells the caller how each
 * one went.
 */
public class XSAdSdk {

    /**
     * When the last rewarded video started, for the cool-down.
     */
    private static long lastPlayTime;

    /**
     * What the ad managers report of one show.
     */
    public interface OnAdShowListner {
        void error(String code, AdData data);

        void startPlay(AdData data);

        void reward(boolean rewarded, AdData data);

        void adShow(AdData data);
    }

    /**
     * What a caller of showAd hears: the video started, ended (closed with its reward), failed for
     * good or closed without its reward, or was refused inside the cool-down.
     */
    public interface VideoRewardCallback {
        void onAdPlay();

        void onAdOver();

        void onAdError();

        void onAdCD();
    }

    public static void onGameStart() {
        BridgeHelper.getBridge().setMainGameActivity(AdVideoHelper.mainActivity.get());
    }

    /**
     * "2005" only says a load is under way and the request stays parked; every other code is
     * final.
     */
    public static boolean isMindError(String code) {
        return !"2005".equals(code);
    }

    static Activity getGameActivity() {
        return AdVideoHelper.mainActivity == null ? null : AdVideoHelper.mainActivity.get();
    }

    private static OnAdShowListner listen(final VideoRewardCallback callback, final boolean rewarded) {
        return new OnAdShowListner() {
            @Override
            public void error(String code, AdData data) {
                if (isMindError(code) && callback != null) {
                    callback.onAdError();
                }
            }

            @Override
            public void startPlay(AdData data) {
                if (rewarded) {
                    lastPlayTime = SystemClock.elapsedRealtime();
                }
                if (callback != null) {
                    callback.onAdPlay();
                }
            }

            @Override
            public void reward(boolean granted, AdData data) {
                if (callback != null) {
                    if (granted) {
                        callback.onAdOver();
                    } else {
                        callback.onAdError();
                    }
                }
            }

            @Override
            public void adShow(AdData data) {
            }
        };
    }

    /**
     * Shows a rewarded or full-screen video, picked by AdVideoHelper. Inside the configured
     * cool-down after the last video it is refused with onAdCD, unless data ignores it.
     */
    public static void showAd(AdData data, VideoRewardCallback callback) {
        long coolDown = ServiceManager.getService(InitConfigService.class).getAdCd() * 1000L;
        if (!data.isCdIgnor() && lastPlayTime != 0 && SystemClock.elapsedRealtime() - lastPlayTime < coolDown) {
            callback.onAdCD();
            return;
        }
        IAdVideoService service = AdVideoHelper.getInstance().getAdVideoService(data);
        if (service == null) {
            callback.onAdError();
            return;
        }
        service.showVideo(getGameActivity(), data, listen(callback, true));
    }

    /**
     * Shows an interstitial for scene on the game activity; callback may be null.
     */
    public static void showInterVideo(String scene, VideoRewardCallback callback) {
        Activity activity = getGameActivity();
        if (activity == null) {
            if (callback != null) {
                callback.onAdError();
            }
            return;
        }
        showActivityInterstitial(activity, scene, callback);
    }

    public static void showActivityInterstitial(Activity activity, int source) {
        showActivityInterstitial(activity, source + "", null);
    }

    private static void showActivityInterstitial(Activity activity, String source, VideoRewardCallback callback) {
        AdData data = new AdData();
        data.setId(source);
        data.setSource(source);
        data.setType(AdVideoHelper.INTERSTITIAL);
        MediationManger.getInterInstance().show(activity, data, listen(callback, false));
    }
}

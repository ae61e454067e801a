/*
 * Picks which rewarded or full-screen video service should play next and keeps running eCPM
 * averages of played videos. getAdVideoService and getCachedVideoECPM poll both reward services
 * and the full service from MediationManger through getEcpmAndCheckService, which also preloads
 * idle services, and compare their eCPMs. onVideoPlay feeds each eCPM into a lifetime average and
 * a daily average stored in DataCenter; the daily average is reset when the formatted date
 * changes. onGameStart must run first, since it stores the activity that getAdVideoService needs
 * and starts preloading.
 */
package com.valrera.android.sdk.mediation;

import android.app.Activity;

import com.alibaba.fastjson.JSON;
import com.valrera.android.sdk.bean.AdData;
import com.valrera.android.xsbusi.ServiceManager;
import com.valrera.android.xsbusi.XSAdSdk;
import com.valrera.android.xsbusi.database.DataCenter;
import com.valrera.android.xsbusi.service.DeepService;
import com.valrera.android.xsbusi.service.InitConfigService;
import com.valrera.android.xsbusi.service.TimeService;
import com.valrera.android.xsbusi.utils.Utils;
import com.valrera.android.xsbusi.utils.XSSDKDebug;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.Date;

public class AdVideoHelper {
    private static AdVideoHelper adVideoHelper;
    /**
     * Days are compared only as strings in this two-digit-year pattern, so the daily reset fires
     * whenever the formatted text differs from the stored text.
     */
    private static final SimpleDateFormat sdf = new SimpleDateFormat("yy-MM-dd");
    private static final String KEY_ECPM_AVG = "ECPM_AVG";
    private static final String KEY_ECPM_COUNT = "ECPM_COUNT";

    private static final String KEY_DAILY_DATE = "ECPM_DAILY_DATE";
    private static final String KEY_DAILY_ECPM_AVG = "ECPM_DAILY_AVG";
    private static final String KEY_DAILY_ECPM_COUNT = "ECPM_DAILY_COUNT";

    public static final String REWARD_VIDEO = "reward_video";
    public static final String FULL_VIDEO = "full_video";
    public static final String NATIVE_AD = "native";
    public static final String FAKE_FULL = "fakefull";

    public static final String INTERSTITIAL = "interstitial";

    public static final String BANNER_AD = "banner";


    /**
     * Held weakly so the helper does not keep the activity alive; getAdVideoService returns null
     * before onGameStart sets it or once the activity is collected.
     */
    public static WeakReference<Activity> mainActivity = null;

    public void onSplashReady(Activity activity) {
    }

    public void onGameStart(Activity activity) {
        mainActivity = new WeakReference<>(activity);
        MediationManger.adPreLoad(activity);
        XSAdSdk.onGameStart();
    }

    public static synchronized AdVideoHelper getInstance() {
        if (adVideoHelper == null) {
            adVideoHelper = new AdVideoHelper();
        }
        return adVideoHelper;
    }

    public IAdVideoService getAdVideoService(AdData data) {
        if (mainActivity == null || mainActivity.get() == null) {
            return null;
        }
        try {
            if (REWARD_VIDEO.equals(data.getType())) {
                IAdVideoService pendingSrc = null;
                // With bidding off, the first reward service is returned without checking whether
                // it is ready.
                if (!ServiceManager.getService(InitConfigService.class).isBiddingOpen()) {
                    return MediationManger.getReward1Instance();
                } else {
                    IAdVideoService src1 = MediationManger.getReward1Instance();
                    IAdVideoService src2 = MediationManger.getReward2Instance();
                    IAdVideoService srcFull = MediationManger.getFullInstance();
                    double eCPM1 = getEcpmAndCheckService(src1);
                    double eCPM2 = getEcpmAndCheckService(src2);
                    double eCPMFull = getEcpmAndCheckService(srcFull);
                    // When neither reward service has a ready eCPM, src1 is returned even if the
                    // full service has one.
                    if (eCPM1 == 0 && eCPM2 == 0) {
                        return src1;
                    }
                    // Ties go to src1, then src2. Example: eCPM1 3.0, eCPM2 5.0 and full 4.0
                    // select src2 and call clearPlay on src1.
                    if (eCPM1 >= eCPM2 && eCPM1 >= eCPMFull) {
                        pendingSrc = src1;
                    } else if(eCPM2 >= eCPM1 && eCPM2 >= eCPMFull){
                        pendingSrc = src2;
                        src1.clearPlay();
                    }else{
                        pendingSrc = srcFull;
                        src1.clearPlay();
                    }
                    return pendingSrc;
                }
            } else {
                return MediationManger.getFullInstance();
            }
        } catch (Exception e) {
            // Any exception, including one from a null data, is logged with the serialized request
            // and falls through to return null.
            XSSDKDebug.onError("ERROR_GETADSERVICE:" + JSON.toJSONString(data));
        }
        return null;
    }

    /**
     * Returns the top eCPM only for a ready ad, else 0. An ad that is neither ready nor loading is
     * preloaded, so each call also refills empty slots. A null status gives 0 without a preload.
     */
    private double getEcpmAndCheckService(IAdVideoService src) {
        AdStatusInfo status = src.checkAdStatus();
        double eCPMF = 0f;
        if (status != null) {
            if (status.isReady()) {
                if (status.getATTopAdInfo() == null) {
                    // ready but without top ad info: ecpm stays 0
                } else {
                    eCPMF = status.getATTopAdInfo().getEcpm();
                }
            } else {
                if (!status.isLoading()) {
                    src.preLoad();
                }
            }
        }
        return eCPMF;
    }

    public double getCachedVideoECPM(){
        IAdVideoService src1 = MediationManger.getReward1Instance();
        IAdVideoService src2 = MediationManger.getReward2Instance();
        IAdVideoService srcFull = MediationManger.getFullInstance();
        double eCPM1 = getEcpmAndCheckService(src1);
        double eCPM2 = getEcpmAndCheckService(src2);
        double eCPMFull = getEcpmAndCheckService(srcFull);
        // Same selection as getAdVideoService, but returns the winning eCPM, or 0 when neither
        // reward service is ready.
        if (eCPM1 == 0 && eCPM2 == 0) {
           return eCPM1;
        }
        if (eCPM1 >= eCPM2 && eCPM1 >= eCPMFull) {
            return eCPM1;
        } else if(eCPM2 >= eCPM1 && eCPM2 >= eCPMFull){
            return eCPM2;
        }else{
            return eCPMFull;
        }
    }

    public void onVideoPlay(String ecp) {
        // The parsed value is divided by 100 before recording, so 250 is recorded as 2.5.
        float v = Utils.getFloatValue(ecp) / 100f;
        onVideoPlay(v);
    }

    public void clearDailyVideo() {
        DataCenter.remove(KEY_DAILY_DATE);
        DataCenter.remove(KEY_DAILY_ECPM_COUNT);
        DataCenter.remove(KEY_DAILY_ECPM_AVG);
    }

    /**
     * Synchronized so the read-modify-write of count and average in DataCenter does not interleave
     * between callers.
     */
    public synchronized void onVideoPlay(double ecp) {
        addNewECPM((float) ecp);
        addDailyECPM((float) ecp);
    }

    private synchronized void checkDailyData() {
        String curDate = sdf.format(new Date(ServiceManager.getService(TimeService.class).getCurrentTime()));
        String preDate = DataCenter.getString(KEY_DAILY_DATE, null);
        // A missing stored date (null) never equals the current one, so first use also clears the
        // daily keys.
        if (!curDate.equals(preDate)) {
            //跨天了
            DataCenter.remove(KEY_DAILY_ECPM_COUNT);
            DataCenter.remove(KEY_DAILY_ECPM_AVG);
        }
    }

    private void addNewECPM(float ecp) {
        int count = DataCenter.getInt(KEY_ECPM_COUNT, 0);
        float avg = DataCenter.getFloat(KEY_ECPM_AVG, 0f);
        // Zero and negative eCPMs are ignored and not counted.
        if (ecp > 0) {
            count = count + 1;
            // Incremental mean. With avg 2.0 over 3 plays and a new 4.0, count becomes 4 and the
            // average becomes (2.0*3+4.0)/4 = 2.5.
            float finalAvg = (avg * (count - 1) + ecp) / count;
            DataCenter.putInt(KEY_ECPM_COUNT, count);
            DataCenter.putFloat(KEY_ECPM_AVG, finalAvg);
            ServiceManager.getService(DeepService.class).onKeyCPM(count, finalAvg);
        }
    }

    private void addDailyECPM(float ecp) {
        checkDailyData();
        int count = DataCenter.getInt(KEY_DAILY_ECPM_COUNT, 0);
        float avg = DataCenter.getFloat(KEY_DAILY_ECPM_AVG, 0f);
        if (ecp > 0) {
            count = count + 1;
            float finalAvg = (avg * (count - 1) + ecp) / count;
            DataCenter.putInt(KEY_DAILY_ECPM_COUNT, count);
            DataCenter.putFloat(KEY_DAILY_ECPM_AVG, finalAvg);
            // The date is written only after a positive eCPM, so a day with no counted plays keeps
            // the older date.
            DataCenter.putString(KEY_DAILY_DATE, sdf.format(new Date(ServiceManager.getService(TimeService.class).getCurrentTime())));
        }
    }

    public float getDailyECPMAVG() {
        checkDailyData();
        return DataCenter.getFloat(KEY_DAILY_ECPM_AVG, 0);
    }

    public int getDailyECPMCount() {
        checkDailyData();
        return DataCenter.getInt(KEY_DAILY_ECPM_COUNT, 0);
    }

    /**
     * Counts only lifetime plays with a positive eCPM.
     */
    public int getVideoCount() {
        return DataCenter.getInt(KEY_ECPM_COUNT, 0);
    }

}

/*
 * Holds the placement IDs, app key and ad-type names for the mediation SDK as static constants,
 * with getters that return the placement IDs.
 */
package com.valrera.android.sdk.mediation.msdk;

import java.util.HashMap;

public class GMAdID {
    private static final String REWARD_PLACEMENTID = "102092330";
    private static final String REWARD_PLACEMENTID2 = "102091982";
    private static final String FULL_PLACEMENTID = "102091981";
    private static final String INTERSTITIAL_PLACEMENTID = "102092329";
    private static final String BANNER_PLACEMENTID = "";
    private static final String NATIVE_PLACEMENTID = "";

    public static final String ADKEY = "YOUR_GROMORE_APP_ID";
    public static final String SPLASH = "102091983";
    public static final String BANNER_AD = "banner";
    public static final String NATIVE_AD = "native";
    public static final String REWARD_VIDEO = "reward_video";
    public static final String FULL_VIDEO = "full_video";
    public static final String INTERSTITIAL = "interstitial";

    public static HashMap<String, String> hashMapFull = new HashMap<>();

    public static HashMap<String, String> hashMapReward = new HashMap<>();

    public static void init(){
    }

    /**
     * getRewardAdId feeds GMADRewardManager and getReward2AdId feeds GMADRewardManager2; each
     * manager uses its ID both for loading and for its load-time event.
     */
    public static String getRewardAdId() {
        return REWARD_PLACEMENTID;
    }

    public static String getReward2AdId() {
        return REWARD_PLACEMENTID2;
    }

    public static String getInterAdId() {
        return INTERSTITIAL_PLACEMENTID;
    }

    public static String getFullAdId() {
        return FULL_PLACEMENTID;
    }

}

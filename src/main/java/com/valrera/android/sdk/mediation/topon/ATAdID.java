/*
 * Holds the ad-network app credentials and built-in placement ids, and resolves which placement id
 * each ad manager should load. getRewardAdId, getReward2AdId and getInterAdId return fixed
 * constants. getAdID takes an ad type key, reads the current channel code from ChannelTools, and
 * returns a per-channel override from one of two public maps, or the built-in placement id for
 * that type when the map has no entry.
 */
package com.valrera.android.sdk.mediation.topon;

import com.valrera.android.sdk.utils.ChannelTools;

import java.util.HashMap;

public class ATAdID {

    public static final String APPID = "YOUR_APP_ID";
    public static final String APP_SECRET = "YOUR_APP_SECRET";

    public static final String SPLASH_PLACEMENTID = "b6256bf7762302";

    private static final String REWARD_PLACEMENTID = "b6256bf75d9e46";
    private static final String REWARD_PLACEMENTID2 = "b6256bf76cf571";
    private static final String INTERSTITIAL_PLACEMENTID = "b6256bf7791587";
    private static final String NATIVE_PLACEMENTID = "b6221b270ef682";
    private static final String BANNER_PLACEMENTID = "b6221b271eda6d";
    private static final String FULL_PLACEMENTID = "b6256bf76a19df";

    /**
     * These are the type keys getAdID accepts; any other string makes it return null.
     */
    public static final String REWARD_VIDEO = "reward_video";
    public static final String INTERSTITIAL = "interstitial";
    public static final String NATIVE_AD = "native";
    public static final String BANNER_AD = "banner";
    public static final String FULL_VIDEO = "full_video";


    /**
     * These maps are keyed by channel code and start empty, so until entries are added getAdID
     * falls back to the built-in placements.
     */
    public static HashMap<String, String> hashMapFull = new HashMap<>();
    public static HashMap<String, String> hashMapReward = new HashMap<>();

    public static void init() {
    }

    /**
     * Returns the constant directly, so channel overrides in the maps have no effect on callers of
     * this method.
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

    /**
     * adType must be non-null, because equals is called on it. For example, with FULL_VIDEO and a
     * channel that has no hashMapFull entry, the result is FULL_PLACEMENTID.
     */
    public static String getAdID(String adType) {
        String code = ChannelTools.getChannel();
        if (adType.equals(FULL_VIDEO)) {
            // A missing key and a key mapped to null are handled the same way: both fall back to
            // the constant.
            if (hashMapFull.get(code) == null) {
                return FULL_PLACEMENTID;
            } else {
                return hashMapFull.get(code);
            }
        } else if (adType.equals(REWARD_VIDEO)) {
            if (hashMapReward.get(code) == null) {
                return REWARD_PLACEMENTID;
            } else {
                return hashMapReward.get(code);
            }
        } else if (adType.equals(INTERSTITIAL)) {
            if (hashMapReward.get(code) == null) {
                return INTERSTITIAL_PLACEMENTID;
            } else {
                return hashMapReward.get(code);
            }
        } else if (adType.equals(NATIVE_AD)) {
            if (hashMapReward.get(code) == null) {
                return NATIVE_PLACEMENTID;
            } else {
                return hashMapReward.get(code);
            }
        } else if (adType.equals(BANNER_AD)) {
            if (hashMapReward.get(code) == null) {
                return BANNER_PLACEMENTID;
            } else {
                return hashMapReward.get(code);
            }
        } else {
            return null;
        }
    }
}

package com.valrera.android.sdk.mediation;

import android.app.Activity;

import com.valrera.android.sdk.bean.AdData;
import com.valrera.android.xsbusi.XSAdSdk;

/**
 * One rewarded or full-screen video slot of a mediation.
 */
public interface IAdVideoService {
    void showVideo(Activity activity, AdData data, XSAdSdk.OnAdShowListner listner);

    void preLoad();

    /**
     * Drops the caller waiting on this slot.
     */
    void clearPlay();

    String getVideoType();

    AdStatusInfo checkAdStatus();
}

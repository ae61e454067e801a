package com.valrera.android.sdk.mediation;

import android.app.Activity;

import com.valrera.android.sdk.bean.AdData;
import com.valrera.android.xsbusi.XSAdSdk;

/**
 * The interstitial slot of a mediation.
 */
public interface IAdInterService {
    void show(Activity activity, AdData data, XSAdSdk.OnAdShowListner listner);
}

/*
 * Interstitial show, click, close, video and reward callbacks.
 */
package com.bytedance.msdk.api.v2.ad.interstitialFull;

import com.bytedance.msdk.api.AdError;
import com.bytedance.msdk.api.reward.RewardItem;

/**
 * STAND-IN for GroMore's interstitial play callbacks.
 */
public interface GMInterstitialFullAdListener {
    void onInterstitialFullShow();

    void onAdOpened();

    void onAdLeftApplication();

    void onInterstitialFullClosed();

    void onInterstitialFullShowFail(AdError error);

    void onInterstitialFullClick();

    void onVideoComplete();

    void onVideoError();

    void onRewardVerify(RewardItem item);

    void onSkippedVideo();
}

/*
 * Tests of the reward, full-screen, interstitial, splash and bidding ad paths, run on mediation 0
 * and mediation 1 against RedPacketServiceV3, MediationManger and AdVideoHelper. AdSlot's static
 * fields shape how the ads behave: FAILING, loadMillis, playMillis, skip and ECPM are set by a
 * test, and SHOWN records each placement that was shown. start picks the mediation and waits for
 * the red-packet config. offer then asks for one round's packet and returns its configId. claim
 * requests the reward, plays the video and returns the answer from the shared results list.
 */
package com.valrera.android.sdk;

import static com.valrera.android.sdk.SdkTestSupport.await;
import static com.valrera.android.sdk.SdkTestSupport.playVideo;
import static com.valrera.android.sdk.SdkTestSupport.startGame;
import static com.valrera.android.sdk.SdkTestSupport.useInitConfig;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.FrameLayout;

import com.alibaba.fastjson.JSONObject;
import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.AdError;
import com.anythink.splashad.api.ATSplashAdExtraInfo;
import com.anythink.splashad.api.ATSplashAdListener;
import com.valrera.android.sdk.bean.AdData;
import com.valrera.android.sdk.mediation.AdVideoHelper;
import com.valrera.android.sdk.mediation.MediationManger;
import com.valrera.android.xsbusi.ServiceManager;
import com.valrera.android.xsbusi.XSAdSdk;
import com.valrera.android.xsbusi.database.DataCenter;
import com.valrera.android.xsbusi.gamemodule.RedPacketRewardResult;
import com.valrera.android.xsbusi.service.RedPacketServiceV3;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import standin.AdSlot;

/**
 * Tests change the SDK's behaviour only through useInitConfig and AdSlot's static fields, and each
 * starts the game itself through start.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = SdkTestApplication.class)
public class AdsTest {

    /**
     * Placement ids for mediation 0's two reward slots and its full-screen slot, and below them
     * mediation 1's full-screen slot. Tests key AdSlot.ECPM by these ids and compare them with
     * AdSlot.SHOWN entries.
     */
    private static final String AT_REWARD1 = "b6256bf75d9e46";
    private static final String AT_REWARD2 = "b6256bf76cf571";
    private static final String AT_FULL = "b6256bf76a19df";
    private static final String GM_FULL = "102091981";

    /**
     * Collects every answer the reward callback delivers. JUnit creates a fresh instance for each
     * test, so the list starts empty and an answer's index is its order within that test.
     */
    private final List<RedPacketRewardResult> results = new ArrayList<>();

    /**
     * Starts the game on a mediation (1 GroMore, 0 TopOn), with the red-packet config loaded.
     */
    private RedPacketServiceV3 start(int mediation) {
        // The mediation is set before startGame, so the game starts on the chosen one.
        useInitConfig("mediation", mediation);
        startGame();
        RedPacketServiceV3 service = ServiceManager.getService(RedPacketServiceV3.class);
        // Polls until the config is loaded, since offer and claim need it.
        await(service::isConfigReady);
        return service;
    }

    /**
     * Offers the red packet of round (rounds before it counted as played) and returns its id.
     */
    private static String offer(RedPacketServiceV3 service, int round) {
        // Sets the count of rounds already played. For example, round 5 stores 4, so the config
        // that comes back reports times 5, which the assertion checks.
        service.setSUCCCount(round - 1);
        // Counts the redpacket_config messages sent so far, so next returns the one this request
        // produces and not an older one.
        int before = SdkTestSupport.sent("redpacket_config").size();
        service.getWinRewardConfig();
        JSONObject config = SdkTestSupport.next("redpacket_config", before);
        assertEquals(round, config.getJSONObject("config").getIntValue("times"));
        return config.getJSONObject("config").getString("configId");
    }

    private RedPacketRewardResult claim(RedPacketServiceV3 service, String configId, boolean video) {
        // This claim's answer lands at index before. For example, with one earlier answer it is
        // results.get(1).
        int before = results.size();
        service.getRedPacketReward(configId, video, results::add);
        // Runs the posted main-thread work so the ad starts showing before playVideo ends it.
        shadowOf(Looper.getMainLooper()).idle();
        playVideo();
        await(() -> results.size() > before);
        return results.get(before);
    }

    private void claimWithVideoPaysMore(int mediation) {
        RedPacketServiceV3 service = start(mediation);
        RedPacketRewardResult plain = claim(service, offer(service, 2), false);
        String configId = offer(service, 3);
        // The claim is done by hand here, not through claim, so the toast and the not-yet-answered
        // state can be checked before the video ends.
        service.getRedPacketReward(configId, true, results::add);
        assertEquals("看完视频，现金奖励即可翻倍", ShadowToast.getTextOfLatestToast());
        shadowOf(Looper.getMainLooper()).idle();
        // Only the plain claim has answered; the video claim is still waiting for its video.
        assertTrue(results.size() == 1);
        playVideo();
        await(() -> results.size() == 2);
        assertEquals("0", results.get(1).code);
        // A claim made with a video pays three times the plain amount. For example, a plain 0.05
        // would require 0.15.
        assertEquals(plain.amount * 3, results.get(1).amount, 0.001);

        // A video closed before its end earns nothing: the claim fails, to be tried again.
        AdSlot.skip = true;
        // AdSlot.skip is not reset, so only this last claim runs with it.
        assertEquals("-2", claim(service, offer(service, 4), true).code);
    }

    @Test
    public void claimWithVideoOnTopOn() {
        claimWithVideoPaysMore(0);
    }

    @Test
    public void claimWithVideoOnGroMore() {
        claimWithVideoPaysMore(1);
    }

    @Test
    public void fullScreenRoundsPayByPlayTimeAndIgnoreCoolDown() {
        // The cool-down is set before start, and a video claim is made at round 2, so the later
        // forced rounds would fall inside it if they were held by it.
        useInitConfig("adCd", 60);
        RedPacketServiceV3 service = start(0);
        claim(service, offer(service, 2), true);

        // Rounds 5 and 8 are forced video rounds and, up to fullvideo 10, full-screen ones (playTime
        // 10 s).
        AdSlot.playMillis = 5000;
        RedPacketRewardResult early = claim(service, offer(service, 5), false);
        assertEquals("0", early.code);
        assertEquals(0.05f, early.amount, 0.001);
        // The newest entry in SHOWN shows that the forced round played the full-screen slot, not a
        // reward slot.
        assertEquals(AT_FULL, AdSlot.SHOWN.get(AdSlot.SHOWN.size() - 1));

        AdSlot.playMillis = 11000;
        RedPacketRewardResult late = claim(service, offer(service, 8), false);
        assertEquals(0.15f, late.amount, 0.001);
    }

    /**
     * With every reward placement failing, one video claim tells the game -2, once.
     */
    private RedPacketServiceV3 failedClaimAnswersOnce(int mediation, String... placements) {
        // Every given placement fails to load with code 4001, so no reward video can be shown.
        for (String placement : placements) {
            AdSlot.FAILING.put(placement, "4001");
        }
        // Loads take 1000 ms of looper time, so the failures arrive after the claim has started.
        AdSlot.loadMillis = 1000;
        RedPacketServiceV3 service = start(mediation);
        RedPacketRewardResult failed = claim(service, offer(service, 2), true);
        assertEquals("-2", failed.code);
        assertEquals("视频播放失败，请重试领取", failed.msg);
        // Thirty seconds of looper time let any retries and timers run. The list still holding one
        // answer proves the game was told only once.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(30));
        assertEquals(1, results.size());
        return service;
    }

    @Test
    public void failedClaimOnGroMore() {
        failedClaimAnswersOnce(1, "102092330", "102091982");
    }

    @Test
    public void adErrorsAndCoolDown() {
        // The service from the failing run is reused. Failures and the load delay are then
        // cleared, so the next claim can succeed.
        RedPacketServiceV3 service = failedClaimAnswersOnce(0, AT_REWARD1, AT_REWARD2);

        AdSlot.FAILING.clear();
        AdSlot.loadMillis = 0;
        // The cool-down is set after start. Round 3 succeeds, and round 4 right after it falls
        // inside the cool-down and gets -3.
        useInitConfig("adCd", 60);
        assertEquals("0", claim(service, offer(service, 3), true).code);
        RedPacketRewardResult coolDown = claim(service, offer(service, 4), true);
        assertEquals("-3", coolDown.code);
    }

    @Test
    public void loadUnderWayParksTheShowUntilLoaded() {
        // With a 1000 ms load, the show request comes in while the load is still pending. After
        // idle, nothing has been shown and nothing answered. Once 1000 ms have passed, the load
        // ends and the waiting show plays exactly once.
        AdSlot.loadMillis = 1000;
        RedPacketServiceV3 service = start(1);
        String configId = offer(service, 2);
        service.getRedPacketReward(configId, true, results::add);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(results.isEmpty());
        assertTrue(AdSlot.SHOWN.isEmpty());

        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(1000));
        assertEquals(1, AdSlot.SHOWN.size());
        playVideo();
        await(() -> results.size() == 1);
        assertEquals("0", results.get(0).code);
        assertEquals(0.15f, results.get(0).amount, 0.001);
    }

    @Test
    public void biddingPicksTheBestReadyVideo() {
        // With bidding on, AdVideoHelper chooses between the ready reward and full-screen services
        // by their price.
        useInitConfig("biddingOpen", true);
        start(0);
        // Waits until preloading has finished with nothing shown and both the full-screen and the
        // second reward instance are ready.
        await(() -> AdSlot.SHOWN.isEmpty() && MediationManger.getFullInstance().checkAdStatus().isReady()
                && MediationManger.getReward2Instance().checkAdStatus().isReady());
        AdData data = new AdData();
        data.setType(AdVideoHelper.REWARD_VIDEO);

        // All three prices are equal at 5.0, and the first reward instance wins the tie.
        AdSlot.ECPM.put(AT_REWARD1, 5.0);
        AdSlot.ECPM.put(AT_REWARD2, 5.0);
        AdSlot.ECPM.put(AT_FULL, 5.0);
        assertSame(MediationManger.getReward1Instance(), AdVideoHelper.getInstance().getAdVideoService(data));
        // Prices 3.0, 4.0 and 1.0 make the second reward instance the highest, so it is chosen.
        AdSlot.ECPM.put(AT_REWARD1, 3.0);
        AdSlot.ECPM.put(AT_REWARD2, 4.0);
        AdSlot.ECPM.put(AT_FULL, 1.0);
        assertSame(MediationManger.getReward2Instance(), AdVideoHelper.getInstance().getAdVideoService(data));
        // Raising the full-screen price to 9.0 makes it the highest, so it is chosen.
        AdSlot.ECPM.put(AT_FULL, 9.0);
        assertSame(MediationManger.getFullInstance(), AdVideoHelper.getInstance().getAdVideoService(data));
        // With both reward prices at 0.0, the first reward instance is chosen even though the
        // full-screen slot stands at 9.0.
        AdSlot.ECPM.put(AT_REWARD1, 0.0);
        AdSlot.ECPM.put(AT_REWARD2, 0.0);
        assertSame(MediationManger.getReward1Instance(), AdVideoHelper.getInstance().getAdVideoService(data));

        // With bidding off, the first reward instance is returned whatever the prices, even 50.0
        // on the second.
        useInitConfig("biddingOpen", false);
        AdSlot.ECPM.put(AT_REWARD2, 50.0);
        assertSame(MediationManger.getReward1Instance(), AdVideoHelper.getInstance().getAdVideoService(data));
    }

    @Test
    public void biddingReadsGroMorePrices() {
        useInitConfig("biddingOpen", true);
        start(1);
        await(() -> MediationManger.getFullInstance().checkAdStatus().isReady()
                && MediationManger.getReward2Instance().checkAdStatus().isReady());
        // On mediation 1, the price set for GM_FULL is reported through
        // getATTopAdInfo().getEcpm(). At 90.0 it makes the full-screen slot the pick.
        AdSlot.ECPM.put(GM_FULL, 90.0);
        assertEquals(90.0, MediationManger.getFullInstance().checkAdStatus().getATTopAdInfo().getEcpm(), 0.001);
        AdData data = new AdData();
        data.setType(AdVideoHelper.REWARD_VIDEO);
        assertSame(MediationManger.getFullInstance(), AdVideoHelper.getInstance().getAdVideoService(data));
    }

    @Test
    public void ecpmMeansRunAndRestartDaily() {
        start(0);
        AdVideoHelper helper = AdVideoHelper.getInstance();
        ShadowLog.clear();
        // Count 2 shows the 0 play is not counted. The average 4.0 over 2.0 and "600" means the
        // string play counts as 6.0, since (2.0 + 6.0) / 2 = 4.0.
        helper.onVideoPlay(2.0);
        helper.onVideoPlay(0);
        helper.onVideoPlay("600");
        assertEquals(2, helper.getVideoCount());
        assertEquals(4.0f, DataCenter.getFloat("ECPM_AVG", 0), 0.001);
        assertEquals(4.0f, helper.getDailyECPMAVG(), 0.001);
        // One key_cpm log line is written per counted play, and the last XSSdk log carries the new
        // average.
        assertEquals(2, ShadowLog.getLogsForTag("XSSdk").stream().filter(l -> l.msg.startsWith("key_cpm")).count());
        assertTrue(ShadowLog.getLogsForTag("XSSdk").get(ShadowLog.getLogsForTag("XSSdk").size() - 1).msg.contains("\"ecpm\":4.0"));

        // An earlier stored date resets the daily figures to a count of 0. The next 10.0 play then
        // sets the daily average to 10.0, while the running ECPM_AVG becomes (2 + 6 + 10) / 3 =
        // 6.0.
        DataCenter.putString("ECPM_DAILY_DATE", "20-01-01");
        assertEquals(0, helper.getDailyECPMCount());
        helper.onVideoPlay(10.0);
        assertEquals(10.0f, helper.getDailyECPMAVG(), 0.001);
        assertEquals(6.0f, DataCenter.getFloat("ECPM_AVG", 0), 0.001);
    }

    private void interstitialsShow(int mediation, String placement) {
        start(mediation);
        // Waits for startup to settle with nothing shown, so the count below covers only the two
        // interstitial calls.
        await(() -> AdSlot.SHOWN.isEmpty());
        XSAdSdk.showInterVideo("scene", null);
        shadowOf(Looper.getMainLooper()).idle();
        XSAdSdk.showActivityInterstitial(AdVideoHelper.mainActivity.get(), 1003);
        shadowOf(Looper.getMainLooper()).idle();
        playVideo();
        shadowOf(Looper.getMainLooper()).idle();
        // Both the scene interstitial and the activity interstitial are shown on the given
        // placement.
        assertEquals(2, AdSlot.SHOWN.stream().filter(placement::equals).count());
    }

    @Test
    public void interstitialsShowOnTopOn() {
        interstitialsShow(0, "b6256bf7791587");
    }

    @Test
    public void interstitialsShowOnGroMore() {
        interstitialsShow(1, "102092329");
    }

    @Test
    public void roundInterstitialsFollowTheSchedule() {
        // With answerInsertion on, a claim on round 3 shows no interstitial, while the claim on
        // round 2 that follows shows one.
        useInitConfig("answerInsertion", true);
        RedPacketServiceV3 service = start(0);
        claim(service, offer(service, 3), false);
        assertTrue(AdSlot.SHOWN.isEmpty());
        claim(service, offer(service, 2), false);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, AdSlot.SHOWN.size());
    }

    private void splashShows(int mediation) {
        start(mediation);
        List<String> events = new ArrayList<>();
        FrameLayout container = new FrameLayout(AdVideoHelper.mainActivity.get());
        MediationManger.showSplashAd(AdVideoHelper.mainActivity.get(), container, new ATSplashAdListener() {
            @Override
            public void onAdLoaded(boolean isTimeout) {
                events.add("loaded");
            }

            @Override
            public void onNoAdError(AdError error) {
                events.add("error");
            }

            @Override
            public void onAdShow(ATAdInfo info) {
                events.add("show");
            }

            @Override
            public void onAdClick(ATAdInfo info) {
                events.add("click");
            }

            @Override
            public void onAdDismiss(ATAdInfo info, ATSplashAdExtraInfo extraInfo) {
                events.add("dismiss");
            }

            @Override
            public void onAdLoadTimeout() {
                events.add("timeout");
            }
        });
        shadowOf(Looper.getMainLooper()).idle();
        // While the splash is shown, it sits as the container's one child. Ending it removes the
        // child, and only loaded, show and dismiss are reported, in that order.
        assertEquals(1, container.getChildCount());
        playVideo();
        assertEquals(0, container.getChildCount());
        assertEquals(List.of("loaded", "show", "dismiss"), events);
    }

    @Test
    public void splashOnTopOn() {
        splashShows(0);
    }

    @Test
    public void splashOnGroMore() {
        splashShows(1);
    }
}

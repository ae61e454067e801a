/*
 * Tests of the lucky-draw feature: chances earned by score, the rows on WithdrawActivity, the
 * LuckydrawView wheel, the LuckyDrawTipView overlay and the daily luck tiers tied to red-packet
 * rounds. The helpers find views in the live view tree, open the withdraw page and spin the wheel
 * to the server's answer. Some tests change SdkTestApplication.server before startGame, so the
 * game starts with that draw config or that failing request.
 */
package com.valrera.android.sdk;

import static com.valrera.android.sdk.SdkTestSupport.await;
import static com.valrera.android.sdk.SdkTestSupport.sent;
import static com.valrera.android.sdk.SdkTestSupport.startGame;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.valrera.android.sdk.view.LuckyDrawTipView;
import com.valrera.android.sdk.view.LuckydrawView;
import com.valrera.android.xsbusi.ServiceManager;
import com.valrera.android.xsbusi.XSBusiSdk;
import com.valrera.android.xsbusi.database.DataCenter;
import com.valrera.android.xsbusi.service.GameDataService;
import com.valrera.android.xsbusi.service.LuckDrawServiceV3;
import com.valrera.android.xsbusi.service.RedPacketServiceV3;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@Config(application = SdkTestApplication.class)
public class LuckyDrawTest {

    /**
     * The draw config loads asynchronously, and every test that draws waits for it first.
     */
    private static LuckDrawServiceV3 luckDrawReady() {
        LuckDrawServiceV3 service = ServiceManager.getService(LuckDrawServiceV3.class);
        await(() -> service.getLuckDrawConfig() != null);
        return service;
    }

    /**
     * Advances the main looper's clock by millis, running the delayed work that falls due, with no
     * real waiting.
     */
    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * Depth-first search in child order that checks the root itself first. It returns the first
     * match, or null if the tree has none.
     */
    private static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static LuckydrawView wheel(Activity activity) {
        return find(activity.findViewById(android.R.id.content), LuckydrawView.class);
    }

    /**
     * The id must name a TextView under root; otherwise the call fails.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static WithdrawActivity openWithdraw() {
        WithdrawActivity activity = Robolectric.buildActivity(WithdrawActivity.class).setup().get();
        // Runs the work the activity posted while starting up, so its rows are filled before the
        // test reads them.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /**
     * Starts the draw on the wheel and lets it spin to the server's result.
     */
    private static void draw(LuckydrawView wheel) {
        idle(600);
        View start = wheel.findViewById(R.id.luckyItem4);
        start.performClick();
        // The start button is disabled once tapped, so a second tap during the spin does nothing.
        assertFalse(start.isEnabled());
        // drawResult is set when the server's answer arrives, so the helper polls for it. The 20 s
        // idle then lets the spin finish and show the reward.
        await(() -> ReflectionHelpers.getField(wheel, "drawResult") != null);
        idle(20000);
    }

    @Test
    public void scoreGrantsChancesThatExpire() {
        startGame();
        LuckDrawServiceV3 service = luckDrawReady();
        // A score of 9 is short of 10 and grants no chance. A further 1 reaches 10 and grants one
        // chance expiring about 600000 ms, or 10 minutes, later (checked to within 5000 ms). The
        // next threshold becomes 20, which 9 more points do not reach.
        service.onScore(9);
        assertNull(service.getLocalChanceArray());
        assertEquals(10, service.getNextDrawScore());
        service.onScore(1);
        String[] chances = service.getLocalChanceArray();
        assertEquals(1, chances.length);
        assertEquals(System.currentTimeMillis() + 600000, Long.parseLong(chances[0]), 5000);
        assertEquals(20, service.getNextDrawScore());
        service.onScore(9);
        assertEquals(1, service.getLocalChanceArray().length);

        // Two chances are stored, the second of which expired 1 s ago. Reading drops it and adds 1
        // to EXPIRED_CHANCE_COUNT.
        DataCenter.putString("lucky_draw_chance", chances[0] + "," + (System.currentTimeMillis() - 1000));
        assertEquals(1, service.getLocalChanceArray().length);
        assertEquals(1, DataCenter.getInt("EXPIRED_CHANCE_COUNT", 0));

        WithdrawActivity activity = openWithdraw();
        View gapRow = ((LinearLayout) activity.findViewById(R.id.luckyDrawTip)).getChildAt(0);
        // A score of 19 against the next threshold of 20 shows as a gap of one level.
        assertEquals("距离下一次提现机会还差1关", text(gapRow, R.id.tipInfo));
        assertEquals("19/20", text(gapRow, R.id.progressText));
    }

    @Test
    public void drawFromTheWithdrawRowPaysCash() {
        startGame();
        luckDrawReady().onScore(10);
        WithdrawActivity activity = openWithdraw();
        LinearLayout rows = activity.findViewById(R.id.luckyDrawNowTip);
        assertEquals(1, rows.getChildCount());
        rows.getChildAt(0).findViewById(R.id.tipOp).performClick();
        LuckydrawView wheel = wheel(activity);
        // The wheel opened from the chance row shows that chance's countdown, which starts near
        // ten minutes.
        assertTrue(text(wheel, R.id.luckdrawTip).contains("本次提现机会即将消失，剩余 09:5"));

        idle(600);
        wheel.findViewById(R.id.luckyItem4).performClick();
        // A tap on the container during the spin does not close the wheel.
        wheel.findViewById(R.id.container).performClick();
        assertNotNull(wheel.getParent());
        await(() -> ReflectionHelpers.getField(wheel, "drawResult") != null);
        idle(20000);
        // The cash reward of 0.88 is added to the balance. Tapping rewardOp closes the wheel and
        // updates the page's cash, and the chance is used up.
        assertEquals("获得现金奖励", text(wheel, R.id.rewardText));
        assertEquals("0.88元", text(wheel, R.id.rewardTip));
        assertEquals("0.88", XSBusiSdk.getCashAmount());
        wheel.findViewById(R.id.rewardOp).performClick();
        assertNull(wheel.getParent());
        assertEquals("0.88元", text(activity.findViewById(android.R.id.content), R.id.cashValue));
        assertNull(XSBusiSdk.getLuckyDrawChance());
    }

    @Test
    public void drawAWithdrawChanceAddsARow() {
        JSONArray draws = SdkTestApplication.server.config.getJSONObject("luckdraw").getJSONArray("draws");
        // Moves the second draw entry to the front, so the draw yields the 0.5 withdraw chance
        // this test expects.
        draws.add(0, draws.remove(1));
        startGame();
        luckDrawReady().onScore(10);
        WithdrawActivity activity = openWithdraw();
        ((LinearLayout) activity.findViewById(R.id.luckyDrawNowTip)).getChildAt(0).findViewById(R.id.tipOp).performClick();
        LuckydrawView wheel = wheel(activity);
        draw(wheel);
        assertEquals("获得提现机会", text(wheel, R.id.rewardText));
        wheel.findViewById(R.id.rewardOp).performClick();
        LinearLayout withdrawRows = activity.findViewById(R.id.luckyWithdrawList);
        assertEquals(1, withdrawRows.getChildCount());
        assertTrue(text(withdrawRows.getChildAt(0), R.id.tipInfo).startsWith("可以提现0.5元"));
        // Drawing uses up the draw-now row and adds a withdraw row, and a withdraw_redot message
        // with isShow true is sent.
        assertEquals(0, ((LinearLayout) activity.findViewById(R.id.luckyDrawNowTip)).getChildCount());
        assertTrue(sent("withdraw_redot").get(0).getBooleanValue("isShow"));

        // An unbound player's tap binds WeChat first, then answers once.
        ServiceManager.getService(GameDataService.class).onReward(0, "", "1");
        int toasts = ShadowToast.shownToastCount();
        ShadowLog.clear();
        idle(1000);
        withdrawRows.getChildAt(0).findViewById(R.id.tipOp).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(XSBusiSdk.isWXBind());
        // Exactly one toast and one LUKYWITHDRAW log line show that the tap was answered only
        // once.
        assertEquals(toasts + 1, ShadowToast.shownToastCount());
        assertEquals("需完成累计登录，且等级达到35级即可提现", ShadowToast.getTextOfLatestToast());
        assertEquals(1, ShadowLog.getLogsForTag("XSSdk").stream().filter(l -> l.msg.equals("LUKYWITHDRAW")).count());
    }

    @Test
    public void serverFailureToastsAndCloses() {
        startGame();
        luckDrawReady().onScore(10);
        WithdrawActivity activity = openWithdraw();
        ((LinearLayout) activity.findViewById(R.id.luckyDrawNowTip)).getChildAt(0).findViewById(R.id.tipOp).performClick();
        LuckydrawView wheel = wheel(activity);
        // The next request to this path fails with the given code and message. The wheel toasts
        // the server's message and closes.
        SdkTestApplication.server.refuseNext("xigua/receive/v1", "4002", "抽奖太频繁");
        draw(wheel);
        assertEquals("抽奖太频繁", ShadowToast.getTextOfLatestToast());
        assertNull(wheel.getParent());
    }

    @Test
    public void countdownEndClosesAnIdleWheel() throws InterruptedException {
        startGame();
        luckDrawReady();
        // The chance expires 2500 ms after now, so the wheel's countdown starts at 00:02.
        DataCenter.putString("lucky_draw_chance", String.valueOf(System.currentTimeMillis() + 2500));
        WithdrawActivity activity = openWithdraw();
        ((LinearLayout) activity.findViewById(R.id.luckyDrawNowTip)).getChildAt(0).findViewById(R.id.tipOp).performClick();
        LuckydrawView wheel = wheel(activity);
        assertTrue(text(wheel, R.id.luckdrawTip).contains("00:02"));
        // Sleeps 2600 ms of real time, past the 2500 ms expiry, then idles so the countdown's tick
        // runs and closes the wheel.
        Thread.sleep(2600);
        idle(1000);
        assertNull(wheel.getParent());
    }

    @Test
    public void gameDrawWithoutTipViewRefreshesTheAccount() {
        Activity game = startGame();
        LuckydrawView.showLuckyDraw();
        shadowOf(Looper.getMainLooper()).idle();
        // Before the config is ready, showing the wheel only toasts a failure and adds no wheel to
        // the game.
        assertEquals("读取抽奖配置失败，请稍后重试。", ShadowToast.getTextOfLatestToast());
        assertNull(wheel(game));

        luckDrawReady();
        LuckydrawView.showLuckyDraw();
        shadowOf(Looper.getMainLooper()).idle();
        LuckydrawView wheel = wheel(game);
        draw(wheel);
        assertEquals("获得现金奖励", text(wheel, R.id.rewardText));
        wheel.findViewById(R.id.rewardOp).performClick();
        // A draw started from the game, with no tip view behind it, sends a refresh_account
        // message carrying the new amount.
        assertEquals("0.88", sent("refresh_account").get(sent("refresh_account").size() - 1).getString("amount"));
    }

    @Test
    public void tipOverlayInvitesAndOpensWithdraw() {
        Activity game = startGame();
        ServiceManager.getService(GameDataService.class).onReward(0, "", "12.5");
        // The true variant invites a withdrawal with the 12.5 balance set by onReward. Tapping it
        // closes the overlay and starts WithdrawActivity.
        LuckyDrawTipView.showLuckyDrawTipView(true);
        shadowOf(Looper.getMainLooper()).idle();
        LuckyDrawTipView tip = find(game.findViewById(android.R.id.content), LuckyDrawTipView.class);
        assertEquals("获得新手提现机会\n当前账户余额:12.5元", text(tip, R.id.drawTip));
        assertEquals("立即提现", text(tip, R.id.drawOp));
        tip.findViewById(R.id.drawOp).performClick();
        assertNull(tip.getParent());
        Intent opened = shadowOf(game).getNextStartedActivity();
        assertEquals(WithdrawActivity.class.getName(), opened.getComponent().getClassName());

        // The false variant invites a draw instead, and the back key removes it.
        LuckyDrawTipView.showLuckyDrawTipView(false);
        shadowOf(Looper.getMainLooper()).idle();
        LuckyDrawTipView drawTip = find(game.findViewById(android.R.id.content), LuckyDrawTipView.class);
        assertEquals("立即抽奖", text(drawTip, R.id.drawOp));
        assertTrue(text(drawTip, R.id.drawTip).contains("抽奖"));
        game.findViewById(android.R.id.content).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertNull(drawTip.getParent());
    }

    @Test
    public void dailyLuckTiersAndWarning() {
        startGame();
        LuckDrawServiceV3 service = luckDrawReady();
        RedPacketServiceV3 redPacket = ServiceManager.getService(RedPacketServiceV3.class);
        await(redPacket::isConfigReady);
        // Seven red-packet successes fill the first tier's 5 (5/5) and leave 10 − 7 = 3 short of
        // the second tier.
        for (int i = 0; i < 7; i++) {
            redPacket.addDailySUCCount();
        }
        JSONObject info = JSON.parseObject(service.getDailyLuckInfo());
        assertEquals(1, info.getJSONArray("itemInfo").getJSONObject(0).getIntValue("status"));
        assertEquals(0, info.getJSONArray("itemInfo").getJSONObject(1).getIntValue("status"));
        assertEquals(7, info.getJSONArray("itemInfo").getJSONObject(1).getIntValue("currentCount"));
        assertEquals("5/5", info.getString("answerProgress"));
        assertEquals(3, info.getIntValue("diffCount"));
        assertTrue(service.hasDailyWithdraw());

        // Drawing tier 0 sets its status to 2 and moves the progress to the second tier, at 7/10.
        // The daily withdraw comes back only after an earlier stored date and checkLuckDailyData.
        service.luckDraw(0, null);
        next("lucky_result");
        info = JSON.parseObject(service.getDailyLuckInfo());
        assertEquals(2, info.getJSONArray("itemInfo").getJSONObject(0).getIntValue("status"));
        assertEquals("7/10", info.getString("answerProgress"));
        assertFalse(service.hasDailyWithdraw());
        DataCenter.putString("KEY_DAILY_LUCK_STATUS_DATE", "20-01-01");
        service.checkLuckDailyData();
        assertTrue(service.hasDailyWithdraw());

        // The second draw is a withdraw chance of 0.5, within reach of the 0.88 balance.
        assertFalse(service.isWarning());
        service.luckDraw(5, null);
        next("lucky_result");
        assertTrue(service.isWarning());
        // Once the warning is on, the next red-packet config offers a value of 0.01.
        redPacket.getWinRewardConfig();
        assertEquals(0.01f, SdkTestSupport.next("redpacket_config", 0).getJSONObject("config").getFloatValue("value"), 0.0001);
    }

    private static void next(String type) {
        SdkTestSupport.next(type, sent(type).size());
    }
}

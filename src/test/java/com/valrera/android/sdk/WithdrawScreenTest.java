/*
 * Robolectric tests of the withdraw screen and WithdrawServiceV5, run against the test server that
 * SdkTestApplication holds. Each test first sets state on both sides: setBalance, serverItem,
 * RedPacketServiceV3's correct-answer count and UnityNative's register flag. It then opens the
 * screen with open(), which goes through XSBusiSdk.openWithdraw as the game does and waits for the
 * config. Results are read from views, toasts, the service's answers and the messages recorded by
 * SdkTestSupport.sent. Several tests reach private fields and the private withdraw(WithdrawItemV3)
 * by reflection, so renaming those members breaks them.
 */
package com.valrera.android.sdk;

import static com.valrera.android.sdk.SdkTestSupport.await;
import static com.valrera.android.sdk.SdkTestSupport.sent;
import static com.valrera.android.sdk.SdkTestSupport.startGame;
import static com.valrera.android.sdk.SdkTestSupport.useInitConfig;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.valrera.android.sdk.utils.UnityNative;
import com.valrera.android.xsbusi.ServiceManager;
import com.valrera.android.xsbusi.XSBusiSdk;
import com.valrera.android.xsbusi.gamemodule.WithdrawResult;
import com.valrera.android.xsbusi.module.WithdrawConfigBean;
import com.valrera.android.xsbusi.module.WithdrawConfigV3;
import com.valrera.android.xsbusi.module.WithdrawItemV3;
import com.valrera.android.xsbusi.service.GameDataService;
import com.valrera.android.xsbusi.service.InitConfigService;
import com.valrera.android.xsbusi.service.RedPacketServiceV3;
import com.valrera.android.xsbusi.service.WithdrawServiceV5;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = SdkTestApplication.class)
public class WithdrawScreenTest {

    /**
     * Set only by open(). The tests read the recreated activity and drive pause, stop and destroy
     * through it, and it stays null in tests that never call open().
     */
    private ActivityController<WithdrawActivity> controller;

    /**
     * Puts the same balance on the test server and, through onReward with a zero and an empty
     * string, into GameDataService, so the screen and the server start from one amount.
     */
    private static void setBalance(String balance) {
        SdkTestApplication.server.setBalance(balance);
        ServiceManager.getService(GameDataService.class).onReward(0, "", balance);
    }

    /**
     * Returns the JSON object held inside the server's config, so a put on it changes what the
     * server sends later; the tests make such changes before the game or screen fetches the
     * config. Index 0 is the item the tests show as 0.3 and index 1 the one shown as 300.
     */
    private static JSONObject serverItem(int index) {
        return SdkTestApplication.server.config.getJSONObject("withdraw").getJSONArray("withdrawConfigs").getJSONObject(index);
    }

    /**
     * Opens the withdraw screen as the game does, once the config is shown.
     */
    private WithdrawActivity open() {
        GameActivity game = startGame();
        // The screen is only requested here, so its intent is taken from the game's shadow next.
        XSBusiSdk.openWithdraw();
        Intent intent = shadowOf(game).getNextStartedActivity();
        assertEquals(WithdrawActivity.class.getName(), intent.getComponent().getClassName());
        // Building from the captured intent keeps the game's extras, and setup() runs create,
        // start and resume in order.
        controller = Robolectric.buildActivity(WithdrawActivity.class, intent).setup();
        WithdrawActivity activity = controller.get();
        // The config arrives asynchronously, so this waits until withdrawConfig is set; callers
        // can read items and conditions right after.
        await(() -> ReflectionHelpers.getField(activity, "withdrawConfig") != null);
        return activity;
    }

    /**
     * Fails with a ClassCastException if the view is not a TextView and a NullPointerException if
     * the activity has no view with that id.
     */
    private static String text(WithdrawActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void pressBack(WithdrawActivity activity) {
        // Both a down and an up event are sent, as a real key press makes them, so the activity
        // sees a whole back press whichever event it acts on.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    private static void withdraw(WithdrawActivity activity) {
        activity.findViewById(R.id.withdraw).performClick();
        // The click posts work to the main looper; idling it runs that work before the caller
        // asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void openingShowsBalanceItemsAndConditions() {
        setBalance("12.5");
        WithdrawActivity activity = open();
        // A balance of 12.5 is shown with the 元 suffix. The first item, 0.3, is selected by
        // default, and its condition asks for 5 correct answers, of which 0 are counted.
        assertEquals("12.5元", text(activity, R.id.cashValue));
        assertEquals("0.3元", text(activity, R.id.itemValue1));
        // With 12.5 and no answers, the second item's amount is masked; it reads 300元 after the
        // count and balance change below.
        assertEquals("???元", text(activity, R.id.itemValue2));
        assertTrue(activity.findViewById(R.id.itemValue1).isSelected());
        assertEquals("0.3元提现说明：", text(activity, R.id.withdrawCondtionTitle));
        assertEquals("累计答对5题后可提现\n【已累计答对】：0题", text(activity, R.id.withdrawCondtionInfo));
        assertEquals("每日可提现一次\n提现将在1-3个工作日内到账", text(activity, R.id.withdrawTipInfo));

        // Three correct answers and a balance of 320 are set before recreating, so the reloaded
        // screen unmasks the second item.
        ServiceManager.getService(RedPacketServiceV3.class).setSUCCCount(3);
        setBalance("320");
        activity.recreate();
        await(() -> ReflectionHelpers.getField(activity, "withdrawConfig") != null);
        WithdrawActivity reopened = controller.get();
        // The reloaded item text is filled asynchronously, so the test waits for 300元 before
        // clicking it.
        await(() -> "300元".equals(text(reopened, R.id.itemValue2)));
        reopened.findViewById(R.id.itemValue2).performClick();
        assertTrue(reopened.findViewById(R.id.itemValue2).isSelected());
        assertFalse(reopened.findViewById(R.id.itemValue1).isSelected());
        // Selecting the second item moves the selection off the first and rewrites the condition
        // panel for 300: 3 login days and level 30, with 1 day logged in and 0 answers today.
        assertEquals("300元提现说明：", text(reopened, R.id.withdrawCondtionTitle));
        assertEquals("累计登录3天，等级达到30级\n【已累计登录天数】：1天\n【今日答对题数】：0题",
                text(reopened, R.id.withdrawCondtionInfo));
    }

    @Test
    public void weChatLoginPanelBindsAndRetries() {
        WithdrawActivity activity = open();
        // The user is not registered here, so pressing withdraw shows the WeChat login panel
        // instead of running the checks.
        withdraw(activity);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.wxLoginSpan).getVisibility());
        // Without the privacy box checked, login is refused with a toast and the register flag
        // stays false.
        activity.findViewById(R.id.wxLoginBtn).performClick();
        assertEquals("请勾选阅读隐私政策及用户协议后进行微信登录", ShadowToast.getTextOfLatestToast());
        assertFalse(UnityNative.hasRegister());

        Spanned links = (Spanned) ((TextView) activity.findViewById(R.id.wxLoginPrivacyText)).getText();
        List<String> pages = new ArrayList<>();
        for (ClickableSpan span : links.getSpans(0, links.length(), ClickableSpan.class)) {
            span.onClick(activity.findViewById(R.id.wxLoginPrivacyText));
            // getNextStartedActivity consumes each intent, so every span click is read on its own;
            // the privacy and service pages may come in either order.
            pages.add(shadowOf(activity).getNextStartedActivity().getDataString());
        }
        assertTrue(pages.contains("http://gameweb.example/app/pprivacy.html"));
        assertTrue(pages.contains("http://gameweb.example/app/pservice.html"));

        ((CheckBox) activity.findViewById(R.id.wxLoginPrivacy)).setChecked(true);
        activity.findViewById(R.id.wxLoginBtn).performClick();
        // With the box checked the panel hides at once, but binding and the retried withdraw
        // finish only after the main looper idles.
        assertEquals(View.GONE, activity.findViewById(R.id.wxLoginSpan).getVisibility());
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(XSBusiSdk.isWXBind());
        // The retried withdraw reaches the checks that follow the binding.
        assertEquals("累计答对5题后可提现", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void checksRefuseInOrder() {
        WithdrawActivity activity = open();
        // Marks the user registered, so withdraw skips the WeChat login panel and goes straight to
        // the checks.
        UnityNative.setRegister(true);
        WithdrawItemV3 item = new WithdrawItemV3();
        // A null item is refused before any other check.
        ReflectionHelpers.callInstanceMethod(activity, "withdraw", ReflectionHelpers.ClassParameter.from(WithdrawItemV3.class, null));
        assertEquals("请选择您要提现的额度", ShadowToast.getTextOfLatestToast());

        Object config = ReflectionHelpers.getField(activity, "withdrawConfig");
        // Clearing the config makes step 0 fail on it. Each later step fixes the condition that
        // refused the step before, so the toasts come in the order config, answers, balance, login
        // days, level.
        ReflectionHelpers.setField(activity, "withdrawConfig", null);
        String[] expected = {"读取提现配置失败，请稍后重试", "累计答对5题后可提现", "账户余额不足", "提现须满足登录天数条件", "提现须满足用户等级条件"};
        // The item needs 3 login days (totalDdays) with 1 reached (daysLogin) and level 30; its
        // price stays 0.3 until step 2.
        item.balance = "0.3";
        item.daysLogin = 1;
        item.totalDdays = 3;
        item.totalLevel = 30;
        for (int step = 0; step < expected.length; step++) {
            if (step == 1) {
                ReflectionHelpers.setField(activity, "withdrawConfig", config);
            } else if (step == 2) {
                // Five answers pass the answer check, and raising the item to 300 makes the
                // balance, not yet set, fall short.
                ServiceManager.getService(RedPacketServiceV3.class).setSUCCCount(5);
                item.balance = "300";
            } else if (step == 3) {
                // A balance of 300 covers the item, so step 3 stops on login days, 1 of 3.
                setBalance("300");
            } else if (step == 4) {
                // Days now equal the 3 needed, so only the level condition of 30 is left to
                // refuse.
                item.daysLogin = 3;
            }
            ReflectionHelpers.callInstanceMethod(activity, "withdraw", ReflectionHelpers.ClassParameter.from(WithdrawItemV3.class, item));
            assertEquals(expected[step], ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void acceptedWithdrawLowersTheBalanceAndReloadsItems() {
        // Item 1 is made reachable on the server side: 3 login days and level 1.
        serverItem(1).put("daysLogin", 3);
        serverItem(1).put("totalLevel", 1);
        setBalance("350");
        UnityNative.setRegister(true);
        WithdrawActivity activity = open();
        ServiceManager.getService(RedPacketServiceV3.class).setSUCCCount(5);
        activity.findViewById(R.id.itemValue2).performClick();
        withdraw(activity);
        await(() -> activity.findViewById(R.id.witdrawResultSpan).getVisibility() == View.VISIBLE);
        // 350 minus the 300 withdrawn leaves the 50 shown.
        assertEquals("50元", text(activity, R.id.cashValue));
        assertEquals("恭喜成功提现300元", text(activity, R.id.rewardText));

        activity.findViewById(R.id.itemValue1).performClick();
        withdraw(activity);
        // Waits until the service records a withdraw price; the screen then reloads its items on
        // the main looper.
        await(() -> ServiceManager.getService(WithdrawServiceV5.class).hasWithdrawPrice());
        shadowOf(Looper.getMainLooper()).idle();
        // After the 0.3 withdraw, the selection moves to the second item, and a click on the
        // claimed first item is refused with a toast.
        assertTrue(activity.findViewById(R.id.itemValue2).isSelected());
        activity.findViewById(R.id.itemValue1).performClick();
        assertEquals("已领取该福利", ShadowToast.getTextOfLatestToast());

        setBalance("350");
        // The server refuses the next withdraw call with code 100025, and the screen shows the
        // server's message as a toast.
        SdkTestApplication.server.refuseNext("withdraw", "100025", "提现排队中，请稍后");
        withdraw(activity);
        await(() -> "提现排队中，请稍后".equals(ShadowToast.getTextOfLatestToast()));

        activity.findViewById(R.id.rewardOp).performClick();
        assertTrue(activity.isFinishing());
        // Closing from the result panel sends refresh_account with 350. That is the balance set
        // before the refused withdraw, which did not lower it.
        assertEquals("350", sent("refresh_account").get(0).getString("amount"));
    }

    @Test
    public void earlyWithdrawsRefuse() {
        // Refuses the start-up config request, so the first withdraw finds no config ready.
        SdkTestApplication.server.refuseNext("xigua/rewardExplain/v1", "5001", "busy");
        startGame();
        UnityNative.setRegister(true);
        List<WithdrawResult> results = new ArrayList<>();
        XSBusiSdk.withdraw(1, results::add);
        await(() -> results.size() == 1);
        // Code 1001 with the payment-environment message is what a withdraw gets while that config
        // is missing.
        assertEquals("1001", results.get(0).code);
        assertEquals("正在检测支付环境，请稍后重试。", results.get(0).msg);

        // The start-up config was refused. Asking for it again readies the black box; until it
        // answers, no item is open.
        WithdrawServiceV5 service = ServiceManager.getService(WithdrawServiceV5.class);
        // Waits until the refused request has finished before getNewWithdrawConfig asks again.
        await(() -> !ReflectionHelpers.<Boolean>getField(service, "requesting"));
        XSBusiSdk.getNewWithdrawConfig(config -> { });
        XSBusiSdk.withdraw(1, results::add);
        await(() -> results.size() == 2);
        // Withdrawing while the new config is pending answers 1002 instead of 1001.
        assertEquals("1002", results.get(1).code);
    }

    @Test
    public void recordsPanelAndBackOrder() {
        // Item 0 gets a residue of 1 and the balance is 1. With the user registered and 5 answers
        // counted, the default 0.3 withdraw is accepted.
        serverItem(0).put("residue", 1);
        setBalance("1");
        UnityNative.setRegister(true);
        ServiceManager.getService(RedPacketServiceV3.class).setSUCCCount(5);
        WithdrawActivity activity = open();
        withdraw(activity);
        await(() -> activity.findViewById(R.id.witdrawResultSpan).getVisibility() == View.VISIBLE);
        // Neither side lowers the balance for the newcomer 0.3.
        assertEquals(XSBusiSdk.getCashAmount(), SdkTestApplication.server.getBalance());
        activity.findViewById(R.id.withdrawRecord).performClick();
        ListView records = activity.findViewById(R.id.recordList);
        // The records load asynchronously; the list holds the 0.3 just made and one failed record.
        await(() -> records.getAdapter().getCount() == 2);
        View latest = records.getAdapter().getView(0, null, records);
        assertEquals("+0.3元", ((TextView) latest.findViewById(R.id.amount)).getText().toString());
        // The date text spans exactly two lines.
        assertEquals(2, ((TextView) latest.findViewById(R.id.date)).getText().toString().split("\n").length);
        // The first record is drawn in green (#1EAC20). The failed one is drawn in red (#AC1E39)
        // with its status view shown.
        assertEquals(Color.parseColor("#1EAC20"), ((TextView) latest.findViewById(R.id.amount)).getCurrentTextColor());
        View failed = records.getAdapter().getView(1, null, records);
        assertEquals(Color.parseColor("#AC1E39"), ((TextView) failed.findViewById(R.id.amount)).getCurrentTextColor());
        assertEquals(View.VISIBLE, failed.findViewById(R.id.status).getVisibility());
        // Clicking the failed record, at position 1, toasts its failure reason.
        records.performItemClick(failed, 1, 1);
        assertEquals("微信账户未实名，提现失败", ShadowToast.getTextOfLatestToast());

        // Forced visible so the records, result and login panels are all open for the back-order
        // check.
        activity.findViewById(R.id.wxLoginSpan).setVisibility(View.VISIBLE);
        int[] order = {R.id.withdrawRecordSpan, R.id.witdrawResultSpan, R.id.wxLoginSpan};
        // Each back press closes one panel (records, then result, then login) without finishing;
        // only the fourth press finishes the activity.
        for (int span : order) {
            pressBack(activity);
            assertEquals(View.GONE, activity.findViewById(span).getVisibility());
            assertFalse(activity.isFinishing());
        }
        pressBack(activity);
        assertTrue(activity.isFinishing());
        // Once the activity is destroyed, exactly one refresh_home message has been sent.
        controller.pause().stop().destroy();
        assertEquals(1, sent("refresh_home").size());
    }

    @Test
    public void guidePhases() {
        startGame();
        WithdrawServiceV5 service = ServiceManager.getService(WithdrawServiceV5.class);
        await(() -> ReflectionHelpers.getField(service, "config") != null);
        // Phase 0 holds before the balance is raised.
        assertEquals(0, JSON.parseObject(service.getGuideBubblesText()).getIntValue("phase"));
        setBalance("120.5");
        JSONObject first = JSON.parseObject(service.getGuideBubblesText());
        assertEquals(1, first.getIntValue("phase"));
        // 179.5 is 300 minus the 120.5 balance.
        assertEquals("179.5", first.getString("firstValue"));
        setBalance("300");
        JSONObject second = JSON.parseObject(service.getGuideBubblesText());
        assertEquals(2, second.getIntValue("phase"));
        // At a balance of 300 the phase becomes 2, and firstValue becomes 80.
        assertEquals("80", second.getString("firstValue"));
        // Changes the service's cached config, not the server's, so item 1 counts 3 login days
        // without a reload.
        ReflectionHelpers.<WithdrawConfigV3>getField(service, "config").data.withdrawConfigs.get(1).daysLogin = 3;
        // Phase 3 counts the rounds to the next level's target (10), which the answer to round 7
        // sets.
        RedPacketServiceV3 redPacket = ServiceManager.getService(RedPacketServiceV3.class);
        // Waits for the red packet config, sets 6 answers and asks for the win reward config.
        // Phase 3 is read only once a redpacket_config message has been sent.
        await(redPacket::isConfigReady);
        redPacket.setSUCCCount(6);
        redPacket.getWinRewardConfig();
        await(() -> !sent("redpacket_config").isEmpty());
        JSONObject third = JSON.parseObject(service.getGuideBubblesText());
        assertEquals(3, third.getIntValue("phase"));
        assertEquals("3", third.getString("firstValue"));
        assertEquals("2", third.getString("secondValue"));
        // Anti mode 1 switches the bubbles to phase 4.
        ServiceManager.getService(RedPacketServiceV3.class).setAntiMode(1);
        assertEquals(4, JSON.parseObject(service.getGuideBubblesText()).getIntValue("phase"));
    }

    @Test
    public void serviceAnswersTheGame() {
        WithdrawServiceV5 service = ServiceManager.getService(WithdrawServiceV5.class);
        // Before startGame no config is loaded, and the next amount is 2000.
        assertEquals(2000, service.getNextWithdrawAmount(), 0.001);
        startGame();
        await(() -> ReflectionHelpers.getField(service, "config") != null
                && ReflectionHelpers.<Boolean>getField(ServiceManager.getService(InitConfigService.class), "loaded"));
        // Once both the withdraw config and InitConfigService are loaded, the first price is 0.3
        // and no withdraw price is recorded yet.
        assertEquals("0.3", service.getFirstWithdrawPrice());
        assertFalse(service.hasWithdrawPrice());
        assertFalse(service.is300LoginDateOver());
        setBalance("400");
        // Balances of 400 and 600 both give 500 as the next amount.
        assertEquals(500, service.getNextWithdrawAmount(), 0.001);
        setBalance("600");
        assertEquals(500, service.getNextWithdrawAmount(), 0.001);

        // The red dot stays off until 5 answers are counted; checkWithdrawRedot then sends
        // withdraw_redot with isShow true.
        assertFalse(service.isWithdrawRedotShow());
        assertFalse(service.hasWithdraw());
        ServiceManager.getService(RedPacketServiceV3.class).setSUCCCount(5);
        assertTrue(service.isWithdrawRedotShow());
        service.checkWithdrawRedot();
        assertTrue(sent("withdraw_redot").get(0).getBooleanValue("isShow"));

        // Clearing the log first means only the two report300 calls are counted; the second call
        // logs no Money_01 line.
        ShadowLog.clear();
        service.report300();
        service.report300();
        assertEquals(1, ShadowLog.getLogsForTag("XSSdk").stream().filter(l -> l.msg.startsWith("Money_01")).count());
    }

    @Test
    public void unattributedConfigIsRewrittenOnce() {
        // Turns realAttr off in the init config before start-up; the rewritten tips checked below
        // depend on it.
        useInitConfig("realAttr", false);
        startGame();
        List<WithdrawConfigBean> configs = new ArrayList<>();
        XSBusiSdk.getNewWithdrawConfig(configs::add);
        await(() -> configs.size() == 1);
        // There is no await here, so the second call must deliver its config before returning.
        // Only this second result is checked for the three rewritten tip bars.
        XSBusiSdk.getNewWithdrawConfig(configs::add);
        String[] tips = configs.get(1).tipBarList;
        assertEquals(3, tips.length);
        assertTrue(tips[0].startsWith("提现规则："));
        assertEquals("账户余额满足300元\n累计登录3天，并且每日答对80题\n用户等级达到30级即可提现",
                configs.get(1).withdrawConfigs.get(1).tipBar1);
    }
}

/*
 * Static entry points the game calls. Each method fetches a service from ServiceManager, which
 * makes and prepares it on first use, and either returns its value or forwards the call. Four
 * helpers name the red-packet, config, draw and withdraw services. A few members go elsewhere:
 * WeChat binding to UnityNative and WxHandler, the withdraw screen to the game activity from
 * XSAdSdk, and the balance push to the game bridge. Nothing is cached here.
 */
package com.valrera.android.xsbusi;

import android.app.Activity;
import android.content.Intent;

import com.alibaba.fastjson.JSON;
import com.valrera.android.sdk.WithdrawActivity;
import com.valrera.android.sdk.utils.UnityNative;
import com.valrera.android.sdk.utils.WxHandler;
import com.valrera.android.xsbusi.bridge.BridgeHelper;
import com.valrera.android.xsbusi.bridge.android.LuckDrawCallback;
import com.valrera.android.xsbusi.bridge.android.RedPacketConfigCallback;
import com.valrera.android.xsbusi.bridge.android.WithdrawCallback;
import com.valrera.android.xsbusi.bridge.android.WithdrawConfigCallback;
import com.valrera.android.xsbusi.bridge.android.WithdrawRecordCallback;
import com.valrera.android.xsbusi.module.LuckDrawReward;
import com.valrera.android.xsbusi.service.GameDataService;
import com.valrera.android.xsbusi.service.InitConfigService;
import com.valrera.android.xsbusi.service.LuckDrawServiceV3;
import com.valrera.android.xsbusi.service.RedPacketServiceV3;
import com.valrera.android.xsbusi.service.WithdrawServiceV5;

import java.util.Collections;
import java.util.List;

/**
 * The SDK's facade: each member hands on to the service that owns it.
 */
public class XSBusiSdk {

    /**
     * Each helper goes through ServiceManager, so the first call makes and prepares the service
     * and later calls return that same instance.
     */
    private static RedPacketServiceV3 redPacket() {
        return ServiceManager.getService(RedPacketServiceV3.class);
    }

    private static InitConfigService initConfig() {
        return ServiceManager.getService(InitConfigService.class);
    }

    private static LuckDrawServiceV3 luckDraw() {
        return ServiceManager.getService(LuckDrawServiceV3.class);
    }

    private static WithdrawServiceV5 withdrawService() {
        return ServiceManager.getService(WithdrawServiceV5.class);
    }

    /**
     * Both counts are read from RedPacketServiceV3 on every call.
     */
    public static int getSUCCCount() {
        return redPacket().getSUCCCOUNT();
    }

    public static int getDailySUCCount() {
        return redPacket().getDailySUCCount();
    }

    public static float getAchiveTaskRewardValue(int taskId) {
        return redPacket().getAchiveTaskRewardValue(taskId);
    }

    public static void getAchiveTaskRewardConfig(int taskId, RedPacketConfigCallback callback) {
        redPacket().getAchiveTaskRewardConfig(taskId, callback);
    }

    /**
     * GameDataService is not among the services loaded at start-up, so the first balance read
     * makes and prepares it.
     */
    public static String getUserAmount() {
        return ServiceManager.getService(GameDataService.class).getAmountString();
    }

    /**
     * Cash and user amount are the same string from GameDataService.
     */
    public static String getCashAmount() {
        return getUserAmount();
    }

    /**
     * Tells the game the balance (refresh_account).
     */
    public static void refreshAccount() {
        // The payload is a JSON object with one key, for example {"amount":"1.5"} when the balance
        // text is 1.5, sent under type refresh_account.
        BridgeHelper.getBridge().XSSdkCallback("refresh_account",
                JSON.toJSONString(Collections.singletonMap("amount", getUserAmount())));
    }

    /**
     * Every limit, mode and switch from here to getFloatRedUI is read fresh from
     * InitConfigService, so each follows whatever configuration the service holds at the time of
     * the call.
     */
    public static int getWithdraw3Limit() {
        return initConfig().getWithdrawLimit();
    }

    public static int getWithdrawSecondLimit() {
        return initConfig().getWithdrawSecondLimit();
    }

    public static int getWithdrawMode() {
        return initConfig().getWithdrawMode();
    }

    public static String getLuckACount() {
        return initConfig().getLuckACount();
    }

    public static int getQuestionMarkNum() {
        return initConfig().getQuestionMarkNum();
    }

    public static boolean isCoopChannel() {
        return initConfig().isCoopChannel();
    }

    public static boolean hasAttr() {
        return initConfig().hasAttr();
    }

    public static boolean hasRealAttr() {
        return initConfig().hasRealAttr();
    }

    public static boolean isAnswerInsertion() {
        return initConfig().isAnswerInsertion();
    }

    public static boolean isLuckyInsertion() {
        return initConfig().isLuckyInsertion();
    }

    public static boolean getForecast() {
        return initConfig().getForecast();
    }

    public static int getFloatRedUI() {
        return initConfig().getFloatRedUI();
    }

    /**
     * Bound means the wx_register flag in DataCenter, which WxHandler sets only after a successful
     * sign-in, so it persists across launches.
     */
    public static boolean isWXBind() {
        return UnityNative.hasRegister();
    }

    public static void wxBind(WxHandler.WXLoginResultCallback callback) {
        // Uses the application context from XSBusi rather than an activity; the outcome arrives
        // only through callback.
        WxHandler.bind(XSBusi.context, callback);
    }

    /**
     * Opens the withdraw screen from the game activity.
     */
    public static void openWithdraw() {
        // With no game activity held by AdVideoHelper, the call does nothing and reports no error.
        Activity activity = XSAdSdk.getGameActivity();
        if (activity != null) {
            activity.startActivity(new Intent(activity, WithdrawActivity.class));
        }
    }

    public static int getScore() {
        return luckDraw().getScore();
    }

    public static int getNextDrawScore() {
        return luckDraw().getNextDrawScore();
    }

    /**
     * The game's score is passed to LuckDrawServiceV3 unchanged; getScore and getNextDrawScore
     * read it back from the same service.
     */
    public static void onScore(int score) {
        luckDraw().onScore(score);
    }

    /**
     * The outcome reaches the caller through callback's onLuckDrawComplete, not as a return value.
     */
    public static void luckDraw(long drawId, LuckDrawCallback callback) {
        luckDraw().luckDraw(drawId, callback);
    }

    public static boolean isWarning() {
        return luckDraw().isWarning();
    }

    public static List<LuckDrawReward> getLuckyDrawRewards() {
        return luckDraw().getLuckDrawRewardList();
    }

    public static String[] getLuckyDrawChance() {
        return luckDraw().getLocalChanceArray();
    }

    public static List<LuckDrawReward> getLuckDrawConfig() {
        return luckDraw().getLuckDrawConfig();
    }

    /**
     * The withdraw request and the record request answer through their callbacks; maxId goes to
     * the service unchanged.
     */
    public static void withdraw(int withdrawId, WithdrawCallback callback) {
        withdrawService().withdraw(withdrawId, callback);
    }

    public static boolean hasWithdrawPrice() {
        return withdrawService().hasWithdrawPrice();
    }

    public static void getWithdrawRecord(int maxId, WithdrawRecordCallback callback) {
        withdrawService().getWithdrawRecord(maxId, callback);
    }

    /**
     * Reads the new withdraw config from the service's getGameConfig, under a different name.
     */
    public static void getNewWithdrawConfig(WithdrawConfigCallback callback) {
        withdrawService().getGameConfig(callback);
    }
}

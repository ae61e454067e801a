/*
 * Runs a once-per-turn wheel draw that pays only after a rewarded video. startRotaryTableLucky
 * checks the loaded config and today's count, then shows the ad, and only a finished ad leads
 * rotaryTableLucky to post the draw. The success count and its date live in DataCenter, and every
 * read passes through checkDailyData so a count from an earlier day reads as 0. Every outcome goes
 * to the bridge as JSON under one callback name, so callers learn results asynchronously.
 */
package com.valrera.android.xsbusi.service;

import com.alibaba.fastjson.JSON;
import com.valrera.android.sdk.bean.AdData;
import com.valrera.android.xsbusi.ServiceManager;
import com.valrera.android.xsbusi.XSAdSdk;
import com.valrera.android.xsbusi.XSBusiSdk;
import com.valrera.android.xsbusi.XSSdk;
import com.valrera.android.xsbusi.bridge.BridgeHelper;
import com.valrera.android.xsbusi.database.DataCenter;
import com.valrera.android.xsbusi.module.RotaryTableBean;
import com.valrera.android.xsbusi.module.RotaryTableConfig;
import com.valrera.android.xsbusi.module.RotaryTableResult;
import com.valrera.android.xsbusi.utils.Utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class RotaryTableService extends BaseService<RotaryTableConfig>{

    /**
     * Number of successful draws made on the date stored under KEY_DAILY_DATE.
     */
    private static final String KEY_DAILY_SUC_COUNT = "SUC_DAILY_COUNT_ROTARY_TABLE";

    private static final String KEY_DAILY_DATE = "SUC_DAILY_DATE_ROTARY_TABLE";

    private static final String KEY_DAILY_TASK = "DAILY_TASK_INDEX_ROTARY_TABLE";

    /**
     * Day key in yy-MM-dd, so any two times on the same calendar day give equal strings.
     */
    private static final SimpleDateFormat sdf = new SimpleDateFormat("yy-MM-dd");

    /**
     * Compares today's key from TimeService with the stored one. When they differ, or no date is
     * stored yet, it drops the count and the task index. The date itself is written only by
     * addDailyLuckyCount.
     */
    private synchronized void checkDailyData(){
        String date = sdf.format(new Date(ServiceManager.getService(TimeService.class).getCurrentTime()));
        String oldDate = DataCenter.getString(KEY_DAILY_DATE,null);
        if(!date.equals(oldDate)){
            DataCenter.remove(KEY_DAILY_SUC_COUNT);
            DataCenter.remove(KEY_DAILY_TASK);
        }

    }

    public RotaryTableService() {

    }

    @Override
    protected String getListPath() {
        return "xigua/circle/list/v1";
    }

    /**
     * 转盘配置
     */
    public String getRotaryTableConfig() {
        // With no loaded config it asks the base class to check for an update and returns null for
        // this call.
        if(config != null && config.data != null){
            return JSON.toJSONString(config.data);
        }else{
            checkConfigUpdate();
        }
        return null;
    }

    /**
     * 获取当前可转盘次数
     */
    public int getCanLuckyCount(){
        if(config != null && config.data != null){
            // Example: a dailyLimit of 5 with 2 draws today gives 3.
            return config.data.dailyLimit - getDailyLuckyCount();
        }
        return 0;
    }

    /**
     * 今日已抽到的次数
     */
    public int getDailyLuckyCount(){
        checkDailyData();
        return DataCenter.getInt(KEY_DAILY_SUC_COUNT,0);
    }

    /**
     * 今日转盘次数加一
     */
    public void addDailyLuckyCount(){
        // The count is read through getDailyLuckyCount first, so a count from an earlier day is
        // cleared before one is added. The date is then stamped so later reads today keep the
        // count.
        DataCenter.putInt(KEY_DAILY_SUC_COUNT,getDailyLuckyCount() + 1);
        DataCenter.putString(KEY_DAILY_DATE,sdf.format(new Date(ServiceManager.getService(TimeService.class).getCurrentTime())));
    }

    @Override
    protected boolean isExpired() {
        if (config != null && config.data != null) {
            // The cached config expires once its timeStamp is on a different day from XSSdk's
            // current time.
            return !Utils.isSameDay(XSSdk.getCurrentTime(), config.timeStamp);
        }
        return true;
    }

    public void startRotaryTableLucky(){
        if(config == null || config.data == null){
            sendRotaryTableResult(new RotaryTableResult("-1","抽奖失败","",0));
            return;
        }
        // Checked before the ad, so a user at the limit is never shown a video for a draw that
        // would be refused.
        if(getDailyLuckyCount() >= config.data.dailyLimit){
            sendRotaryTableResult(new RotaryTableResult("-1","已超过抽奖次数","",0));
            return;
        }
        AdData adData = new AdData();
        adData.setId("rotary_table");
        adData.setSource("rotary_table");
        adData.setType("reward_video");
        XSAdSdk.showAd(adData, new XSAdSdk.VideoRewardCallback() {
            @Override
            public void onAdPlay() {

            }

            @Override
            public void onAdOver() {
                // Only a completed video leads to the draw request; an ad error or cooldown ends
                // with a -1 result.
                rotaryTableLucky();
            }

            @Override
            public void onAdError() {
                sendRotaryTableResult(new RotaryTableResult("-1","视频播放失败，请重试","",0));
            }

            @Override
            public void onAdCD() {
                sendRotaryTableResult(new RotaryTableResult("-1","请稍后重试","",0));
            }
        });
    }

    /**
     * 抽奖
     */
    public void rotaryTableLucky(){
        Map<String,Object> params = new HashMap<>();
        // rewardCount is the ordinal of this draw today: with 2 draws done it sends 3.
        params.put("rewardCount",getDailyLuckyCount() + 1);
        postRequest("xigua/circle/draw/v1", params, new RequestHandler<RotaryTableBean>() {
            @Override
            public void onPostRequestSuccess(String url, RotaryTableBean rotaryTableBean, String msg) {
                // The local count rises only after the server accepts the draw, so a failed
                // request does not use up a turn.
                addDailyLuckyCount();
                ServiceManager.getService(GameDataService.class).onReward(0,"",rotaryTableBean.data.balance);
                XSBusiSdk.refreshAccount();
                sendRotaryTableResult(new RotaryTableResult(rotaryTableBean.code,"抽奖成功",rotaryTableBean.data.rewardValue,rotaryTableBean.data.rewardType));
            }

            @Override
            public void onPostRequestServerError(String url, String code, String msg) {
                // The message field carries the server's message. The server code is not passed on.
                sendRotaryTableResult(new RotaryTableResult("-1",msg,"",0));
            }

            @Override
            public void onPostRequestFail(String url, int statusCode, String message) {
                // Network-level failures report a fixed message, and the status code is not passed
                // on.
                sendRotaryTableResult(new RotaryTableResult("-1","抽奖失败","",0));

            }
        });

    }

    public void sendRotaryTableResult(RotaryTableResult result){
        // The result is serialized with fastjson and reaches the bridge tagged
        // rotary_table_reward.
        BridgeHelper.getBridge().XSSdkCallback("rotary_table_reward",JSON.toJSONString(result));
    }
}

/*
 * Handles a once-a-day sign-in that pays out after a rewarded video. startSignIn refuses when
 * today's date is already stored, shows the ad, and a finished ad triggers reportSignIn. On a
 * successful report it pays through GameDataService and sends the result over the bridge. It then
 * bumps the config's allDays, re-tags the reward list and stores today's date. refreshConfig marks
 * the first allDays entries of the reward list with targetTag 1.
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
import com.valrera.android.xsbusi.module.SignInBean;
import com.valrera.android.xsbusi.module.SignInConfig;
import com.valrera.android.xsbusi.module.SignInResult;
import com.valrera.android.xsbusi.utils.Utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class SignInService extends BaseService<SignInConfig> {

    /**
     * Holds the yy-MM-dd date of the last successful sign-in.
     */
    private static final String KEY_DAILY_SIGN = "daily_sign";

    private static final SimpleDateFormat sdf = new SimpleDateFormat("yy-MM-dd");

    @Override
    protected String getListPath() {
        return "xigua/sign/list/v1";
    }

    private String getDailySignDate(){
        return DataCenter.getString(KEY_DAILY_SIGN,"");
    }

    private void setDailySignDate(){
        DataCenter.putString(KEY_DAILY_SIGN,sdf.format(new Date(ServiceManager.getService(TimeService.class).getCurrentTime())));
    }

    /**
     * True whenever the stored date differs from today's key, so a device with nothing stored can
     * sign in.
     */
    public boolean canToadySign(){
        String date = sdf.format(new Date(ServiceManager.getService(TimeService.class).getCurrentTime()));
        String oldDate = getDailySignDate();
        if(!date.equals(oldDate)){
            return true;
        }else{
            return false;
        }
    }



    /**
     * Counts entries from index allDays up to and including the first with rewardType 1. Example:
     * allDays 2 and rewardType 1 at index 4 gives 3 (indices 2, 3 and 4). With no such entry ahead
     * it counts all remaining entries. Without a config it returns 0.
     */
    public int getCashDayCount(){
        if(config != null && config.data != null && config.data.rewardConfList != null){
            int index = 0;
            for (int i = 0; i < config.data.rewardConfList.size(); i++) {
                if(i<config.data.allDays){
                    continue;
                }
                index++;
                if(config.data.rewardConfList.get(i).rewardType == 1){
                    break;
                }
            }
            return index;
        }
        return 0;
    }

    @Override
    protected void onDataLoaded() {
        super.onDataLoaded();
        // Re-applies the targetTag marks after every load, so the tags match the loaded allDays.
        refreshConfig();
    }

    private void refreshConfig(){
        // Example: allDays 3 tags indices 0 to 2. Later entries are left untouched, so this method
        // only ever adds tags.
        if(config.data.allDays > 0 && config.data.rewardConfList != null){
            for (int i = 0; i < config.data.rewardConfList.size(); i++) {
                if(i<config.data.allDays){
                    config.data.rewardConfList.get(i).targetTag = 1;
                }
            }
        }
        notifyDataChanged();
    }


    public String getSignInConfig(){
        if(config != null && config.data != null){
            return JSON.toJSONString(config.data);
        }else{
            // With no config it asks for an update check and returns null for this call.
            checkConfigUpdate();
            return null;
        }
    }

    @Override
    protected boolean isExpired() {
        if (config != null && config.data != null) {
            return !Utils.isSameDay(XSSdk.getCurrentTime(), config.timeStamp);
        }
        return true;
    }

    public void startSignIn(){
        // Checked before the ad, so someone who already signed today is not shown a video.
        if(!canToadySign()){
            sendSignInResult(new SignInResult("-1","今日已签到，明日再来吧～",""));
            return;
        }
        AdData adData = new AdData();
        adData.setId("sign_in");
        adData.setSource("sign_in");
        adData.setType("reward_video");
        XSAdSdk.showAd(adData, new XSAdSdk.VideoRewardCallback() {
            @Override
            public void onAdPlay() {

            }

            @Override
            public void onAdOver() {
                reportSignIn();
            }

            @Override
            public void onAdError() {
                sendSignInResult(new SignInResult("-1","视频播放失败，请重试",""));
            }

            @Override
            public void onAdCD() {
                sendSignInResult(new SignInResult("-1","请稍后重试",""));
            }
        });
    }

    private void reportSignIn() {
        Map<String, Object> params = new HashMap<>();
        // The report request carries no parameters.
        postRequest("xigua/sign/report/v1", params, new RequestHandler<SignInBean>() {
            @Override
            public void onPostRequestSuccess(String url, SignInBean signInBean, String msg) {
                ServiceManager.getService(GameDataService.class).onReward(0,"",signInBean.data.balance);
                XSBusiSdk.refreshAccount();
                // The result takes its code and amount from the server response.
                sendSignInResult(new SignInResult(signInBean.code,"签到成功",signInBean.data.amount));
                if(config != null && config.data != null){
                    // Local state moves only after server success: allDays grows by one, tags are
                    // redone and today's date is saved. After that, canToadySign returns false
                    // until the date changes.
                    config.data.allDays++;
                    refreshConfig();
                    setDailySignDate();
                }
            }

            @Override
            public void onPostRequestServerError(String url, String code, String msg) {
                sendSignInResult(new SignInResult("-1",msg,""));
            }

            @Override
            public void onPostRequestFail(String url, int statusCode, String message) {
                // Network failures report a fixed message without the status code.
                sendSignInResult(new SignInResult("-1","签到失败",""));
            }
        });
    }

    public void sendSignInResult(SignInResult result){
        BridgeHelper.getBridge().XSSdkCallback("sign_in_reward",JSON.toJSONString(result));
    }
}

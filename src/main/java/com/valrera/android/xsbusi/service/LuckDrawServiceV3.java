/*
 * Runs the lucky-draw feature. It grants timed draw chances as the accumulated game score passes
 * thresholds, asks the server to perform a draw, caches type-2 rewards, and reports two daily
 * tiers driven by a count of correct answers. All state is persisted through DataCenter under the
 * keys below. Results go to a LuckDrawCallback when one is given, otherwise to the JS bridge as
 * lucky_result. Draw chances and cached rewards each expire ten minutes after creation and are
 * pruned whenever they are read.
 */
package com.valrera.android.xsbusi.service;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.google.gson.Gson;
import com.valrera.android.xsbusi.ServiceManager;
import com.valrera.android.xsbusi.XSBusiSdk;
import com.valrera.android.xsbusi.bridge.BridgeHelper;
import com.valrera.android.xsbusi.bridge.android.LuckDrawCallback;
import com.valrera.android.xsbusi.database.DataCenter;
import com.valrera.android.xsbusi.gamemodule.LuckDrawResult;
import com.valrera.android.xsbusi.module.DailyWithdrawBean;
import com.valrera.android.xsbusi.module.LuckDraw;
import com.valrera.android.xsbusi.module.LuckDrawConfig;
import com.valrera.android.xsbusi.module.LuckDrawReward;
import com.valrera.android.xsbusi.module.LuckyDrawRules;
import com.valrera.android.xsbusi.utils.BigDecimalUtil;
import com.valrera.android.xsbusi.utils.Utils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class LuckDrawServiceV3 extends BaseService<LuckDrawConfig> {

    private static final String KEY_LUCKY_COUNT = "luck_draw_count";
    private static final String KEY_LUCKYDRAW_GOTCOUNT = "lucky_draw_get_count";
    /**
     * Stored as a comma-joined list of expiry timestamps in ms, newest first. Each entry is one
     * chance, and its text is also the drawId that onLuckyDrawConsume matches.
     */
    private static final String KEY_LUCKYDRAW_CHANCE = "lucky_draw_chance";
    private static final String KEY_LUCKYDRAW_CHANCE_SPLIT = ",";
    private static final String KEY_LUCKYDRAW_REWARD = "lucky_draw_rewards";
    /**
     * Counts the chances dropped by getLocalChance because their expiry had passed.
     */
    private static final String KEY_EXPIRED_CHANCE_COUNT = "EXPIRED_CHANCE_COUNT";
    public static final String KEY_GAME_SCORE = "key_game_score";
    private static final String KEY_DAILY_LUCK_STATUS_DATE = "KEY_DAILY_LUCK_STATUS_DATE";

    private static final String KEY_DAILY_LUCK_STATUS1 = "DAILY_LUCK_STATUS1";
    private static final String KEY_DAILY_LUCK_STATUS2 = "DAILY_LUCK_STATUS2";

    /**
     * Stays true until onConfigLoaded runs, so getLuckDrawConfig keeps triggering a load until the
     * config arrives.
     */
    private boolean expired = true;
    /**
     * Formats the day key used to reset the daily tiers; values are compared as whole strings, so
     * any change of calendar day counts as a new day.
     */
    private static final SimpleDateFormat sdf = new SimpleDateFormat("yy-MM-dd");


    /**
     * In-memory copy of the stored reward list, built by the first getLuckDrawRewardList call;
     * addFirst keeps the newest reward at the front.
     */
    private LinkedList<LuckDrawReward> luckDrawRewards;

    /**
     * Id of the draw request in flight, or -1 when none. Only a repeat call with this same id is
     * ignored until the server answers.
     */
    private long DOINGDRAW_ID = -1;
    /**
     * When true, the next onConfigLoaded sends the reward list to JS as luckydraw_config once and
     * then clears the flag.
     */
    private boolean isGetConfig;

    @Override
    protected boolean isExpired() {
        return expired;
    }


    @Override
    protected String getConfigPath() {
        return "dtbsf/configs/v2";
    }

    public List<LuckDrawReward> getLuckDrawConfig() {
        // Returns null while the config is stale and starts a refresh, so callers must ask again
        // after loading finishes.
        if (isExpired()) {
            checkConfigUpdate();
            loadConfig();
            return null;
        }
        return config.data.rewards;
    }

    @Override
    protected void onConfigLoaded() {
        super.onConfigLoaded();
        // Clears yesterday's daily-tier flags before the config is marked fresh.
        checkLuckDailyData();
        expired = false;
        if (isGetConfig) {
            isGetConfig = false;
            BridgeHelper.getBridge().XSSdkCallback("luckydraw_config", JSON.toJSONString(config.data.rewards));
        }
    }

    private void checkLuckyDrawChance(int score) {
        // The goal is awCount times the next chance number. For example, with awCount 100 and two
        // chances already granted, the goal is 300, and a total score of 300 grants the third
        // chance. At most one chance is granted per call, even if the score passes several goals
        // at once.
        int goalScore = ServiceManager.getService(InitConfigService.class).awCount() * getNextLuckyDrawGotCount();
        if (score >= goalScore) {
            DataCenter.putInt(KEY_LUCKYDRAW_GOTCOUNT, getNextLuckyDrawGotCount());
            addLuckyDrawChance();
        }
    }

    private int getLuckyDrawMaxScoreValue(int score) {
        List<LuckyDrawRules> luckyDrawRules = ServiceManager.getService(InitConfigService.class).getLuckyDrawRules();
        if (luckyDrawRules == null || luckyDrawRules.isEmpty()) {
            return Integer.MAX_VALUE;
        }
        int count = 0;
        for (LuckyDrawRules item : luckyDrawRules) {
            // Each rule covers times[0]..times[1] inclusive, where -1 means no upper end, and adds
            // startScore per step. The method returns the running sum at step score. For example,
            // with rules {1..3, 10} and {4..-1, 20}, a score of 4 gives 10+10+10+20 = 50.
            for (int i = item.times[0]; i <= (item.times[1] == -1 ? Integer.MAX_VALUE : item.times[1]); i++) {
                count += item.startScore;
                if (score == i) {
                    return count;
                }
            }
        }
        return Integer.MAX_VALUE;
    }

    private int getNextLuckyDrawGotCount() {
        return DataCenter.getInt(KEY_LUCKYDRAW_GOTCOUNT, 0) + 1;
    }

    private void addLuckyDrawChance() {
        // The new chance expires ten minutes from now; for example, now 1,000,000 gives 1,600,000.
        // It is prepended to the chances still unexpired, which getLocalChance has already pruned
        // and saved.
        String chance = ServiceManager.getService(TimeService.class).getCurrentTime() + 10 * 60 * 1000 + "";
        String localChance = getLocalChance();
        if (!TextUtils.isEmpty(localChance)) {
            chance += KEY_LUCKYDRAW_CHANCE_SPLIT + localChance;
        }
        DataCenter.putString(KEY_LUCKYDRAW_CHANCE, chance);
    }

    private int getExpiredChanceCount() {
        return DataCenter.getInt(KEY_EXPIRED_CHANCE_COUNT, 0);
    }

    /**
     * Keeps only entries whose timestamp is still ahead of now, writes the pruned list back, and
     * adds one to the expired count for each dropped entry. For example, "900,2000" at now 1000
     * keeps "2000" and counts one expiry. When nothing remains, the key is removed and null is
     * returned.
     */
    private synchronized String getLocalChance() {
        String data = DataCenter.getString(KEY_LUCKYDRAW_CHANCE, "");
        if (!TextUtils.isEmpty(data)) {
            StringBuilder stringBuilder = new StringBuilder();
            String[] chances = data.split(KEY_LUCKYDRAW_CHANCE_SPLIT);
            long now = ServiceManager.getService(TimeService.class).getCurrentTime();
            for (String item : chances) {
                if (now < Utils.getLongValue(item)) {
                    stringBuilder.append(item).append(KEY_LUCKYDRAW_CHANCE_SPLIT);
                } else {
                    DataCenter.putInt(KEY_EXPIRED_CHANCE_COUNT, getExpiredChanceCount() + 1);
                }
            }
            if (stringBuilder.length() > 0) {
                stringBuilder.deleteCharAt(stringBuilder.length() - 1);
                DataCenter.putString(KEY_LUCKYDRAW_CHANCE, stringBuilder.toString());
                return stringBuilder.toString();
            } else {
                DataCenter.remove(KEY_LUCKYDRAW_CHANCE);
            }
            return null;
        }
        return null;
    }

    public String getLuckyData() {
        return getLocalChance();
    }

    public String[] getLocalChanceArray() {
        String value = getLocalChance();
        if (!TextUtils.isEmpty(value)) {
            return value.split(KEY_LUCKYDRAW_CHANCE_SPLIT);
        }
        return null;
    }

    public void luckDraw(long drawId, LuckDrawCallback callback) {
        // Only an id equal to the one in flight is ignored; a different id starts another request
        // at once.
        if (DOINGDRAW_ID == drawId) {
            return;
        }
        DOINGDRAW_ID = drawId;
        innerLuckDraw(drawId, callback);
    }

    private void innerLuckDraw(final long drawId, final LuckDrawCallback listener) {
        Map<String, Object> params = new HashMap<>();
        // The server receives the number of completed draws plus one. The stored count rises only
        // on a successful response.
        params.put("rewardCount", getLuckyDrawCount() + 1);
        postRequest("xigua/receive/v1", params, new RequestHandler<LuckDraw>() {
            @Override
            public void onPostRequestSuccess(String tag, LuckDraw responseInfo, String msg) {
                // Every response path clears the in-flight id before notifying, so the same id can
                // be retried after a failure.
                DOINGDRAW_ID = -1;
                if (responseInfo.data == null) {
                    if (listener != null) {
                        listener.onLuckDrawComplete(new LuckDrawResult(-1, "抽奖失败，请重试", -1));
                    } else {
                        BridgeHelper.getBridge().XSSdkCallback("lucky_result", JSON.toJSONString(new LuckDrawResult(-1, "抽奖失败，请重试", -1)));
                    }
                } else {
                    // Without a listener, drawId is treated as a daily tier index (0 or 1) and
                    // that tier is marked claimed. With a listener, drawId is the timestamp text
                    // of the chance to remove.
                    if (listener == null) {
                        setLuckDailyStatus(drawId);
                    } else {
                        onLuckyDrawConsume(drawId);
                    }
                    addLuckyDrawCount();
                    int index = responseInfo.data.rewardId;
                    // The reward is applied or cached before the result is reported, so the
                    // listener or JS sees updated account or withdraw state.
                    onLuckyReward(responseInfo);
                    LuckDrawResult result = new LuckDrawResult(0, "恭喜中奖", index);
                    result.rewardType = responseInfo.data.rewardType;
                    result.rewardValue = responseInfo.data.rewardValue;
                    if (listener != null) {
                        listener.onLuckDrawComplete(result);
                    } else {
                        BridgeHelper.getBridge().XSSdkCallback("lucky_result", JSON.toJSONString(result));
                    }
                }
            }

            @Override
            public void onPostRequestFail(String tag, int error, String errorMsg) {
                DOINGDRAW_ID = -1;
                if (listener == null) {
                    LuckDrawResult result = new LuckDrawResult(-1, errorMsg, -1);
                    BridgeHelper.getBridge().XSSdkCallback("lucky_result", JSON.toJSONString(result));
                } else {
                    listener.onLuckDrawComplete(new LuckDrawResult(-1, errorMsg, -1));
                }
            }

            @Override
            public void onPostRequestServerError(String tag, String error, String errorMsg) {
                DOINGDRAW_ID = -1;
                if (listener == null) {
                    LuckDrawResult result = new LuckDrawResult(-1, errorMsg, -1);
                    BridgeHelper.getBridge().XSSdkCallback("lucky_result", JSON.toJSONString(result));
                } else {
                    listener.onLuckDrawComplete(new LuckDrawResult(-1, errorMsg, -1));
                }
            }
        });
    }

    private void onLuckyReward(LuckDraw result) {
        // Type 1 is credited at once through GameDataService and the account is refreshed. Type 2
        // is cached with a ten-minute expiry and the withdraw red dot is pushed to JS. Other types
        // are only reported.
        if (result.data.rewardType == 1) {
            ServiceManager.getService(GameDataService.class).onReward(1003, result.data.rewardValue, result.data.balance);
            XSBusiSdk.refreshAccount();
        } else if (result.data.rewardType == 2) {
            TimeService timeService = ServiceManager.getService(TimeService.class);
            result.data.expireTimeStamp = timeService.getCurrentTime() + 10 * 60 * 1000;
            //加入到缓存
            addLuckDrawReward(result.data);
            HashMap<String, Object> map = new HashMap<>();
            map.put("isShow", ServiceManager.getService(WithdrawServiceV5.class).hasWithdraw());
            BridgeHelper.getBridge().XSSdkCallback("withdraw_redot", JSON.toJSONString(map));
        }
    }

    private int getLuckyDrawCount() {
        return DataCenter.getInt(KEY_LUCKY_COUNT, 0);
    }

    private void addLuckyDrawCount() {
        DataCenter.putInt(KEY_LUCKY_COUNT, getLuckyDrawCount() + 1);
    }

    private void addLuckDrawReward(LuckDrawReward reward) {
        // Called first so the list is loaded and pruned before the new reward is added and the
        // whole list is saved.
        getLuckDrawRewardList();
        luckDrawRewards.addFirst(reward);
        DataCenter.putString(KEY_LUCKYDRAW_REWARD, JSON.toJSONString(luckDrawRewards));
    }

    public List<LuckDrawReward> getLuckDrawRewardList() {
        // On the first call the list is rebuilt from storage, keeping only unexpired rewards.
        // Storage is rewritten only if something was dropped, and a parse error leaves an empty
        // list with storage unchanged. Later calls prune the in-memory list and save only when it
        // changed.
        if (luckDrawRewards == null) {
            luckDrawRewards = new LinkedList<>();
            try {
                List<LuckDrawReward> rewards = JSON.parseArray(DataCenter.getString(KEY_LUCKYDRAW_REWARD, ""), LuckDrawReward.class);
                boolean hasExpired = false;
                if (rewards != null && !rewards.isEmpty()) {
                    for (LuckDrawReward item : rewards) {
                        if (ServiceManager.getService(TimeService.class).getCurrentTime() < item.expireTimeStamp) {
                            luckDrawRewards.add(item);
                        } else {
                            hasExpired = true;
                        }
                    }
                }
                if (hasExpired) {
                    DataCenter.putString(KEY_LUCKYDRAW_REWARD, JSON.toJSONString(luckDrawRewards));
                }
            } catch (Exception e) {

            }
        } else {
            boolean isChanged = false;
            Iterator<LuckDrawReward> iterator = luckDrawRewards.iterator();
            while (iterator.hasNext()) {
                LuckDrawReward item = iterator.next();
                if (ServiceManager.getService(TimeService.class).getCurrentTime() >= item.expireTimeStamp) {
                    iterator.remove();
                    isChanged = true;
                }
            }
            if (isChanged) {
                DataCenter.putString(KEY_LUCKYDRAW_REWARD, JSON.toJSONString(luckDrawRewards));
            }
        }
        return luckDrawRewards;
    }

    public String getLuckyWithdrawList() {
        return JSON.toJSONString(getLuckDrawRewardList());
    }

    public int getScore() {
        return DataCenter.getInt(KEY_GAME_SCORE, 0);
    }

    public void onScore(int score) {
        // The given score is added to the stored total; for example, 250 stored plus 60 saves 310.
        // Chance checks run only once a config is loaded.
        score = getScore() + score;
        DataCenter.putInt(KEY_GAME_SCORE, score);
        if (config != null && config.data != null) {
            checkLuckyDrawChance(score);
        }
    }

    public void onLuckyDrawConsume(long drawId) {
        // Removes every entry whose text equals drawId. If none remain, an empty string is stored,
        // which getLocalChance treats as no chances.
        String[] array = getLocalChanceArray();
        if (array != null && array.length > 0) {
            StringBuilder stringBuilder = new StringBuilder();
            for (String item : array) {
                if (item.equals(drawId + "")) {
                    continue;
                }
                stringBuilder.append(item).append(KEY_LUCKYDRAW_CHANCE_SPLIT);
            }
            if (stringBuilder.length() > 0) {
                stringBuilder.deleteCharAt(stringBuilder.length() - 1);
            }
            DataCenter.putString(KEY_LUCKYDRAW_CHANCE, stringBuilder.toString());
        }
    }

    public boolean isWarning() {
        List<LuckDrawReward> list = ServiceManager.getService(LuckDrawServiceV3.class).getLuckDrawRewardList();
        if (list != null && list.size() > 0) {
            for (int i = 0; i < list.size(); i++) {
                // Returns true if any non-type-1 cached reward exceeds the user's amount by no
                // more than the warning gap. For example, reward 0.3, amount 0.1 and gap 0.5 give
                // 0.2 ≤ 0.5, so true.
                if (BigDecimalUtil.sub(Double.parseDouble(list.get(i).rewardValue),
                        Double.parseDouble(XSBusiSdk.getUserAmount())) <=
                        ServiceManager.getService(InitConfigService.class).getWarningDiffAmount() &&
                        list.get(i).rewardType != 1) {
                    return true;
                }
            }
        }
        return false;
    }

    //领取IndexId
    private void setLuckDailyStatus(long index) {
        String key = "";
        // Only index 0 or 1 sets a flag, but today's date is stored for any index, so
        // checkLuckDailyData keeps today's flags.
        if (index == 0) {
            key = KEY_DAILY_LUCK_STATUS1;
            DataCenter.putInt(key, 1);
        } else if (index == 1) {
            key = KEY_DAILY_LUCK_STATUS2;
            DataCenter.putInt(key, 1);
        }
        DataCenter.putString(KEY_DAILY_LUCK_STATUS_DATE, sdf.format(new Date(ServiceManager.getService(TimeService.class).getCurrentTime())));
    }

    //0:未达成 1：可以领取 2：已领取
    private int luckDailyStatus(int index) {
        String status = "";
        if (index == 0) {
            // getLuckACount holds the two tier thresholds as "a,b". The result is 2 if the tier is
            // claimed, 1 if the daily count has reached the threshold, otherwise 0. For example,
            // with "5,10" and count 7, tier 0 unclaimed gives 1 and tier 1 gives 0.
            status = XSBusiSdk.getLuckACount().split(",")[0];
            if (DataCenter.getInt(KEY_DAILY_LUCK_STATUS1, 0) == 1) {
                return 2;
            } else {
                if (XSBusiSdk.getDailySUCCount() >= Integer.parseInt(status)) {
                    return 1;
                } else {
                    return 0;
                }
            }
        } else {
            status = XSBusiSdk.getLuckACount().split(",")[1];
            if (DataCenter.getInt(KEY_DAILY_LUCK_STATUS2, 0) == 1) {
                return 2;
            } else {
                if (XSBusiSdk.getDailySUCCount() >= Integer.parseInt(status)) {
                    return 1;
                } else {
                    return 0;
                }
            }
        }
    }

    public void checkLuckDailyData() {
        String cache = DataCenter.getString(KEY_DAILY_LUCK_STATUS_DATE, null);
        String today = sdf.format(new Date(ServiceManager.getService(TimeService.class).getCurrentTime()));
        // Also true when no date is stored, so the flags are cleared on first use. The date is not
        // rewritten here; only a claim saves it.
        if (!today.equals(cache)) {
            //缓存不为今天清掉数据
            DataCenter.remove(KEY_DAILY_LUCK_STATUS1);
            DataCenter.remove(KEY_DAILY_LUCK_STATUS2);
        }
    }

    public String getDailyLuckInfo() {
        return new Gson().toJson(checkDailyLuckInfo());
    }

    private DailyWithdrawBean checkDailyLuckInfo() {
        DailyWithdrawBean dailyWithdrawBean = new DailyWithdrawBean();
        // Each tier's currentCount is the daily count capped at that tier's threshold.
        dailyWithdrawBean.answerCount1 = Integer.parseInt(XSBusiSdk.getLuckACount().split(",")[0]);
        dailyWithdrawBean.answerCount2 = Integer.parseInt(XSBusiSdk.getLuckACount().split(",")[1]);
        DailyWithdrawBean.ItemInfo info1 = new DailyWithdrawBean.ItemInfo();
        info1.id = 0;
        info1.answerCount = dailyWithdrawBean.answerCount1;
        info1.currentCount = Math.min(XSBusiSdk.getDailySUCCount(), dailyWithdrawBean.answerCount1);
        info1.status = luckDailyStatus(0);

        DailyWithdrawBean.ItemInfo info2 = new DailyWithdrawBean.ItemInfo();
        info2.id = 1;
        info2.answerCount = dailyWithdrawBean.answerCount2;
        info2.currentCount = Math.min(XSBusiSdk.getDailySUCCount(), dailyWithdrawBean.answerCount2);
        info2.status = luckDailyStatus(1);

        List<DailyWithdrawBean.ItemInfo> list = new ArrayList<>();
        list.add(info1);
        list.add(info2);
        dailyWithdrawBean.itemInfo = list;
        //设置进度条内容
        if (info1.status == 0) {
            //进度条=当前总答对/第一档
            dailyWithdrawBean.answerProgress = XSBusiSdk.getDailySUCCount() + "/" + dailyWithdrawBean.answerCount1;
        } else if (info1.status == 1) {
            //进度条=第一档/第一档
            dailyWithdrawBean.answerProgress = dailyWithdrawBean.answerCount1 + "/" + dailyWithdrawBean.answerCount1;
        } else {
            if (info2.status == 0) {
                //进度条=当前总答对/第二档
                dailyWithdrawBean.answerProgress = XSBusiSdk.getDailySUCCount() + "/" + dailyWithdrawBean.answerCount2;
            } else {
                //进度条=第二档/第二档
                dailyWithdrawBean.answerProgress = dailyWithdrawBean.answerCount2 + "/" + dailyWithdrawBean.answerCount2;
            }
        }
        //设置距离下一档还差多少个
        int daySuccessAnswerCount = XSBusiSdk.getDailySUCCount();
        // Gap to the nearest tier not yet reached. For example, with "5,10" and count 7, the gap
        // is 3; once both tiers are reached, it is 0.
        if (daySuccessAnswerCount >= dailyWithdrawBean.answerCount1 && daySuccessAnswerCount >= dailyWithdrawBean.answerCount2) {
            dailyWithdrawBean.diffCount = 0;
        } else if (daySuccessAnswerCount >= dailyWithdrawBean.answerCount1) {
            dailyWithdrawBean.diffCount = dailyWithdrawBean.answerCount2 - daySuccessAnswerCount;
        } else {
            dailyWithdrawBean.diffCount = dailyWithdrawBean.answerCount1 - daySuccessAnswerCount;
        }
        return dailyWithdrawBean;
    }

    public boolean hasDailyWithdraw() {
        DailyWithdrawBean dailyWithdrawBean = checkDailyLuckInfo();
        // True as soon as either tier is claimable (status 1).
        for (int i = 0; i < dailyWithdrawBean.itemInfo.size(); i++) {
            //只要有一个状态为1说明可以领取
            if (dailyWithdrawBean.itemInfo.get(i).status == 1) {
                return true;
            }
        }
        return false;
    }

    public int getCurrentScore() {
        return getScore();
    }

    public int getNextDrawPoint(int score) {
        return 0;
    }

    public int getNextDrawScore() {
        int awCount = ServiceManager.getService(InitConfigService.class).awCount();
        // Next multiple of awCount strictly above the score. For example, awCount 100 with score
        // 250 gives 300, and score 300 gives 400. awCount must be non-zero, since integer division
        // by zero throws.
        return ((getScore() / awCount) + 1) * awCount;
    }
}

/*
 * Fetches red packet reward offers from the server, caches each as a RedPacketRewardConfig keyed
 * by configId, and later claims a cached offer, sometimes after a video ad. Level offers (source
 * 1001) come from getWinRewardConfig and achievement task offers (source 1006) from
 * getAchiveTaskRewardConfig; the public getRedPacketReward must run after one of them, because it
 * only works on configIds already in rewardConfigMap. A persisted total round count, a daily count
 * and a daily anti-mode flag live in DataCenter, and the daily values are cleared whenever the
 * stored date differs from today's TimeService date. Results go to a RewardCallback when one is
 * given, otherwise to the bridge as "redpacket_got" or "redpacket_config".
 */
package com.valrera.android.xsbusi.service;

import android.os.Handler;
import android.os.SystemClock;
import android.text.TextUtils;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.google.gson.Gson;
import com.valrera.android.sdk.bean.AdData;
import com.valrera.android.sdk.utils.SafeToast;
import com.valrera.android.sdk.utils.UnityNative;
import com.valrera.android.sdk.view.RewardToast;
import com.valrera.android.xsbusi.ServiceManager;
import com.valrera.android.xsbusi.XSAdSdk;
import com.valrera.android.xsbusi.XSBusi;
import com.valrera.android.xsbusi.XSBusiSdk;
import com.valrera.android.xsbusi.XSSdk;
import com.valrera.android.xsbusi.bridge.BridgeHelper;
import com.valrera.android.xsbusi.bridge.android.RedPacketConfigCallback;
import com.valrera.android.xsbusi.bridge.android.RewardCallback;
import com.valrera.android.xsbusi.database.DataCenter;
import com.valrera.android.xsbusi.gamemodule.RedPacketRewardResult;
import com.valrera.android.xsbusi.module.ForceCfg;
import com.valrera.android.xsbusi.module.RedPacketConfigResult;
import com.valrera.android.xsbusi.module.RedPacketConfigV2;
import com.valrera.android.xsbusi.module.RedPacketGetResult;
import com.valrera.android.xsbusi.module.RedPacketRewardConfig;
import com.valrera.android.xsbusi.module.RedPacketValue;
import com.valrera.android.xsbusi.utils.Utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class RedPacketServiceV3 extends BaseService<RedPacketConfigV2> {
    private Handler mHandler = new Handler();

    /**
     * Yields a two-digit year-month-day string from TimeService time; the daily counters treat any
     * change in this string as a new day.
     */
    private static final SimpleDateFormat sdf = new SimpleDateFormat("yy-MM-dd");
    private static final String KEY_DAILY_SUC_COUNT = "SUC_DAILY_COUNT";
    private static final String KEY_SUC_COUNT = "DT_SUC_COUNT";
    private static final String KEY_DAILY_TASK = "DAILY_TASK_INDEX";
    /**
     * Starts true and becomes false once onConfigLoaded runs; isExpired reports it.
     */
    private boolean expired = true;
    /**
     * Offers keyed by configId, filled by both config fetches; an entry is removed only after a
     * claim that returns both an amount and a balance.
     */
    private Map<String, RedPacketRewardConfig> rewardConfigMap = new HashMap<>();

    /**
     * ConfigIds whose claim is in flight; a second claim for the same id is refused until the
     * request ends or the ad errors or hits its cooldown.
     */
    private Set<String> rewardDoingMap = new HashSet<>();
    private static final String KEY_DAILY_DATE = "SUC_DAILY_DATE";

    /**
     * Round number (total count plus one) whose level config request is in flight, or -1; both
     * send-callback methods reset it.
     */
    private int DOINGRWARD = -1;
    /**
     * Total count seen when the current claim started; while it still matches, a repeated claim
     * returns with no callback at all, and only the callback-taking sender resets it to -1.
     */
    private int rewardTimes = -1;

    public String KEY_USER_LEVEL = "USER_LEVEL";
    public String KEY_NEXT_LEVEL_COUNT = "NEXT_LEVEL_TITLE_COUNT";

    @Override
    protected void onConfigLoaded() {
        super.onConfigLoaded();
        expired = false;
    }

    @Override
    protected boolean isExpired() {
        return expired;
    }

    /**
     * Asks the server for a task's reward and, on success, caches an offer with source 1006, type
     * 3 and index set to taskId before handing it to the callback.
     */
    public void getAchiveTaskRewardConfig(int taskId, RedPacketConfigCallback callback) {
        if (!isConfigReady()) {
            callback.onRedPacketConfigGet(new RedPacketConfigResult(-1, "红包配置读取失败", null));
            return;
        }

        Map<String, Object> params = new HashMap<>();
        params.put("taskId", taskId);

        postRequest("xigua/redpack/task/show", params, new RequestHandler<RedPacketValue>() {
            @Override
            public void onPostRequestSuccess(String url, RedPacketValue result, String msgCode) {
                if (result.data != null) {
                    RedPacketRewardConfig config = new RedPacketRewardConfig();
                    config.source = 1006;
                    // getUserAmount must be numeric text, or parseDouble throws
                    // NumberFormatException.
                    double value = Double.parseDouble(XSBusiSdk.getUserAmount());
                    // The server amount is used unless the warning flag is set or the balance is
                    // in [280, 300); for balance 290 both negated tests are false, so the value
                    // becomes 0.01, while balance 250 keeps the server amount.
                    if (!XSBusiSdk.isWarning() && (!(value >= 280) || !(value < 300))) {
                        config.value = Utils.getFloatValue(result.data.amount);
                    } else {
                        config.value = 0.01f;
                    }
                    config.type = 3;
                    config.index = taskId;
                    config.huanChongStatus = result.data.huanChongStatus;
                    rewardConfigMap.put(config.configId, config);
                    callback.onRedPacketConfigGet(new RedPacketConfigResult(0, "", config));
                } else {
                    callback.onRedPacketConfigGet(new RedPacketConfigResult(-1, "红包配置读取失败，请检查您的网络连接", null));
                }
            }

            @Override
            public void onPostRequestFail(String url, int reason, String msg) {
                callback.onRedPacketConfigGet(new RedPacketConfigResult(-1, "红包配置读取失败，请检查您的网络连接", null));
            }

            @Override
            public void onPostRequestServerError(String url, String code, String msg) {
                callback.onRedPacketConfigGet(new RedPacketConfigResult(-1, msg, null));
            }
        });
    }


    /**
     * Reads the locally loaded array and returns 0 when the config is not ready, the array is null
     * or taskId is outside its bounds.
     */
    public float getAchiveTaskRewardValue(int taskId) {
        if (isConfigReady() && config.data.achiveTaskReward != null) {
            if (taskId >= 0 && taskId < config.data.achiveTaskReward.length) {
                return config.data.achiveTaskReward[taskId];
            }
        }

        return 0;
    }

    /**
     * Sends the same round number as both the answer position and the true-answer count, with the
     * current balance.
     */
    private void reportAnswerCount(int currentIndex) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("answerPosition", currentIndex);
        map.put("mTotalTrueAnswerNum", currentIndex);
        map.put("accountBalance", XSBusiSdk.getUserAmount());
        XSSdk.onEvent("Main_PR_11", new Gson().toJson(map));
    }

    public void reportLevel(int level) {
        ServiceManager.getService(DeepService.class).onKeyLevel(level);
    }


    @Override
    protected String getConfigPath() {
        return "base/tv/config/v4";
    }

    @Override
    protected boolean isAutoLoad() {
        return true;
    }

    public String getConfig() {
        return JSON.toJSONString(config);
    }


    public boolean isConfigReady() {
        return config != null && config.data != null;
    }

    /**
     * A stored date that is missing or not today clears the daily count and task index; the date
     * itself is written only by addDailySUCCount and setAntiMode.
     */
    private synchronized void checkDailyData() {
        if (!sdf.format(new Date(ServiceManager.getService(TimeService.class).getCurrentTime())).equals(DataCenter.getString(KEY_DAILY_DATE, null))) {
            DataCenter.remove(KEY_DAILY_SUC_COUNT);
            DataCenter.remove(KEY_DAILY_TASK);
        }
    }

    /**
     * Returns the "round_index_triggerRound" record written by saveLastForce, or null if none
     * exists.
     */
    private String getLastForce() {
        return DataCenter.getString(LAST_FORCE_INFO, null);
    }

    /**
     * Chooses the claim endpoint: source 1001 with realSource 1 or 7 goes to the gate reward with
     * the round number, other 1001 types go to the draw endpoint with redPackType, and 1006 goes
     * to the task reward; any other source fails at once without a request.
     */
    private void getRedPacketReward(final RedPacketRewardConfig packetConfig, final boolean hasViewVideo, final RewardCallback callback) {
        String url;
        final Map<String, Object> params = new HashMap<>();
        boolean isPostRequest = false;
        if (packetConfig.source == 1001) {
            if ((packetConfig.realSource != 1) && (packetConfig.realSource != 7)) {
                params.put("redPackType", packetConfig.realSource);
                url = "xigua/redpack/info/draw";
            } else {
                params.put("gateNumber", packetConfig.times);
                params.put("questionId", packetConfig.index);
                url = "xigua/gate/rewardV1";
            }
            isPostRequest = true;
        } else if (packetConfig.source == 1006) {
            params.put("taskId", packetConfig.index);
            url = "xigua/redpack/task/reward";
            isPostRequest = true;
        } else {
            url = "";
        }
        if (isPostRequest) {
            // rewardType tells the server whether a video was watched (1) or not (0).
            params.put("rewardType", hasViewVideo ? 1 : 0);
            postRequest(url, params, new RequestHandler<RedPacketGetResult>() {
                @Override
                public void onPostRequestSuccess(String url, RedPacketGetResult result, String msgCode) {
                    // Releases the in-flight mark first, so the same configId can be claimed again
                    // whatever the outcome below.
                    rewardDoingMap.remove(packetConfig.configId);
                    // With answer insertion on, a round due for an insertion ad after a watched
                    // video only sets the pending flag; otherwise a due round or a pending flag
                    // clears the flag and shows the insertion ad now.
                    if (XSBusiSdk.isAnswerInsertion() && packetConfig.source == 1001) {
                        if (hasViewVideo && hasInsertionAd(packetConfig.times)) {
                            UnityNative.setAdMeet(true);
                        } else if (hasInsertionAd(packetConfig.times) || UnityNative.getAdMeet()) {
                            UnityNative.setAdMeet(false);
                            showInsertionAd(packetConfig.times);
                        }
                    }
                    // A success body needs both amount and balance; result.data is read without a
                    // null check, so the server must always send it.
                    if (!TextUtils.isEmpty(result.data.amount) && !TextUtils.isEmpty(result.data.balance)) {
                        rewardConfigMap.remove(packetConfig.configId);
                        if (packetConfig.realSource == 1 || packetConfig.realSource == 7) {
                            params.put("amount", result.data.amount);
                            // For gate rewards, the withdraw config is reloaded when the balance
                            // is at least 300 and the daily count equals the second withdraw
                            // limit, e.g. limit 5 with daily count 5.
                            if (Double.parseDouble(XSBusiSdk.getUserAmount()) >= 300
                                    && getDailySUCCount() == XSBusiSdk.getWithdrawSecondLimit()) {
                                ServiceManager.getService(WithdrawServiceV5.class).getWithdrawConfig();
                            }
                        }
                        // Marks the shared withdraw data stale so it is fetched again after the
                        // balance change.
                        WithdrawServiceV5.isExpired = true;
                        ServiceManager.getService(GameDataService.class).onReward(packetConfig.source, result.data.amount, result.data.balance);
                        XSBusiSdk.refreshAccount();
                        // Status 0 with the server amount parsed to float and formatted back for
                        // display.
                        RedPacketRewardResult rewardResult = new RedPacketRewardResult(0, "", packetConfig.configId, 1, Utils.formatFloatValue(Utils.getFloatValue(result.data.amount)), packetConfig.realSource);
                        rewardResult.huanChongStatus = packetConfig.huanChongStatus;
                        sendRedPacketRewardCallback(callback, rewardResult);
                        onRedPacketRewardSuccess();
                    } else {
                        // Event name carries the source, e.g. REDPACKET_SERVER_ERROR_1001.
                        UnityNative.OnEvent("REDPACKET_SERVER_ERROR_" + packetConfig.source);
                        sendRedPacketRewardCallback(callback, new RedPacketRewardResult(-1, "网络请求失败，请检查您的网络链接", packetConfig.configId, 1, 0, packetConfig.realSource));
                    }
                }

                @Override
                public void onPostRequestFail(String url, int reason, String msg) {
                    rewardDoingMap.remove(packetConfig.configId);
                    sendRedPacketRewardCallback(callback, new RedPacketRewardResult(-1, "网络请求失败，请检查您的网络链接", packetConfig.configId, 1, 0, packetConfig.realSource));
                }

                @Override
                public void onPostRequestServerError(String url, String code, String msg) {
                    rewardDoingMap.remove(packetConfig.configId);
                    sendRedPacketRewardCallback(callback, new RedPacketRewardResult(-1, msg, packetConfig.configId, 1, 0, packetConfig.realSource));
                }
            });
        } else {
            sendRedPacketRewardCallback(callback, new RedPacketRewardResult(-1, "不支持的红包类型", packetConfig.configId, 1, 0, packetConfig.realSource));
        }
    }

    /**
     * Decides from reward5Cfg whether this round offers a video-doubled reward; each ForceCfg
     * covers rounds times[0] to times[1] inclusive, with -1 meaning open-ended.
     */
    private boolean hasExtraReward(int currentTimes) {
        // Needs a loaded config with reward5Cfg present; it is reached only after isConfigReady
        // passed in getWinRewardConfig.
        List<ForceCfg> reward5Cfg = config.data.reward5Cfg.forceCfgs;
        if (reward5Cfg != null && !reward5Cfg.isEmpty()) {
            for (ForceCfg config : reward5Cfg) {
                if (config.times[0] == -1 || currentTimes >= config.times[0]) {
                    if (config.times[1] == -1 || currentTimes <= config.times[1]) {
                        int lastForceRound = -1;
                        int lastForceIndex = -1;
                        int lastForceThreshold = 0;
                        // The third part of the record is the round at which the last trigger
                        // fired, used as the base for the next gap.
                        String record = getLastForce();
                        if (!TextUtils.isEmpty(record)) {
                            String[] recods = record.split("_");
                            lastForceRound = Utils.getIntValue(recods[0]);
                            lastForceIndex = Utils.getIntValue(recods[1]);
                            lastForceThreshold = Utils.getIntValue(recods[2]);
                        }
                        int threshold = 0;
                        int nextForceIndex = 0;
                        // Within the same range the gaps in rate repeat in a cycle; for times
                        // [10,-1] and rate [3,5] with no record, round 12 fires (10+3-1), then
                        // round 17 (12+5), then round 20 (17+3).
                        if (lastForceRound == config.times[0]) {
                            nextForceIndex = lastForceIndex + 1;
                            if (nextForceIndex > config.rate.length - 1) {
                                nextForceIndex = 0;
                            }
                            threshold = config.rate[nextForceIndex];
                            // A matching range that does not fire yet lets the loop try later
                            // ranges; the first range that fires saves its record and returns.
                            if (currentTimes >= (threshold + lastForceThreshold)) {
                                saveLastForce(config.times[0], nextForceIndex, currentTimes);
                                return true;
                            }
                        } else {
                            threshold = config.rate[0];
                            if (currentTimes >= config.times[0] + threshold - 1) {
                                saveLastForce(config.times[0], 0, currentTimes);
                                return true;
                            }
                        }
                    }
                }
            }
        }

        return false;
    }

    private void showInsertionAd(int currentTime) {
        // The placement name includes the round number, e.g. answer_insertion_1001_12.
        XSAdSdk.showInterVideo("answer_insertion_1001_" + currentTime, null);
    }

    /**
     * The config is "round_gate" pairs joined by commas; the first pair whose round is at least
     * currentTime decides, and later pairs count from the previous pair's round.
     */
    private boolean hasInsertionAd(int currentTime) {
        String configString = ServiceManager.getService(InitConfigService.class).getInsertionConfig();
        // A string without a comma never yields an insertion, even if it holds one valid pair.
        if (configString.length() > 0 && configString.contains(",")) {
            String[] arrConfig = configString.split(",");
            for (int i = 0; i < arrConfig.length; i++) {
                String[] interval = arrConfig[i].split("_");
                int round = Integer.parseInt(interval[0]);
                int gate = Integer.parseInt(interval[1]);
                // For "10_2,30_5", round 8 gives 8 % 2 == 0, true; round 25 gives (25-10) % 5 ==
                // 0, true; round 31 passes every pair and returns false.
                if (currentTime <= round) {
                    if (i == 0) {
                        return currentTime % gate == 0;
                    } else {
                        String[] temp = arrConfig[i - 1].split("_");
                        currentTime = currentTime - Integer.parseInt(temp[0]);
                        return currentTime % gate == 0;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Clears stale daily data first, so the first read on a new day returns 0.
     */
    public int getDailySUCCount() {
        checkDailyData();
        return DataCenter.getInt(KEY_DAILY_SUC_COUNT, 0);
    }

    /**
     * Rounds up to and including config.data.fullvideo use a full-screen video instead of a reward
     * video.
     */
    private boolean isFullVideoMode(int currentTimes) {
        if (!isConfigReady()) return false;
        return currentTimes <= config.data.fullvideo;
    }

    /**
     * Claims a cached offer; the checks run in order: repeated call for the same round, unknown
     * configId, claim already in flight, and a huanChong offer without a video, before the id is
     * marked in flight.
     */
    public void getRedPacketReward(final String configId, final boolean viewVideo, final RewardCallback callback) {

        if (rewardTimes == getSUCCCOUNT()) {
            return;
        }
        rewardTimes = getSUCCCOUNT();
        final RedPacketRewardConfig rewardConfig = rewardConfigMap.get(configId);

        if (rewardConfig == null) {
            sendRedPacketRewardCallback(callback, new RedPacketRewardResult(-1, "未找到红包配置", configId, 1, 0, 0));
            return;
        }

        if (rewardDoingMap.contains(configId)) {
            sendRedPacketRewardCallback(callback, new RedPacketRewardResult(-1, "红包正在领取中", configId, 1, 0, rewardConfig.realSource));
            return;
        }

        // A huanChong offer can only be claimed with a video; without one it fails with an empty
        // message.
        if (!viewVideo && rewardConfig.huanChongStatus) {
            sendRedPacketRewardCallback(callback, new RedPacketRewardResult(-1, "", configId, 1, 0, rewardConfig.realSource));
            return;
        }

        rewardDoingMap.add(configId);

        // Newcomer offers (realSource 7) are claimed straight away at the base reward, whatever
        // viewVideo says.
        if (rewardConfig.realSource == 7) {
            getRedPacketReward(rewardConfig, false, callback);
            return;
        }

        // A video plays when the caller asks for one or the offer carries the extra-reward flag,
        // even if viewVideo is false.
        if (viewVideo || rewardConfig.hasExtraRewardv2) {
            // The reward toast appears only when the video is forced by the extra-reward flag for
            // a gate reward, forecast is on and the balance is under 300.
            if (!viewVideo && XSBusiSdk.getForecast() && rewardConfig.hasExtraRewardv2 && rewardConfig.realSource == 1 && Double.parseDouble(XSBusiSdk.getUserAmount()) < 300) {
                RewardToast.showRewardToast(rewardConfig.isFullVideo);
            }
            AdData data = new AdData();
            data.setId(rewardConfig.realSource + "");
            data.setSource(rewardConfig.realSource + "");
            // Full-screen videos also skip the ad cooldown check.
            if (rewardConfig.isFullVideo) {
                data.setType("full_video");
                data.setCdIgnor(true);
            } else {
                data.setType("reward_video");
            }
            data.setRedPacket(true);
            SafeToast.show(XSBusi.context, "看完视频，现金奖励即可翻倍", Toast.LENGTH_LONG);
            XSAdSdk.showAd(data, new XSAdSdk.VideoRewardCallback() {
                private long playTime = 0;

                @Override
                public void onAdError() {
                    rewardDoingMap.remove(configId);
                    // Code -2 means the video failed; the caller may retry since the in-flight
                    // mark is released.
                    sendRedPacketRewardCallback(callback, new RedPacketRewardResult(-2, "视频播放失败，请重试领取", configId, 1, 0, rewardConfig.realSource));
                }

                @Override
                public void onAdCD() {
                    rewardDoingMap.remove(configId);
                    // Code -3 with an empty message reports the ad cooldown.
                    sendRedPacketRewardCallback(callback, new RedPacketRewardResult(-3, "", configId, 1, 0, rewardConfig.realSource));
                }

                @Override
                public void onAdPlay() {
                    playTime = SystemClock.elapsedRealtime();
                }

                @Override
                public void onAdOver() {
                    // A full-screen video closed before the configured play time only earns the base reward
                    if (rewardConfig.isFullVideo) {
                        long pt = SystemClock.elapsedRealtime() - playTime;
                        // config.data.playTime is in seconds; with 15, a video closed after 9000
                        // ms of elapsed time claims without the video bonus.
                        if (pt < config.data.playTime * 1000) {
                            getRedPacketReward(rewardConfig, false, callback);
                            return;
                        }
                    }
                    getRedPacketReward(rewardConfig, true, callback);
                }
            });
        } else {
            if (XSBusiSdk.isAnswerInsertion() && rewardConfig.huanChongStatus && rewardConfig.source == 1001) {
                if (hasInsertionAd(rewardConfig.times) || UnityNative.getAdMeet()) {
                    UnityNative.setAdMeet(false);
                    showInsertionAd(rewardConfig.times);
                }
            }
            getRedPacketReward(rewardConfig, false, callback);
        }
    }

    /**
     * Clears the in-flight round guards and sends the result to the callback, or to the bridge as
     * "redpacket_got" when the callback is null.
     */
    private void sendRedPacketRewardCallback(RewardCallback callback, RedPacketRewardResult result) {
        DOINGRWARD = -1;
        rewardTimes = -1;
        redPacketOpen = false;
        if (callback == null) {
            BridgeHelper.getBridge().XSSdkCallback("redpacket_got", JSON.toJSONString(result));
        } else {
            callback.onRedPacketReward(result);
        }
    }

    /**
     * Stored as round_index_triggerRound, e.g. "10_1_17", and read back by hasExtraReward.
     */
    private void saveLastForce(int forceRound, int forceIndex, int forceThreshold) {
        DataCenter.putString(LAST_FORCE_INFO, "" + forceRound + "_" + forceIndex + "_" + forceThreshold);
    }

    private static final String LAST_FORCE_INFO = "LAST_FORCE_INFO";

    private static final String KEY_ANTI_MODE = "anti_mode";
    /**
     * Reads through getDailySUCCount so a new day starts again at 1, then stamps today's date.
     */
    public void addDailySUCCount() {
        DataCenter.putInt(KEY_DAILY_SUC_COUNT, getDailySUCCount() + 1);
        DataCenter.putString(KEY_DAILY_DATE, sdf.format(new Date(ServiceManager.getService(TimeService.class).getCurrentTime())));
    }

    /**
     * Shares the date key with the daily count, so a date written by either setter marks both as
     * current for today.
     */
    private synchronized void checkDailyAntiMode() {
        if (!sdf.format(new Date(ServiceManager.getService(TimeService.class).getCurrentTime())).equals(DataCenter.getString(KEY_DAILY_DATE, null))) {
            DataCenter.remove(KEY_ANTI_MODE);
        }
    }

    /**
     * True only when 1 was stored on the current day.
     */
    public boolean getAntiMode() {
        checkDailyAntiMode();
        return DataCenter.getInt(KEY_ANTI_MODE, 0) == 1;
    }

    public void setAntiMode(int antiMode) {
        DataCenter.putInt(KEY_ANTI_MODE, antiMode);
        DataCenter.putString(KEY_DAILY_DATE, sdf.format(new Date(ServiceManager.getService(TimeService.class).getCurrentTime())));
    }

    /**
     * The total round count is never reset by date; getWinRewardConfig advances it one round per
     * config request.
     */
    public void setSUCCCount(int count) {
        DataCenter.putInt(KEY_SUC_COUNT, count);
    }

    public int getSUCCCOUNT() {
        return DataCenter.getInt(KEY_SUC_COUNT, 0);
    }

    /**
     * Unlike the callback-taking version, this one leaves rewardTimes set and always reports
     * through the bridge.
     */
    private void sendRedPacketRewardCallback(RedPacketRewardResult result) {
        DOINGRWARD = -1;
        redPacketOpen = false;
        BridgeHelper.getBridge().XSSdkCallback("redpacket_got", JSON.toJSONString(result));
    }

    public void getWinRewardConfig() {
        // Type 1 once any round has been counted, otherwise 7, the newcomer reward.
        getWinRewardConfig(getSUCCCOUNT() > 0 ? 1 : 7);
    }

    private volatile boolean redPacketOpen;

    /**
     * Requests the offer for the next round (types 1 and 7) or for another red packet type, and
     * caches it when the server returns data.
     */
    public void getWinRewardConfig(final int rewardType) {
        if (!isConfigReady()) {
            sendWinRedPacketConfigCallback(new RedPacketConfigResult(-1, "红包配置读取失败", null));
            return;
        }
        final Map<String, Object> params = new HashMap<>();
        final int times = getSUCCCOUNT() + 1;
        String url;
        if (rewardType == 7 || rewardType == 1) {
            // A request already in flight for the same round is dropped without a callback.
            if (times == DOINGRWARD) {
                return;
            }
            DOINGRWARD = times;
            // The count is saved before the request is sent, so it has already advanced even if
            // the request or the newcomer check fails.
            setSUCCCount(times);

            // The newcomer reward is only for round 1; with a count of 3 the round is 4 and the
            // request is refused after the count moves to 4.
            if (times > 1 && rewardType == 7) {
                sendWinRedPacketConfigCallback(new RedPacketConfigResult(-1, "您已领取过新人奖励", null));
                return;
            }
            params.put("gateNumber", times);
            params.put("questionId", times);
            url = "xigua/gate/reportV1";
        } else {
            // Other types use the show endpoint and skip the round guard and count update.
            params.put("redPackType", rewardType);
            url = "xigua/redpack/info/show/v1";
        }

        postRequest(url, params, new RequestHandler<RedPacketValue>() {
            @Override
            public void onPostRequestSuccess(String url, RedPacketValue result, String msgCode) {
                if (result.data != null) {
                    // Every successful fetch adds one to the daily count and one to the score.
                    addDailySUCCount();
                    XSBusiSdk.onScore(1);
                    RedPacketRewardConfig config = new RedPacketRewardConfig();
                    config.realSource = rewardType;
                    config.source = 1001;
                    if (ServiceManager.getService(LuckDrawServiceV3.class).isWarning()) {
                        config.value = 0.01f;
                    } else {
                        config.value = Utils.getFloatValue(result.data.amount);
                    }
                    config.type = 3;
                    // antiTag 1 turns on anti mode for the rest of the day through setAntiMode.
                    config.antiMode = (result.data.antiTag == 1);
                    setAntiMode(result.data.antiTag);
                    if ((rewardType == 7 || rewardType == 1)) {
                        // The extra-reward flag comes from the server when Qts is open, otherwise
                        // from the local rotation in hasExtraReward.
                        if (ServiceManager.getService(InitConfigService.class).isQtsOpen()) {
                            config.hasExtraRewardv2 = result.data.videoMultipleTag == 1;
                        } else {
                            config.hasExtraRewardv2 = hasExtraReward(times);
                        }
                        if (config.hasExtraRewardv2) {
                            config.isFullVideo = isFullVideoMode(times);
                        }
                        // Both index and times hold the round number; the claim sends them as
                        // questionId and gateNumber.
                        config.index = config.times = times;
                        int successCount = getSUCCCOUNT();
                        // UI type 3 for newcomers, 4 for huanChong, then 1 once the count exceeds
                        // the float UI threshold, else 2; with threshold 10, count 11 gives 1 and
                        // count 10 gives 2.
                        if (rewardType == 7) {
                            config.redUIType = 3;
                        } else if (result.data.huanChongStatus) {
                            config.redUIType = 4;
                        } else {
                            if (successCount > XSBusiSdk.getFloatRedUI()) {
                                config.redUIType = 1;
                            } else {
                                config.redUIType = 2;
                            }
                        }
                    } else {
                        // Other red packet types always offer the extra reward through a normal
                        // reward video.
                        config.hasExtraRewardv2 = true;
                        config.isFullVideo = false;
                    }

                    // A coop channel without attribution turns off the extra reward, overriding
                    // both branches above.
                    if (XSBusiSdk.isCoopChannel() && !XSBusiSdk.hasAttr()) {
                        config.hasExtraRewardv2 = false;
                    }

                    if (ServiceManager.getService(GameDataService.class).getAmount() < 300) {
                        config.isMoveDown = true;
                    }

                    // Level and the next-title count are also persisted for reading outside this
                    // request.
                    config.nextLevelTitleCount = result.data.nextLevelTitleCount;
                    DataCenter.putInt(KEY_NEXT_LEVEL_COUNT, config.nextLevelTitleCount);
                    config.level = result.data.level;
                    int userLevel = DataCenter.getInt(KEY_USER_LEVEL, 0);
                    if (userLevel != result.data.level) {
                        DataCenter.putInt(KEY_USER_LEVEL, result.data.level);
                    }
                    config.huanChongStatus = result.data.huanChongStatus;
                    // Cached so a later getRedPacketReward with this configId can find it.
                    rewardConfigMap.put(config.configId, config);

                    sendWinRedPacketConfigCallback(new RedPacketConfigResult(0, "", config));
                    reportAnswerCount(times);
                } else {
                    sendWinRedPacketConfigCallback(new RedPacketConfigResult(-1, "红包配置读取失败，请检查您的网络链接", null));
                }
            }

            @Override
            public void onPostRequestFail(String url, int reason, String msg) {
                sendWinRedPacketConfigCallback(new RedPacketConfigResult(-1, "红包配置读取失败，请检查您的网络链接", null));
            }

            @Override
            public void onPostRequestServerError(String url, String code, String msg) {
                sendWinRedPacketConfigCallback(new RedPacketConfigResult(-1, msg, null));
            }
        });
    }

    /**
     * Releases the round guard and always reports through the bridge as "redpacket_config".
     */
    private void sendWinRedPacketConfigCallback(RedPacketConfigResult result) {
        DOINGRWARD = -1;
        BridgeHelper.getBridge().XSSdkCallback("redpacket_config", JSON.toJSONString(result));
    }

    /**
     * Reports the total round count as the level after each successful claim.
     */
    private void onRedPacketRewardSuccess() {
        reportLevel(getSUCCCOUNT());
    }
}

/*
 * Fetches and caches the withdrawal configuration, hands it to callers, and runs withdrawal
 * requests against it with at most one withdrawal in flight at a time. The inherited config field
 * holds the last WithdrawConfigV3 response. getGameConfig either answers from that cache or starts
 * checkConfigUpdate, whose outcome arrives through onConfigLoaded or onConfigRequestFailed.
 * withdraw checks the device black box, the chosen item and the balance, then posts the request.
 * Every outcome passes through sendWithdrawResult, which may refetch the config before
 * onWithdrawComplete clears the in-flight state and calls the stored WithdrawCallback. The other
 * public methods read the cached config to build guide text, red-dot flags, the next target amount
 * and one-time analytics events.
 */
package com.valrera.android.xsbusi.service;

import android.os.Handler;
import android.os.SystemClock;
import android.text.TextUtils;
import android.widget.Toast;

import cn.tongdun.android.shell.FMAgent;

import com.alibaba.fastjson.JSON;
import com.google.gson.Gson;
import com.valrera.android.sdk.utils.SafeToast;
import com.valrera.android.sdk.utils.UnityNative;
import com.valrera.android.xsbusi.ServiceManager;
import com.valrera.android.xsbusi.XSBusi;
import com.valrera.android.xsbusi.XSBusiSdk;
import com.valrera.android.xsbusi.bridge.BridgeHelper;
import com.valrera.android.xsbusi.bridge.android.WithdrawCallback;
import com.valrera.android.xsbusi.bridge.android.WithdrawConfigCallback;
import com.valrera.android.xsbusi.bridge.android.WithdrawRecordCallback;
import com.valrera.android.xsbusi.database.DataCenter;
import com.valrera.android.xsbusi.gamemodule.WithdrawResult;
import com.valrera.android.xsbusi.module.GuideBean;
import com.valrera.android.xsbusi.module.LuckDrawReward;
import com.valrera.android.xsbusi.module.WithdrawBeanV3;
import com.valrera.android.xsbusi.module.WithdrawConfigBean;
import com.valrera.android.xsbusi.module.WithdrawConfigV3;
import com.valrera.android.xsbusi.module.WithdrawItemV3;
import com.valrera.android.xsbusi.module.WithdrawRecord;
import com.valrera.android.xsbusi.module.WithdrawRecordList;
import com.valrera.android.xsbusi.utils.BigDecimalUtil;
import com.valrera.android.xsbusi.utils.Utils;
import com.valrera.android.xsbusi.utils.XSSDKDebug;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The type argument makes the inherited config field a WithdrawConfigV3, and the overridden path
 * and params below drive the base class's config fetch.
 */
public class WithdrawServiceV5 extends BaseService<WithdrawConfigV3> {

  private final String KEY_FIRST_300 = "first_300";
  private final String KEY_BALANCE_LOGIN_1 = "balance_login_1";
  private final String KEY_BALANCE_LOGIN_2 = "balance_login_2";
  private final String KEY_BALANCE_LOGIN_3 = "balance_login_3";

  /**
   * Ten minutes in milliseconds. getGameConfig re-initialises FMAgent only after this much time
   * has passed since lastFMAgentInit; the starting value of 0 makes the first call always
   * initialise.
   */
  private final static int FMAGENT_INIT_EXPERID = 1000 * 60 * 10;
  private long lastFMAgentInit = 0;

  /**
   * The no-argument Handler binds to the looper of the thread that constructs this service. It
   * runs the delayed config retries and the in-progress toast on that thread.
   */
  Handler mHandler = new Handler();

    /**
     * Server error codes tested in the withdraw server-error handler; every branch there reports
     * the error with refresh set, so the config is refetched.
     */
    private static final String RESPCODE_HASDRAW = "100008";
    private static final String RESPCODE_WAIT_WITHDRAW = "100025";

  //初始黑盒返回错误
  private static final int CODE_BLACKBOX_ERROR = 1001;

  //初始传递的提现项不存在
  private static final int CODE_ITEM_ERROR = 1002;

  //本次提现项不可领取
  private static final int CODE_ITEM_HASDRAW_ERROR = 1003;

  //本次提现项提现条件不足
  private static final int CODE_ITEM_CONDITION_ERROR = 1004;

  // 提现项余额不足
  private static final int CODE_ITEM_NOTENOUGH_ERROR = 1005;

  // 请求提现错误
  private static final int CODE_WITHDRAW_ERROR = 1006;

  //提现成功
  private static final int CODE_WITHDRAW_SUCCESS = 0;

  // 请求提现成功
  private static final int CODE_WITHDRAWSGIN_SUCCESS = 0;

  private static final int CODE_WITHDRAWSGIN_ERROR = 2001;

    /**
     * Sent when UnityNative reports no registration, before any network call is made.
     */
    public static final int CODE_WXBIND_ERROR = 1007;

    private static final int CODE_WITHDRAW_TIMEOUT_ERROR = 1008;

  /**
   * DataCenter keys read by the guide text and report300. Their defaults are level 0 and a
   * next-level count of 10.
   */
  private String KEY_USER_LEVEL = "USER_LEVEL";
  private String KEY_NEXT_LEVEL_COUNT = "NEXT_LEVEL_TITLE_COUNT";
    /**
     * Static and shared across instances. It starts true so the first getGameConfig fetches;
     * onConfigLoaded sets it false and getWithdrawConfig sets it back to true.
     */
    public static volatile boolean isExpired = true;
  /**
   * Stops duplicate config fetches. Only the latest WithdrawConfigCallback is kept, so an earlier
   * waiting callback is replaced and never called.
   */
  private volatile boolean getConfigDoing;
  private WithdrawCallback withdrawCallback;
  private WithdrawConfigCallback withdrawConfigCallback;
  /**
   * Set during withdraw and cleared in onWithdrawComplete.
   */
  private WithdrawItemV3 withdrawItem;

  /**
   * withdrawTTL holds the elapsedRealtime at which the current withdrawal started. withdraw
   * ignores a withdrawDoing flag that is older than 90 seconds.
   */
  private volatile boolean withdrawDoing;
  private volatile long withdrawTTL;

  /**
   * This searches the cached config and returns null when no item has the id or no config is
   * fetched yet.
   */
  private WithdrawItemV3 getWithdrawItemById(int id) {
    if (config == null || config.data == null || config.data.withdrawConfigs == null) {
      return null;
    }
    // Linear scan in list order that returns the first item whose id matches.
    for (WithdrawItemV3 item : config.data.withdrawConfigs) {
      if (item.id == id)
        return item;
    }
    return null;
  }

  @Override
  protected String getRewardExplainPath() {
    return "xigua/rewardExplain/v1";
  }

  @Override
  protected Map<String, Object> buildRequestParams() {
    // The only config request parameter is the current amount string from GameDataService.
    Map<String, Object> map = new HashMap<>();
    map.put("amount", ServiceManager.getService(GameDataService.class).getAmountString());
    return map;
  }

  /**
   * 处理OPPO的逻辑
   */
  private WithdrawConfigBean handleWithdrawConfig4OPPO(WithdrawConfigBean rewardExplainBean) {
    // The bean is edited in place and the same reference is returned, so the cached config.data
    // itself carries the rewritten texts.
    if (XSBusiSdk.hasRealAttr()) {
      return rewardExplainBean;
    }
    if (rewardExplainBean == null) {
      return rewardExplainBean;
    }
    if (rewardExplainBean.withdrawConfigs == null || rewardExplainBean.withdrawConfigs.isEmpty()) {
      return rewardExplainBean;
    }
    String tipStr = "";
    //修改数据显示的格式
    for (WithdrawItemV3 item : rewardExplainBean.withdrawConfigs) {
      if ("300".equals(item.balance)) {
        String s1 = "账户余额满足300元";
        String s2 = "累计登录3天，并且每日答对80题";
        String s3 = "用户等级达到30级即可提现";
        tipStr = s1 + "\n" + s2 + "\n" + s3;
      } else if ("500".equals(item.balance)) {
        String s1 = "账户余额满足500元";
        String s2 = "累计登录10天，并且每日答对80题";
        String s3 = "用户等级达到31级即可提现";
        tipStr = s1 + "\n" + s2 + "\n" + s3;
      } else if ("1000".equals(item.balance)) {
        String s1 = "账户余额满足1000元";
        String s2 = "累计登录15天，并且每日答对80题";
        String s3 = "用户等级达到32级即可提现";
        tipStr = s1 + "\n" + s2 + "\n" + s3;
      } else if ("2000".equals(item.balance)) {
        String s1 = "账户余额满足2000元";
        String s2 = "用户等级达到33级即可提现";
        tipStr = s1 + "\n" + s2;
      } else {
        continue;
      }
      item.tipBar1 = tipStr;
    }

    //修改提现规则
    String[] old = rewardExplainBean.tipBarList;
    // When tipBarList is null, the tipBar1 edits above still stand and only the rules prefix is
    // skipped.
    if (old == null) {
      return rewardExplainBean;
    }
    // An empty array yields an empty first entry, so a rules entry is still prepended.
    String firstTips = old.length > 0 ? old[0] : "";
    // The marker check keeps the rules entry from being prepended again when the same cached bean
    // is processed on a later call.
    if (!firstTips.contains("提现规则")) {
      // The array grows by one and the old entries shift right; for example, two old entries
      // become three, with the new rules text at index 0 and the old entries at 1 and 2.
      String[] newStrings = new String[rewardExplainBean.tipBarList.length + 1];
      String s1 = "提现规则：";
      String s2 = "0.3元提现条件：余额满足0.3，即可提现。";

      //新规则
      String s00 = "300元提现条件：账户余额满足300元；累计登录3天，并且每日答对80题；用户等级达到30级即可提现。";
      String s01 = "500元提现条件：账户余额满足500元；累计登录10天，并且每日答对80题；用户等级达到31级即可提现。";
      String s02 = "1000元提现条件：账户余额满足1000元；累计登录15天，并且每日答对80题；用户等级达到32级即可提现。";
      String s03 = "2000元提现条件：账户余额满足2000元；用户等级达到33级即可提现。";

      String s = s1 + "\n" + s2 + "\n" + s00 + "\n" + s01 + "\n" + s02 + "\n" + s03;

      newStrings[0] = s;
      for (int i = 0; i < rewardExplainBean.tipBarList.length; i++) {
        newStrings[i + 1] = rewardExplainBean.tipBarList[i];
      }

      rewardExplainBean.tipBarList = newStrings;
    }

    return rewardExplainBean;
  }

    private boolean hasTimeLimit(WithdrawItemV3 item){
    // Only type 1 items are checked against residue in withdraw; other types skip the used-up
    // check.
    return item.type == 1;
  }

    /**
     * Clears the in-flight flag and timestamp before the callback runs, calls the callback at most
     * once, then drops both the callback and the item.
     */
    final void onWithdrawComplete(WithdrawResult withdrawResult) {
        withdrawDoing = false;
        withdrawTTL = 0;

    if (withdrawCallback != null) {
            withdrawCallback.onWithdrawResult(withdrawResult);
    }
        withdrawCallback = null;
        withdrawItem = null;
  }

  /**
   * 刷新提现配置
   *
   * @param result
   * @param leftRetry
   */
  final void refreshWithdrawConfig(final WithdrawResult result, final int leftRetry) {
    // Every outcome ends in onWithdrawComplete, so the caller always gets its result, whether the
    // config is fresh or stale.
    postRequest(getRewardExplainPath(), buildRequestParams(), new RequestHandler<WithdrawConfigV3>() {
      @Override
      public void onPostRequestFail(String url, int code, String msg) {
        // 如果还有重试次数,则稍后重试
        if (leftRetry - 1 > 0) {
          mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
              refreshWithdrawConfig(result, leftRetry - 1);
            }
          }, 2000);
          return;
        }
        onWithdrawComplete(result);
        XSSDKDebug.onError("ERROR_WITHDRAW_REFRESH");
      }

      @Override
      public void onPostRequestServerError(String url, String code, String msg) {
        // 如果还有重试次数,则稍后重试
        if (leftRetry - 1 > 0) {
          mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
              refreshWithdrawConfig(result, leftRetry - 1);
            }
          }, 2000);
          return;
        }
        onWithdrawComplete(result);
        XSSDKDebug.onError("ERROR_WITHDRAW_REFRESH_SV");
      }

      @Override
      public void onPostRequestSuccess(String url, WithdrawConfigV3 response, String request) {
        // Replaces the cached config directly without touching isExpired.
        config = response;
        onConfigUpdated();
        onWithdrawComplete(result);
      }
    });
  }

  private void sendWithdrawRecordResult(WithdrawRecordList recordList) {
    // Serialises the record list with fastjson and hands it to the bridge under the
    // "withdraw_record" key.
    BridgeHelper.getBridge().XSSdkCallback("withdraw_record", JSON.toJSONString(recordList));
  }

  private void sendWithdrawResult(WithdrawResult withdrawResult) {
    // Results flagged refresh refetch the config first so the caller sees updated residues; the
    // others complete at once.
    if (withdrawResult.refresh) {
      refreshWithdrawConfig(withdrawResult, 3);
    } else
      onWithdrawComplete(withdrawResult);
  }

  private void setRecordStatus(WithdrawRecordList recordList) {
    if (recordList != null && recordList.data != null) {
      for (WithdrawRecord record : recordList.data) {
        // Remaps server statuses in place: 0 and 3 become 6, and 4, 5, 10 and 11 become 2. Any
        // other status is left unchanged.
        switch (record.status) {
          case 0:
          case 3:
            record.status = 6;
            break;
          case 4:
          case 5:
          case 10:
          case 11:
            record.status = 2;
            break;

        }
      }
    }
  }

  public void checkWithdrawRedot() {
    HashMap<String, Object> maps = new HashMap<>();
    // The flag comes from hasWithdraw and is sent to the bridge as JSON under isShow.
    maps.put("isShow", ServiceManager.getService(WithdrawServiceV5.class).hasWithdraw());
    BridgeHelper.getBridge().XSSdkCallback("withdraw_redot", JSON.toJSONString(maps));
  }

  public String getFirstWithdrawPrice() {
    // Falls back to "0.3" when there is no config or the item list is empty; otherwise returns the
    // first item's balance string.
    if (config == null || config.data == null
            || config.data.withdrawConfigs == null || config.data.withdrawConfigs.size() <= 0) {
      return "0.3";
    }
    return config.data.withdrawConfigs.get(0).balance;
  }

  /**
   * 获取提现配置，对外使用CallBack回调提现数据
   */
  public void getGameConfig(WithdrawConfigCallback withdrawConfigCallback) {

    // For example, a second call five minutes after the first skips re-initialisation, while a
    // call eleven minutes later re-initialises.
    if ((System.currentTimeMillis() - lastFMAgentInit) > FMAGENT_INIT_EXPERID ){
      FMAgent.init(XSBusi.context,FMAgent.ENV_PRODUCTION);
      lastFMAgentInit = System.currentTimeMillis();
    }

    // When the cache is stale, the callback waits for onConfigLoaded or onConfigRequestFailed.
    // When it is fresh, the callback is answered synchronously with the processed cached data.
    if (isExpired()) {
      this.withdrawConfigCallback = withdrawConfigCallback;
      if (!getConfigDoing) {
        getConfigDoing = true;
                checkConfigUpdate();
      }
    } else {
      getConfigDoing = false;
      this.withdrawConfigCallback = null;
      WithdrawConfigBean rewardExplainBean = config.data;
            withdrawConfigCallback.onWithdrawConfigGet(handleWithdrawConfig4OPPO(rewardExplainBean));
    }
  }

  /**
   *
   * @return json string
   */
  public String getGuideBubblesText(){
    boolean antiMode = ServiceManager.getService(RedPacketServiceV3.class).getAntiMode();
    // Anti mode always returns phase 4 with no values.
    if (antiMode){
      GuideBean antiBean = new GuideBean();
      antiBean.phase = 4;
      return JSON.toJSONString(antiBean);
    }
    GuideBean guideBean = new GuideBean();

    //首期 0.3-300
    double userAmount = Double.parseDouble(XSBusiSdk.getUserAmount());
    // Phase 1 applies when the amount is above 0 and below 300. firstValue is the remainder to
    // reach 300; for example, 120.5 gives "179.5".
    if (userAmount > 0.0 &&  userAmount < 300) {
      double sub = BigDecimalUtil.sub(300, userAmount);
            guideBean.phase = 1;
            guideBean.firstValue = sub+"";
            guideBean.secondValue= "300";
      return JSON.toJSONString(guideBean);
    }
    if (config == null || config.data == null || config.data.withdrawConfigs == null || config.data.withdrawConfigs.size() <= 0) {
      return JSON.toJSONString(new GuideBean());
    }

    //二期 300 ++
    for (int i = 0; i < config.data.withdrawConfigs.size(); i++) {
      WithdrawItemV3 item = config.data.withdrawConfigs.get(i);
      if (item.balance.equals("300")){
        // Phase 2 needs too few login days, an amount of at least 300 and a daily count under the
        // limit. firstValue is the InitConfigService limit minus the daily count; for example, 80
        // − 30 gives "50".
        if (item.daysLogin <item.totalDdays){
          double userAmount1 = Double.parseDouble(XSBusiSdk.getUserAmount());
          int dailySUCCount = XSBusiSdk.getDailySUCCount();
          int limit = XSBusiSdk.getWithdrawSecondLimit();
          if (userAmount1 >=300  && dailySUCCount < limit){
            int count = ServiceManager.getService(InitConfigService.class).getWithdrawSecondLimit() - XSBusiSdk.getDailySUCCount();
            GuideBean guideBean1 = new GuideBean();
                    guideBean1.phase = 2;
                    guideBean1.firstValue =count +"";
                    guideBean1.secondValue = "";
            return JSON.toJSONString(guideBean1);
          }else {
            return JSON.toJSONString(new GuideBean());
          }
        }else {
          //三期 日期已满足, 红包未达标
          int count = DataCenter.getInt(KEY_NEXT_LEVEL_COUNT, 10) - XSBusiSdk.getSUCCCount();
          if (count <=0 ){
            return JSON.toJSONString(new GuideBean());
          }
          GuideBean guideBean1 = new GuideBean();
          guideBean1.phase = 3;
          guideBean1.firstValue = count+"";
          int userLevel = DataCenter.getInt(KEY_USER_LEVEL, 0);
          String nextLevel = (userLevel+1)+"";
          guideBean1.secondValue = nextLevel;
          return JSON.toJSONString(guideBean1);
        }
      }
    }
    return JSON.toJSONString(new GuideBean());
  }

  public float getNextWithdrawAmount() {
    if (config == null || config.data == null || config.data.withdrawConfigs == null) {
      return 2000;
    }

    // Walks the type 2 items in list order and returns the first balance above the current amount.
    // For example, with 300, 500 and 1000 and an amount of 420 it returns 500. With an amount of
    // 5000 it returns the last one, 1000, and with no type 2 items it returns 2000.
    float v = 2000;
    float balance = ServiceManager.getService(GameDataService.class).getAmount();
    for (WithdrawItemV3 item : config.data.withdrawConfigs) {
      if (item.type == 2) {
        v = Utils.getFloatValue(item.balance);
        if (balance < Utils.getFloatValue(item.balance)) {
          return v;
        }
      }
    }

    return v;
  }

  public void getWithdrawConfig() {
    // Forces a refetch whose only effect is to refresh the cache. The empty callback replaces any
    // callback that is still waiting.
    isExpired = true;
    getGameConfig((rewardExplainBean) -> {

    });
  }

  public void getWithdrawRecord(int maxId, final WithdrawRecordCallback callback) {
    Map<String, Object> map = new HashMap<>();
    map.put("maxId", maxId);

    // Failures are wrapped in a WithdrawRecordList that carries code and msg, so the callback
    // always receives a list and must be non-null.
    postRequest("/withdraw/list", map, new RequestHandler<WithdrawRecordList>() {
      @Override
      public void onPostRequestFail(String url, int code, String msg) {
        WithdrawRecordList recordList = new WithdrawRecordList();
        recordList.code = code + "";
        recordList.msg = msg;
        callback.onWithdrawRecordResult(recordList);
      }

      @Override
      public void onPostRequestServerError(String url, String code, String msg) {
        WithdrawRecordList recordList = new WithdrawRecordList();
        recordList.code = code;
        recordList.msg = msg;
        callback.onWithdrawRecordResult(recordList);
      }

      @Override
      public void onPostRequestSuccess(String url, WithdrawRecordList response, String request) {
        setRecordStatus(response);
        callback.onWithdrawRecordResult(response);
      }
    });
  }

  @Override
  protected void onConfigRequestFailed() {
    // Clears the fetch flag and answers a waiting caller once with null.
    super.onConfigRequestFailed();
    getConfigDoing = false;
    if (withdrawConfigCallback != null) {
      withdrawConfigCallback.onWithdrawConfigGet(null);
      withdrawConfigCallback = null;
    }
  }

  public boolean hasWithdraw() {
    boolean isShow = false;
    if (config != null && config.data != null && config.data.withdrawConfigs != null && config.data.withdrawConfigs.size() > 0) {
      // Shows the red dot when the amount is above 0.3 and a "0.3" item has a non-zero residue
      // while the success count has reached getWithdraw3Limit.
      double d = Double.parseDouble(XSBusiSdk.getUserAmount());
      if (d > 0.3) {
        for (int i = 0; i < config.data.withdrawConfigs.size(); i++) {
          WithdrawItemV3 item = config.data.withdrawConfigs.get(i);
          int allWithdrawCount = XSBusiSdk.getSUCCCount();
          int limit = XSBusiSdk.getWithdraw3Limit();
          if (item.balance.equals("0.3")) {
            if (item.residue != 0 && allWithdrawCount >= limit) {
              isShow = true;
              break;
            }
          }

        }
      }
    }

    if (!isShow) {
      // Otherwise the dot still shows if any luck-draw reward has a rewardType other than 1.
      List<LuckDrawReward> luckDrawRewardList = ServiceManager.getService(LuckDrawServiceV3.class).getLuckDrawRewardList();
      if (luckDrawRewardList != null && luckDrawRewardList.size() > 0) {
        int count = 0;
        for (int i = 0; i < luckDrawRewardList.size(); i++) {
          if (luckDrawRewardList.get(i).rewardType != 1) {
            count++;
          }
        }
        if (count > 0) {
          isShow = true;
        }
      }
    }


    return isShow;
  }

  public boolean hasWithdrawPrice() {
    if (config == null || config.data == null || config.data.withdrawConfigs == null || config.data.withdrawConfigs.size() <= 0) {
      return false;
    }
    // True only when the first item's residue is zero or negative; a missing config gives false.
    if (config.data.withdrawConfigs.get(0).residue > 0) {
      return false;
    }
    return true;
  }

  @Override
  protected void onConfigLoaded() {
    super.onConfigLoaded();
    // Marks the cache fresh and delivers the processed config to a waiting caller once.
    isExpired = false;
    getConfigDoing = false;
    if (withdrawConfigCallback != null) {
      WithdrawConfigBean rewardExplainBean = config.data;
            withdrawConfigCallback.onWithdrawConfigGet(handleWithdrawConfig4OPPO(rewardExplainBean));
            withdrawConfigCallback = null;
    }
  }

  public boolean is300LoginDateOver() {

    if (config == null || config.data == null || config.data.withdrawConfigs == null) {
      return false;
    }

        for (WithdrawItemV3 item : config.data.withdrawConfigs) {
            // True when any item with balance "300" has reached its required login days.
            if ("300".equals(item.balance) && item.daysLogin >= item.totalDdays) {
                return true;
            }
        }

    return false;
  }

    @Override
    public boolean isExpired() {
        return isExpired;
    }

  public boolean isWithdrawRedotShow() {
    if (config == null || config.data == null || config.data.withdrawConfigs == null) {
      return false;
    }

    for (WithdrawItemV3 item : config.data.withdrawConfigs) {
      // Needs a "0.3" item with residue left, and either withdraw mode 0 or a success count that
      // has reached the withdraw limit.
      if ("0.3".equals(item.balance)
              && item.residue > 0
              && (ServiceManager.getService(InitConfigService.class).getWithdrawMode() == 0
              || ServiceManager.getService(RedPacketServiceV3.class).getSUCCCOUNT() >= ServiceManager.getService(InitConfigService.class).getWithdrawLimit())) {
        return true;
      }
    }

    return false;
  }

  public void onWithdrawReuqestError(String msg, boolean refresh) {
    // Wraps the message as CODE_WITHDRAW_ERROR and sends it through the normal completion path.
    sendWithdrawResult(new WithdrawResult(CODE_WITHDRAW_ERROR, msg, refresh));
    }

  public void report300() {
    if (config == null || config.data == null) {
      return;
    }

    // A persisted flag makes the Money_01 event fire only once per install.
    int first = DataCenter.getInt(KEY_FIRST_300, 0);
    // 首次300
    if (first == 0) {
      DataCenter.putInt(KEY_FIRST_300, 1);
      HashMap<Object, Object> hashMap = new HashMap<>();
      hashMap.put("redpackNum", XSBusiSdk.getSUCCCount());
      hashMap.put("level", DataCenter.getInt(KEY_USER_LEVEL, 0));
      UnityNative.OnEvent("Money_01", new Gson().toJson(hashMap));

    }

    //上报登录次数数据
    if (config.data.withdrawConfigs != null && config.data.withdrawConfigs.size() > 1) {
      WithdrawItemV3 item = config.data.withdrawConfigs.get(1);
      if (item.daysLogin == 1 && DataCenter.getInt(KEY_BALANCE_LOGIN_1, 0) == 0) {
        DataCenter.putInt(KEY_BALANCE_LOGIN_1, 1);
      } else if (item.daysLogin == 2 && DataCenter.getInt(KEY_BALANCE_LOGIN_2, 0) == 0) {
        DataCenter.putInt(KEY_BALANCE_LOGIN_2, 1);
      } else if (item.daysLogin == 3 && DataCenter.getInt(KEY_BALANCE_LOGIN_3, 0) == 0) {
        DataCenter.putInt(KEY_BALANCE_LOGIN_3, 1);
      } else {
        return;
      }
      HashMap<Object, Object> hashMap = new HashMap<>();
      hashMap.put("loginDay", item.daysLogin);
      hashMap.put("redpackNum", XSBusiSdk.getSUCCCount());
      hashMap.put("level", DataCenter.getInt(KEY_USER_LEVEL, 0));
      UnityNative.OnEvent("Money_02", new Gson().toJson(hashMap));
    }
  }

  /**
   * 提现
   *
   * @param withdrawId         需要提现的项目
   * @param withdrawCallback 提现结果回调
   */
  public void withdraw(int withdrawId, WithdrawCallback withdrawCallback) {
    // A second call within 90000 ms of the start only shows a toast. Its callback is neither
    // stored nor called.
    if (withdrawDoing && SystemClock.elapsedRealtime() - withdrawTTL < 90 * 1000) {
      mHandler.post(new Runnable() {
        @Override
        public void run() {
          SafeToast.show(XSBusi.context, "提现正在进行中，请耐心等待", Toast.LENGTH_SHORT);
        }
      });
      return;
        }
    // Reaching here with the flag still set means the earlier withdrawal outlived 90 seconds; it
    // is logged and then overridden.
    if (withdrawDoing){
      XSSDKDebug.onError("ERROR_WITHDRAW_1008");
    }
        // The lock and the callback are set before the checks, so each early exit below goes
        // through sendWithdrawResult and onWithdrawComplete, which release the lock.
        withdrawDoing = true;
        withdrawTTL = SystemClock.elapsedRealtime();
    this.withdrawCallback = withdrawCallback;
    if (!UnityNative.hasRegister()) {
      sendWithdrawResult(new WithdrawResult(CODE_WXBIND_ERROR, "请先绑定微信", false));
      return;
    }
        String blackBox = FMAgent.onEvent(XSBusi.context);

        //如果黑盒数据异常,则不进行请求
        if (TextUtils.isEmpty(blackBox)) {
      sendWithdrawResult(new WithdrawResult(CODE_BLACKBOX_ERROR, "正在检测支付环境，请稍后重试。", false));
      XSSDKDebug.onError("ERROR_WITHDRAW_1001");
            return;
        }

        withdrawItem = getWithdrawItemById(withdrawId);
        //没有这个提现项
    if (withdrawItem == null) {
      // An unknown id asks for a config refresh so the caller receives the current item list.
      sendWithdrawResult(new WithdrawResult(CODE_ITEM_ERROR, "提现额度未开启", true));
      XSSDKDebug.onError("ERROR_WITHDRAW_1002");
            return;
        }
        // 提现次数已用完
        if (hasTimeLimit(withdrawItem) && withdrawItem.residue == 0) {
            // A daysUp value of 1 selects the daily-limit message; any other value selects the
            // one-time message.
            sendWithdrawResult(withdrawItem.daysUp == 1 ? new WithdrawResult(CODE_ITEM_HASDRAW_ERROR, "今日次数用完，明日再来领取吧！", true) :
                    new WithdrawResult(CODE_ITEM_HASDRAW_ERROR, "您已领取该福利", true));
            return;
        }
        //余额不足
    if (Utils.getFloatValue(withdrawItem.balance) > ServiceManager.getService(GameDataService.class).getAmount()) {
      sendWithdrawResult(new WithdrawResult(CODE_ITEM_NOTENOUGH_ERROR, "余额不足，无法提现", false));
            return;
        }

    try {
      Map<String, Object> map = new HashMap<>();
      map.put("blackBox", blackBox);
      map.put("n", withdrawId);
      map.put("amount", ServiceManager.getService(GameDataService.class).getAmountString());
      map.put("dfdrRewardType", 2); //提现类型
      // Items with balance "0.3" are sent as type 14 and all others as type 19.
      int wdType = "0.3".equals(withdrawItem.balance) ? 14 : 19;
      map.put("types", wdType);
      postRequest("withdraw", map, new RequestHandler<WithdrawBeanV3>() {
        @Override
        public void onPostRequestFail(String url, int code, String msg) {
          onWithdrawReuqestError(msg + "", false);
        }

        @Override
        public void onPostRequestServerError(String url, String code, String msg) {
          if (RESPCODE_HASDRAW.equals(code)) {
            onWithdrawReuqestError(msg + "", true);
          } else if (RESPCODE_WAIT_WITHDRAW.equals(code)) {
                        onWithdrawReuqestError( msg + "", true);
                    } else {
                        onWithdrawReuqestError(msg + "", true);
          }
        }

        @Override
        public void onPostRequestSuccess(String url, WithdrawBeanV3 response, String request) {
          //本地即时修改余额
          if (wdType != 14) {
            ServiceManager.getService(GameDataService.class).onWithdraw(response.data.balance);
          }
            sendWithdrawResult(new WithdrawResult(CODE_WITHDRAW_SUCCESS, response.msg + "", true));
        }
      });
    } catch (Exception e) {
      // Any exception while building or posting the request is reported without a refresh.
      onWithdrawReuqestError("提现异常", false);
     }
  }
}

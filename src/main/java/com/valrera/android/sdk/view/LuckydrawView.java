/*
 * Shows a lucky-draw dialog whose reward slots are filled from a config list and lit one after
 * another around a center start button, until a server draw result picks where to stop. The static
 * showLuckyDraw entry points fetch the config on the UI thread and build the view. Pressing the
 * center item calls startLuckyDraw, which requests the draw and starts the turnAndCheckResult
 * loop. The loop reads drawResult, which the draw callback sets on the UI thread. Once it has a
 * target it hands off to onLuckyDrawSuccess and showRewardTipView, whose button leads to
 * onLuckyDrawRewardClose. When a WithdrawTipView is given, its countdown ticks drive the tip text
 * and its expiry can close the dialog.
 */
package com.valrera.android.sdk.view;

import android.app.Activity;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.text.Html;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valrera.android.sdk.R;
import com.valrera.android.sdk.ValreRaApplication;
import com.valrera.android.sdk.mediation.AdVideoHelper;
import com.valrera.android.sdk.utils.SafeToast;
import com.valrera.android.xsbusi.XSAdSdk;
import com.valrera.android.xsbusi.XSBusiSdk;
import com.valrera.android.xsbusi.bridge.android.LuckDrawCallback;
import com.valrera.android.xsbusi.gamemodule.LuckDrawResult;
import com.valrera.android.xsbusi.module.LuckDrawReward;
import com.valrera.android.xsbusi.utils.Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class LuckydrawView extends BaseInterView implements WithdrawTipView.CountDownListener {

    /**
     * Reward entries from the draw config; entry i fills rewardsViewArray[i], so only the first
     * eight entries get a slot.
     */
    private List<LuckDrawReward> rewardConfig;
    private ViewGroup drawResultSpan;
    private TextView tvRewardTip;
    private TextView tvNextRewardTip;
    private ImageView ivRewardOp;
    private WithdrawTipView withdrawTipView;
    /**
     * Slots in config order, which runs luckyItem0 to luckyItem8 without luckyItem4, the start
     * button.
     */
    private LinearLayout[] rewardsViewArray;
    private TextView rewardText;
    private LinearLayout llLuckdrawSpan;
    private TextView tvTip;


    public LuckydrawView(@NonNull Activity context, List<LuckDrawReward> rewardConfig,WithdrawTipView withdrawTipView) {
        super(context);
        this.rewardConfig = rewardConfig;
        this.withdrawTipView = withdrawTipView;
        initView();
    }

    /**
     * Delays in milliseconds between lighting one slot and the next; the change step is applied
     * once per move.
     */
    private static final int TRUN_MIN_INTERVAL = 100;
    private static final int TRUN_MAX_INTERVAL = 500;
    private static final int TRUN_CHANGE_INTERVAL = 100;
    /**
     * The lap count must exceed this before a result may set the target, so at least four laps
     * pass first.
     */
    private static final int TRUN_IDLE_ROUND = 3;


    private static final int TURNMODE_IDLE = 0;
    private static final int TURNMODE_TARGET = 1;


    /**
     * Spin state, reset by startLuckyDraw: the current delay, the lit index into turnViewArray,
     * the slot to clear on the next move, the laps completed, and the stop slot once turnMode is
     * TURNMODE_TARGET.
     */
    int turnInterval = 0;
    int turnIndex = 0;
    int lastTurnIndex = 0;
    int idleRoundCount = 0;
    int turnMode = TURNMODE_IDLE;
    int targetIndex = 0;
    private LinearLayout[] turnViewArray;
    /**
     * Set by the luckDraw callback through post, so it is only written and read on the UI thread;
     * it stays null until the result arrives.
     */
    LuckDrawResult drawResult;

    /**
     * Returns the config from XSBusiSdk, or null after posting a failure toast when the list is
     * null or empty, so callers build the view only for a non-empty list.
     */
    public static List<LuckDrawReward> checkLuckyDrawConfig(Activity activity) {
        List<LuckDrawReward> rewardConfig = XSBusiSdk.getLuckDrawConfig();
        if (rewardConfig == null || rewardConfig.isEmpty()) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    SafeToast.show(ValreRaApplication.mApplication, "读取抽奖配置失败，请稍后重试。", Toast.LENGTH_SHORT);
                }
            });
            return null;
        }
        return rewardConfig;
    }

    private void initView() {
        // Eight slots, because the ninth item, luckyItem4, is the start button.
        rewardsViewArray = new LinearLayout[8];
        turnViewArray = new LinearLayout[8];
        LayoutInflater.from(getContext()).inflate(R.layout.cydxt_luckydraw_layout, this);
        // Tapping the backdrop goes through tryClose, so it closes the dialog only if no draw has
        // started.
        findViewById(R.id.container).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                tryClose();
            }
        });
        drawResultSpan = findViewById(R.id.drawResultSpan);
        tvRewardTip = findViewById(R.id.rewardTip);
        tvRewardTip.getPaint().setFakeBoldText(true);

        tvNextRewardTip = findViewById(R.id.nextRewardTip);
        tvNextRewardTip.getPaint().setFakeBoldText(true);

        ivRewardOp = findViewById(R.id.rewardOp);

        rewardText = findViewById(R.id.rewardText);
        rewardText.getPaint().setFakeBoldText(true);

        llLuckdrawSpan = findViewById(R.id.luckyDrawSpan);

        LinearLayout luckyItem0 = findViewById(R.id.luckyItem0);
        LinearLayout luckyItem1 = findViewById(R.id.luckyItem1);
        LinearLayout luckyItem2 = findViewById(R.id.luckyItem2);
        LinearLayout luckyItem3 = findViewById(R.id.luckyItem3);
        LinearLayout luckyItem4 = findViewById(R.id.luckyItem4);
        LinearLayout luckyItem5 = findViewById(R.id.luckyItem5);
        LinearLayout luckyItem6 = findViewById(R.id.luckyItem6);
        LinearLayout luckyItem7 = findViewById(R.id.luckyItem7);
        LinearLayout luckyItem8 = findViewById(R.id.luckyItem8);

        rewardsViewArray[0] = luckyItem0;
        rewardsViewArray[1] = luckyItem1;
        rewardsViewArray[2] = luckyItem2;
        rewardsViewArray[3] = luckyItem3;
        rewardsViewArray[4] = luckyItem5;
        rewardsViewArray[5] = luckyItem6;
        rewardsViewArray[6] = luckyItem7;
        rewardsViewArray[7] = luckyItem8;

        // clockwise order around the center start button
        turnViewArray[0] = luckyItem0;
        turnViewArray[1] = luckyItem1;
        turnViewArray[2] = luckyItem2;
        turnViewArray[3] = luckyItem5;
        turnViewArray[4] = luckyItem8;
        turnViewArray[5] = luckyItem7;
        turnViewArray[6] = luckyItem6;
        turnViewArray[7] = luckyItem3;

        luckyItem4.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Utils.isFastClick screens out rapid repeat taps, and disabling the start button
                // keeps it to one draw per dialog.
                if (!Utils.isFastClick()) {
                    luckyItem4.setEnabled(false);
                    startLuckyDraw();
                }
            }
        });

        // Each config entry is stored as its slot's tag, which getDrawTargetIndex uses to find the
        // slot; slots beyond the config size stay empty and untagged.
        for (int i = 0; i < rewardsViewArray.length; i++) {
            if (i >= rewardConfig.size()) {
                continue;
            }
            LuckDrawReward luckDrawReward = rewardConfig.get(i);
            rewardsViewArray[i].setTag(luckDrawReward);
            // Type 1 is drawn as a cash pack and type 2 as a withdrawal; any other type gets a tag
            // but no icon or text.
            if (luckDrawReward.rewardType == 1) {
                ImageView imageView = new ImageView(getContext());
                imageView.setPadding(0, Utils.dip2px(getContext(), 2), 0, 0);
                imageView.setImageResource(R.mipmap.dxt_ic_luckydraw_item_cash);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                rewardsViewArray[i].addView(imageView, layoutParams);

                TextView textView = new TextView(getContext());
                textView.getPaint().setFakeBoldText(true);
                textView.setText("现金礼包");
                textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                textView.setTextColor(Color.parseColor("#E64858"));
                layoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                layoutParams.topMargin = Utils.dip2px(getContext(), 8);
                rewardsViewArray[i].addView(textView, layoutParams);
            } else if (luckDrawReward.rewardType == 2) {
                ImageView imageView = new ImageView(getContext());
                imageView.setPadding(0, Utils.dip2px(getContext(), 5), 0, 0);
                imageView.setImageResource(R.mipmap.dxt_ic_luckydraw_item_withdraw);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                rewardsViewArray[i].addView(imageView, layoutParams);

                TextView textView = new TextView(getContext());
                textView.getPaint().setFakeBoldText(true);
                // A value of "0" hides the amount, and getDrawTargetIndex lands type 2 results
                // only on these hidden-amount slots.
                if ("0".equals(luckDrawReward.rewardValue)) {
                    textView.setText("提现???元");
                } else {
                    textView.setText("提现" + luckDrawReward.rewardValue + "元");
                }
                textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                textView.setTextColor(Color.parseColor("#E64858"));
                layoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                layoutParams.topMargin = Utils.dip2px(getContext(), 5);
                rewardsViewArray[i].addView(textView, layoutParams);
            }
        }

        // tvTip is looked up and the countdown followed only when a tip view is present, which is
        // also the only case where onTick and onFinish are called on this view.
        if (withdrawTipView!=null) {
            tvTip = findViewById(R.id.luckdrawTip);
            tvTip.setVisibility(View.VISIBLE);
            withdrawTipView.setCDListener(this);
        }
    }

    /**
     * Unregisters the countdown listener before dismissing, so later ticks do not reach a
     * dismissed view.
     */
    private void dismissLuckyDraw() {
        if (withdrawTipView!=null) {
            withdrawTipView.removeCDListener(this);
        }
        dismiss();
    }

    /**
     * Shows the server message and closes the dialog; post runs this after the current spin step
     * has returned.
     */
    private void onLuckyDrawFail(String tip) {
        post(new Runnable() {
            @Override
            public void run() {
                SafeToast.show(ValreRaApplication.mApplication, tip + "", Toast.LENGTH_SHORT);
                dismissLuckyDraw();
            }
        });
    }

    /**
     * After closing, a tip view is told the result; without one, the account is refreshed
     * directly. An interstitial follows when XSBusiSdk.isLuckyInsertion is true.
     */
    private void onLuckyDrawRewardClose() {
        dismissLuckyDraw();
        if (withdrawTipView!=null) {
            withdrawTipView.onLuckyDrawSuccess(drawResult);
        }else{
            XSBusiSdk.refreshAccount();
        }
        if (XSBusiSdk.isLuckyInsertion()){
            XSAdSdk.showActivityInterstitial(activity, 1003);
        }
    }

    /**
     * Keeps the target slot lit for 500 ms, then swaps the wheel for the result panel.
     */
    private void onLuckyDrawSuccess() {
        postDelayed(new Runnable() {
            @Override
            public void run() {
                if (withdrawTipView!=null) {
                    tvTip.setVisibility(View.GONE);
                }
                llLuckdrawSpan.setVisibility(View.GONE);
                showRewardTipView();
            }
        }, 500);
    }

    /**
     * Uses the activity held by AdVideoHelper and does nothing if it is gone or finishing; the
     * config check and view creation run on its UI thread.
     */
    public static void showLuckyDraw() {
        if (AdVideoHelper.mainActivity == null || AdVideoHelper.mainActivity.get() == null || AdVideoHelper.mainActivity.get().isFinishing()) {
            return;
        }
        AdVideoHelper.mainActivity.get().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                List<LuckDrawReward> rewardConfig = checkLuckyDrawConfig(AdVideoHelper.mainActivity.get());
                if (rewardConfig != null) {
                    new LuckydrawView(AdVideoHelper.mainActivity.get(), rewardConfig, null).show();
                }
            }
        });
    }

    /**
     * Works like the other overload, but with a caller-given activity and an optional tip view
     * whose countdown the dialog then follows.
     */
    public static void showLuckyDraw(final Activity activity,final WithdrawTipView withdrawTipView) {
        if (activity == null ||  activity.isFinishing()) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                List<LuckDrawReward> rewardConfig = checkLuckyDrawConfig(activity);
                if (rewardConfig != null) {
                    new LuckydrawView(activity, rewardConfig, withdrawTipView).show();
                }
            }
        });
    }

    private void showRewardTipView() {
        // The gap shown is the next draw score minus the current score, so 30 and 27 give 3.
        tvNextRewardTip.setText(Html.fromHtml("距离下次提现机会，还差<font color=#E21322>" + (XSBusiSdk.getNextDrawScore() - XSBusiSdk.getScore()) + "</font>关"));
        // Type 1 offers a cash close button. Type 2 offers a withdraw button that, without a tip
        // view, also opens withdrawal after closing.
        if (drawResult.rewardType == 1) {
            tvRewardTip.setText(Html.fromHtml(drawResult.rewardValue + "元"));
            ivRewardOp.setImageResource(R.mipmap.dxt_ic_cash_dialog_btn);
            rewardText.setText("获得现金奖励");
            ivRewardOp.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    onLuckyDrawRewardClose();
                }
            });
        } else if (drawResult.rewardType == 2) {
            tvRewardTip.setText(Html.fromHtml(drawResult.rewardValue + "元"));
            ivRewardOp.setImageResource(R.mipmap.dxt_ic_withdraw_dialog_btn);
            rewardText.setText("获得提现机会");
            ivRewardOp.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    //跳转提现
                    onLuckyDrawRewardClose();
                    if (withdrawTipView == null){
                        XSBusiSdk.openWithdraw();
                    }
                }
            });
        }
        drawResultSpan.setVisibility(VISIBLE);
        playScaleAnimation(drawResultSpan);
    }

    /**
     * Resets the spin, then starts the request and the loop together so the wheel turns while the
     * result is pending.
     */
    private void startLuckyDraw() {
        turnInterval = TRUN_MAX_INTERVAL;
        turnIndex = 0;
        lastTurnIndex = 0;
        idleRoundCount = 0;
        turnMode = TURNMODE_IDLE;

        // Lights slot 0, which is luckyItem0 in both arrays, so the first move clears it through
        // lastTurnIndex 0.
        rewardsViewArray[0].setSelected(true);
        drawResult = null;
        drawing = true;
        // Without a tip view the draw is tied to no stored chance (id 0).
        XSBusiSdk.luckDraw(withdrawTipView == null ? 0 : withdrawTipView.getWithdrawTip().expiredTime,new LuckDrawCallback() {
            @Override
            public void onLuckDrawComplete(LuckDrawResult result) {
                post(new Runnable() {
                    @Override
                    public void run() {
                        drawResult = result;
                    }
                });
            }
        });
        // The first move comes after TRUN_MAX_INTERVAL, that is 500 ms.
        turnAndCheckResult();
    }

    /**
     * Maps a result to an index in turnViewArray, or returns -1 when code is not "0", when no
     * configured slot matches the reward type, or when the chosen reward's id is on no slot. Type
     * 1 matches any cash slot; type 2 matches only withdrawal slots whose value is "0". One match
     * is picked at random, so three cash slots each get a one-in-three chance.
     */
    private int getDrawTargetIndex(LuckDrawResult drawResult) {
        if (!drawResult.code.equals("0")) {
            return -1;
        }
        List<LuckDrawReward> targets = new ArrayList<>();
        if (drawResult.rewardType == 1) {
            // Bounded by both sizes, because only the first eight entries have a slot.
            for (int i = 0; i < rewardConfig.size() && i < rewardsViewArray.length; i++) {
                LuckDrawReward item = rewardConfig.get(i);
                if (item.rewardType == 1) {
                    targets.add(item);
                }
            }
        } else if (drawResult.rewardType == 2) {
            for (int i = 0; i < rewardConfig.size() && i < rewardsViewArray.length; i++) {
                LuckDrawReward item = rewardConfig.get(i);
                if (item.rewardType == 2 && "0".equals(item.rewardValue)) {
                    targets.add(item);
                }
            }
        }
        if (targets.isEmpty()) {
            return -1;
        }
        LuckDrawReward reward = targets.get(new Random().nextInt(targets.size()));
        // Searches in clockwise order so the returned index lines up with turnIndex in
        // turnAndCheckResult.
        for (int i = 0; i < turnViewArray.length; i++) {
            LuckDrawReward target = (LuckDrawReward) turnViewArray[i].getTag();
            if (target != null) {
                if (reward.rewardId == target.rewardId) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * Moves the light one slot per call and reschedules itself until it stops on the target or
     * fails. Once the light has passed slot 0 more than TRUN_IDLE_ROUND times with a result in
     * hand, it fixes the target and starts slowing down. With the result ready early, the move
     * delays run 500, 400, 300, 200, then stay at 100, and after the switch they climb back by 100
     * per move.
     */
    private void turnAndCheckResult() {
        postDelayed(new Runnable() {
            @Override
            public void run() {
                turnIndex = (turnIndex + 1) % turnViewArray.length;
                turnViewArray[lastTurnIndex].setSelected(false);
                lastTurnIndex = turnIndex;
                turnViewArray[turnIndex].setSelected(true);
                // Checked before the lap logic, so a target of 0 that is set at this same step is
                // reached only after one more full lap.
                if (turnMode == TURNMODE_TARGET && turnIndex == targetIndex) {
                    onLuckyDrawSuccess();
                    return;
                }
                if (turnIndex == 0) {
                    idleRoundCount++;
                    // If the result arrives late, the wheel keeps lapping at the 100 ms minimum
                    // until a pass through slot 0 finds it.
                    if (idleRoundCount > TRUN_IDLE_ROUND && drawResult != null && turnMode == TURNMODE_IDLE) {
                        int targetIndex = getDrawTargetIndex(drawResult);
                        if (targetIndex == -1) {
                            onLuckyDrawFail(drawResult.msg);
                            return;
                        }
                        turnMode = TURNMODE_TARGET;
                        // Stored on the field, because the local variable of the same name shadows
                        // it.
                        LuckydrawView.this.targetIndex = targetIndex;
                    }
                }
                // speed up while idling, slow down once the target is known
                if (turnMode == TURNMODE_IDLE) {
                    if (turnInterval > TRUN_MIN_INTERVAL) {
                        turnInterval -= TRUN_CHANGE_INTERVAL;
                    }
                } else {
                    if (turnInterval < TRUN_MAX_INTERVAL) {
                        turnInterval += TRUN_CHANGE_INTERVAL;
                    }
                }

                turnAndCheckResult();
            }
        }, turnInterval);
    }


    /**
     * Returns false once startLuckyDraw has set drawing.
     */
    @Override
    protected boolean isDismissible() {
        return !drawing;
    }

    boolean drawing;

    /**
     * When the countdown ends, shows 00:00 and closes the dialog unless a draw has started.
     */
    @Override
    public void onFinish() {
        tvTip.setText(Html.fromHtml("每次提现机会，均可随机抽取一次提现金额<br/>本次提现机会即将消失，剩余 <font color=#FF0000>00:00</font>"));
        if (!drawing){
            dismissLuckyDraw();
        }
    }

    /**
     * Shows the countdown text from the tip view, with the remaining time in red.
     */
    @Override
    public void onTick(String time) {
        tvTip.setText(Html.fromHtml("每次提现机会，均可随机抽取一次提现金额<br/>本次提现机会即将消失，剩余 <font color=#FF0000>" + time + "</font>"));
    }

    /**
     * Handler for the backdrop tap; it is ignored once a draw has started.
     */
    public void tryClose() {
        if (!drawing){
            dismissLuckyDraw();
        }
    }


}

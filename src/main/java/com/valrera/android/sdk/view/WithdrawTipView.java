/*
 * Builds one row of the withdrawal screen for a WithdrawTip, choosing its button image, text and
 * progress bar by the tip's type. A cumulative draw shows progress toward the next withdrawal,
 * while an immediate draw or immediate withdrawal shows a live countdown to the tip's expiry. The
 * countdown re-posts itself every second on a main-looper Handler until time runs out, then
 * removes the row and tells the CountDownListener. clearView, onLuckyDrawSuccess and detaching
 * from the window cancel pending ticks, and hasClear lets a listener attached late learn that the
 * row was already cleared.
 */
package com.valrera.android.sdk.view;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.valrera.android.sdk.R;
import com.valrera.android.sdk.WithdrawActivity;
import com.valrera.android.sdk.ValreRaApplication;
import com.valrera.android.sdk.utils.SafeToast;
import com.valrera.android.xsbusi.XSSdk;
import com.valrera.android.xsbusi.gamemodule.LuckDrawResult;
import com.valrera.android.xsbusi.utils.Utils;

public class WithdrawTipView extends FrameLayout {

    public static final int TYPE_LUCKDRAW = 0; // 累计次数的抽奖
    public static final int TYPE_LUCKDRAWNOW = 1; // 立即抽奖
    public static final int TYPE_WITHDRAWNOW = 2; // 立即提现

    private WithdrawTip mWithdrawTip;
    private WithdrawActivity parentActivity;
    private Handler mHandler;
    /**
     * Set by clearView and never reset; setCDListener uses it to send onFinish at once.
     */
    private boolean hasClear;
    /**
     * Seconds left as of the latest tick; stays 0 for types without a countdown.
     */
    private long curCd;

    private ImageView ivTipOp;
    private TextView tvTipInfo;
    private TextView tvTipExtra;
    private ProgressBar pbTipProgress;
    private CountDownListener cdListener;

    public WithdrawTipView(WithdrawActivity activity, WithdrawTip tip) {
        super(activity);
        this.parentActivity = activity;
        this.mWithdrawTip = tip;

        initView();
    }

    /**
     * Formats seconds as mm:ss with at least two minute digits: 125 gives "02:05", 6000 gives
     * "100:00".
     */
    private String getCountDownStr(long cd) {
        long min = cd / 60;
        long sec = cd % 60;
        String ret = "";

        if(min < 10) {
            ret = ret + "0";
        } 
        ret = ret + min + ":";

        if(sec < 10) {
            ret = ret + "0" + sec;
        } else {
            ret = ret + "" + sec;
        }

        return ret;
    }

    private int getTipOpImageResId() {
        // TYPE_LUCKDRAW and any unknown type fall back to the withdraw image.
        int tipOpResId = R.mipmap.dxt_ic_op_btn_withdraw;
        if(mWithdrawTip.type == TYPE_LUCKDRAWNOW) {
            tipOpResId = R.mipmap.dxt_ic_op_btn_luckywithdraw;
        } else if(mWithdrawTip.type == TYPE_WITHDRAWNOW) {
            tipOpResId = R.mipmap.dxt_ic_op_btn_withdraw;
        }
        return tipOpResId;
    }

    private void initView() {
        this.setPadding(0, Utils.dip2px(this.getContext(), 10), 0, 0);
        LayoutInflater.from(this.getContext()).inflate(R.layout.cydxt_item_withdraw_tip, this);

        // 提现或者抽奖按钮
        ivTipOp = findViewById(R.id.tipOp);
        ivTipOp.setImageResource(getTipOpImageResId());

        if(mWithdrawTip.type != TYPE_LUCKDRAW) {
            setScaleAnim(ivTipOp);
        }

        ivTipOp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Taps that Utils.isFastClick reports as too quick are ignored.
                if(Utils.isFastClick()) return;
                if(mWithdrawTip.type == TYPE_LUCKDRAWNOW) {
                    LuckydrawView.showLuckyDraw(parentActivity, WithdrawTipView.this);
                } else if(mWithdrawTip.type == TYPE_LUCKDRAW) {
                    // Same remaining-levels count as the text set for this type further down.
                    SafeToast.show(ValreRaApplication.mApplication, "距离下一次提现还差" +
                            (mWithdrawTip.pbMax - Utils.getIntValue(mWithdrawTip.value)) + "关", Toast.LENGTH_SHORT);
                } else if(mWithdrawTip.type == TYPE_WITHDRAWNOW) {
                    parentActivity.onLuckyWithdraw(mWithdrawTip);
                }
            }
        });

        // 文案
        tvTipInfo = findViewById(R.id.tipInfo);
        tvTipInfo.getPaint().setFakeBoldText(true); // 加粗

        // 进度条
        pbTipProgress = findViewById(R.id.tipProgress);
        // For countdown types the progress is set to the seconds left, so it is measured against
        // pbMax.
        pbTipProgress.setMax(mWithdrawTip.pbMax);

        // 进度条上的文字块
        TextView tvProgressText = findViewById(R.id.progressText);
        tvProgressText.getPaint().setFakeBoldText(true); // 加粗

        // 额外的文案
        tvTipExtra = findViewById(R.id.tipExtra);
        tvTipExtra.setVisibility(GONE);

        tvProgressText.getPaint().setFakeBoldText(true);

        CountDownTicker ticker = null;
        if(mWithdrawTip.type == TYPE_LUCKDRAWNOW) {
            // Each tick sets progress and text from the remaining seconds t, so the bar shrinks as
            // expiry nears.
            ticker = new CountDownTicker(mWithdrawTip.expiredTime) {
                @Override
                public void onTimeTick(long t) {
                    pbTipProgress.setProgress((int)t);
                    tvTipInfo.setText(Html.fromHtml("本次<font color=#FC6A59>抽奖</font>机会即将失效，剩余<font color=#FC6A59>" + getCountDownStr(t) + "</font>分"));
                }
            };
        } else if(mWithdrawTip.type == TYPE_LUCKDRAW) {
            // Example: pbMax 10 and a value read by Utils.getIntValue as 3 show 7 levels left,
            // progress 3 and the label "3/10".
            tvTipInfo.setText(Html.fromHtml("距离下一次提现机会还差<font color=#FF4200>" +
                    (mWithdrawTip.pbMax - Utils.getIntValue(mWithdrawTip.value)) + "</font>关"));
            tvTipExtra.setVisibility(VISIBLE);
            pbTipProgress.setProgress(Utils.getIntValue(mWithdrawTip.value));
            tvProgressText.setText(mWithdrawTip.value + "/" + mWithdrawTip.pbMax);
            tvProgressText.setVisibility(View.VISIBLE);
            ViewGroup span = findViewById(R.id.progressSpan);
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) span.getLayoutParams();
            // Only this non-countdown type gets an extra 5dp top margin on the progress span.
            lp.topMargin = Utils.dip2px(getContext(), 5);
            span.setLayoutParams(lp);
        } else if(mWithdrawTip.type == TYPE_WITHDRAWNOW) {
            ticker = new CountDownTicker(mWithdrawTip.expiredTime) {
                @Override
                public void onTimeTick(long t) {
                    pbTipProgress.setProgress((int)t);
                    tvTipInfo.setText(Html.fromHtml("可以提现<font color=#FC6A59>" + mWithdrawTip.value + "</font>元，剩余<font color=#FC6A59>" + getCountDownStr(t) + "</font>分"));
                }
            };
        }

        if(ticker != null) {
            // The first tick runs synchronously, so text and progress are filled before the view
            // is first drawn.
            startCountDown(ticker);
        }
    }

    // 来回缩放
    private static void setScaleAnim(View image){
        // Pulses the view between 90% and full size on both axes, each half-cycle taking 500 ms,
        // reversing forever.
        AnimatorSet set = new AnimatorSet();
        ObjectAnimator scaleX = ObjectAnimator.ofFloat(image, "scaleX", 0.9f, 1f);
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(image, "scaleY", 0.9f, 1f);
        scaleX.setRepeatCount(ObjectAnimator.INFINITE); // 无限循环
        scaleX.setRepeatMode(ObjectAnimator.REVERSE);
        scaleY.setRepeatCount(ObjectAnimator.INFINITE);
        scaleY.setRepeatMode(ObjectAnimator.REVERSE);
        set.setDuration(500);
        set.setInterpolator(new AccelerateDecelerateInterpolator());
        set.play(scaleX).with(scaleY);//两个动画同时开始
        set.start();
    }

    /**
     * Holds the expiry time compared with XSSdk.getCurrentTime; the anonymous subclasses in
     * initView override onTimeTick to redraw the row.
     */
    private class CountDownTicker {
        public long expiredTime;
        private CountDownTicker(long t) {
            this.expiredTime = t;
        }

        public void onTimeTick(long t) {
        }
    }

    private void startCountDown(final CountDownTicker ticker) {
        if(mHandler == null) {
            mHandler = new Handler(Looper.getMainLooper());
        }
        // Remaining time is recomputed from the clock on every call rather than decremented, so a
        // late tick does not build up drift. Example: expiry 65,500 ms ahead gives 65 seconds;
        // integer division truncates, so under one second left gives 0 and ends the countdown.
        long cdTimeS = (ticker.expiredTime - XSSdk.getCurrentTime()) / 1000;
        curCd = cdTimeS;
        if(cdTimeS <= 0) {
            // Expiry reached: the row removes itself, the listener is told, and no further tick is
            // posted.
            clearView();
            if(cdListener != null) {
                cdListener.onFinish();
            }
        } else {
            ticker.onTimeTick(cdTimeS);
            if(cdListener != null) {
                cdListener.onTick(getCountDownStr(cdTimeS));
            }
            // Schedules the next tick; clearView and onDetachedFromWindow cancel it by clearing
            // every callback on this handler.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    startCountDown(ticker);
                }
            }, 1000);
        }
    }

    public void addToContainer(ViewGroup localView) {
        // Full width, with height taken from the inflated content.
        final LayoutParams lp = new LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);

        localView.addView(this, lp);
    }

    public void clearView() {
        hasClear = true;
        if(mHandler != null) {
            // Passing null removes every pending tick and message posted on this handler.
            mHandler.removeCallbacksAndMessages(null);
        }
        ViewGroup parent = (ViewGroup) this.getParent();
        if(parent != null) {
            parent.removeView(this);
        }
    }

    public WithdrawTip getWithdrawTip() {
        return mWithdrawTip;
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops ticks when the view leaves the window without setting hasClear, so a listener set
        // later still gets onTick with the last curCd.
        if(mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }
        super.onDetachedFromWindow();
    }

    public void onLuckyDrawSuccess(LuckDrawResult result) {
        // The row is removed, and the listener gets onFinish and is dropped before the result is
        // passed on to the activity.
        clearView();
        if(this.cdListener != null) {
            this.cdListener.onFinish();
            this.cdListener = null;
        }
        this.parentActivity.onLuckyDrawSuccess(result);
    }

    public interface CountDownListener {
        void onTick(String cdStr);
        void onFinish();
    }

    public void removeCDListener(CountDownListener listener) {
        // The listener is dropped only if it is the one currently held, so removing a stale
        // listener leaves a newer one in place.
        if(this.cdListener == listener) {
            this.cdListener = null;
        }
    }

    public void setCDListener(CountDownListener listener) {
        // The new listener replaces any previous one and is told the current state at once:
        // onFinish if already cleared, otherwise the last formatted countdown, or "00:00" if none
        // has ticked.
        this.cdListener = listener;
        if(hasClear) {
            this.cdListener.onFinish();
        } else {
            this.cdListener.onTick(getCountDownStr(curCd));
        }
    }
}

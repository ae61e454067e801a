/*
 * Shows an overlay prompt over the main activity with the current cash amount and one action
 * button. The isWithdrawTip flag picks between withdraw-chance wording and lucky-draw wording.
 * Both buttons dismiss the overlay and call XSBusiSdk.openWithdraw(). The static entry point
 * builds and shows it on the UI thread.
 */
package com.valrera.android.sdk.view;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valrera.android.sdk.R;
import com.valrera.android.sdk.mediation.AdVideoHelper;
import com.valrera.android.xsbusi.XSBusiSdk;

public class LuckyDrawTipView extends BaseInterView {

    private ViewGroup luckyDrawTipSpan;
    private TextView tvDrawTip, tvDrawOp;
    private boolean isWithdrawTip;

    /**
     * isWithdrawTip must not be null, since it is unboxed into the boolean field.
     */
    public LuckyDrawTipView(@NonNull Activity context, Boolean isWithdrawTip) {
        super(context);
        this.isWithdrawTip = isWithdrawTip;
        setContentView(R.layout.cydxt_dialog_luckydrawtip_layout);
        initView();
    }

    private void initView() {
        luckyDrawTipSpan = findViewById(R.id.drawTipSpan);
        tvDrawTip = findViewById(R.id.drawTip);
        tvDrawTip.getPaint().setFakeBoldText(true);
        tvDrawOp = findViewById(R.id.drawOp);
        tvDrawOp.getPaint().setFakeBoldText(true);
        // The cash amount is read once, when the view is built, and is not refreshed while it is
        // shown.
        if (isWithdrawTip) {
            tvDrawTip.setText(Html.fromHtml("获得<font color=#E21322>新手提现</font>机会<br/>当前账户余额:<font color=#E21322>"
                    + XSBusiSdk.getCashAmount() + "</font>元"));
            tvDrawOp.setText("立即提现");
        } else {
            tvDrawTip.setText(Html.fromHtml("获得<font color=#E21322>抽奖</font>机会<br/>当前账户余额:<font color=#E21322>"
                    + XSBusiSdk.getCashAmount() + "</font>元"));
            tvDrawOp.setText("立即抽奖");
        }
        tvDrawOp.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                XSBusiSdk.openWithdraw();
            }
        });
    }

    /**
     * Gives BaseInterView.show() this panel to animate instead of the whole overlay.
     */
    @Override
    public View getContentView() {
        return luckyDrawTipSpan;
    }

    /**
     * Does nothing when no main activity is held or it is finishing; the activity is read again
     * inside the Runnable when it runs.
     */
    public static void showLuckyDrawTipView(final boolean withdraw) {
        if (AdVideoHelper.mainActivity != null && AdVideoHelper.mainActivity.get() != null
                && !AdVideoHelper.mainActivity.get().isFinishing()) {
            AdVideoHelper.mainActivity.get().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    new LuckyDrawTipView(AdVideoHelper.mainActivity.get(), withdraw).show();
                }
            });
        }
    }
}

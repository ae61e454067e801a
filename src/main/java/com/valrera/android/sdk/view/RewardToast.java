/*
 * Shows a centred, long-duration custom toast with a reward hint on the UI thread of the activity
 * held by AdVideoHelper.mainActivity. Both overloads inflate the same tip layout and fill its
 * rewardTip text with HTML-styled copy. They then show it through a Toast built on XSBusi.context
 * after SafeToast.hook, and differ only in the message. Nothing is shown when no activity is held,
 * and any failure while building the toast is reported as REWARDTOAST_ERROR instead of being
 * thrown.
 */
package com.valrera.android.sdk.view;

import android.app.Activity;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.valrera.android.sdk.R;
import com.valrera.android.sdk.mediation.AdVideoHelper;
import com.valrera.android.sdk.utils.SafeToast;
import com.valrera.android.xsbusi.XSBusi;
import com.valrera.android.xsbusi.XSBusiSdk;
import com.valrera.android.xsbusi.utils.XSSDKDebug;

import java.lang.ref.WeakReference;
import java.text.DecimalFormat;

public class RewardToast {

    /**
     * Shows how many more red packets txCount says can be received; the count is inserted as
     * given, so 0 or a negative value is displayed unchanged.
     */
    public static void showRewardToast(int txCount) {
        WeakReference<Activity> mainActivity = AdVideoHelper.mainActivity;
        // Both checks are needed: the field may be unset, or the activity may already have been
        // garbage-collected, and in either case the call does nothing.
        if(mainActivity != null && mainActivity.get() != null) {
            final Activity activity = AdVideoHelper.mainActivity.get();

            // Posting to the activity's UI thread lets callers invoke this from any thread, since
            // the view inflation and toast display happen inside the Runnable.
            activity.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    try {
                        final View v = LayoutInflater.from(activity).inflate(R.layout.cydxt_layout_toast_rewardtip, null );
                        TextView tv = v.findViewById(R.id.rewardTip);

                        tv.setText(Html.fromHtml("预估再领<font color='#f37961'>" + txCount + "个红包</font><br/>可<font color='#f37961'>微信提现</font>"));
                        Toast toast = new Toast(XSBusi.context);
                        SafeToast.hook(toast);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.setDuration(Toast.LENGTH_LONG);
                        toast.setView(v);
                        toast.show();
                    } catch (Throwable t) {
                        XSSDKDebug.onError("REWARDTOAST_ERROR");
                    }
                }

            });
        }
    }

    /**
     * With isDouble true this shows a doubled-reward hint; otherwise it shows how much more money
     * is needed to reach a withdrawal of 300.
     */
    public static void showRewardToast(boolean isDouble) {
        WeakReference<Activity> mainActivity = AdVideoHelper.mainActivity;
        if(mainActivity != null && mainActivity.get() != null) {
            final Activity activity = AdVideoHelper.mainActivity.get();

            activity.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    try {
                        final View v = LayoutInflater.from(activity).inflate(R.layout.cydxt_layout_toast_rewardtip, null );
                        TextView tv = v.findViewById(R.id.rewardTip);

                        if(isDouble) {
                            tv.setText(Html.fromHtml("本次视频观看完<br/>可获得<font color='#f37961'>翻倍奖励</font>"));
                        } else {
                            String amount = XSBusiSdk.getUserAmount();
                            // A parse failure of amount is caught by the Throwable handler below.
                            // Example: amount "12.5" gives 287.5, formatted as "287.50"; an amount
                            // of "310" gives "-10.00".
                            float need = 300 - Float.parseFloat(amount);
                            tv.setText(Html.fromHtml("再赚<font color='#f37961'>" + (new DecimalFormat("#######0.00").format(need)) + "元</font><br/>可提现<font color='#f37961'>300</font>元"));
                        }

                        Toast toast = new Toast(XSBusi.context);
                        SafeToast.hook(toast);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.setDuration(Toast.LENGTH_LONG);
                        toast.setView(v);
                        toast.show();
                    } catch (Throwable t) {
                        XSSDKDebug.onError("REWARDTOAST_ERROR");
                    }
                }

            });
        }
    }

}

/*
 * Confirmation popup that shows the claimed amount from the RedPacketRewardResult and closes
 * itself after 2000 ms. Both setters must be called before show, because initViews reads the
 * result and the video flag.
 */
package com.valrera.android.sdk.dialog;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.valrera.android.sdk.R;
import com.valrera.android.xsbusi.gamemodule.RedPacketRewardResult;
import com.valrera.android.xsbusi.utils.DecimalFormatUtils;

public class TaskRewardOverDialog extends BaseDialog {

    private boolean isVideo;
    private Handler handler;
    private RedPacketRewardResult redPacketRewardResult;

    public TaskRewardOverDialog(Context context) {
        super(context);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.cydxt_dialog_task_reward_over;
    }

    @Override
    protected void initViews() {
        super.initViews();
        ((TextView) findViewById(R.id.tv_reward_amount)).setText("+" + DecimalFormatUtils.getFormatValue(redPacketRewardResult.amount) + "元");
        if (!isVideo) {
            // INVISIBLE rather than GONE keeps the tip's space, so the layout does not shift on
            // the non-video path.
            findViewById(R.id.iv_tip1).setVisibility(View.INVISIBLE);
        }
        handler = new Handler(Looper.getMainLooper());
        // A fresh handler is created on each start, and dismiss removes its pending callback.
        handler.postDelayed(() -> dismissIfShowing(), 2 * 1000);
    }

    @Override
    public void dismiss() {
        super.dismiss();
        if (handler != null){
            handler.removeCallbacksAndMessages(null);
        }
    }

    private void dismissIfShowing() {
        // Skips the dismiss if the popup was already closed by hand.
        if (isShowing()) {
            dismiss();
        }
    }

    public void setRedPacketRewardResult(RedPacketRewardResult redPacketRewardResult) {
        this.redPacketRewardResult = redPacketRewardResult;
    }

    public void setVideo(boolean isVideo) {
        this.isVideo = isVideo;
    }
}

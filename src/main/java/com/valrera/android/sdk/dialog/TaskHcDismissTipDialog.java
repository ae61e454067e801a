/*
 * Short-lived popup that closes itself 2000 ms after it starts; dismiss also clears the pending
 * timer, so a manual close leaves nothing queued.
 */
package com.valrera.android.sdk.dialog;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.valrera.android.sdk.R;

public class TaskHcDismissTipDialog extends BaseDialog {

    private Handler handler;

    public TaskHcDismissTipDialog(Context context) {
        super(context);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.cydxt_dialog_task_hc_dismiss_tip;
    }

    @Override
    protected void initViews() {
        super.initViews();
        // A new main-thread handler is created on each start, because initViews runs on every
        // onStart.
        handler = new Handler(Looper.getMainLooper());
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
        if (isShowing()) {
            dismiss();
        }
    }
}

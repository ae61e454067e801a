/*
 * Popup that closes itself 2000 ms after it starts, and its dismiss removes every pending handler
 * message, so a manual close cancels the timer.
 */
package com.valrera.android.sdk.dialog;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.valrera.android.sdk.R;

public class TaskHcFailedDialog extends BaseDialog {

	private Handler handler;

	public TaskHcFailedDialog(Context context) {
		super(context);
	}

	@Override
	protected int getLayoutId() {
		return R.layout.cydxt_dialog_task_hc_failed;
	}

	@Override
	protected void initViews() {
		super.initViews();
		handler = new Handler(Looper.getMainLooper());
		handler.postDelayed(() -> dismissIfShowing(), 2 * 1000);
	}

	@Override
	public void dismiss() {
		super.dismiss();
		if (handler != null){
			// Passing null removes all callbacks and messages on this handler, including the
			// auto-close.
			handler.removeCallbacksAndMessages(null);
		}
	}

	private void dismissIfShowing() {
		if (isShowing()) {
			dismiss();
		}
	}
}

/*
 * Popup that claims a red-packet reward for a task. Callers set the config and task bean before
 * showing. The video button asks RedPacketServiceV3 for the reward with isVideo true, while the
 * close button shows TaskHcDismissTipDialog and closes without asking. The service result is
 * ignored once the popup is closed; otherwise it is handled on the UI thread, and an interstitial
 * ad may follow.
 */
package com.valrera.android.sdk.dialog;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.valrera.android.sdk.R;
import com.valrera.android.sdk.TaskManager;
import com.valrera.android.sdk.bean.TaskBean;
import com.valrera.android.sdk.utils.SafeToast;
import com.valrera.android.xsbusi.ServiceManager;
import com.valrera.android.xsbusi.XSAdSdk;
import com.valrera.android.xsbusi.gamemodule.RedPacketRewardResult;
import com.valrera.android.xsbusi.module.RedPacketRewardConfig;
import com.valrera.android.xsbusi.service.InitConfigService;
import com.valrera.android.xsbusi.service.RedPacketServiceV3;

public class TaskHcDialog extends BaseDialog {

	/**
	 * 回调
	 */
	private OnRewardOverCallback callback;
	private Activity activity;

	/**
	 * 红包配置
	 */
	private RedPacketRewardConfig config;

	/**
	 * 任务配置
	 */
	private TaskBean data;

	private ImageView ivVideo;
	private ImageView ivDismiss;

	public interface OnRewardOverCallback {
		void onRewardOver();
	}

	public TaskHcDialog(Activity context) {
		super(context);
		this.activity = context;
	}

	@Override
	protected int getLayoutId() {
		return R.layout.cydxt_dialog_task_hc;
	}

	@Override
	protected void initViews() {
		super.initViews();

		ivVideo = findViewById(R.id.iv_video);
		ivVideo.setOnClickListener((btn) -> onVideoClick(btn));
		ivDismiss = findViewById(R.id.iv_dismiss);
		ivDismiss.setOnClickListener((btn) -> onDismissClick(btn));
	}

	private void onVideoClick(View view) {
		getTaskReward(true);
	}
	
	private void getTaskReward(boolean isVideo) {
		// Needs config set through setRedPacketConfigResult; the result comes back through
		// onRewardResult together with the same isVideo flag.
		ServiceManager.getService(RedPacketServiceV3.class).getRedPacketReward(config.configId, isVideo, reward -> onRewardResult(isVideo, reward));
	}

	private void onDismissClick(View view) {
		// The tip is built on the activity, not on this dialog, so it stays up after the dismiss
		// below.
		TaskHcDismissTipDialog tipDialog = new TaskHcDismissTipDialog(activity);
		tipDialog.show();
		dismiss();
	}
	
	private void onRewardResult(boolean isVideo, RedPacketRewardResult reward) {
		// 弹窗已关闭则不再处理结果
		if (!isShowing()) return;
		// Posted to the UI thread, where the follow-up dialogs and toasts are created.
		activity.runOnUiThread(() -> handleRewardResult(reward, isVideo));
		//是否开启强制展示答题插屏
		if (ServiceManager.getService(InitConfigService.class).isTaskInsertion()) {
			XSAdSdk.showInterVideo("answer_insertion_1004", null);
		}
	}


	private void handleRewardResult(RedPacketRewardResult reward, boolean isVideo) {
		// Code "0" counts as success: the task is marked finished with its total progress, then
		// TaskRewardOverDialog appears if amount is above 0 and TaskHcFailedDialog appears
		// otherwise. Any other code only shows a toast, and this popup stays open for another try.
		if (reward.code.equals("0")) {
			TaskManager.getInstance().setTaskFinish(data.getTotalProgress());
			if (reward.amount > 0) {
				TaskRewardOverDialog dialog = new TaskRewardOverDialog(activity);
				dialog.setRedPacketRewardResult(reward);
				dialog.setVideo(isVideo);
				dialog.show();
			} else {
				TaskHcFailedDialog failedDialog = new TaskHcFailedDialog(activity);
				failedDialog.show();
			}
			if (callback != null) callback.onRewardOver();
			dismiss();
		} else {
			SafeToast.show(activity, "红包正在路上,请稍后", Toast.LENGTH_SHORT);
		}
	}



	public void setOnRewardOverCallback(OnRewardOverCallback onRewardOverCallback) {
		this.callback = onRewardOverCallback;
	}

	public void setRedPacketConfigResult(RedPacketRewardConfig result) {
		this.config = result;
	}
	
	public void setTaskBean(TaskBean data) {
		this.data = data;
	}
}

/*
 * Reward popup for a task that shows the configured amount and claims it through
 * RedPacketServiceV3 from either button: the video button claims with isVideo true and the close
 * button claims with isVideo false. Results that arrive after the popup is closed are ignored.
 * Otherwise an event named by the flag is logged, the result is handled on the UI thread, and an
 * interstitial ad may follow.
 */
package com.valrera.android.sdk.dialog;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.valrera.android.sdk.R;
import com.valrera.android.sdk.TaskManager;
import com.valrera.android.sdk.bean.TaskBean;
import com.valrera.android.sdk.utils.SafeToast;
import com.valrera.android.xsbusi.ServiceManager;
import com.valrera.android.xsbusi.XSAdSdk;
import com.valrera.android.xsbusi.XSSdk;
import com.valrera.android.xsbusi.gamemodule.RedPacketRewardResult;
import com.valrera.android.xsbusi.module.RedPacketRewardConfig;
import com.valrera.android.xsbusi.service.InitConfigService;
import com.valrera.android.xsbusi.service.RedPacketServiceV3;
import com.valrera.android.xsbusi.utils.DecimalFormatUtils;

/**
 * 任务奖励弹窗
 */
public class TaskRewardDialog extends BaseDialog {

	/**
	 * 回调
	 */
	private OnRewardOverCallback callback;
	private final Activity activity;

	/**
	 * 红包配置
	 */
	private RedPacketRewardConfig config;

	//红包任务
	private TaskBean data;

	public interface OnRewardOverCallback {
		void onRewardOver();
	}

	public TaskRewardDialog(Activity context) {
		super(context);
		this.activity = context;
	}

	@Override
	protected int getLayoutId() {
		return R.layout.cydxt_dialog_task_reward;
	}

	@Override
	protected void initViews() {
		super.initViews();
		((TextView) findViewById(R.id.tv_reward_amount)).setText("+" + DecimalFormatUtils.getFormatValue(config.value) + "元");
		ImageView ivVideo = findViewById(R.id.iv_video);
		ivVideo.setOnClickListener((btn) -> onVideoClick(btn));
		ImageView ivDismiss = findViewById(R.id.iv_dismiss);
		ivDismiss.setOnClickListener((btn) -> onDismissClick(btn));
	}

	private void onVideoClick(View view) {
		getTaskReward(true);
	}

	private void getTaskReward(boolean isVideo) {
		ServiceManager.getService(RedPacketServiceV3.class).getRedPacketReward(config.configId, isVideo, reward -> onRewardResult(isVideo, reward));
	}

	private void onDismissClick(View view) {
		// The close button also claims the reward, without the video flag, and the popup stays
		// open until a result succeeds.
		getTaskReward(false);
	}
	
	private void onRewardResult(boolean isVideo, RedPacketRewardResult reward) {
		// 弹窗已关闭则不再处理结果
		if (!isShowing()) return;
		// Logs Task_AD_02 for the video path and Task_AD_01 for the close path.
		XSSdk.onEvent(isVideo ? "Task_AD_02" : "Task_AD_01");
		activity.runOnUiThread(() -> handleRewardResult(reward, isVideo));
		//是否开启强制展示答题插屏
		if (ServiceManager.getService(InitConfigService.class).isTaskInsertion()) {
			XSAdSdk.showInterVideo("answer_insertion_1004", null);
		}
	}
	
	private void handleRewardResult(RedPacketRewardResult reward, boolean isVideo){
		// On code "0" the task is marked finished and TaskRewardOverDialog appears whatever the
		// amount; then the callback fires and this popup closes. Any other code only shows a
		// toast.
		if (reward.code.equals("0")) {
			TaskManager.getInstance().setTaskFinish(data.getTotalProgress());
			TaskRewardOverDialog dialog = new TaskRewardOverDialog(activity);
			dialog.setRedPacketRewardResult(reward);
			dialog.setVideo(isVideo);
			dialog.show();
			if (callback != null) {
				callback.onRewardOver();
			}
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

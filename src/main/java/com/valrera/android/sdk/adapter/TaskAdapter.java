/*
 * Binds TaskBean rows into a list: each row shows the task name with part of it colored, the
 * reward or a fallback label, current and total progress as text and as a ProgressBar, and a
 * status icon that changes once progress reaches the total. Taps on the icon go through
 * dispatchTaskClick to the OnTaskCallback given to setOnTaskCallback.
 */
package com.valrera.android.sdk.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.valrera.android.sdk.R;
import com.valrera.android.sdk.bean.TaskBean;
import com.valrera.android.xsbusi.utils.DecimalFormatUtils;
import com.valrera.android.xsbusi.utils.Utils;

/**
 * 答题适配器
 */
public class TaskAdapter extends BaseAdapter<TaskBean> {

	private OnTaskCallback callback;
	
	public TaskAdapter(Context context, int layoutId) {
		super(context, layoutId);
	}

	/**
	 * Drops the tap when Utils.isFastClick() reports true or when no callback is set.
	 */
	private void dispatchTaskClick(TaskBean task, View view) {
		if (Utils.isFastClick()) return;
		if (this.callback != null) {
			this.callback.onTaskClick(task);
		}
	}

	@Override
	protected void bindItem(BaseViewHolder baseViewHolder, TaskBean taskBean, int position) {
		SpannableStringBuilder style = new SpannableStringBuilder(taskBean.getTaskName());
		// Colors the text from index 4 for as many characters as the total has digits; with
		// totalProgress 10 the span covers indices 4 to 6, which is two characters.
		style.setSpan(new ForegroundColorSpan(Color.parseColor("#FF2626")), 4, 4 + String.valueOf(taskBean.getTotalProgress()).length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		baseViewHolder.getTextView(R.id.tv_conditions).setText(style);

		String amountText = taskBean.getTaskReward() > 0 ? "x" + DecimalFormatUtils.getFormatValue(taskBean.getTaskReward()) + "元" : "红包奖励";
		baseViewHolder.getTextView(R.id.tv_amount).setText(amountText);
		baseViewHolder.getTextView(R.id.tv_progress).setText("" + taskBean.getCurretnProgress());
		baseViewHolder.getTextView(R.id.tv_progress_all).setText("/" + taskBean.getTotalProgress());
		ProgressBar progressBar = (ProgressBar) baseViewHolder.getView(R.id.pb_answer);
		progressBar.setMax(taskBean.getTotalProgress());
		progressBar.setProgress(taskBean.getCurretnProgress());
		ImageView ivStatus = baseViewHolder.getImageView(R.id.iv_status);
		// Picks dxt_ic_task_status2 once current reaches total, for example 5 of 5, and
		// dxt_ic_task_status1 otherwise.
		ivStatus.setImageResource(taskBean.getCurretnProgress() >= taskBean.getTotalProgress() ? R.mipmap.dxt_ic_task_status2 : R.mipmap.dxt_ic_task_status1);
		// Set on every bind, so a recycled holder always reports the bean it is currently showing.
		ivStatus.setOnClickListener(view -> dispatchTaskClick(taskBean, view));
	}

	public void setOnTaskCallback(OnTaskCallback callback) {
		this.callback = callback;
	}

	public interface OnTaskCallback {
		void onTaskClick(TaskBean task);
	}
}

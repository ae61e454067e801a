/*
 * Plain data holder for one task: id, name, reward, current and total progress, description, tips
 * count and type, with a getter and setter per field. The two String getters return an empty
 * string instead of null, and numeric fields default to 0.
 */
package com.valrera.android.sdk.bean;

/**
 * 任务bean
 */
public class TaskBean {
	/**
	 * 任务ID
	 */
	private int taskId;

	/**
	 * 任务名称
	 */
	private String taskName;

	/**
	 * 任务奖励
	 */
	private float taskReward;

	/**
	 * 任务进度
	 */
	private int curretnProgress;

	/**
	 * 任务完成
	 */
	private int totalProgress;

	/**
	 * 任务描述
	 */
	private String taskDesc;

	/**
	 * 任务提示次数
	 */
	private int tipsNum;


	private int taskType;

	public int getCurretnProgress() {
		return curretnProgress;
	}

	public String getTaskDesc() {
		return taskDesc == null ? "" : taskDesc;
	}

	public int getTaskId() {
		return taskId;
	}

	/**
	 * Never null; TaskAdapter builds a colored span over this text.
	 */
	public String getTaskName() {
		return taskName == null ? "" : taskName;
	}

	public float getTaskReward() {
		return taskReward;
	}

	public int getTaskType() {
		return taskType;
	}

	public int getTipsNum() {
		return tipsNum;
	}

	/**
	 * Used as the ProgressBar max and as the value passed to TaskManager.setTaskFinish when a
	 * reward claim succeeds.
	 */
	public int getTotalProgress() {
		return totalProgress;
	}

	public void setCurretnProgress(int curretnProgress) {
		this.curretnProgress = curretnProgress;
	}

	public void setTaskDesc(String taskDesc) {
		this.taskDesc = taskDesc;
	}

	public void setTaskId(int taskId) {
		this.taskId = taskId;
	}

	public void setTaskName(String taskName) {
		this.taskName = taskName;
	}

	public void setTaskReward(float taskReward) {
		this.taskReward = taskReward;
	}

	public void setTaskType(int taskType) {
		this.taskType = taskType;
	}

	public void setTipsNum(int tipsNum) {
		this.tipsNum = tipsNum;
	}

	public void setTotalProgress(int totalProgress) {
		this.totalProgress = totalProgress;
	}
}

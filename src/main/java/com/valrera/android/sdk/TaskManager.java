/*
 * Builds the list of level-count reward tasks from the player's success count and keeps claimed
 * flags in DataCenter. A single shared instance holds one list that getTaskList and
 * checkTaskCanReceive both clear and refill from XSBusiSdk.getSUCCCount before using it. Tasks run
 * in three groups: every 10 levels up to 100, every 20 from 120 to 300, then fixed steps from 480
 * to 2000. Tasks whose stored flag is true are left out, and the groups above 100 appear only once
 * the count passes a growing threshold. setTaskFinish writes the flag that checkTaskState reads
 * back.
 */
package com.valrera.android.sdk;

import com.valrera.android.sdk.bean.TaskBean;
import com.valrera.android.xsbusi.XSBusiSdk;
import com.valrera.android.xsbusi.database.DataCenter;

import java.util.ArrayList;
import java.util.List;

public class TaskManager {

    private static TaskManager taskManager;

    private TaskManager() {
    }

    /**
     * The instance is made on the first call and the same one is returned after that, so all
     * callers share one list.
     */
    public static TaskManager getInstance() {
        if (taskManager == null) {
            taskManager = new TaskManager();
        }
        return taskManager;
    }

    /**
     * Callers get this same live list object, so its contents change whenever either public
     * refresh method runs again.
     */
    private final List<TaskBean> mTaskList = new ArrayList<>();

    /**
     * Rebuilds the list from scratch on each call; with a count of 0 the first group still adds
     * all ten unflagged tasks, while the later groups add none because their thresholds start at
     * 10.
     */
    private void updateTaskList(int curretnProgress) {
        mTaskList.clear();

        // 10~100
        for (int i = 1; i <= 10; i++) {
            int index = i * 10;
            boolean taskState = checkTaskState(index);
            if (!taskState) {
                TaskBean taskBean = new TaskBean();
                taskBean.setTaskType(2);
                taskBean.setTaskName("累计通过" + i + "0关");
                taskBean.setTaskReward(XSBusiSdk.getAchiveTaskRewardValue(i));
                taskBean.setTaskId(i);
                // Progress is capped at the task's total, so a count of 250 shows 10/10 for the
                // first task rather than 250/10.
                taskBean.setCurretnProgress(curretnProgress >= index ? index : curretnProgress);
                // Math.random is in [0, 1), so the tips number is a random int from 80 to 99 and
                // changes on every rebuild.
                taskBean.setTipsNum((int) ((Math.random() * 20) + 80));
                taskBean.setTotalProgress(index);
                mTaskList.add(taskBean);
            }
        }

        // 120~300
        int k = 11;
        int j = 1;
        // i runs 12, 14, ... 30, giving ten tasks of 120 to 300 levels with ids 11 to 20; j rises
        // from 1 to 10 alongside, so each task appears only once the count reaches j * 10, e.g.
        // the 120 task needs 10 and the 300 task needs 100.
        for (int i = 12; i <= 30; i += 2) {
            int index = i * 10;
            boolean taskState = checkTaskState(index);
            if (!taskState && curretnProgress >= j * 10) {
                TaskBean taskBean = new TaskBean();
                taskBean.setTaskType(2);
                taskBean.setTaskName("累计通过" + i + "0关");
                taskBean.setTaskReward(XSBusiSdk.getAchiveTaskRewardValue(k));
                taskBean.setTaskId(k);
                taskBean.setCurretnProgress(curretnProgress >= index ? index : curretnProgress);
                taskBean.setTipsNum((int) ((Math.random() * 20) + 80));
                taskBean.setTotalProgress(index);
                mTaskList.add(taskBean);
            }
            k++;
            j++;
        }

        // 480
        int index = 480;
        boolean taskState = checkTaskState(index);
        if (!taskState && curretnProgress >= j * 10) {
            TaskBean taskBean = new TaskBean();
            taskBean.setTaskType(2);
            taskBean.setTaskName("累计通过" + index + "关");
            taskBean.setTaskReward(XSBusiSdk.getAchiveTaskRewardValue(k));
            taskBean.setTaskId(k);
            taskBean.setCurretnProgress(curretnProgress >= index ? index : curretnProgress);
            taskBean.setTipsNum((int) ((Math.random() * 20) + 80));
            taskBean.setTotalProgress(index);
            mTaskList.add(taskBean);
        }
        k++;
        j++;
        // 600
        index = 600;
        taskState = checkTaskState(index);
        if (!taskState && curretnProgress >= j * 10) {
            TaskBean taskBean = new TaskBean();
            taskBean.setTaskType(2);
            taskBean.setTaskName("累计通过" + index + "关");
            taskBean.setTaskReward(XSBusiSdk.getAchiveTaskRewardValue(k));
            taskBean.setTaskId(k);
            taskBean.setCurretnProgress(curretnProgress >= index ? index : curretnProgress);
            taskBean.setTipsNum((int) ((Math.random() * 20) + 80));
            taskBean.setTotalProgress(index);
            mTaskList.add(taskBean);
        }
        k++;
        j++;
        // 720
        index = 720;
        taskState = checkTaskState(index);
        if (!taskState && curretnProgress >= j * 10) {
            TaskBean taskBean = new TaskBean();
            taskBean.setTaskType(2);
            taskBean.setTaskName("累计通过" + index + "关");
            taskBean.setTaskReward(XSBusiSdk.getAchiveTaskRewardValue(k));
            taskBean.setTaskId(k);
            taskBean.setCurretnProgress(curretnProgress >= index ? index : curretnProgress);
            taskBean.setTipsNum((int) ((Math.random() * 20) + 80));
            taskBean.setTotalProgress(index);
            mTaskList.add(taskBean);
        }
        k++;
        j++;
        // 850
        index = 850;
        taskState = checkTaskState(index);
        if (!taskState && curretnProgress >= j * 10) {
            TaskBean taskBean = new TaskBean();
            taskBean.setTaskType(2);
            taskBean.setTaskName("累计通过" + index + "关");
            taskBean.setTaskReward(XSBusiSdk.getAchiveTaskRewardValue(k));
            taskBean.setTaskId(k);
            taskBean.setCurretnProgress(curretnProgress >= index ? index : curretnProgress);
            taskBean.setTipsNum((int) ((Math.random() * 20) + 80));
            taskBean.setTotalProgress(index);
            mTaskList.add(taskBean);
        }
        k++;
        j++;
        // 990
        index = 990;
        taskState = checkTaskState(index);
        if (!taskState && curretnProgress >= j * 10) {
            TaskBean taskBean = new TaskBean();
            taskBean.setTaskType(2);
            taskBean.setTaskName("累计通过" + index + "关");
            taskBean.setTaskReward(XSBusiSdk.getAchiveTaskRewardValue(k));
            taskBean.setTaskId(k);
            taskBean.setCurretnProgress(curretnProgress >= index ? index : curretnProgress);
            taskBean.setTipsNum((int) ((Math.random() * 20) + 80));
            taskBean.setTotalProgress(index);
            mTaskList.add(taskBean);
        }
        k++;
        j++;
        // 1120
        index = 1120;
        taskState = checkTaskState(index);
        if (!taskState && curretnProgress >= j * 10) {
            TaskBean taskBean = new TaskBean();
            taskBean.setTaskType(2);
            taskBean.setTaskName("累计通过" + index + "关");
            taskBean.setTaskReward(XSBusiSdk.getAchiveTaskRewardValue(k));
            taskBean.setTaskId(k);
            taskBean.setCurretnProgress(curretnProgress >= index ? index : curretnProgress);
            taskBean.setTipsNum((int) ((Math.random() * 20) + 80));
            taskBean.setTotalProgress(index);
            mTaskList.add(taskBean);
        }
        k++;
        j++;
        // 1300
        index = 1300;
        taskState = checkTaskState(index);
        if (!taskState && curretnProgress >= j * 10) {
            TaskBean taskBean = new TaskBean();
            taskBean.setTaskType(2);
            taskBean.setTaskName("累计通过" + index + "关");
            taskBean.setTaskReward(XSBusiSdk.getAchiveTaskRewardValue(k));
            taskBean.setTaskId(k);
            taskBean.setCurretnProgress(curretnProgress >= index ? index : curretnProgress);
            taskBean.setTipsNum((int) ((Math.random() * 20) + 80));
            taskBean.setTotalProgress(index);
            mTaskList.add(taskBean);
        }
        k++;
        j++;
        // 1600
        index = 1600;
        taskState = checkTaskState(index);
        if (!taskState && curretnProgress >= j * 10) {
            TaskBean taskBean = new TaskBean();
            taskBean.setTaskType(2);
            taskBean.setTaskName("累计通过" + index + "关");
            taskBean.setTaskReward(XSBusiSdk.getAchiveTaskRewardValue(k));
            taskBean.setTaskId(k);
            taskBean.setCurretnProgress(curretnProgress >= index ? index : curretnProgress);
            taskBean.setTipsNum((int) ((Math.random() * 20) + 80));
            taskBean.setTotalProgress(index);
            mTaskList.add(taskBean);
        }
        k++;
        j++;
        // 2000
        index = 2000;
        taskState = checkTaskState(index);
        if (!taskState && curretnProgress >= j * 10) {
            TaskBean taskBean = new TaskBean();
            taskBean.setTaskType(2);
            taskBean.setTaskName("累计通过" + index + "关");
            taskBean.setTaskReward(XSBusiSdk.getAchiveTaskRewardValue(k));
            taskBean.setTaskId(k);
            taskBean.setCurretnProgress(curretnProgress >= index ? index : curretnProgress);
            taskBean.setTipsNum((int) ((Math.random() * 20) + 80));
            taskBean.setTotalProgress(index);
            mTaskList.add(taskBean);
        }

    }

    /**
     * Rebuilds the list, then counts tasks whose progress has reached their total, skipping any of
     * type 3; every task built here is type 2, so all reached tasks count, and flagged tasks are
     * already absent.
     */
    public int checkTaskCanReceive() {
        int curretnProgress = XSBusiSdk.getSUCCCount();
        updateTaskList(curretnProgress);
        int count = 0;
        for (TaskBean taskBean : mTaskList) {
            if (taskBean.getTaskType() != 3) {
                if (taskBean.getCurretnProgress() >= taskBean.getTotalProgress()) {
                    count++;
                }
            }
        }
        return count;
    }

    /**
     * Reads the flag stored under "answer_task_" plus the given number, with false as the default,
     * so a number never written counts as not done; updateTaskList passes each task's level count
     * here.
     */
    public boolean checkTaskState(int taskId) {
        boolean answer_task_na_time = DataCenter.getBoolean("answer_task_" + taskId, false);
        return answer_task_na_time;
    }

    /**
     * Refreshes from the current success count before returning, so the list always reflects
     * progress at call time.
     */
    public List<TaskBean> getTaskList() {
        int curretnProgress = XSBusiSdk.getSUCCCount();
        updateTaskList(curretnProgress);
        return mTaskList;
    }

    /**
     * Stores true under the same key pattern that checkTaskState reads, so a task checked with
     * this number is dropped from the next rebuild.
     */
    public void setTaskFinish(int taskId) {
        DataCenter.putBoolean("answer_task_" + taskId, true);
    }
}

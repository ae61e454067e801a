/*
 * Tracks a task list held in the loaded config, advances tasks as events arrive, claims rewards
 * from the server and reports progress over the bridge. A task gets status 2 when it completes. It
 * gets status 1 after its reward is claimed or when a rewardType 1 task is closed off.
 * checkTaskStatus counts the status 2 entries to drive the red-dot callback. Each local change is
 * saved as a JSON array under task_info. onDataLoaded swaps that stored list in for the loaded
 * one, so progress survives reloads. getTaskData exposes a single current task at a time.
 */
package com.valrera.android.xsbusi.service;

import android.app.Application;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.google.gson.Gson;
import com.valrera.android.sdk.ValreRaApplication;
import com.valrera.android.xsbusi.ServiceManager;
import com.valrera.android.xsbusi.XSBusiSdk;
import com.valrera.android.xsbusi.XSSdk;
import com.valrera.android.xsbusi.bridge.BridgeHelper;
import com.valrera.android.xsbusi.database.DataCenter;
import com.valrera.android.xsbusi.module.TaskConfig;
import com.valrera.android.xsbusi.module.TaskRewardBean;
import com.valrera.android.xsbusi.module.TaskRewardResult;
import com.fenvotix.android.cyuniversity.shell.utils.AssetUtil;
import com.valrera.android.xsbusi.utils.Utils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TaskService extends BaseService<TaskConfig> {

    /**
     * DataCenter key for the JSON array holding the task list with local progress.
     */
    private final String TASK_INFO = "task_info";

    /**
     * Parses task_list.json from assets using the application held by ValreRaApplication, and
     * returns null while that application is not set.
     */
    private TaskConfig initTaskList(){
        Application application = ValreRaApplication.mApplication ;
        if(application == null){
            return null;
        }
        String json = AssetUtil.getStringFormAsset(application,"task_list.json");
        return JSON.parseObject(json,TaskConfig.class);

    }

    public TaskService() {
    }

    @Override
    protected String getListPath() {
        return "xigua/task/list";
    }

    /* 获取任务配置 */
    public String getTaskData() {
        if (config != null && config.data != null && config.data.taskList != null && config.data.taskList.size() > 0) {
            // task_show is sent each time task data is requested with a non-empty list.
            XSSdk.onEvent("task_show","{}");
            List<TaskConfig.TaskConfigBean.TaskLis> taskList = config.data.taskList;
            for (int i = 0; i < taskList.size(); i++) {
                // When a withdraw price exists, every rewardType 1 task is set to status 1 here,
                // so the scan then skips those tasks.
                if (taskList.get(i).rewardType == 1 && XSBusiSdk.hasWithdrawPrice()) {
                    this.storageWithdrawTask(false);
                }

                if (taskList.get(i).status == 1) {
                    continue;
                }

                // A claimable task shows the next task's extNum as nextExtNum; the last task has
                // no next one.
                if (taskList.get(i).status == 2 && i < taskList.size() - 1) {
                    taskList.get(i).nextExtNum = taskList.get(i + 1).extNum;
                }

                // Returns the first task not at status 1. Example: statuses 1, 2 and 0 return the
                // second task, with nextExtNum set to the third task's extNum.
                return JSON.toJSONString(taskList.get(i));
            }
            // If every task is at status 1, the last task is returned.
            return JSON.toJSONString(taskList.get(taskList.size() - 1));
        }else{
            return null;
        }
    }

    /**
     * 统计处于可领取状态的任务数
     */
    public int checkTaskStatus() {
        // Counts the tasks at status 2; a missing or empty list gives 0.
        if (config != null && config.data != null && config.data.taskList != null && config.data.taskList.size() > 0) {
            int status = 0;
            for (int i = 0; i < config.data.taskList.size(); i++) {
                if (config.data.taskList.get(i).status == 2) {
                    status++;
                }
            }
            return status;
        }
        return 0;
    }

    @Override
    protected boolean isExpired() {
        if (config != null && config.data != null) {
            // Expires when the cached timeStamp falls on another day than the current time, or
            // when nothing is loaded.
            return !Utils.isSameDay(XSSdk.getCurrentTime(), config.timeStamp);
        }
        return true;
    }

    @Override
    protected void onPrepare() {
        super.onPrepare();
    }

    @Override
    protected void onDataLoaded() {
        super.onDataLoaded();
        String taskInfo = DataCenter.getString(TASK_INFO, null);
        // Replaces the list only when a stored list exists and the loaded config has a list.
        // Stored statuses and counts then take the place of the server's.
        if (!TextUtils.isEmpty(taskInfo) && config != null && config.data != null && config.data.taskList != null) {
            config.data.taskList = JSON.parseArray(taskInfo, TaskConfig.TaskConfigBean.TaskLis.class);
            notifyDataChanged();
        }
    }

    public void storageTaskData(int event, int extNum) {
        if (config != null && config.data != null && config.data.taskList != null && config.data.taskList.size() > 0) {
            List<TaskConfig.TaskConfigBean.TaskLis> taskList = config.data.taskList;
            // One call changes at most one task. Event 6 finishes the first task not at status 1
            // or 2, and event 7 advances the first such task with a matching extNum. Other events
            // change nothing.
            for (int i = 0; i < taskList.size(); i++) {
                if (taskList.get(i).status == 2 || taskList.get(i).status == 1) {
                    continue;
                }

                if (event == 6) {
                    taskList.get(i).status = 2;
                    sendTaskRewardStatus(true);
                    config.data.taskList = taskList;
                    notifyDataChanged();
                    //存储数据到数据库里
                    DataCenter.putString(TASK_INFO, JSON.toJSONString(config.data.taskList));
                    Map<String, Integer> eventParams = new HashMap<>();
                    eventParams.put("taskId", taskList.get(i).taskId);
                    XSSdk.onEvent("task_finish", new Gson().toJson(eventParams));
                    return;
                }

                // Example: tagNum 3 with alreadyNum 1 moves alreadyNum to 2. The next matching
                // event sees 2 + 1 >= 3 and sets status 2 without raising alreadyNum.
                if (event == 7 && extNum == taskList.get(i).extNum) {
                    if (taskList.get(i).alreadyNum + 1 >= taskList.get(i).tagNum) {
                        taskList.get(i).status = 2;
                        sendTaskRewardStatus(true);
                        Map<String, Integer> eventParams = new HashMap<>();
                        eventParams.put("taskId", taskList.get(i).taskId);
                        XSSdk.onEvent("task_finish", new Gson().toJson(eventParams));
                    } else {
                        taskList.get(i).alreadyNum = taskList.get(i).alreadyNum + 1;
                    }
                    config.data.taskList = taskList;
                    notifyDataChanged();
                    //存储数据到数据库里
                    DataCenter.putString(TASK_INFO, JSON.toJSONString(config.data.taskList));
                    return;
                }
            }
        }
    }

    /**
     * Closes off each rewardType 1 task by setting status 1 and saving the list. With showDot set,
     * it also refreshes the red dot from the count of tasks still claimable.
     */
    public void storageWithdrawTask(boolean showDot) {
        if (config != null && config.data != null && config.data.taskList != null) {
            List<TaskConfig.TaskConfigBean.TaskLis> taskList = config.data.taskList;
            for (int i = 0; i < taskList.size(); i++) {
                if (taskList.get(i).rewardType == 1) {
                    taskList.get(i).status = 1;
                    notifyDataChanged();
                    //存储数据到数据库里
                    DataCenter.putString(TASK_INFO, JSON.toJSONString(config.data.taskList));
                    if (showDot) {
                        sendTaskRewardStatus(this.checkTaskStatus() > 0);
                    }
                }
            }
        }
    }

    public void getTaskReward(int taskId) {
        Map<String, Object> params = new HashMap<>();
        params.put("taskId", taskId);
        postRequest("xigua/task/draw", params, new RequestHandler<TaskRewardBean>() {
            @Override
            public void onPostRequestSuccess(String url, TaskRewardBean taskRewardBean, String msg) {
                String amount = "0";
                // The amount shown comes from the local task entry, not from the response. With no
                // matching taskId it stays "0" and no task is marked.
                for (int i = 0; i < config.data.taskList.size(); i++) {
                    if (config.data.taskList.get(i).taskId == taskId) {
                        amount = config.data.taskList.get(i).amount;
                        config.data.taskList.get(i).status = 1;
                        notifyDataChanged();
                        DataCenter.putString(TASK_INFO, JSON.toJSONString(config.data.taskList));
                    }
                }
                Map<String,Integer> map = new HashMap<>();
                map.put("taskId",taskId);
                XSSdk.onEvent("task_reward", new Gson().toJson(map));
                // A null amount or balance from the server is passed on as an empty string.
                ServiceManager.getService(GameDataService.class).onReward(0,taskRewardBean.data.getAmount() != null ? taskRewardBean.data.getAmount() : "",
                        taskRewardBean.data.getBalance() != null ? taskRewardBean.data.getBalance() : "");
                XSBusiSdk.refreshAccount();
                // The result code is fixed at "0" rather than taken from the response.
                sendTaskRewardResult(new TaskRewardResult("0", "领取成功", amount));
                // The red dot stays on only while another task is still claimable.
                sendTaskRewardStatus(checkTaskStatus() > 0);
            }

            @Override
            public void onPostRequestServerError(String url, String code, String msg) {
                sendTaskRewardResult(new TaskRewardResult("-1", msg, ""));
            }

            @Override
            public void onPostRequestFail(String url, int statusCode, String message) {
                sendTaskRewardResult(new TaskRewardResult("-1", "领取奖励失败", ""));
            }
        });
    }

    public void sendTaskRewardResult(TaskRewardResult result) {
        BridgeHelper.getBridge().XSSdkCallback("task_reward", JSON.toJSONString(result));
    }

    public void sendTaskRewardStatus(boolean isShow) {
        Map<String, Object> stateMap = new HashMap<>();
        stateMap.put("isShow", isShow);
        // The bridge receives {"isShow":true} or {"isShow":false} under task_redot.
        BridgeHelper.getBridge().XSSdkCallback("task_redot", JSON.toJSONString(stateMap));
    }
}

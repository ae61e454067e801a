/*
 * Shows the task list as a scrolling list and turns a tap on a task into either a reward flow or a
 * progress hint. The list comes from TaskManager when the views are built and again when a reward
 * dialog reports it is over. A tap on a finished task asks XSBusiSdk for the reward config by task
 * id; the answer is handed to the main thread and then opens one of two dialogs or shows a toast.
 * On destroy the bridge is told to refresh the home screen.
 */
package com.valrera.android.sdk;

import android.app.Activity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.valrera.android.sdk.adapter.TaskAdapter;
import com.valrera.android.sdk.bean.TaskBean;
import com.valrera.android.sdk.dialog.TaskHcDialog;
import com.valrera.android.sdk.dialog.TaskRewardDialog;
import com.valrera.android.sdk.utils.SafeToast;
import com.valrera.android.xsbusi.XSBusiSdk;
import com.valrera.android.xsbusi.bridge.BridgeHelper;
import com.valrera.android.xsbusi.module.RedPacketConfigResult;

import java.util.List;

public class TaskActivity extends BaseActivity implements TaskAdapter.OnTaskCallback {

    private TaskAdapter adapter;

    @Override
    protected int getLayoutId() {
        return R.layout.cydxt_activity_task;
    }

    @Override
    protected void initViews() {
        ImageView back = findViewById(R.id.back);
        back.setOnClickListener(v -> {
            onBackClick(v);
        });

        RecyclerView rvTask = findViewById(R.id.rv_task);
        rvTask.setLayoutManager(new LinearLayoutManager(this));

        adapter = new TaskAdapter(this, R.layout.cydxt_item_task);
        rvTask.setAdapter(adapter);

        // getTaskList rebuilds the list from the current success count on each call, so the screen
        // shows fresh progress whenever it is opened.
        List<TaskBean> taskList = TaskManager.getInstance().getTaskList();
        adapter.setData(taskList);
        adapter.setOnTaskCallback(this);
    }

    /**
     * 返回
     */
    private void onBackClick(View v) {
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Sends the "refresh_home" event with an empty JSON object after the superclass teardown,
        // so the caller can refresh its home view whenever this screen closes.
        BridgeHelper.getBridge().XSSdkCallback("refresh_home", "{}");
    }

    @Override
    public void onTaskClick(TaskBean taskBean) {
        // A task counts as done once current progress reaches the total; otherwise the toast shows
        // the gap, e.g. total 120 and progress 95 gives 25 levels left.
        if (taskBean.getCurretnProgress() >= taskBean.getTotalProgress()) {
            XSBusiSdk.getAchiveTaskRewardConfig(taskBean.getTaskId(), result -> {
                handleRedPacketResultOnUi(taskBean, result);
            });
        } else {
            SafeToast.show(this, "还差" + (taskBean.getTotalProgress() - taskBean.getCurretnProgress()) + "关即可领取奖励", Toast.LENGTH_LONG);
        }
    }

    private void handleRedPacketResultOnUi(TaskBean taskBean, RedPacketConfigResult result) {
        // Drops a result that arrives after the screen is closing, so no dialog is shown on a dead
        // activity; runOnUiThread then keeps dialog work on the main thread whichever thread
        // delivered the result.
        if (isFinishing() || isDestroyed()) {
            return;
        }
        runOnUiThread(
                () -> {
                    handleRedPacketResult(result, taskBean);
                }
        );
    }

    private void handleRedPacketResult(RedPacketConfigResult result, TaskBean taskBean) {
        // Only code "0" opens a dialog, and huanChongStatus picks which one; any other code falls
        // back to a toast.
        if (result.code.equals("0")) {
            if (result.config.huanChongStatus) {
                showTaskHcDialog(TaskActivity.this, result, taskBean);
            } else {
                showTaskRewardDialog(TaskActivity.this, result, taskBean);
            }
        } else {
            SafeToast.show(this, "红包正在路上,请继续答题", Toast.LENGTH_LONG);
        }
    }

    private void refreshTaskList() {
        if (adapter != null) {
            List<TaskBean> taskList = TaskManager.getInstance().getTaskList();
            adapter.setData(taskList);
        }
    }

    private void refreshTaskListAfterReward() {
        if (adapter != null) {
            List<TaskBean> taskList = TaskManager.getInstance().getTaskList();
            adapter.setData(taskList);
        }
    }

    private TaskRewardDialog taskRewardDialog;

    private void showTaskRewardDialog(Activity activity, RedPacketConfigResult result, TaskBean taskBean) {
        // Each dialog is created once and reused, with its over-callback set only then, so later
        // taps just swap in the new config and task before showing it again.
        if (taskRewardDialog == null) {
            taskRewardDialog = new TaskRewardDialog(activity);
            taskRewardDialog.setOnRewardOverCallback(() -> {
                refreshTaskListAfterReward();
            });
        }
        taskRewardDialog.setRedPacketConfigResult(result.config);
        taskRewardDialog.setTaskBean(taskBean);
        taskRewardDialog.show();
    }

    private TaskHcDialog taskHcDialog;

    private void showTaskHcDialog(Activity activity, RedPacketConfigResult result, TaskBean taskBean) {
        if (taskHcDialog == null) {
            taskHcDialog = new TaskHcDialog(activity);
            taskHcDialog.setOnRewardOverCallback(() -> {
                refreshTaskList();
            });
        }
        taskHcDialog.setRedPacketConfigResult(result.config);
        taskHcDialog.setTaskBean(taskBean);
        taskHcDialog.show();
    }

}

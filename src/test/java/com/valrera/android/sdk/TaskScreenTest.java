/*
 * Tests the task list that TaskManager builds from RedPacketServiceV3's pass count, and
 * TaskActivity's rows, taps and reward dialogs. open sets the pass count only after the red-packet
 * config has loaded and before the activity is built, so the screen is laid out from that count.
 * Taps go through each row's status button. The resulting dialogs are awaited by type through
 * ShadowDialog, and server effects are checked through the server's balance and config. Server
 * config edits made before open or between taps change what the following requests return.
 */
package com.valrera.android.sdk;

import static com.valrera.android.sdk.SdkTestSupport.await;
import static com.valrera.android.sdk.SdkTestSupport.playVideo;
import static com.valrera.android.sdk.SdkTestSupport.sent;
import static com.valrera.android.sdk.SdkTestSupport.startGame;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.valrera.android.sdk.bean.TaskBean;
import com.valrera.android.sdk.dialog.TaskHcDialog;
import com.valrera.android.sdk.dialog.TaskHcDismissTipDialog;
import com.valrera.android.sdk.dialog.TaskHcFailedDialog;
import com.valrera.android.sdk.dialog.TaskRewardDialog;
import com.valrera.android.sdk.dialog.TaskRewardOverDialog;
import com.valrera.android.xsbusi.ServiceManager;
import com.valrera.android.xsbusi.service.RedPacketServiceV3;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = SdkTestApplication.class)
public class TaskScreenTest {

    /**
     * Kept so a test can drive the activity through pause, stop and destroy.
     */
    private ActivityController<TaskActivity> controller;

    /**
     * Order matters: the config must be ready before the count is set, and the count set before
     * TaskActivity is built.
     */
    private TaskActivity open(int passes) {
        startGame();
        RedPacketServiceV3 service = ServiceManager.getService(RedPacketServiceV3.class);
        await(service::isConfigReady);
        service.setSUCCCount(passes);
        controller = Robolectric.buildActivity(TaskActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    private static RecyclerView list(TaskActivity activity) {
        return activity.findViewById(R.id.rv_task);
    }

    /**
     * Taps the status button of the row at position, past the fast-click filter.
     */
    private static void tap(TaskActivity activity, int position) {
        // Advances the clock 600 ms before each tap so taps made one after another in a test are
        // not dropped as fast clicks. The row is taken by child index, which matches the adapter
        // position only while the list's top rows are all laid out.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        list(activity).getChildAt(position).findViewById(R.id.iv_status).performClick();
    }

    private static Dialog awaitDialog(Class<? extends Dialog> type) {
        // Passes only once the latest dialog is of the wanted type and showing, so a dialog from
        // an earlier step does not end the wait.
        await(() -> type.isInstance(ShadowDialog.getLatestDialog()) && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    @Test
    public void taskListThresholds() {
        // With 37 passes there are 13 tasks.
        open(37);
        List<TaskBean> tasks = TaskManager.getInstance().getTaskList();
        assertEquals(13, tasks.size());
        // Task 3's progress is capped at its 30 total, while task 4 shows the actual 37 against 40
        // and pays 0.8.
        assertEquals(30, tasks.get(2).getCurretnProgress());
        assertEquals(30, tasks.get(2).getTotalProgress());
        assertEquals(37, tasks.get(3).getCurretnProgress());
        assertEquals(40, tasks.get(3).getTotalProgress());
        assertEquals(0.8f, tasks.get(3).getTaskReward(), 0.001);
        assertEquals(160, tasks.get(12).getTotalProgress());
        assertEquals(13, tasks.get(12).getTaskId());

        // getTaskList reflects the current pass count on each call: 9 passes give 10 tasks and 100
        // give 20.
        ServiceManager.getService(RedPacketServiceV3.class).setSUCCCount(9);
        assertEquals(10, TaskManager.getInstance().getTaskList().size());
        ServiceManager.getService(RedPacketServiceV3.class).setSUCCCount(100);
        assertEquals(20, TaskManager.getInstance().getTaskList().size());
        // Finishing the 30-pass task takes it out, leaving 19.
        TaskManager.getInstance().setTaskFinish(30);
        assertEquals(19, TaskManager.getInstance().getTaskList().size());
    }

    @Test
    public void screenListsTasksAndTapsTellWhatIsLeft() {
        TaskActivity activity = open(37);
        assertEquals(13, list(activity).getAdapter().getItemCount());
        View row = list(activity).getChildAt(3);
        assertEquals("37", ((TextView) row.findViewById(R.id.tv_progress)).getText().toString());
        assertEquals("/40", ((TextView) row.findViewById(R.id.tv_progress_all)).getText().toString());
        assertEquals("x0.8元", ((TextView) row.findViewById(R.id.tv_amount)).getText().toString());

        // Row 3 stands at 37 of 40, so the tap toasts the 40 − 37 = 3 passes still needed instead
        // of opening a dialog.
        tap(activity, 3);
        assertEquals("还差3关即可领取奖励", ShadowToast.getTextOfLatestToast());
        // Row 2 is complete, so the tap opens the reward dialog with its 0.7 amount.
        tap(activity, 2);
        Dialog dialog = awaitDialog(TaskRewardDialog.class);
        assertEquals("+0.7元", text(dialog, R.id.tv_reward_amount));
    }

    @Test
    public void rewardDialogVideoClaimsMoreAndTheTaskLeaves() {
        TaskActivity activity = open(37);
        tap(activity, 0);
        Dialog dialog = awaitDialog(TaskRewardDialog.class);
        // Idling lets the click start the video before playVideo runs it through its 15000 ms.
        dialog.findViewById(R.id.iv_video).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        playVideo();
        Dialog over = awaitDialog(TaskRewardOverDialog.class);
        // Watching the video pays 1.5 for task 1, against 0.5 when the dialog is closed, and shows
        // iv_tip1.
        assertEquals("+1.5元", text(over, R.id.tv_reward_amount));
        assertEquals(View.VISIBLE, over.findViewById(R.id.iv_tip1).getVisibility());
        assertFalse(dialog.isShowing());
        // The claimed task leaves the list, 13 rows becoming 12, and the result dialog closes on
        // its own within 2 s.
        assertEquals(12, list(activity).getAdapter().getItemCount());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertFalse(over.isShowing());
    }

    @Test
    public void rewardDialogCloseClaimsWithoutVideo() {
        TaskActivity activity = open(37);
        tap(activity, 0);
        // Closing instead of watching still claims, but the lower 0.5, which is also the server's
        // balance afterwards.
        awaitDialog(TaskRewardDialog.class).findViewById(R.id.iv_dismiss).performClick();
        Dialog over = awaitDialog(TaskRewardOverDialog.class);
        assertEquals("+0.5元", text(over, R.id.tv_reward_amount));
        assertEquals(View.INVISIBLE, over.findViewById(R.id.iv_tip1).getVisibility());
        assertEquals("0.5", SdkTestApplication.server.getBalance());
    }

    @Test
    public void hcDialogClaimsOnlyWithVideo() {
        // Adding task id 2 to huanChongTasks makes the row-1 tap open TaskHcDialog instead of the
        // plain reward dialog.
        SdkTestApplication.server.config.getJSONObject("redpacket").getJSONArray("huanChongTasks").add(2);
        TaskActivity activity = open(37);
        tap(activity, 1);
        // Closing this dialog pays nothing: a tip dialog shows and closes within 2 s, and the
        // balance stays "0".
        awaitDialog(TaskHcDialog.class).findViewById(R.id.iv_dismiss).performClick();
        Dialog tip = awaitDialog(TaskHcDismissTipDialog.class);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertFalse(tip.isShowing());
        assertEquals("0", SdkTestApplication.server.getBalance());

        // With that reward entry set to 0, the video path ends in TaskHcFailedDialog rather than a
        // paid result.
        SdkTestApplication.server.config.getJSONObject("redpacket").getJSONArray("achiveTaskReward").set(2, 0);
        tap(activity, 1);
        awaitDialog(TaskHcDialog.class).findViewById(R.id.iv_video).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        playVideo();
        awaitDialog(TaskHcFailedDialog.class);
    }

    @Test
    public void unreadableConfigToastsAndLeavingRefreshesHome() {
        TaskActivity activity = open(37);
        // Only the next task-show request fails, so the tap ends in the retry toast instead of a
        // dialog.
        SdkTestApplication.server.refuseNext("xigua/redpack/task/show", "5001", "busy");
        tap(activity, 0);
        await(() -> "红包正在路上,请继续答题".equals(ShadowToast.getTextOfLatestToast()));
        // Leaving the screen sends one refresh_home callback to the game.
        controller.pause().stop().destroy();
        assertEquals(1, sent("refresh_home").size());
        assertTrue(activity.isDestroyed());
    }
}

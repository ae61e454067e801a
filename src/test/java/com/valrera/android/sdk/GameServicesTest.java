/*
 * Tests of the sign-in, rotary-table and daily-task services, taken from ServiceManager once the
 * game has started. The SDK's messages to the game are read with sent and next, and ad outcomes
 * are set through AdSlot. To restart a service, it is removed from ServiceManager's static
 * services map by reflection, so the next getService builds a new instance. Day rules are tested
 * by storing earlier dates in DataCenter.
 */
package com.valrera.android.sdk;

import static com.valrera.android.sdk.SdkTestSupport.await;
import static com.valrera.android.sdk.SdkTestSupport.next;
import static com.valrera.android.sdk.SdkTestSupport.playVideo;
import static com.valrera.android.sdk.SdkTestSupport.sent;
import static com.valrera.android.sdk.SdkTestSupport.startGame;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.valrera.android.sdk.mediation.topon.ATADRewardManager;
import com.valrera.android.xsbusi.ServiceManager;
import com.valrera.android.xsbusi.XSBusiSdk;
import com.valrera.android.xsbusi.database.DataCenter;
import com.valrera.android.xsbusi.module.RotaryTableConfig;
import com.valrera.android.xsbusi.service.RotaryTableService;
import com.valrera.android.xsbusi.service.SignInService;
import com.valrera.android.xsbusi.service.TaskService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

import standin.AdSlot;

@RunWith(RobolectricTestRunner.class)
@Config(application = SdkTestApplication.class)
public class GameServicesTest {

    /**
     * The sign-in and rotary-table tests play a reward video, so they wait until the first reward
     * manager has an ad ready.
     */
    private static void gameReady() {
        startGame();
        await(() -> ATADRewardManager.getInstance().checkAdStatus().isReady());
    }

    /**
     * Runs the posted show first, then ends the video so the service receives its reward callback.
     */
    private static void watch() {
        shadowOf(Looper.getMainLooper()).idle();
        playVideo();
    }

    @Test
    public void signInPlaysAVideoAndCreditsOncePerDay() {
        gameReady();
        SignInService service = ServiceManager.getService(SignInService.class);
        // The config loads asynchronously and is null right after start.
        assertNull(service.getSignInConfig());
        await(() -> service.getSignInConfig() != null);
        // Three cash days remain before signing in; after one sign-in the count is 2.
        assertEquals(3, service.getCashDayCount());

        int shown = AdSlot.SHOWN.size();
        service.startSignIn();
        watch();
        // Reads the first sign_in_reward message sent in this test.
        JSONObject result = next("sign_in_reward", 0);
        assertEquals("0", result.getString("code"));
        assertEquals("签到成功", result.getString("msg"));
        assertEquals("0.10", result.getString("amount"));
        // The sign-in showed exactly one ad.
        assertEquals(shown + 1, AdSlot.SHOWN.size());
        assertEquals("0.10", XSBusiSdk.getCashAmount());
        JSONObject config = JSON.parseObject(service.getSignInConfig());
        // After signing, the first reward entry has targetTag 1 and the second still has 0.
        assertEquals(1, config.getJSONArray("rewardConfList").getJSONObject(0).getIntValue("targetTag"));
        assertEquals(0, config.getJSONArray("rewardConfList").getJSONObject(1).getIntValue("targetTag"));
        assertEquals(2, service.getCashDayCount());

        // A second sign-in on the same day is refused with no video; the SHOWN count stays the
        // same.
        service.startSignIn();
        JSONObject again = next("sign_in_reward", 1);
        assertEquals("今日已签到，明日再来吧～", again.getString("msg"));
        assertEquals(shown + 1, AdSlot.SHOWN.size());
    }

    @Test
    public void rotaryTableDrawsUpToTheDailyLimit() {
        gameReady();
        RotaryTableService service = ServiceManager.getService(RotaryTableService.class);
        await(() -> service.getRotaryTableConfig() != null);
        // Three draws are allowed today; one successful draw leaves 2.
        assertEquals(3, service.getCanLuckyCount());

        service.startRotaryTableLucky();
        watch();
        JSONObject result = next("rotary_table_reward", 0);
        assertEquals("抽奖成功", result.getString("msg"));
        assertEquals("0.20", result.getString("rewardValue"));
        assertEquals("0.20", XSBusiSdk.getCashAmount());
        assertEquals(2, service.getCanLuckyCount());

        // The first reward placement now fails to load. preLoad runs again so the failure takes
        // effect, and the next draw reports a failed video as message index 1.
        AdSlot.FAILING.put("b6256bf75d9e46", "4001");
        ATADRewardManager.getInstance().preLoad();
        shadowOf(Looper.getMainLooper()).idle();
        service.startRotaryTableLucky();
        watch();
        assertEquals("视频播放失败，请重试", next("rotary_table_reward", 1).getString("msg"));

        // A stored count of 3 reaches the daily limit, so the draw is refused before any video.
        DataCenter.putInt("SUC_DAILY_COUNT_ROTARY_TABLE", 3);
        service.startRotaryTableLucky();
        assertEquals("已超过抽奖次数", next("rotary_table_reward", 2).getString("msg"));
    }

    @Test
    public void dailyTasksAdvanceAndPayAcrossARestart() {
        startGame();
        TaskService service = ServiceManager.getService(TaskService.class);
        await(() -> service.getTaskData() != null);
        assertEquals(101, JSON.parseObject(service.getTaskData()).getIntValue("taskId"));

        // Event 6 finishes task 101: its status becomes 2, a task_redot message with isShow true
        // is sent, and nextExtNum reads 3.
        service.storageTaskData(6, 0);
        assertTrue(next("task_redot", 0).getBooleanValue("isShow"));
        JSONObject finished = JSON.parseObject(service.getTaskData());
        assertEquals(2, finished.getIntValue("status"));
        assertEquals(3, finished.getIntValue("nextExtNum"));
        service.storageTaskData(7, 3);
        service.storageTaskData(7, 3);

        // Two type-7 events before the restart give status 1, and one more after it gives 2, so
        // the progress survived the restart.
        TaskService restarted = restartTasks();
        assertEquals(1, restarted.checkTaskStatus());
        restarted.storageTaskData(7, 3);
        assertEquals(2, restarted.checkTaskStatus());

        // Claiming task 101 pays 0.10 and moves the current task to 102. Claiming it again gets
        // code -1.
        restarted.getTaskReward(101);
        JSONObject reward = next("task_reward", 0);
        assertEquals("领取成功", reward.getString("msg"));
        assertEquals("0.10", reward.getString("amount"));
        assertEquals("0.10", XSBusiSdk.getCashAmount());
        assertEquals(102, JSON.parseObject(restarted.getTaskData()).getIntValue("taskId"));

        restarted.getTaskReward(101);
        JSONObject refused = next("task_reward", 1);
        assertEquals("-1", refused.getString("code"));
        assertEquals("任务奖励已领取", refused.getString("msg"));

        // The claim is stored too, and event 6 finishes the next open task, not the claimed one.
        TaskService again = restartTasks();
        assertEquals(102, JSON.parseObject(again.getTaskData()).getIntValue("taskId"));
        again.storageTaskData(6, 0);
        assertEquals(102, JSON.parseObject(again.getTaskData()).getIntValue("taskId"));
    }

    /**
     * The service starts anew without its cached config: the server's list is loaded and the
     * stored progress laid over it.
     */
    private static TaskService restartTasks() {
        ((Map<?, ?>) ReflectionHelpers.getStaticField(ServiceManager.class, "services")).remove(TaskService.class);
        // The stored copy under the class's name is removed as well, so the new instance cannot
        // read a cached config.
        DataCenter.remove(TaskService.class.getName());
        TaskService restarted = ServiceManager.getService(TaskService.class);
        // The new instance loads asynchronously, so the helper waits until task data exists.
        await(() -> restarted.getTaskData() != null);
        return restarted;
    }

    @Test
    public void dayRules() {
        startGame();
        SignInService signIn = ServiceManager.getService(SignInService.class);
        // Signing counts as done only while daily_sign holds today's date in yy-MM-dd. Any other
        // date allows a new sign-in.
        assertTrue(signIn.canToadySign());
        DataCenter.putString("daily_sign", new SimpleDateFormat("yy-MM-dd").format(new Date()));
        assertFalse(signIn.canToadySign());
        DataCenter.putString("daily_sign", "20-01-01");
        assertTrue(signIn.canToadySign());

        RotaryTableService rotary = ServiceManager.getService(RotaryTableService.class);
        await(() -> rotary.getRotaryTableConfig() != null);
        // A count stored under an earlier date reads as 0 draws today.
        DataCenter.putInt("SUC_DAILY_COUNT_ROTARY_TABLE", 2);
        DataCenter.putString("SUC_DAILY_DATE_ROTARY_TABLE", "20-01-01");
        assertEquals(0, rotary.getDailyLuckyCount());

        // A config cached on an earlier day is loaded anew when the service starts.
        RotaryTableConfig config = ReflectionHelpers.getField(rotary, "config");
        // Moves the cached config back 2 × 24 × 3600 × 1000 = 172800000 ms, which is two days.
        config.timeStamp = System.currentTimeMillis() - 2 * 24 * 3600 * 1000L;
        DataCenter.putString(RotaryTableService.class.getName(), JSON.toJSONString(config));
        // The server's limit is changed after the config was cached, so only a reload can report
        // 5.
        SdkTestApplication.server.config.getJSONObject("rotary").put("dailyLimit", 5);
        ((Map<?, ?>) ReflectionHelpers.getStaticField(ServiceManager.class, "services")).remove(RotaryTableService.class);
        RotaryTableService restarted = ServiceManager.getService(RotaryTableService.class);
        // Right after restart, the new service still reports the cached limit of 3. It reports 5
        // once the reload arrives.
        assertEquals(3, restarted.getCanLuckyCount());
        await(() -> restarted.getCanLuckyCount() == 5);
    }
}

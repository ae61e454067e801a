/*
 * Tests the three reward views, each of which shows only while a game activity is running.
 * RewardPopup2 and RewardPopupEmpty add an overlay as the last child of that activity's content
 * view, and RewardToast shows a toast with a custom view. Each test starts the game, calls a
 * static show method and idles the main looper so the posted show runs. It then reads the overlay
 * or the latest Robolectric toast. Amounts come from GameDataService.onReward, which the empty
 * popup and the remaining-amount toast read back.
 */
package com.valrera.android.sdk;

import static com.valrera.android.sdk.SdkTestSupport.startGame;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.valrera.android.sdk.view.RewardPopup2;
import com.valrera.android.sdk.view.RewardPopupEmpty;
import com.valrera.android.sdk.view.RewardToast;
import com.valrera.android.xsbusi.ServiceManager;
import com.valrera.android.xsbusi.service.GameDataService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@Config(application = SdkTestApplication.class)
public class PopupsTest {

    /**
     * Assumes the popup was appended after every other child, so the last child of
     * android.R.id.content is the overlay under test.
     */
    private static View lastOverlay(Activity game) {
        ViewGroup content = game.findViewById(android.R.id.content);
        return content.getChildAt(content.getChildCount() - 1);
    }

    /**
     * Reads the rewardTip TextView inside the toast's custom view rather than the toast's plain
     * text.
     */
    private static String toastText() {
        Toast toast = ShadowToast.getLatestToast();
        return ((TextView) toast.getView().findViewById(R.id.rewardTip)).getText().toString();
    }

    @Test
    public void rewardPopupShowsTheAmountThenGoes() {
        Activity game = startGame();
        RewardPopup2.showRewardPopup(1, 1.5f);
        // The popup is posted to the main thread, so nothing is attached until the looper idles.
        shadowOf(Looper.getMainLooper()).idle();
        View popup = lastOverlay(game);
        assertEquals("+1.5 元", ((TextView) popup.findViewById(R.id.double_reward_tv)).getText().toString());
        // At 1400 ms the popup is still attached, and 600 ms later, 2000 ms after showing, it has
        // been removed, so its removal falls in that window.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1400));
        assertNotNull(popup.getParent());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertNull(popup.getParent());
    }

    @Test
    public void emptyPopupShowsProgressTowards300() {
        Activity game = startGame();
        // Records a cash amount of "150", which the empty popup then reads back as 150.0.
        ServiceManager.getService(GameDataService.class).onReward(0, "", "150");
        RewardPopupEmpty.showRewardPopup(0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        View popup = lastOverlay(game);
        assertEquals("300元提现进度", ((TextView) popup.findViewById(R.id.emptyTipText)).getText().toString());
        assertEquals("已获得150.0元", ((TextView) popup.findViewById(R.id.emptyTipAmount)).getText().toString());
        float density = game.getResources().getDisplayMetrics().density;
        // 84 dp converted with round-to-nearest, as the layout does; at density 1.5 this is
        // (int)(126 + 0.5) = 126 pixels.
        assertEquals((int) (84 * density + 0.5f), popup.findViewById(R.id.emptyTipProgress).getLayoutParams().width);
        // The click removes the overlay at once, with no looper idle needed before the check.
        popup.findViewById(R.id.rewardOp).performClick();
        assertNull(popup.getParent());
    }

    @Test
    public void rewardToastsTellWhatIsNext() {
        startGame();
        RewardToast.showRewardToast(3);
        shadowOf(Looper.getMainLooper()).idle();
        // The count passed in, 3, appears in the first line of the text.
        assertEquals("预估再领3个红包\n可微信提现", toastText());
        RewardToast.showRewardToast(true);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("本次视频观看完\n可获得翻倍奖励", toastText());
        // With 120.5 recorded, the toast below shows 300 − 120.5 = 179.50, formatted to two
        // decimals.
        ServiceManager.getService(GameDataService.class).onReward(0, "", "120.5");
        RewardToast.showRewardToast(false);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("再赚179.50元\n可提现300元", toastText());
    }

    @Test
    public void nothingShowsWithoutAGameActivity() {
        // No startGame here, so none of these calls has an activity to attach to, and the toast
        // count stays 0.
        RewardPopup2.showRewardPopup(1, 1.5f);
        RewardPopupEmpty.showRewardPopup(0, 0);
        RewardToast.showRewardToast(3);
        RewardToast.showRewardToast(false);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, ShadowToast.shownToastCount());
    }
}

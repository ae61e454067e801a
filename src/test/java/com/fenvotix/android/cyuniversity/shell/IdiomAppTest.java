/*
 * Robolectric tests that drive the idiom app through its main activity: tab switching, opening a
 * daily idiom and closing its detail page, the category grid, the three search branches, the
 * settings links, and the logout and cancellation rows that depend on the device brand. Each test
 * starts a fresh MainActivity and idles the main looper so that posted work, such as binding
 * lists, has run before any checks. Clicks go through a helper that also idles the looper and
 * returns the next started intent, and that intent is then used to build the target activity.
 */
package com.fenvotix.android.cyuniversity.shell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Build;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.fenvotix.android.cyuniversity.shell.activity.DetailActivity;
import com.fenvotix.android.cyuniversity.shell.activity.MainActivity;
import com.fenvotix.android.cyuniversity.shell.activity.SearchActivity;
import com.fenvotix.android.cyuniversity.shell.widget.NoSlidingViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

/**
 * The Robolectric runner supplies the platform classes and the shadows used below.
 */
@RunWith(RobolectricTestRunner.class)
public class IdiomAppTest {

    private MainActivity start() {
        // setup() takes the activity through create, start and resume, so its views are laid out
        // and RecyclerView children exist for getChildAt.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static String text(View root, int id) {
        // Throws if the id is missing under root or the view is not a TextView.
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static Intent clickAndGetStarted(MainActivity activity, View view) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Takes the intent off the shadow's queue, so each call sees only the activity started by
        // this click; it returns null when nothing was started.
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void tabsSwitchPages() {
        MainActivity activity = start();
        NoSlidingViewPager pager = activity.findViewById(R.id.viewPager);
        // Buttons rb_1 to rb_3 map to pages 0 to 2; the test ends on rb_1 to check that moving
        // back to the first page also works.
        activity.findViewById(R.id.rb_2).performClick();
        assertEquals(1, pager.getCurrentItem());
        activity.findViewById(R.id.rb_3).performClick();
        assertEquals(2, pager.getCurrentItem());
        activity.findViewById(R.id.rb_1).performClick();
        assertEquals(0, pager.getCurrentItem());
    }

    @Test
    public void dailyItemOpensDetailThatBackCloses() {
        MainActivity activity = start();
        RecyclerView list = activity.findViewById(R.id.rv_daily_list);
        // The daily list holds five idioms, and the first row's name must match the name shown on
        // its detail page.
        assertEquals(5, list.getAdapter().getItemCount());
        View first = list.getChildAt(0);
        assertEquals("守株待兔", text(first, R.id.tv_name));
        Intent intent = clickAndGetStarted(activity, first);
        assertEquals(DetailActivity.class.getName(), intent.getComponent().getClassName());

        // The detail activity is built from the intent the click produced, so it receives the same
        // extras the app sent.
        ActivityController<DetailActivity> detail = Robolectric.buildActivity(DetailActivity.class, intent).setup();
        DetailActivity detailActivity = detail.get();
        assertEquals("守株待兔", text(detailActivity.getWindow().getDecorView(), R.id.tv_name));
        // Only a prefix of the meaning and a fragment of the origin are checked, not the full
        // texts.
        assertTrue(text(detailActivity.getWindow().getDecorView(), R.id.tv_shiyi).startsWith("比喻死守"));
        assertTrue(text(detailActivity.getWindow().getDecorView(), R.id.tv_diangu).contains("韩非子"));
        detailActivity.findViewById(R.id.iv_back).performClick();
        // The back icon should finish the detail activity.
        assertTrue(detailActivity.isFinishing());
    }

    @Test
    public void categoriesListTheirIdiomsInAGrid() {
        MainActivity activity = start();
        activity.findViewById(R.id.rb_2).performClick();
        // Idling after the tab switch lets the category page bind its list before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = activity.findViewById(R.id.rv_list);
        // The category page has six sections; the first one's nested grid holds three idioms.
        assertEquals(6, list.getAdapter().getItemCount());
        View spring = list.getChildAt(0);
        assertEquals("春", text(spring, R.id.tv_type_name));
        RecyclerView grid = spring.findViewById(R.id.rv_idiom);
        assertEquals(3, grid.getAdapter().getItemCount());
        assertEquals("春暖花开", text(grid.getChildAt(0), R.id.tv_name));
        Intent intent = clickAndGetStarted(activity, grid.getChildAt(0));
        // The clicked cell passes its idiom as a Serializable SecondBean under the "data" extra.
        assertEquals("春暖花开", ((com.fenvotix.android.cyuniversity.shell.bean.SecondBean)
                intent.getSerializableExtra("data")).name);
    }

    @Test
    public void searchBranches() {
        MainActivity activity = start();
        EditText box = activity.findViewById(R.id.et_search);
        View searchButton = activity.findViewById(R.id.iv_search);

        // With an empty box, no activity starts and a prompt toast is shown instead.
        assertNull(clickAndGetStarted(activity, searchButton));
        assertEquals("请输入要搜索的成语", ShadowToast.getTextOfLatestToast());

        // A one-character query gives three results and keeps the empty-state view hidden.
        box.setText("秋");
        Intent intent = clickAndGetStarted(activity, searchButton);
        SearchActivity found = Robolectric.buildActivity(SearchActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView results = found.findViewById(R.id.rv_result);
        assertEquals(3, results.getAdapter().getItemCount());
        assertEquals(View.GONE, found.findViewById(R.id.ll_search_empty).getVisibility());

        box.setText("没有这个");
        intent = clickAndGetStarted(activity, searchButton);
        SearchActivity empty = Robolectric.buildActivity(SearchActivity.class, intent).setup().get();
        // With no match, the empty-state view shows and the result list never receives an adapter.
        assertEquals(View.VISIBLE, empty.findViewById(R.id.ll_search_empty).getVisibility());
        assertNull(((RecyclerView) empty.findViewById(R.id.rv_result)).getAdapter());
    }

    @Test
    public void settingsRowsOpenPages() {
        MainActivity activity = start();
        // Each settings row starts an intent whose data string is the expected page address.
        assertEquals("http://app-docs.example/service.html",
                clickAndGetStarted(activity, activity.findViewById(R.id.rl_user_agreement)).getDataString());
        assertEquals("http://app-docs.example/privacy.html",
                clickAndGetStarted(activity, activity.findViewById(R.id.rl_privacy)).getDataString());
        Intent feedback = clickAndGetStarted(activity, activity.findViewById(R.id.rl_feedback));
        assertEquals(Intent.ACTION_VIEW, feedback.getAction());
        assertEquals("http://feedback.example/msg/index", feedback.getDataString());
        // Under the default brand, the logout and cancellation rows are hidden.
        assertEquals(View.GONE, activity.findViewById(R.id.rl_logout).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.rl_cancellation).getVisibility());
    }

    @Test
    public void vivoRowsShowLoadingThenToast() {
        // The brand is saved, changed through reflection and restored in finally, so later tests
        // see the original value even if a check fails.
        String brand = Build.BRAND;
        ReflectionHelpers.setStaticField(Build.class, "BRAND", "vivo");
        try {
            MainActivity activity = start();
            View logout = activity.findViewById(R.id.rl_logout);
            assertEquals(View.VISIBLE, logout.getVisibility());
            logout.performClick();
            assertEquals("正在退出登录...", text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.tv_message));
            assertTrue(ShadowDialog.getLatestDialog().isShowing());
            // Advancing the looper clock by 1500 ms runs the delayed work that closes the loading
            // dialog and shows the done toast.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
            assertEquals("已退出登录", ShadowToast.getTextOfLatestToast());
            assertTrue(!ShadowDialog.getLatestDialog().isShowing());

            activity.findViewById(R.id.rl_cancellation).performClick();
            // The cancellation row follows the same sequence: its in-progress message first, then
            // its done toast after 1500 ms.
            assertEquals("正在注销账号...", text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.tv_message));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
            assertEquals("已注销账号", ShadowToast.getTextOfLatestToast());
        } finally {
            ReflectionHelpers.setStaticField(Build.class, "BRAND", brand);
        }
    }
}

/*
 * Builds MainActivity through its full lifecycle, then taps each tab button, prints the button's
 * label and walks that tab's fragment view with print. print visits views depth first and stops at
 * any view that is not VISIBLE.
 */
package com.fenvotix.android.cyuniversity.shell;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenvotix.android.cyuniversity.shell.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The app's start on this machine: launches MainActivity under Robolectric, opens each tab and
 * prints the texts its page shows. Run by name (see README); not part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
public class MainExample {

    @Test
    public void start() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        int[] tabs = {R.id.rb_1, R.id.rb_2, R.id.rb_3};
        ViewGroup pager = activity.findViewById(R.id.viewPager);
        for (int i = 0; i < tabs.length; i++) {
            activity.findViewById(tabs[i]).performClick();
            // The click's work is posted to the main looper, so it is drained before the page is
            // read.
            shadowOf(Looper.getMainLooper()).idle();
            System.out.println("== " + ((TextView) activity.findViewById(tabs[i])).getText());
            // Fragment i is taken to be tab i's page; fewer fragments than tabs ends the run with
            // IndexOutOfBoundsException.
            View page = activity.getSupportFragmentManager().getFragments().get(i).getView();
            print(page, "  ");
        }
    }

    private static void print(View view, String indent) {
        // An INVISIBLE or GONE parent hides all its children too, so the whole subtree is skipped.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i), indent);
            }
        }
    }
}

/*
 * Hosts the app's three tab pages in a ViewPager whose swiping is handled by NoSlidingViewPager.
 * Pages change only through the bottom RadioGroup. initView builds the fragment list and adapter,
 * then wires the radio buttons to page indexes 0–2.
 */
package com.fenvotix.android.cyuniversity.shell.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.WindowManager;
import android.widget.RadioGroup;

import com.fenvotix.android.cyuniversity.shell.R;
import com.fenvotix.android.cyuniversity.shell.base.BaseFragmentPagerAdapter;
import com.fenvotix.android.cyuniversity.shell.fragment.FirstFragment;
import com.fenvotix.android.cyuniversity.shell.fragment.SecondFragment;
import com.fenvotix.android.cyuniversity.shell.fragment.ThirdFragment;
import com.fenvotix.android.cyuniversity.shell.widget.NoSlidingViewPager;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends AppCompatActivity {


    private NoSlidingViewPager viewPager;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With adjust-pan, the window shifts up when the soft keyboard opens instead of being
        // resized, so the page layouts keep their measured size.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        setContentView(R.layout.dxt_activity_main);
        initView();
    }

    private void initView() {
        viewPager = findViewById(R.id.viewPager);
        // There are three pages, so a limit of 3 keeps every fragment alive. Switching tabs never
        // destroys or recreates a page.
        viewPager.setOffscreenPageLimit(3);

        List<Fragment> fragments = new ArrayList<>();
        fragments.add(new FirstFragment());
        fragments.add(new SecondFragment());
        fragments.add(new ThirdFragment());
        // The list order fixes the page index: FirstFragment is 0, SecondFragment is 1 and
        // ThirdFragment is 2. onTabChecked relies on these indexes.
        BaseFragmentPagerAdapter adapter = new BaseFragmentPagerAdapter(getSupportFragmentManager(), fragments);
        viewPager.setAdapter(adapter);

        RadioGroup radioGroup = findViewById(R.id.rg_tab);
        // The listener is attached after viewPager has been assigned, so onTabChecked never sees a
        // null pager.
        radioGroup.setOnCheckedChangeListener(this::onTabChecked);
    }

    /**
     * Maps each radio button id to a page index. Passing false jumps straight to the page with no
     * scroll animation. An id that matches none of the three buttons is ignored.
     */
    private void onTabChecked(RadioGroup radioGroup, int id) {
        if (id == R.id.rb_1){
            viewPager.setCurrentItem(0, false);
        }else if (id == R.id.rb_2){
            viewPager.setCurrentItem(1, false);
        }else if (id == R.id.rb_3){
            viewPager.setCurrentItem(2, false);
        }
    }
}

/*
 * Supplies pages to a ViewPager from a fixed list of fragments passed in by the caller. The list
 * order defines page positions, and the count is the list size.
 */
package com.fenvotix.android.cyuniversity.shell.base;

import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import java.util.List;

/**
 * The adapter keeps a reference to the caller's list rather than a copy.
 */
public class BaseFragmentPagerAdapter extends FragmentPagerAdapter {
    private final List<Fragment> mDataList;

    public BaseFragmentPagerAdapter(FragmentManager fm, List<Fragment> mDataList) {
        super(fm);
        this.mDataList = mDataList;
    }

    @Override
    public Fragment getItem(int position) {
        Fragment fragment = null;
        // A null entry fails the instanceof test, so getItem returns null for that position.
        if (mDataList.get(position) instanceof Fragment) {
            fragment = mDataList.get(position);
        }
        return fragment;
    }

    @Override
    public int getCount() {
        return mDataList.size();
    }


    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        // Only delegates to the superclass, which detaches rather than destroys the fragment and
        // keeps it for reuse.
        super.destroyItem(container, position, object);
    }
}

/*
 * Serves a ViewPager from a fixed list of fragments, returning the list element for each position.
 */
package com.telvara.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.telvara.module.BaseFragment;

import java.util.List;

/**
 * Pages of a ViewPager, one ready-made fragment per page; getItem gives that same fragment.
 */
public class FragmentPagerAdapterImpl extends FragmentPagerAdapter {
    private List<BaseFragment> fragments;

    public FragmentPagerAdapterImpl(FragmentManager fm, List<BaseFragment> fragments) {
        super(fm);
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        // FragmentPagerAdapter calls this only when no fragment for the position is attached yet;
        // after that it reuses the one it holds.
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }
}

/*
 * Feeds a ViewPager from a list of fragments created up front: position n returns the n-th
 * fragment, and the page count is the list size.
 */
package com.VALREVIO.ChengHao.Device.Adapter;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import java.util.List;

/**
 * Pages over a fixed list of fragments, in list order.
 */
public class ControlAdapter extends FragmentStatePagerAdapter {
    private final List<Fragment> fragmentList;

    public ControlAdapter(@NonNull FragmentManager fm, int behavior, List<Fragment> fragmentList) {
        super(fm, behavior);
        this.fragmentList = fragmentList;
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        // The list's own instance is returned each time, not a new fragment, whenever the pager
        // asks for this page.
        return fragmentList.get(position);
    }

    @Override
    public int getCount() {
        return fragmentList.size();
    }
}

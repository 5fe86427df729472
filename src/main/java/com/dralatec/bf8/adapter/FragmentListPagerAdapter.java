/*
 * Pages a ViewPager through a fragment list supplied by the caller. getItem and getCount read that
 * list directly. Every page reports a changed position, so reloadData makes the pager rebuild all
 * pages after the list changes.
 */
package com.dralatec.bf8.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import java.util.List;

public class FragmentListPagerAdapter extends FragmentPagerAdapter {
    private static final String TAG = FragmentListPagerAdapter.class.getSimpleName();
    /**
     * Held by reference, not copied, so edits the caller makes to the same list are seen on the
     * next getCount or reloadData.
     */
    private List<Fragment> fragments;

    public FragmentListPagerAdapter(FragmentManager fm, List<Fragment> fragments) {
        super(fm);

        this.fragments = fragments;
    }

    /**
     * Plain delegation to FragmentPagerAdapter, with no extra behaviour.
     */
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        super.destroyItem(container, position, object);
    }


    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        return super.instantiateItem(container, position);
    }

    // -2: the item's position is treated as changed, so pages are rebuilt on refresh
    @Override
    public int getItemPosition(Object object) {
        return -2;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    /** Rebuilds every page from the list (getItemPosition answers POSITION_NONE). */
    public void reloadData() {
        notifyDataSetChanged();
    }

}

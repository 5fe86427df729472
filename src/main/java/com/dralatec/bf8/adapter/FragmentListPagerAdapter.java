package com.dralatec.bf8.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.ac;
import android.support.v4.app.af;
import android.view.ViewGroup;

import java.util.List;

/**
 * Fragment pager backed by the given list, which is held by reference. Page count and pages come
 * straight from it.
 */
public class FragmentListPagerAdapter extends af {
    private static final String TAG = FragmentListPagerAdapter.class.getSimpleName();
    private List<Fragment> fragments;

    public FragmentListPagerAdapter(ac fm, List<Fragment> fragments) {
        super(fm);

        this.fragments = fragments;
    }

    @Override
    public void a(ViewGroup container, int position, Object object) {
        super.a(container, position, object);
    }


    @Override
    public Object a(ViewGroup container, int position) {
        return super.a(container, position);
    }

    // -2: the item's position is treated as changed, so pages are rebuilt on refresh
    @Override
    public int a(Object object) {
        return -2;
    }

    @Override
    public Fragment a(int position) {
        // Changes to the list appear only after a data-set-changed notification, which rebuilds
        // the pages as described above.
        return fragments.get(position);
    }

    @Override
    public int b() {
        return fragments.size();
    }

}

package com.dralatec.bf8.adapter;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public class CyclicViewPagerAdapter extends PagerAdapter {
    private final static String TAG = CyclicViewPagerAdapter.class.getSimpleName();
    private List<View> mViews;

    public CyclicViewPagerAdapter(List<View> views) {
        if (views == null) {
            throw new RuntimeException("view list in null");
        }
        mViews = views;
    }

    @Override
    public int getCount() {
        // A near-infinite count lets the pager scroll endlessly; every position wraps onto the
        // list by modulo.
        return Integer.MAX_VALUE;
    }

    @Override
    public boolean isViewFromObject(View arg0, Object arg1) {
        return arg0 == arg1;
    }

    @Override
    public void destroyItem(View container, int position, Object object) {
        ((ViewPager) container).removeView(mViews.get(position % mViews.size()));
    }

    @Override
    public Object instantiateItem(View container, final int position) {
        // Position 7 with 3 views maps to view 1. An empty list makes this divide by zero.
        int newPosition = position % mViews.size();

        // One view object serves many positions, so it is detached from any current parent first;
        // addView rejects a view that already has one.
        if (mViews.get(newPosition).getParent() != null) {
            ViewGroup parent = (ViewGroup) mViews.get(newPosition).getParent();
            if (parent != null) {
                parent.removeView(mViews.get(newPosition));
            }
        }

        ((ViewPager) container).addView(mViews.get(newPosition), 0);
        return mViews.get(newPosition);
    }

}

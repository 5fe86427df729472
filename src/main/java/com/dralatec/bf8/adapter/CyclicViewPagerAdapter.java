/*
 * Lets a ViewPager scroll without end over a fixed list of views by folding each page position
 * onto a view with a modulo. The adapter instantiates and destroys views by position and returns
 * the view itself as the page key. It records the last position each view was built for, so a late
 * destroy for an old position leaves the view now in use alone.
 */
package com.dralatec.bf8.adapter;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CyclicViewPagerAdapter extends PagerAdapter {
    private final static String TAG = CyclicViewPagerAdapter.class.getSimpleName();
    private List<View> mViews;
    // Latest position each shared view was instantiated for.
    private final Map<View, Integer> mPositions = new HashMap<View, Integer>();

    /**
     * A null list is rejected at once, so later calls never have to check for it.
     */
    public CyclicViewPagerAdapter(List<View> views) {
        if (views == null) {
            throw new RuntimeException("view list in null");
        }
        mViews = views;
    }

    @Override
    public int getCount() {
        // The near-endless count means the pager never reaches an end; real views are picked by
        // position modulo the list size.
        return Integer.MAX_VALUE;
    }

    @Override
    public boolean isViewFromObject(View arg0, Object arg1) {
        return arg0 == arg1;
    }

    @Override
    public void destroyItem(View container, int position, Object object) {
        // One view serves every position with the same remainder; with 3 views, positions 2 and 5
        // share a view. The view is removed only if it was last instantiated for this position, so
        // destroying stale position 2 after position 5 was built leaves the visible view attached.
        View view = mViews.get(position % mViews.size());
        Integer current = mPositions.get(view);
        if (current == null || current == position) {
            ((ViewPager) container).removeView(view);
            mPositions.remove(view);
        }
    }

    @Override
    public Object instantiateItem(View container, final int position) {
        // An empty list makes this modulo throw ArithmeticException.
        int newPosition = position % mViews.size();

        // A View can have only one parent, so it is detached from wherever it sits before being
        // added again.
        if (mViews.get(newPosition).getParent() != null) {
            ViewGroup parent = (ViewGroup) mViews.get(newPosition).getParent();
            if (parent != null) {
                parent.removeView(mViews.get(newPosition));
            }
        }

        ((ViewPager) container).addView(mViews.get(newPosition), 0);
        mPositions.put(mViews.get(newPosition), position);
        return mViews.get(newPosition);
    }

}

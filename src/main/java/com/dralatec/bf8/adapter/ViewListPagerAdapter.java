/*
 * Pages a ViewPager over a fixed list of views and maps each pager position to a view by modulo.
 * With loop false the count is effectively endless, and the pager cycles through the same views.
 */
package com.dralatec.bf8.adapter;

import android.support.v4.view.ViewPager;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public class ViewListPagerAdapter extends PagerAdapter {
    private static final String TAG = ViewListPagerAdapter.class.getSimpleName();
    private List<View> views;
    private boolean loop;

    /**
     *
     * @param loop
     *         true ViewPager 的item 数目即view 的数目，
     */
    public ViewListPagerAdapter(List<View> views,boolean loop) {
        // A null list is rejected here. An empty one would still make the modulo below throw
        // ArithmeticException.
        if (views == null) {
            throw new RuntimeException("view list in null");
        }

        this.views = views;
        this.loop = loop;
    }

    @Override
    public int getCount() {
        // With loop false, Integer.MAX_VALUE positions are reported, and each one maps back to
        // views.get(position % size).
        return loop ? views.size() : Integer.MAX_VALUE;
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        return view == o;
    }

    @Override
    public void destroyItem(View container, int position, Object object) {
        ((ViewPager) container).removeView(views.get(position % views.size()));
    }

    @Override
    public Object instantiateItem(View container, int position) {
        position %= views.size();
        // A view can have only one parent, so it is detached from any earlier container before
        // being added. For example, position 7 with 3 views reuses view 1.
        if (views.get(position).getParent() != null) {
            ViewGroup viewGroup = (ViewGroup) views.get(position).getParent();
            if (viewGroup != null) {
                viewGroup.removeView(views.get(position));
            }
        }
        ((ViewPager) container).addView(views.get(position), 0);
        return views.get(position);
    }
}

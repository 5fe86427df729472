/*
 * Extends the support swipe-to-refresh container with a load-more trigger driven by its child
 * list's scroll callbacks. On the first layout it finds the first ListView child and becomes its
 * scroll listener. Scroll-state changes record whether the user is dragging or flinging, and each
 * scroll callback then checks the bottom condition. The mLoading flag, set before onLoad and
 * cleared by the caller through setLoading(false), keeps one load running at a time.
 */
package com.dralatec.bf8.view.SwipeRefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

/**
 * Pull to refresh (the support SwipeRefreshLayout) plus load-more: when the user scrolls its ListView
 * to the last row, the load listener is called once until setLoading(false).
 */
public class SwipeRefreshLayout extends android.support.v4.widget.SwipeRefreshLayout
        implements AbsListView.OnScrollListener {

    public interface OnRefreshListener extends android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener {
    }

    public interface OnLoadListener {
        void onLoad();
    }

    private ListView mListView;
    private OnLoadListener mOnLoadListener;
    private boolean mLoading;
    /** The user is scrolling the list; a layout alone (a new page shown) loads nothing. */
    private boolean mScrolling;

    public SwipeRefreshLayout(Context context) {
        super(context);
    }

    public SwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // The search runs only until a ListView is found, so later layouts don't register again;
        // this replaces any scroll listener the list already had.
        if (mListView == null) {
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                if (child instanceof ListView) {
                    mListView = (ListView) child;
                    mListView.setOnScrollListener(this);
                    break;
                }
            }
        }
    }

    public void setOnLoadListener(OnLoadListener listener) {
        mOnLoadListener = listener;
    }

    public void setLoading(boolean loading) {
        mLoading = loading;
    }

    /** True when the list's last row is on screen and the list has more rows than fit. */
    boolean reachedBottom(int firstVisible, int visibleCount, int totalCount) {
        // For 20 rows with 8 visible from row 12, 12 + 8 >= 20 gives true; 5 rows all visible
        // gives false because the list doesn't scroll.
        return totalCount > 0 && visibleCount < totalCount && firstVisible + visibleCount >= totalCount;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        mScrolling = scrollState != SCROLL_STATE_IDLE;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Skipped while a pull refresh runs, so the two loads never overlap.
        if (mOnLoadListener != null && mScrolling && !mLoading && !isRefreshing()
                && reachedBottom(firstVisibleItem, visibleItemCount, totalItemCount)) {
            // Set before calling onLoad so that repeated onScroll callbacks during the same
            // gesture don't fire it again.
            mLoading = true;
            mOnLoadListener.onLoad();
        }
    }
}

/*
 * Draws a vertical picker as a FrameLayout whose children are visibleItems + 2 row views, with one
 * extra row above and one below for rows sliding into view. rebuild asks the adapter for each
 * slot's view and tags the view with its slot; onLayout places the children by tag around the
 * centre, shifted by scrollingOffset. Touch handling turns drags into scrollBy calls, which change
 * currentItem through setCurrentItem whenever a full row is crossed. setCurrentItem tells a text
 * adapter the new index, rebuilds and notifies the changing listeners. A data change on the
 * adapter also triggers rebuild through dataObserver.
 */
package com.dralatec.bf8.view.WeelView;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.LinkedList;
import java.util.List;

/**
 * A vertical wheel: shows visibleItems rows of the adapter with the current item in the middle.
 * Dragging moves the items; each row passed changes the current item (changing listeners), and on
 * release the wheel snaps to a row (scrolling listeners). A tap on a row selects it.
 */
public class WheelView extends FrameLayout {

    private static final int DEFAULT_ITEM_HEIGHT_DP = 40;
    private WheelViewAdapter viewAdapter;
    private int currentItem;
    private int visibleItems = 5;
    private int itemHeight;
    /**
     * Pixel shift of the rows from their resting place; a positive value moves them down, toward
     * earlier items. scrollBy keeps it below one row height in magnitude.
     */
    private float scrollingOffset;
    private float lastY;
    private float downY;
    private boolean scrolling;
    private final int touchSlop;
    private final Paint linePaint = new Paint();
    /**
     * Views kept per slot so that rebuild can hand each one back to the adapter as convertView.
     */
    private View[] slots = new View[0];
    private final List<OnWheelChangedListener> changingListeners = new LinkedList<OnWheelChangedListener>();
    private final List<OnWheelScrollListener> scrollingListeners = new LinkedList<OnWheelScrollListener>();
    private final DataSetObserver dataObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            rebuild();
        }
    };

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // At density 3.0, 40 dp gives rows 120 px high.
        itemHeight = Math.round(DEFAULT_ITEM_HEIGHT_DP * context.getResources().getDisplayMetrics().density);
        linePaint.setColor(Color.LTGRAY);
        linePaint.setStrokeWidth(2);
    }

    public void setViewAdapter(WheelViewAdapter adapter) {
        if (viewAdapter != null) viewAdapter.unregisterDataSetObserver(dataObserver);
        viewAdapter = adapter;
        if (viewAdapter != null) viewAdapter.registerDataSetObserver(dataObserver);
        // Views from the previous adapter must not be passed to the new one as convertView.
        slots = new View[0];
        rebuild();
    }

    public void setVisibleItems(int count) {
        visibleItems = count;
        requestLayout();
        rebuild();
    }

    public int getCurrentItem() {
        return currentItem;
    }

    public void setCurrentItem(int index) {
        int count = itemsCount();
        if (count == 0) return;
        index = Math.max(0, Math.min(count - 1, index));
        if (index != currentItem) {
            int old = currentItem;
            currentItem = index;
            // The offset is zeroed because the new current item now sits at the centre; scrollBy
            // restores any remainder after this call returns.
            scrollingOffset = 0;
            if (viewAdapter instanceof AbstractWheelTextAdapter) {
                ((AbstractWheelTextAdapter) viewAdapter).setCurrentIndex(index);
            }
            rebuild();
            for (OnWheelChangedListener l : changingListeners) l.onChanged(this, old, index);
        }
    }

    public void addChangingListener(OnWheelChangedListener l) {
        changingListeners.add(l);
    }

    public void addScrollingListener(OnWheelScrollListener l) {
        scrollingListeners.add(l);
    }

    private int itemsCount() {
        return viewAdapter == null ? 0 : viewAdapter.getItemsCount();
    }

    /** The adapter index shown in row slot (0 is the top row, one above the visible ones). */
    int indexOfSlot(int slot) {
        // With 5 visible rows and current item 3, slot 0 is index 0, slot 3 (the centre) is index
        // 3 and slot 6 is index 6.
        return currentItem - visibleItems / 2 - 1 + slot;
    }

    /** Re-fills the rows from the adapter, reusing each row's view. */
    private void rebuild() {
        removeAllViews();
        // The row count includes the hidden row above and below, so those rows are already in
        // place to slide in while dragging.
        int n = visibleItems + 2;
        if (slots.length != n) slots = new View[n];
        if (viewAdapter == null) return;
        for (int s = 0; s < n; s++) {
            int index = indexOfSlot(s);
            View v = index >= 0 && index < itemsCount()
                    ? viewAdapter.getItem(index, slots[s], this) : viewAdapter.getEmptyItem(null, this);
            if (v != null && index >= 0 && index < itemsCount()) slots[s] = v;
            if (v != null && v.getParent() == null) {
                addView(v, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, itemHeight));
                // The slot index travels on the view's tag because onLayout needs it and there may
                // be fewer children than slots.
                v.setTag(Integer.valueOf(s));
            }
        }
        requestLayout();
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Unless the parent fixes the height, the wheel asks for exactly visibleItems rows, e.g. 5
        // × 120 px = 600 px.
        int height = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY
                ? MeasureSpec.getSize(heightMeasureSpec) : itemHeight * visibleItems;
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int width = right - left;
        int centerTop = (bottom - top) / 2 - itemHeight / 2;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int slot = (Integer) child.getTag();
            // The centre slot is visibleItems / 2 + 1 and sits at centerTop; each slot further
            // away moves one row height.
            int y = centerTop + (slot - visibleItems / 2 - 1) * itemHeight + Math.round(scrollingOffset);
            child.layout(0, y, width, y + itemHeight);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float top = getHeight() / 2f - itemHeight / 2f;
        canvas.drawLine(0, top, getWidth(), top, linePaint);
        canvas.drawLine(0, top + itemHeight, getWidth(), top + itemHeight, linePaint);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Always intercepting means the wheel receives every touch, so the child row views never
        // get clicks.
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || viewAdapter == null) return false;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = lastY = event.getY();
                // Keeps a scrolling parent from taking over the gesture once it starts on the
                // wheel.
                getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            case MotionEvent.ACTION_MOVE:
                // Movement within the touch slop counts as a tap, not a drag.
                if (!scrolling && Math.abs(event.getY() - downY) > touchSlop) {
                    scrolling = true;
                    for (OnWheelScrollListener l : scrollingListeners) l.onScrollingStarted(this);
                }
                if (scrolling) {
                    scrollBy(event.getY() - lastY);
                    lastY = event.getY();
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (scrolling) {
                    scrolling = false;
                    // A release past half a row steps one more item in the drag's direction: with
                    // 120 px rows, an offset of 70 moves to the previous item and an offset of -50
                    // stays put.
                    if (Math.abs(scrollingOffset) > itemHeight / 2f) {
                        setCurrentItem(currentItem + (scrollingOffset > 0 ? -1 : 1));
                    }
                    scrollingOffset = 0;
                    requestLayout();
                    for (OnWheelScrollListener l : scrollingListeners) l.onScrollingFinished(this);
                } else if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                    // Measures the tap in rows from the centre: with height 600 and 120 px rows, a
                    // tap at y 450 gives round(1.25) = 1, which selects the next item.
                    int rows = Math.round((event.getY() - getHeight() / 2f) / itemHeight);
                    int index = currentItem + rows;
                    if (index >= 0 && index < itemsCount()) {
                        setCurrentItem(index);
                    }
                }
                return true;
        }
        return super.onTouchEvent(event);
    }

    /** Moves the rows by dy pixels; each full row passed changes the current item. */
    void scrollBy(float dy) {
        scrollingOffset += dy;
        // The cast truncates, so only whole rows count, e.g. an offset of 130 with 120 px rows
        // gives 1 and -250 gives -2.
        int rows = (int) (scrollingOffset / itemHeight);
        if (rows != 0) {
            int target = Math.max(0, Math.min(itemsCount() - 1, currentItem - rows));
            int moved = currentItem - target;
            // The remainder is saved before setCurrentItem zeroes the offset: from 130 with one
            // row moved, 10 px is kept. When clamping leaves currentItem unchanged, moved is 0 and
            // the whole offset is kept; the end check below then clears it.
            float keep = scrollingOffset - moved * itemHeight;
            setCurrentItem(target);
            scrollingOffset = keep;
        }
        // at the ends the wheel can't pass the first or last item
        if ((currentItem == 0 && scrollingOffset > 0) || (currentItem == itemsCount() - 1 && scrollingOffset < 0)) {
            scrollingOffset = 0;
        }
        requestLayout();
    }
}

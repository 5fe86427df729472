/*
 * Draws a vertical column of adapter items around currentItem and changes currentItem in response
 * to touch drags. onTouchEvent adds each drag to scrollOffset. Each whole item height dragged
 * moves currentItem by one through setCurrentItem, which notifies listeners. On release, the
 * leftover offset is rounded to the nearest item and cleared. onDraw reads currentItem and
 * scrollOffset to place items one itemHeight apart. itemText handles wrapping for cyclic mode and
 * the ends otherwise. onMeasure sizes the view from visibleItems, TEXT_SIZE and the adapter's
 * widest item.
 */
package com.prirotor.picker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A vertical wheel of text items: the current item sits in the middle band, the others above and
 * below it. Dragging moves the items; on release the wheel settles on the nearest item. Without
 * cyclic mode the wheel stops at the first and the last item.
 */
public class WheelView extends View {

    /** Item text size in pixels; callers may set it before the wheel is laid out. */
    public int TEXT_SIZE = 24;

    /**
     * With 5, onDraw draws two items above and two below the current one, plus one extra row on
     * each side.
     */
    private static final int DEFAULT_VISIBLE_ITEMS = 5;
    /**
     * Added to TEXT_SIZE to give the height of one row, so 24 + 14 = 38 px by default.
     */
    private static final int ITEM_SPACING = 14;
    /**
     * Pixel gap between the current value and the label, counted both in the measured width and
     * when drawing.
     */
    private static final int LABEL_OFFSET = 8;
    /**
     * ARGB colours for the current value, the other items, and the band behind the current value.
     */
    private static final int COLOR_VALUE = 0xF0000000;
    private static final int COLOR_ITEM = 0xFF888888;
    private static final int COLOR_BAND = 0xFFDDDDDD;

    private WheelAdapter adapter;
    /**
     * An index into the adapter, starting at 0 and never moved outside 0..count-1 by
     * setCurrentItem.
     */
    private int currentItem;
    private int visibleItems = DEFAULT_VISIBLE_ITEMS;
    private boolean isCyclic;
    private String label;

    private final Paint itemPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint valuePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint bandPaint = new Paint();

    private final List<OnWheelChangedListener2> changingListeners = new ArrayList<>();

    /**
     * The y of the previous touch event, so each MOVE adds only the new distance.
     */
    private float lastTouchY;
    /**
     * Pixels by which every row is shifted from its rest position; positive means the rows moved
     * down. During a drag it stays within one row height, except when held at an end in non-cyclic
     * mode.
     */
    private float scrollOffset;

    public WheelView(Context context) {
        super(context);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WheelView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public WheelAdapter getAdapter() {
        return adapter;
    }

    /** The current item index is kept; callers move it into the new range when needed. */
    public void setAdapter(WheelAdapter adapter) {
        this.adapter = adapter;
        // Clears any half-finished drag so the new items are drawn at rest.
        scrollOffset = 0;
        // The measured width depends on the adapter's getMaximumLength, so the view is measured
        // again.
        requestLayout();
        invalidate();
    }

    public int getCurrentItem() {
        return currentItem;
    }

    /**
     * An index outside the items wraps round in cyclic mode and is ignored otherwise. Listeners
     * hear of every change.
     */
    public void setCurrentItem(int index) {
        int count = adapter == null ? 0 : adapter.getItemsCount();
        if (count == 0) {
            return;
        }
        if (index < 0 || index >= count) {
            if (!isCyclic) {
                return;
            }
            // Wraps from either side. With 10 items, -1 gives 9 and 12 gives 2.
            index = ((index % count) + count) % count;
        }
        // Setting the same index again does not call the listeners.
        if (index != currentItem) {
            int old = currentItem;
            currentItem = index;
            for (OnWheelChangedListener2 listener : changingListeners) {
                listener.onChanged(this, old, index);
            }
            invalidate();
        }
    }

    public boolean isCyclic() {
        return isCyclic;
    }

    public void setCyclic(boolean isCyclic) {
        this.isCyclic = isCyclic;
        // Only the drawing changes; the size stays the same.
        invalidate();
    }

    /** Text drawn right of the current item, e.g. a unit ("年"). */
    public void setLabel(String label) {
        this.label = label;
        // The label's width is part of the measured width, so the view is measured again.
        requestLayout();
        invalidate();
    }

    public void setVisibleItems(int count) {
        visibleItems = count;
        // The height is visibleItems rows, so the view is measured again. No redraw is asked for
        // here.
        requestLayout();
    }

    public void addChangingListener(OnWheelChangedListener2 listener) {
        changingListeners.add(listener);
    }

    public void removeChangingListener(OnWheelChangedListener2 listener) {
        changingListeners.remove(listener);
    }

    private int itemHeight() {
        // TEXT_SIZE is read every time, so a change takes effect at the next measure and draw.
        return TEXT_SIZE + ITEM_SPACING;
    }

    /** The text of the item delta places from the current one, or null past the ends. */
    private String itemText(int delta) {
        int count = adapter == null ? 0 : adapter.getItemsCount();
        if (count == 0) {
            return null;
        }
        int index = currentItem + delta;
        if (isCyclic) {
            // In cyclic mode every delta maps to an item. Otherwise, rows past the first or last
            // item stay empty.
            index = ((index % count) + count) % count;
        } else if (index < 0 || index >= count) {
            return null;
        }
        return adapter.getItem(index);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        itemPaint.setTextSize(TEXT_SIZE);
        int maxLength = adapter == null ? 0 : adapter.getMaximumLength();
        // Assumes each character is as wide as "0". For example, 4 characters at 14 px each gives
        // 56 px.
        int width = (int) Math.ceil(maxLength * itemPaint.measureText("0"));
        if (label != null && label.length() > 0) {
            width += LABEL_OFFSET + (int) Math.ceil(itemPaint.measureText(label));
        }
        width += getPaddingLeft() + getPaddingRight();
        // With the defaults, this is 5 × 38 = 190 px plus vertical padding.
        int height = visibleItems * itemHeight() + getPaddingTop() + getPaddingBottom();
        // resolveSize keeps an exact parent size and caps at an "at most" size.
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int itemHeight = itemHeight();
        float centerY = getHeight() / 2f;
        bandPaint.setColor(COLOR_BAND);
        // The band is one row high, centred vertically, and does not move while dragging.
        canvas.drawRect(0, centerY - itemHeight / 2f, getWidth(), centerY + itemHeight / 2f, bandPaint);

        itemPaint.setTextSize(TEXT_SIZE);
        itemPaint.setColor(COLOR_ITEM);
        itemPaint.setTextAlign(Paint.Align.CENTER);
        valuePaint.setTextSize(TEXT_SIZE);
        valuePaint.setColor(COLOR_VALUE);
        valuePaint.setTextAlign(Paint.Align.CENTER);
        float textCenterX = getWidth() / 2f;
        // Moves the baseline down by about half the text height so the text sits centred on its
        // row.
        float baselineShift = TEXT_SIZE / 2f - valuePaint.descent() / 2f;
        // With 5 visible items, half is 3, so deltas from -3 to 3 are drawn. The outer rows fill
        // the edge while a drag shifts everything by up to one row.
        int half = visibleItems / 2 + 1;
        for (int delta = -half; delta <= half; delta++) {
            String text = itemText(delta);
            if (text == null) {
                continue;
            }
            // For example, with a height of 190, a row of 38 and an offset of 10, the row at delta
            // -1 sits near 95 − 38 + 10 plus the baseline shift.
            float y = centerY + delta * itemHeight + scrollOffset + baselineShift;
            canvas.drawText(text, textCenterX, y, delta == 0 ? valuePaint : itemPaint);
        }
        if (label != null && label.length() > 0) {
            // The alignment goes back to CENTER at the start of the next onDraw.
            valuePaint.setTextAlign(Paint.Align.LEFT);
            String value = itemText(0);
            float valueWidth = value == null ? 0 : valuePaint.measureText(value);
            // The label starts LABEL_OFFSET px right of the current value's right edge, so it
            // follows the width of the value.
            canvas.drawText(label, textCenterX + valueWidth / 2f + LABEL_OFFSET, centerY + baselineShift, valuePaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false refuses the whole gesture, so the view gets no MOVE or UP events.
        if (!isEnabled() || adapter == null || adapter.getItemsCount() == 0) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastTouchY = event.getY();
                if (getParent() != null) {
                    // Stops a scrolling parent from taking over the vertical drag.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                // Accepting DOWN is what lets the MOVE and UP events arrive.
                return true;
            case MotionEvent.ACTION_MOVE:
                scrollOffset += event.getY() - lastTouchY;
                lastTouchY = event.getY();
                int itemHeight = itemHeight();
                // Whole items dragged past the middle become the current item at once.
                while (scrollOffset >= itemHeight && (isCyclic || currentItem > 0)) {
                    scrollOffset -= itemHeight;
                    setCurrentItem(currentItem - 1);
                }
                // This is the mirror case for dragging up; it stops at the last item unless the
                // wheel is cyclic.
                while (scrollOffset <= -itemHeight && (isCyclic || currentItem < adapter.getItemsCount() - 1)) {
                    scrollOffset += itemHeight;
                    setCurrentItem(currentItem + 1);
                }
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Rounds to the nearest row. An offset of 20 of 38 gives 1, so the previous item
                // becomes current; -20 gives -1, so the next one does. A step past an end in
                // non-cyclic mode is ignored by setCurrentItem.
                int steps = Math.round(scrollOffset / itemHeight());
                scrollOffset = 0;
                if (steps != 0) {
                    setCurrentItem(currentItem - steps);
                }
                invalidate();
                return true;
        }
        // Any other action, such as a second pointer, is left to View.
        return super.onTouchEvent(event);
    }
}

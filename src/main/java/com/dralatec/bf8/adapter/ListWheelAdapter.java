/*
 * Feeds a picker wheel from any list, showing each element's toString and shortening long text.
 */
package com.dralatec.bf8.adapter;

import com.prirotor.picker.WheelAdapter;

import java.util.List;

public class ListWheelAdapter<T> implements WheelAdapter {

    public static final int DEFAULT_ITEM_COUNT = 4;

    private List<T> items;
    private int visibleCount;

    public ListWheelAdapter(List<T> items) {
        this(items, DEFAULT_ITEM_COUNT);
    }

    public ListWheelAdapter(List<T> items, int visibleCount) {
        this.items = items;
        this.visibleCount = visibleCount;
    }

    @Override
    public String getItem(int index) {
        // Outside 0..size-1 the wheel gets null rather than an exception.
        if (index >= 0 && index < items.size()) {
            // Text over 20 characters keeps its first 16 plus "...", so a 25-character label shows
            // as 19 characters.
            if (items.get(index).toString().length() > 20) {
                return items.get(index).toString().substring(0, 16) + "...";
            }
            return items.get(index).toString();
        }
        return null;
    }

    @Override
    public int getItemsCount() {
        return items.size();
    }

    @Override
    public int getMaximumLength() {
        // Returns the visible count given at construction (4 by default), not a text length.
        return visibleCount;
    }

}

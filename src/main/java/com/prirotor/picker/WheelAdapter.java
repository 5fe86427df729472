/*
 * Supplies a WheelView's items by index and its widest item's length.
 */
package com.prirotor.picker;

/**
 * The items of a WheelView.
 */
public interface WheelAdapter {

    /** The text of the item at index, or null outside the range. */
    String getItem(int index);

    /**
     * Zero makes the wheel draw nothing and ignore touches.
     */
    int getItemsCount();

    /** The widest item, in characters; the wheel sizes itself by it. */
    int getMaximumLength();
}

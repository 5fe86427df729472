/*
 * Maps each index to a decimal string that counts up from minValue, and sizes the wheel by the
 * widest number. It does not check that min is not above max.
 */
package com.prirotor.picker;

/**
 * The whole numbers from min to max, both included.
 */
public class NumericWheelAdapter implements WheelAdapter {

    public static final int DEFAULT_MAX_VALUE = 9;
    private static final int DEFAULT_MIN_VALUE = 0;

    private final int minValue;
    private final int maxValue;

    public NumericWheelAdapter() {
        this(DEFAULT_MIN_VALUE, DEFAULT_MAX_VALUE);
    }

    public NumericWheelAdapter(int minValue, int maxValue) {
        this.minValue = minValue;
        this.maxValue = maxValue;
    }

    @Override
    public String getItem(int index) {
        if (index >= 0 && index < getItemsCount()) {
            // The index is an offset from minValue. For example, with min 1990, index 5 gives
            // "1995".
            return Integer.toString(minValue + index);
        }
        return null;
    }

    @Override
    public int getItemsCount() {
        // Both ends are included, so the default 0..9 gives 10 items.
        return maxValue - minValue + 1;
    }

    @Override
    public int getMaximumLength() {
        // Uses the larger absolute value and adds one character for a minus sign. For example,
        // -12..5 gives "12", which is 2 characters, plus 1, so 3.
        int max = Math.max(Math.abs(maxValue), Math.abs(minValue));
        int length = Integer.toString(max).length();
        if (minValue < 0) {
            length++;
        }
        return length;
    }
}

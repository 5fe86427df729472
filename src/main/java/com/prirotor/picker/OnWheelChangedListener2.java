/*
 * Called once for each change of a WheelView's current item.
 */
package com.prirotor.picker;

/**
 * Told when a WheelView's current item changes.
 */
public interface OnWheelChangedListener2 {

    void onChanged(WheelView wheel, int oldValue, int newValue);
}

/*
 * Checks the number wheel picker in three parts. NumericWheelAdapter gives its item texts, its
 * count and the width of its widest label. WheelView's setCurrentItem either refuses an
 * out-of-range index or wraps it, depending on cyclic mode, and tells change listeners only of
 * real moves. A vertical drag sent as raw touch events moves the selection by whole items and
 * halts at the last one. Each test builds its own WheelView on the Robolectric application
 * context.
 */
package com.prirotor.picker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.os.SystemClock;
import android.view.MotionEvent;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WheelViewTest {

    @Test
    public void numericAdapterItemsAndRange() {
        // The range is inclusive, so 1..31 gives 31 items: index 30 is "31", and index 31, one
        // past the end, gives null.
        NumericWheelAdapter days = new NumericWheelAdapter(1, 31);
        assertEquals(31, days.getItemsCount());
        assertEquals("1", days.getItem(0));
        assertEquals("31", days.getItem(30));
        assertNull(days.getItem(31));
        // The maximum length counts the characters of the widest label: "31" has 2, and for -10..5
        // the label "-10" has 3, so a minus sign counts.
        assertEquals(2, days.getMaximumLength());
        assertEquals(3, new NumericWheelAdapter(-10, 5).getMaximumLength());
    }

    @Test
    public void currentItemWrapsOnlyWhenCyclicAndTellsListeners() {
        WheelView wheel = new WheelView(RuntimeEnvironment.getApplication());
        wheel.setAdapter(new NumericWheelAdapter(0, 23));
        final List<int[]> changes = new ArrayList<>();
        wheel.addChangingListener(new OnWheelChangedListener2() {
            @Override
            public void onChanged(WheelView w, int oldValue, int newValue) {
                changes.add(new int[]{oldValue, newValue});
            }
        });
        // Index 24 is one past the last index, 23; on a non-cyclic wheel the current item stays 0,
        // and the final count of one change shows this call told no listener.
        wheel.setCurrentItem(24);
        assertEquals(0, wheel.getCurrentItem());
        wheel.setCyclic(true);
        // Once cyclic, -1 wraps to the last index, 23, which gives the single change event (0 to
        // 23) checked below.
        wheel.setCurrentItem(-1);
        assertEquals(23, wheel.getCurrentItem());
        assertEquals(1, changes.size());
        assertEquals(0, changes.get(0)[0]);
        assertEquals(23, changes.get(0)[1]);
    }

    @Test
    public void draggingUpTwoItemsMovesForwardAndStopsAtTheEnd() {
        WheelView wheel = new WheelView(RuntimeEnvironment.getApplication());
        wheel.setAdapter(new NumericWheelAdapter(1, 3));
        // The test takes one item's height as TEXT_SIZE + 14 px, and both drags are measured in
        // these steps.
        int step = wheel.TEXT_SIZE + 14;
        // An upward drag of two and a third steps from index 0 is expected to land on index 2, the
        // last of the three items 1..3.
        drag(wheel, 200, 200 - 2 * step - step / 3);
        assertEquals(2, wheel.getCurrentItem());
        // A further three-step drag would pass the end, so the non-cyclic wheel stays on index 2.
        drag(wheel, 200, 200 - 3 * step);
        assertEquals(2, wheel.getCurrentItem());
    }

    /**
     * Sends down, one move and up at the same x, 10 ms apart, so the single ACTION_MOVE carries
     * the whole distance.
     */
    private static void drag(WheelView wheel, float fromY, float toY) {
        long t = SystemClock.uptimeMillis();
        wheel.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, fromY, 0));
        wheel.onTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 10, toY, 0));
        wheel.onTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 10, toY, 0));
    }
}

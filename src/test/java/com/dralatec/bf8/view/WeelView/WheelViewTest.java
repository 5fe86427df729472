/*
 * Checks that StringWheelAdapter fills rows with its strings, and that dragging a WheelView moves
 * its current item and reports the change to a changing listener. The drag sizes assume rows 40 dp
 * high, converted to pixels with the display density.
 */
package com.dralatec.bf8.view.WeelView;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.dralatec.bf8.adapter.StringWheelAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class WheelViewTest {

    @Test
    public void wheelShowsAdapterItemsAndDraggingChangesTheCurrentItem() {
        Application app = RuntimeEnvironment.getApplication();
        ArrayList<String> items = new ArrayList<>(Arrays.asList("北京", "上海", "广州"));
        StringWheelAdapter adapter = new StringWheelAdapter(app, items, 0, 20, 14);
        // Row 1 of the adapter should show the second string in its tempValue TextView.
        TextView row = (TextView) adapter.getItem(1, null, null).findViewById(com.dralatec.bf8.R.id.tempValue);
        assertEquals("上海", row.getText().toString());

        WheelView wheel = new WheelView(app);
        wheel.setViewAdapter(adapter);
        int[] changed = new int[2];
        // The listener keeps the last old and new item values it received.
        wheel.addChangingListener((w, oldValue, newValue) -> { changed[0] = oldValue; changed[1] = newValue; });
        int rowHeight = Math.round(40 * app.getResources().getDisplayMetrics().density);
        // A drag of 1.2 rows advances one whole item, and the listener is expected to report 1 as
        // the new value.
        wheel.scrollBy(-rowHeight * 1.2f);          // drag up a little more than one row
        assertEquals(1, wheel.getCurrentItem());
        assertEquals(1, changed[1]);
        // Five more rows would go past item 2, but the current item stops at the last one.
        wheel.scrollBy(-rowHeight * 5f);            // can't pass the last item
        assertEquals(2, wheel.getCurrentItem());
        // Slot 0 is the row above the visible ones, which maps to index -1.
        assertEquals(-1, wheel.indexOfSlot(0));      // the row above the visible ones
    }
}

/*
 * Checks that ScaleUtils, once initialized with the application, rescales a child view by the
 * ratio of screen width to design width. The rescaling covers layout width, margins and padding,
 * leaves MATCH_PARENT untouched and keeps a nonzero size at 1 px or more. The Config qualifiers
 * give a 360 dp screen at xxhdpi, which is 3 px per dp, so 1080 px wide.
 */
package com.prirotor.scaleview;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class ScaleUtilsTest {

    /** 1080 px wide: 1.5 times the 720 design. Sizes, margins (negative too) and padding follow. */
    @Test
    public void childSizeMarginsAndPaddingFollowScreenWidth() {
        // initialize is called before getInstance() is used below, the order this test relies on.
        ScaleUtils.initialize(RuntimeEnvironment.getApplication());
        View child = new View(RuntimeEnvironment.getApplication());
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(548, ViewGroup.LayoutParams.MATCH_PARENT);
        params.leftMargin = 20;
        params.topMargin = -10;
        child.setLayoutParams(params);
        child.setPadding(4, 0, 0, 0);
        ScaleUtils.getInstance().scaleView(child);
        // 548 × 1.5 = 822, and likewise the margin 20 becomes 30, -10 becomes -15 and the padding
        // 4 becomes 6.
        assertEquals(822, params.width);
        // MATCH_PARENT is a negative constant, yet unlike the negative top margin it is left as
        // is.
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, params.height);
        assertEquals(30, params.leftMargin);
        assertEquals(-15, params.topMargin);
        assertEquals(6, child.getPaddingLeft());
        // 0.2 × 1.5 = 0.3, which would round to 0 px.
        assertEquals(1, ScaleUtils.getInstance().scale(0.2f)); // a nonzero size keeps at least 1 px
    }
}

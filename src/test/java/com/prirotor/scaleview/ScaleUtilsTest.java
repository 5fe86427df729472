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

    @Test
    public void designPixelsFollowScreenWidth() {
        // 1080 px wide: 1.5 times the 720 design.
        ScaleUtils.initialize(RuntimeEnvironment.getApplication());
        ScaleUtils scale = ScaleUtils.getInstance();
        assertEquals(822, scale.scaleSize(548));
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, scale.scaleSize(ViewGroup.LayoutParams.MATCH_PARENT));
        assertEquals(-15, scale.scaleMargin(-10));
        assertEquals(1, scale.scale(0.2f));
    }

    @Test
    public void childSizeMarginsAndPaddingAreScaled() {
        ScaleUtils.initialize(RuntimeEnvironment.getApplication());
        View child = new View(RuntimeEnvironment.getApplication());
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(100, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.leftMargin = 20;
        child.setLayoutParams(params);
        child.setPadding(4, 0, 0, 0);
        ScaleUtils.getInstance().scaleView(child);
        assertEquals(150, params.width);
        assertEquals(ViewGroup.LayoutParams.WRAP_CONTENT, params.height);
        assertEquals(30, params.leftMargin);
        assertEquals(6, child.getPaddingLeft());
    }
}

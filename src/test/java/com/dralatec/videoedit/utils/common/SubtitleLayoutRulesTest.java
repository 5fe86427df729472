/*
 * Checks SubtitleSizer's static measures after resetMeasure, the layout
 * SubtitleBitmaps.buildLayoutParams gives each template type, and TextPager's line breaking. The
 * line breaking is seen through a Canvas subclass that records drawText calls. Because
 * SubtitleSizer keeps its measures in static fields, each test sets a surface first and @After
 * restores the reference surface for later tests.
 */
package com.dralatec.videoedit.utils.common;

import static org.junit.Assert.assertEquals;

import android.graphics.Canvas;
import android.graphics.Paint;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Sizes of the subtitle templates against the video frame, and text broken into lines. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SubtitleLayoutRulesTest {

    @After
    public void backToReferenceSurface() {
        // Without this reset, the sizes from the last test would leak into other tests that read
        // SubtitleSizer.
        SubtitleSizer.resetMeasure(SubtitleSizer.REFERENCE_WIDTH, SubtitleSizer.REFERENCE_HEIGHT);
    }

    @Test
    public void sizesScaleWithTheSurfaceWidthAgainstALandscapeOrPortraitReference() {
        SubtitleSizer.resetMeasure(1920, 1080);
        assertEquals(826, SubtitleSizer.subtitleNormalWidth);
        assertEquals(670, SubtitleSizer.controlBarWidth);
        assertEquals(1078, SubtitleSizer.surfaceVideoHeightLimit);
        assertEquals(75f, SubtitleSizer.subtitleNormalTextSize, 0f);
        // On a portrait surface the normal width changes from 826 to 720, while the control bar
        // stays at 670.
        SubtitleSizer.resetMeasure(1080, 1920);
        assertEquals(720, SubtitleSizer.subtitleNormalWidth);
        assertEquals(670, SubtitleSizer.controlBarWidth);
    }

    @Test
    public void templateLayoutTakesTheTypesSizeAndAnOffsetScaledToTheFrame() {
        SubtitleSizer.resetMeasure(1920, 1080);
        // The sound-source template uses MODE_2, takes the control bar width of 670 and has an
        // offset of 120 on both axes at 1920x1080.
        SubtitleBitmaps.Layout source = SubtitleBitmaps.buildLayoutParams(SubtitleBitmaps.TYPE_SOUND_SOURCE, 1920, 1080);
        assertEquals(Arrays.asList(SubtitleBitmaps.Layout.MODE_2, 670, 192, 120, 120),
                Arrays.asList(source.mode, source.width, source.height, source.offsetX, source.offsetY));
        SubtitleBitmaps.Layout portrait = SubtitleBitmaps.buildLayoutParams(SubtitleBitmaps.TYPE_NAME_TITLE, 1080, 1920);
        assertEquals(Arrays.asList(508, 375, 90, 90),
                Arrays.asList(portrait.width, portrait.height, portrait.offsetX, portrait.offsetY));
        // The normal template fills the whole frame, offset only vertically by 52.
        SubtitleBitmaps.Layout normal = SubtitleBitmaps.buildLayoutParams(SubtitleBitmaps.TYPE_NORMAL_12, 1920, 1080);
        assertEquals(Arrays.asList(1920, 1080, 0, 52),
                Arrays.asList(normal.width, normal.height, normal.offsetX, normal.offsetY));
        SubtitleBitmaps.Layout pixel = SubtitleBitmaps.buildLayoutParams(SubtitleBitmaps.TYPE_PIXEL, 1920, 1080);
        assertEquals(Arrays.asList(SubtitleBitmaps.Layout.MODE_1, 670, 192, 0),
                Arrays.asList(pixel.mode, pixel.width, pixel.height, pixel.offsetY));
        // Type 3 matches no template, so its layout keeps a width of 0.
        SubtitleBitmaps.Layout unknown = SubtitleBitmaps.buildLayoutParams(3, 1920, 1080);
        assertEquals(0, unknown.width);
    }

    @Test
    public void pagerBreaksAtNewLinesAndBeforeTheCharacterThatOverflowsTheWidth() {
        Paint paint = new Paint();
        paint.setTextSize(20);
        // Every character is the same 'a', so a line width of 3 * charWidth holds exactly three of
        // them.
        int charWidth = (int) Math.ceil(paint.measureText("a"));
        TextPager pager = new TextPager("aa\naaaaaaa", 5, 30, 3 * charWidth, 1000, 0, 0, 0, 20);
        pager.reset();
        final List<String> lines = new ArrayList<>();
        final List<Float> baselines = new ArrayList<>();
        // Recording text and baselines instead of drawing shows where the pager breaks lines.
        pager.drawPage(new Canvas() {
            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                lines.add(text);
                baselines.add(y);
            }
        });
        // "aa" ends at the newline, then the seven a's wrap into 3, 3 and 1.
        assertEquals(Arrays.asList("aa", "aaa", "aaa", "a"), lines);
        float lineHeight = baselines.get(1) - baselines.get(0);
        assertEquals(30f, baselines.get(0), 0f);
        // Baselines are evenly spaced, so the fourth line sits three line heights below the first.
        assertEquals(30f + 3 * lineHeight, baselines.get(3), 0f);
    }
}

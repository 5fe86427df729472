/*
 * Blurs a 40x20 bitmap that is black on the left half and white on the right, with radius 8 and no
 * reuse of the input. It checks the size, a grey edge, unchanged far columns and an untouched
 * input. Native graphics mode makes Robolectric hold real pixels, so getPixel returns what was
 * drawn.
 */
package com.dralatec.bf8.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FastBlurTest {

    @Test
    public void blurSoftensAnEdgeKeepsTheSizeAndLeavesTheInputWhenNotReused() {
        Bitmap input = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
        input.eraseColor(Color.BLACK);
        for (int x = 20; x < 40; x++) {
            for (int y = 0; y < 20; y++) {
                input.setPixel(x, y, Color.WHITE);
            }
        }

        // With false the result is a new bitmap, which is why the input still reads white at the
        // edge afterwards.
        Bitmap out = FastBlur.doBlur(input, 8, false);

        assertEquals(40, out.getWidth());
        assertEquals(20, out.getHeight());
        // Column 20 is the first white column, and a radius of 8 pulls in black from the columns
        // to its left.
        int edge = Color.red(out.getPixel(20, 10));
        assertTrue("edge is grey: " + edge, edge > 0 && edge < 255);
        // Column 0 and column 39 are each more than 8 pixels from the edge, so they keep their
        // pure colours.
        assertEquals(Color.BLACK, out.getPixel(0, 10));
        assertEquals(Color.WHITE, out.getPixel(39, 10));
        assertEquals(Color.WHITE, input.getPixel(20, 10));
    }
}

/*
 * Shader effect that keeps up to five rectangles, each a width factor, height factor, x and y, and
 * passes them to its program as separate float uniforms on every draw. The constructor looks up
 * the twenty uniform locations and clears the slots. Callers then fill slots through addPixel,
 * setPixels or setPixelRects, which all write through setPixel, and draw uploads the stored values
 * before handing the geometry to the base draw. pixelCount is shared by these entry points and
 * tells addPixel which slot to write next.
 */
package com.dralatec.effect;

import android.content.Context;
import android.graphics.RectF;
import android.opengl.GLES20;
import android.util.Log;

import com.dralatec.videofx.gl.GlUtil;
import com.dralatec.videofx.gl.ShaderProgram;

import java.nio.FloatBuffer;
import java.util.List;

public class PixelEffect extends ShaderProgram {
    /**
     * Each loop bound is (MAX_PIXELS + 11) / 12, which is 71 / 12 = 5 in integer division, so it
     * matches the five uniform slots.
     */
    public final static int MAX_PIXELS = 5 * 12;
    /**
     * Passed as the size by addPixelWithDefaultSize and setPixelRects, but addPixel never reads
     * its size argument.
     */
    public final static float DEFAULT_SIZE = 0.05f;

    private static final String TAG3 = PixelEffect.class.getSimpleName();

    /**
     * Uniform locations for the five slots, read once in the constructor. They stay 0 if the
     * program handle was 0.
     */
    private int widthFactor0Loc;
    private int heightFactor0Loc;
    private int posX0Loc;
    private int posY0Loc;
    private int widthFactor1Loc;
    private int heightFactor1Loc;
    private int posX1Loc;
    private int posY1Loc;
    private int widthFactor2Loc;
    private int heightFactor2Loc;
    private int posX2Loc;
    private int posY2Loc;
    private int widthFactor3Loc;
    private int heightFactor3Loc;
    private int posX3Loc;
    private int posY3Loc;
    private int widthFactor4Loc;
    private int heightFactor4Loc;
    private int posX4Loc;
    private int posY4Loc;
    /**
     * Stored copies of the five slots, written by setPixel and uploaded in draw. Cleared slots
     * hold all zeros.
     */
    private float widthFactor0;
    private float heightFactor0;
    private float posX0;
    private float posY0;
    private float widthFactor1;
    private float heightFactor1;
    private float posX1;
    private float posY1;
    private float widthFactor2;
    private float heightFactor2;
    private float posX2;
    private float posY2;
    private float widthFactor3;
    private float heightFactor3;
    private float posX3;
    private float posY3;
    private float widthFactor4;
    private float heightFactor4;
    private float posX4;
    private float posY4;
    /**
     * The slot addPixel writes next. setPixels sets it to the array length, which can be more than
     * five.
     */
    private int pixelCount;
    private boolean initialized;

    public PixelEffect(Context context) {
        super(context, TextureType.TEXTURE_EXT_SAMSUNG_PIXEL);
        // With a zero handle, no locations are looked up and reset is skipped, so isInitialized
        // stays false.
        if (programHandle != 0) {
            widthFactor0Loc = GLES20.glGetUniformLocation(getProgramHandle(), "pixelWidthFactor0");
            GlUtil.checkLocation(widthFactor0Loc, "pixelWidthFactor0");
            heightFactor0Loc = GLES20.glGetUniformLocation(getProgramHandle(), "pixelHeightFactor0");
            GlUtil.checkLocation(heightFactor0Loc, "pixelHeightFactor0");
            posX0Loc = GLES20.glGetUniformLocation(getProgramHandle(), "pixelPosX0");
            GlUtil.checkLocation(posX0Loc, "pixelPosX0");
            posY0Loc = GLES20.glGetUniformLocation(getProgramHandle(), "pixelPosY0");
            GlUtil.checkLocation(posY0Loc, "pixelPosY0");

            widthFactor1Loc = GLES20.glGetUniformLocation(getProgramHandle(), "pixelWidthFactor1");
            GlUtil.checkLocation(widthFactor1Loc, "pixelWidthFactor1");
            heightFactor1Loc = GLES20.glGetUniformLocation(getProgramHandle(), "pixelHeightFactor1");
            GlUtil.checkLocation(heightFactor1Loc, "pixelHeightFactor1");
            posX1Loc = GLES20.glGetUniformLocation(getProgramHandle(), "pixelPosX1");
            GlUtil.checkLocation(posX1Loc, "pixelPosX1");
            posY1Loc = GLES20.glGetUniformLocation(getProgramHandle(), "pixelPosY1");
            GlUtil.checkLocation(posY1Loc, "pixelPosY1");

            widthFactor2Loc = GLES20.glGetUniformLocation(getProgramHandle(), "pixelWidthFactor2");
            GlUtil.checkLocation(widthFactor2Loc, "pixelWidthFactor2");
            heightFactor2Loc = GLES20.glGetUniformLocation(getProgramHandle(), "pixelHeightFactor2");
            GlUtil.checkLocation(heightFactor2Loc, "pixelHeightFactor2");
            posX2Loc = GLES20.glGetUniformLocation(getProgramHandle(), "pixelPosX2");
            GlUtil.checkLocation(posX2Loc, "pixelPosX2");
            posY2Loc = GLES20.glGetUniformLocation(getProgramHandle(), "pixelPosY2");
            GlUtil.checkLocation(posY2Loc, "pixelPosY2");

            widthFactor3Loc = GLES20.glGetUniformLocation(getProgramHandle(), "pixelWidthFactor3");
            GlUtil.checkLocation(widthFactor3Loc, "pixelWidthFactor3");
            heightFactor3Loc = GLES20.glGetUniformLocation(getProgramHandle(), "pixelHeightFactor3");
            GlUtil.checkLocation(heightFactor3Loc, "pixelHeightFactor3");
            posX3Loc = GLES20.glGetUniformLocation(getProgramHandle(), "pixelPosX3");
            GlUtil.checkLocation(posX3Loc, "pixelPosX3");
            posY3Loc = GLES20.glGetUniformLocation(getProgramHandle(), "pixelPosY3");
            GlUtil.checkLocation(posY3Loc, "pixelPosY3");

            widthFactor4Loc = GLES20.glGetUniformLocation(getProgramHandle(), "pixelWidthFactor4");
            GlUtil.checkLocation(widthFactor4Loc, "pixelWidthFactor4");
            heightFactor4Loc = GLES20.glGetUniformLocation(getProgramHandle(), "pixelHeightFactor4");
            GlUtil.checkLocation(heightFactor4Loc, "pixelHeightFactor4");
            posX4Loc = GLES20.glGetUniformLocation(getProgramHandle(), "pixelPosX4");
            GlUtil.checkLocation(posX4Loc, "pixelPosX4");
            posY4Loc = GLES20.glGetUniformLocation(getProgramHandle(), "pixelPosY4");
            GlUtil.checkLocation(posY4Loc, "pixelPosY4");

            // Runs only after every location is read, so the slots start at zero with a count of
            // 0.
            reset();
        }
    }

    /**
     * Zeroes all five slots, sets the count to 0 and marks the effect ready. Only the constructor
     * calls it.
     */
    private void reset() {
        for (int i = 0; i < (MAX_PIXELS + 11) / 12; i++) {
            setPixel(i, 0, 0, 0, 0);
        }
        pixelCount = 0;
        initialized = true;
    }

    /**
     * False when the constructor saw a zero program handle.
     */
    public boolean isInitialized() {
        return initialized;
    }

    /**
     * Rejects a negative width or height, and any call once pixelCount fills the five slots. Writes
     * into the slot at the current count, then advances it.
     */
    public boolean addPixel(float size, float width, float height, float x, float y) {
        // After five successful calls pixelCount is 5, so a sixth call returns false and stores
        // nothing.
        if (pixelCount >= (MAX_PIXELS + 11) / 12 || width < 0 || height < 0) {
            return false;
        }
        setPixel(pixelCount, width, height, x, y);
        ++pixelCount;
        return true;
    }

    // Only the shader's five uniform slots (index 0 to 4) are stored.
    public void setPixel(int index, float widthFactor, float heightFactor, float x, float y) {
        // pixelCount is not touched here. addPixel, setPixels, setPixelRects and reset keep it in
        // step.
        switch (index) {
            case 0:
                widthFactor0 = widthFactor;
                heightFactor0 = heightFactor;
                posX0 = x;
                posY0 = y;
                break;
            case 1:
                widthFactor1 = widthFactor;
                heightFactor1 = heightFactor;
                posX1 = x;
                posY1 = y;
                break;
            case 2:
                widthFactor2 = widthFactor;
                heightFactor2 = heightFactor;
                posX2 = x;
                posY2 = y;
                break;
            case 3:
                widthFactor3 = widthFactor;
                heightFactor3 = heightFactor;
                posX3 = x;
                posY3 = y;
                break;
            case 4:
                widthFactor4 = widthFactor;
                heightFactor4 = heightFactor;
                posX4 = x;
                posY4 = y;
                break;
        }
    }

    /**
     * Has the same checks and result as addPixel.
     */
    public boolean addPixelWithDefaultSize(float width, float height, float x, float y) {
        return addPixel(DEFAULT_SIZE, width, height, x, y);
    }

    public void setPixels(float[] widthFactors, float[] heightFactors, float[] xs, float[] ys) {
        // If any argument is null, it returns with the earlier slots and count unchanged.
        if (widthFactors == null || heightFactors == null || xs == null || ys == null) return;

        int count = widthFactors.length;
        // Mismatched lengths also leave every slot and the count as they were.
        if (heightFactors.length != count || xs.length != count || ys.length != count) {
            return;
        }

        // The count takes the full length. With seven entries, slots 0 to 4 are filled and
        // pixelCount is 7, so later addPixel calls return false. Empty arrays clear everything.
        pixelCount = widthFactors.length;
        // Slots past the count are zeroed so that rectangles from an earlier call do not stay
        // drawn.
        for (int i = 0; i < (MAX_PIXELS + 11) / 12; ++i) {
            if (i < pixelCount) {
                setPixel(i, widthFactors[i], heightFactors[i], xs[i], ys[i]);
            } else {
                setPixel(i, 0, 0, 0, 0);
            }
        }
    }

    /**
     * Clears every slot, then adds each rect with its width and height as the factors and left and
     * top as the position. Only the first five accepted rects are kept. A rect with negative
     * width, such as left 0.6 and right 0.4, is skipped, and the next rect moves into its slot.
     * Returns false only for a null list, and the slots are already cleared by then.
     */
    public boolean setPixelRects(List<RectF> rectFList) {
        for (int i = 0; i < (MAX_PIXELS + 11) / 12; ++i) {
            setPixel(i, 0, 0, 0, 0);
        }
        pixelCount = 0;
        if (rectFList != null) {
            for (RectF rect : rectFList) {
                addPixel(DEFAULT_SIZE, rect.width(), rect.height(), rect.left, rect.top);
            }
            return true;
        } else {
            return false;
        }
    }

    /**
     * Uploads all twenty values on every call, whatever pixelCount is, so unused slots are sent as
     * zeros.
     */
    @Override
    public void draw(float[] mvpMatrix, FloatBuffer vertexBuffer, int vertexOffset, int vertexCount, int coordsPerVertex, int vertexStride, float[] texMatrix, FloatBuffer texBuffer, int texOffset, int texStride) {
        // Logs once per frame drawn.
        Log.i(TAG3, "draw: pixel count " + pixelCount);
        // The program is made current before its uniform values are set.
        GLES20.glUseProgram(getProgramHandle());
        GlUtil.checkGlError("glUseProgram");
        setFloat(widthFactor0Loc, widthFactor0);
        setFloat(heightFactor0Loc, heightFactor0);
        setFloat(posX0Loc, posX0);
        setFloat(posY0Loc, posY0);
        setFloat(widthFactor1Loc, widthFactor1);
        setFloat(heightFactor1Loc, heightFactor1);
        setFloat(posX1Loc, posX1);
        setFloat(posY1Loc, posY1);
        setFloat(widthFactor2Loc, widthFactor2);
        setFloat(heightFactor2Loc, heightFactor2);
        setFloat(posX2Loc, posX2);
        setFloat(posY2Loc, posY2);
        setFloat(widthFactor3Loc, widthFactor3);
        setFloat(heightFactor3Loc, heightFactor3);
        setFloat(posX3Loc, posX3);
        setFloat(posY3Loc, posY3);
        setFloat(widthFactor4Loc, widthFactor4);
        setFloat(heightFactor4Loc, heightFactor4);
        setFloat(posX4Loc, posX4);
        setFloat(posY4Loc, posY4);
        // Goes last, so the base draw runs with the uniforms already set.
        super.draw(mvpMatrix, vertexBuffer, vertexOffset,
                vertexCount, coordsPerVertex, vertexStride, texMatrix, texBuffer, texOffset, texStride);
    }
}

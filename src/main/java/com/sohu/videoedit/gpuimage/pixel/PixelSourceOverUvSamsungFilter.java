/*
 * Drives a fragment shader loaded from a raw resource with up to five points, each made of a width
 * factor, height factor and x/y position. The values are kept as four float fields per slot and
 * sent as individual scalar uniforms, not uniform arrays. addPoint checks its input and fills the
 * next slot through setPoint. onInit resolves the 20 uniform locations after the program is
 * linked. onDrawArraysPre uploads all 20 values before each draw, so untouched slots stay at the
 * zeros set in the constructor.
 */
package com.sohu.videoedit.gpuimage.pixel;

import android.content.Context;
import android.opengl.GLES20;

import com.sohu.videoedit.R;
import com.sohu.videoedit.gpuimage.filter.SingleShaderFilter;
import com.sohu.videoedit.gpuimage.filter.util.GlUtils;

import java.nio.FloatBuffer;

/* Holds up to five points in separate scalar uniforms instead of uniform arrays. */
public class PixelSourceOverUvSamsungFilter extends SingleShaderFilter {

    /**
     * Equals the number of slots, so this single limit caps addPoint at five points.
     */
    public static final int MAX_POINTS = 5;

    /**
     * Pixel argument supplied by the four-argument addPoint.
     */
    public static final float DEFAULT_SIZE = 0.05f;

    /**
     * Slot 0's uniform locations, resolved in onInit; slots 1 to 4 repeat this group.
     */
    private int widthFactor0Location;
    private int heightFactor0Location;
    private int posX0Location;
    private int posY0Location;

    /**
     * Slot 0's stored values, written only through setPoint; the same holds for slots 1 to 4.
     */
    private float widthFactor0;
    private float heightFactor0;
    private float posX0;
    private float posY0;

    private int widthFactor1Location;
    private int heightFactor1Location;
    private int posX1Location;
    private int posY1Location;

    private float widthFactor1;
    private float heightFactor1;
    private float posX1;
    private float posY1;

    private int widthFactor2Location;
    private int heightFactor2Location;
    private int posX2Location;
    private int posY2Location;

    private float widthFactor2;
    private float heightFactor2;
    private float posX2;
    private float posY2;


    private int widthFactor3Location;
    private int heightFactor3Location;
    private int posX3Location;
    private int posY3Location;

    private float widthFactor3;
    private float heightFactor3;
    private float posX3;
    private float posY3;


    private int widthFactor4Location;
    private int heightFactor4Location;
    private int posX4Location;
    private int posY4Location;

    private float widthFactor4;
    private float heightFactor4;
    private float posX4;
    private float posY4;

    /**
     * Slot index the next addPoint fills, ranging from 0 to MAX_POINTS.
     */
    private int pointCount;

    public PixelSourceOverUvSamsungFilter(Context context) {
        super(loadShaderFromRaw(context, R.raw.fragment_shader_pixel_source_over_uv_cgpu_samsung));
        pointCount = 0;
        // Zeroes slots 0 to 4 through setPoint, which does not move pointCount.
        for (int i = 0; i < 5; i++)
            setPoint(i, 0.0f, 0.0f, 0.0f, 0.0f);

        pointCount = 0;
    }

    @Override
    public void onInit() {
        super.onInit();


        // These lookups depend on super.onInit having linked the program; each location goes to
        // GlUtils.checkLocation with its name.
        widthFactor0Location = GLES20.glGetUniformLocation(getProgram(), "pixelWidthFactor0");
        GlUtils.checkLocation(widthFactor0Location, "pixelWidthFactor0");
        heightFactor0Location = GLES20.glGetUniformLocation(getProgram(), "pixelHeightFactor0");
        GlUtils.checkLocation(heightFactor0Location, "pixelHeightFactor0");

        posX0Location = GLES20.glGetUniformLocation(getProgram(), "pixelPosX0");
        GlUtils.checkLocation(posX0Location, "pixelPosX0");
        posY0Location = GLES20.glGetUniformLocation(getProgram(), "pixelPosY0");
        GlUtils.checkLocation(posY0Location, "pixelPosY0");

        widthFactor1Location = GLES20.glGetUniformLocation(getProgram(), "pixelWidthFactor1");
        GlUtils.checkLocation(widthFactor1Location, "pixelWidthFactor1");
        heightFactor1Location = GLES20.glGetUniformLocation(getProgram(), "pixelHeightFactor1");
        GlUtils.checkLocation(heightFactor1Location, "pixelHeightFactor1");

        posX1Location = GLES20.glGetUniformLocation(getProgram(), "pixelPosX1");
        GlUtils.checkLocation(posX1Location, "pixelPosX1");
        posY1Location = GLES20.glGetUniformLocation(getProgram(), "pixelPosY1");
        GlUtils.checkLocation(posY1Location, "pixelPosY1");


        widthFactor2Location = GLES20.glGetUniformLocation(getProgram(), "pixelWidthFactor2");
        GlUtils.checkLocation(widthFactor2Location, "pixelWidthFactor2");
        heightFactor2Location = GLES20.glGetUniformLocation(getProgram(), "pixelHeightFactor2");
        GlUtils.checkLocation(heightFactor2Location, "pixelHeightFactor2");

        posX2Location = GLES20.glGetUniformLocation(getProgram(), "pixelPosX2");
        GlUtils.checkLocation(posX2Location, "pixelPosX2");
        posY2Location = GLES20.glGetUniformLocation(getProgram(), "pixelPosY2");
        GlUtils.checkLocation(posY2Location, "pixelPosY2");

        widthFactor3Location = GLES20.glGetUniformLocation(getProgram(), "pixelWidthFactor3");
        GlUtils.checkLocation(widthFactor3Location, "pixelWidthFactor3");
        heightFactor3Location = GLES20.glGetUniformLocation(getProgram(), "pixelHeightFactor3");
        GlUtils.checkLocation(heightFactor3Location, "pixelHeightFactor3");

        posX3Location = GLES20.glGetUniformLocation(getProgram(), "pixelPosX3");
        GlUtils.checkLocation(posX3Location, "pixelPosX3");
        posY3Location = GLES20.glGetUniformLocation(getProgram(), "pixelPosY3");
        GlUtils.checkLocation(posY3Location, "pixelPosY3");


        widthFactor4Location = GLES20.glGetUniformLocation(getProgram(), "pixelWidthFactor4");
        GlUtils.checkLocation(widthFactor4Location, "pixelWidthFactor4");
        heightFactor4Location = GLES20.glGetUniformLocation(getProgram(), "pixelHeightFactor4");
        GlUtils.checkLocation(heightFactor4Location, "pixelHeightFactor4");

        posX4Location = GLES20.glGetUniformLocation(getProgram(), "pixelPosX4");
        GlUtils.checkLocation(posX4Location, "pixelPosX4");
        posY4Location = GLES20.glGetUniformLocation(getProgram(), "pixelPosY4");
        GlUtils.checkLocation(posY4Location, "pixelPosY4");
    }

    public int addPoint(float pixel, float widthFactor, float heightFactor, float posX, float posY) {
        // Returns -1 once five points exist or either factor is negative; the sixth call and every
        // call after it return -1.
        if (pointCount >= MAX_POINTS || widthFactor < 0 || heightFactor < 0)
            return -1;

        // Fills the slot numbered by the current count, so slots are taken in order from 0 upward.
        setPoint(pointCount, widthFactor, heightFactor, posX, posY);

        pointCount++;

        // Index of the slot just filled: 0 for the first accepted call, 4 for the fifth.
        return pointCount - 1;
    }

    /**
     * Writes one slot directly, without checks and without changing pointCount; an index other
     * than 0 to 4 matches no case and leaves every field unchanged.
     */
    public void setPoint(int index, float widthFactor, float heightFactor, float posX, float posY) {

        switch (index) {
            case 0:
                widthFactor0 = widthFactor;
                heightFactor0 = heightFactor;
                posX0 = posX;
                posY0 = posY;
                break;
            case 1:
                widthFactor1 = widthFactor;
                heightFactor1 = heightFactor;
                posX1 = posX;
                posY1 = posY;
                break;
            case 2:
                widthFactor2 = widthFactor;
                heightFactor2 = heightFactor;
                posX2 = posX;
                posY2 = posY;
                break;
            case 3:
                widthFactor3 = widthFactor;
                heightFactor3 = heightFactor;
                posX3 = posX;
                posY3 = posY;
                break;
            case 4:
                widthFactor4 = widthFactor;
                heightFactor4 = heightFactor;
                posX4 = posX;
                posY4 = posY;
                break;
        }

    }

    public int addPoint(float widthFactor, float heightFactor, float posX, float posY) {
        // Delegates with DEFAULT_SIZE (0.05) as pixel, under the same limit and checks.
        return addPoint(DEFAULT_SIZE, widthFactor, heightFactor, posX, posY);
    }

    @Override
    protected void onDrawArraysPre(int[] previousTexture, FloatBuffer vertexBuffer, FloatBuffer textureBuffer) {
        // The base class's per-draw step runs first, then every slot's four scalars are sent.
        super.onDrawArraysPre(previousTexture, vertexBuffer, textureBuffer);

        // All 20 uniforms are written each frame whether or not their slot was added, so unused
        // slots send zeros.
        setUniformFloat(widthFactor0Location, widthFactor0);
        setUniformFloat(heightFactor0Location, heightFactor0);
        setUniformFloat(posX0Location, posX0);
        setUniformFloat(posY0Location, posY0);

        setUniformFloat(widthFactor1Location, widthFactor1);
        setUniformFloat(heightFactor1Location, heightFactor1);
        setUniformFloat(posX1Location, posX1);
        setUniformFloat(posY1Location, posY1);

        setUniformFloat(widthFactor2Location, widthFactor2);
        setUniformFloat(heightFactor2Location, heightFactor2);
        setUniformFloat(posX2Location, posX2);
        setUniformFloat(posY2Location, posY2);

        setUniformFloat(widthFactor3Location, widthFactor3);
        setUniformFloat(heightFactor3Location, heightFactor3);
        setUniformFloat(posX3Location, posX3);
        setUniformFloat(posY3Location, posY3);

        setUniformFloat(widthFactor4Location, widthFactor4);
        setUniformFloat(heightFactor4Location, heightFactor4);
        setUniformFloat(posX4Location, posX4);
        setUniformFloat(posY4Location, posY4);
    }

    @Override
    protected void setUniformFloat(int location, float value) {
        // Uploads one float to the program currently in use.
        GLES20.glUniform1f(location, value);
    }

    @Override
    protected void setUniformFloats(int location, float[] floatarrays) {
        // Uploads floatarrays.length floats through a buffer that wraps, not copies, the array.
        GLES20.glUniform1fv(location, floatarrays.length, FloatBuffer.wrap(floatarrays));
    }
}

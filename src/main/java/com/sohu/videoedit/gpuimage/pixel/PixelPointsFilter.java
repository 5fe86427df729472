/*
 * Draws up to 60 points through a fragment shader loaded from a raw resource. Each point's pixel
 * value, width factor, height factor and x and y position sit in five parallel float arrays,
 * indexed by the order the points were added. addPoint fills the next free index of all five
 * arrays together. onInit must run first to look up the five uniform array locations in the linked
 * program, and onDrawArraysPre then uploads every array in full before each draw. Slots not yet
 * filled keep the zeros written in the constructor, so the shader always receives MAX_POINTS
 * entries per array.
 */
package com.sohu.videoedit.gpuimage.pixel;

import android.content.Context;
import android.opengl.GLES20;
import android.util.Log;

import com.sohu.videoedit.R;
import com.sohu.videoedit.gpuimage.filter.GpuFilter;
import com.sohu.videoedit.gpuimage.filter.util.GlUtils;

import java.nio.FloatBuffer;
import java.util.Arrays;

public class PixelPointsFilter extends GpuFilter {

    /**
     * Length of every per-point array, and so of every uniform upload, since setUniformFloats
     * sends floatarrays.length values.
     */
    public static final int MAX_POINTS=60;

    /**
     * Pixel value supplied by the four-argument addPoint.
     */
    public static final float DEFAULT_SIZE = 0.05f;

   private static final String TAG = PixelPointsFilter.class.getSimpleName();

    private int widthFactorLocation;
    private int heightFactorLocation;
    private int posXLocation;
    private int posYLocation;
    private int pixelLocation;

    /**
     * Parallel arrays: index i across all five describes the i-th accepted point.
     */
    private float[] pixels = new float[MAX_POINTS];
    private float[] widthFactors = new float[MAX_POINTS];
    private float[] heightFactors = new float[MAX_POINTS];
    private float[] posXs = new float[MAX_POINTS];
    private float[] posYs = new float[MAX_POINTS];
    /**
     * Count of accepted points and the index the next addPoint writes to; nothing shown here
     * lowers it, so slots are filled once in order.
     */
    private int pointCount ;


    public PixelPointsFilter(Context context) {
        super("" +
                "attribute vec4 position;\n" +
                "attribute vec4 inputTextureCoordinate;\n" +
                " \n" +
                "varying vec2 textureCoordinate;\n" +
                " \n" +
                "void main()\n" +
                "{\n" +
                "    gl_Position = position;\n" +
                "    textureCoordinate = inputTextureCoordinate.xy;\n" +
                "}", loadShaderFromRaw(context, R.raw.fragment_shader_pixel_cgpu));

        // New Java float arrays already hold zeros, so after these fills every unused slot reaches
        // the shader as 0.
        Arrays.fill(pixels,0.0f);
        Arrays.fill(widthFactors,0.0f);
        Arrays.fill(heightFactors,0.0f);
        Arrays.fill(posXs,0.0f);
        Arrays.fill(posYs,0.0f);
        pointCount =0;
    }

    @Override
    public void onInit() {
        super.onInit();

        // These lookups need the program linked by super.onInit; each location is passed to
        // GlUtils.checkLocation together with its uniform name.
        widthFactorLocation = GLES20.glGetUniformLocation(getProgram(), "pixelWidthFactor");
        GlUtils.checkLocation(widthFactorLocation, "pixelWidthFactor");
        heightFactorLocation = GLES20.glGetUniformLocation(getProgram(),"pixelHeightFactor");
        GlUtils.checkLocation(heightFactorLocation, "pixelHeightFactor");
        pixelLocation = GLES20.glGetUniformLocation(getProgram(),"pixel");
        GlUtils.checkLocation(pixelLocation, "pixel");

        posXLocation = GLES20.glGetUniformLocation(getProgram(),"pixelPosX");
        GlUtils.checkLocation(posXLocation, "pixelPosX");
        posYLocation = GLES20.glGetUniformLocation(getProgram(),"pixelPosY");
        GlUtils.checkLocation(posYLocation, "pixelPosY");

    }

    public int addPoint(float pixel, float widthFactor,float heightFactor, float posX, float posY){
        // Returns -1 without touching any array once all 60 slots are used or when either factor
        // is negative; pixel, posX and posY are stored unchecked.
        if(pointCount >= MAX_POINTS || widthFactor<0 || heightFactor<0)
            return -1;
        pixels[pointCount] = pixel;
        widthFactors[pointCount] = widthFactor;
        heightFactors[pointCount] = heightFactor;
        posXs[pointCount] = posX;
        posYs[pointCount] = posY;

        pointCount++;

        // Index of the slot just written: the first accepted call returns 0 and the 60th returns
        // 59, after which every call returns -1.
        return pointCount-1;
    }

    public int addPoint(float widthFactor,float heightFactor, float posX, float posY){
        // Delegates with DEFAULT_SIZE (0.05) as the pixel value, so the same limit, checks and
        // return values apply.
        return addPoint(DEFAULT_SIZE, widthFactor, heightFactor, posX, posY);
    }

    @Override
    protected void onDrawArraysPre(int[] previousTexture, FloatBuffer vertexBuffer,FloatBuffer textureBuffer){
        super.onDrawArraysPre(previousTexture, vertexBuffer, textureBuffer);

        // Logs slot 0 on every draw, so it prints zeros until the first point has been added.
        Log.i(TAG, "piel pts : onDrawArraysPre"+widthFactors[0]+" "+heightFactors[0]+" "+posXs[0]+" "+posYs[0]+" "+pixels[0]);
        // All MAX_POINTS entries go up each frame even when fewer points exist; the unfilled ones
        // arrive as zeros.
        setUniformFloats(widthFactorLocation, widthFactors);
        setUniformFloats(heightFactorLocation, heightFactors);
        setUniformFloats(posXLocation, posXs);
        setUniformFloats(posYLocation, posYs);
        setUniformFloats(pixelLocation, pixels);
    }

    @Override
    protected void setUniformFloats(int location ,float[] floatarrays) {
        // FloatBuffer.wrap shares the array instead of copying it, so the values uploaded are the
        // ones the array holds at this call.
        GLES20.glUniform1fv(location, floatarrays.length, FloatBuffer.wrap(floatarrays));
    }

}

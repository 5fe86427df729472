/*
 * Feeds a fragment-only shader, loaded from a raw resource, with up to 60 points. Each point
 * carries a pixel value, width and height factors and an x and y position, held in five parallel
 * float arrays. addPoint writes the next free index across all five arrays. onInit must run after
 * the program is linked to fetch the uniform array locations. onDrawArraysPre then uploads each
 * array whole before every draw, so slots never filled reach the shader as zeros.
 */
package com.sohu.videoedit.gpuimage.pixel;

import android.content.Context;
import android.opengl.GLES20;

import com.sohu.videoedit.R;
import com.sohu.videoedit.gpuimage.filter.SingleShaderFilter;
import com.sohu.videoedit.gpuimage.filter.util.GlUtils;

import java.nio.FloatBuffer;
import java.util.Arrays;

public class PixelSourceOverFilter extends SingleShaderFilter {

    /**
     * Capacity of every per-point array and the number of floats sent per uniform upload.
     */
    public static final int MAX_POINTS=60;

    public static final float DEFAULT_SIZE = 0.05f;

    private int widthFactorLocation;
    private int heightFactorLocation;
    private int posXLocation;
    private int posYLocation;
    private int pixelLocation;

    private float[] pixels = new float[MAX_POINTS];
    private float[] widthFactors = new float[MAX_POINTS];
    private float[] heightFactors = new float[MAX_POINTS];
    private float[] posXs = new float[MAX_POINTS];
    private float[] posYs = new float[MAX_POINTS];
    /**
     * Number of accepted points, which is also the slot the next addPoint fills.
     */
    private int pointCount ;

    public PixelSourceOverFilter(Context context) {
        super(loadShaderFromRaw(context, R.raw.fragment_shader_pixel_source_over_cgpu));
        // Keeps the rule that an unfilled slot reads as zero in the shader.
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

        // Requires the linked program from super.onInit; each location is handed to
        // GlUtils.checkLocation with its name.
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
        // Rejects with -1 when all 60 slots are taken or a factor is negative, leaving the arrays
        // and the count unchanged.
        if(pointCount >= MAX_POINTS || widthFactor<0 || heightFactor<0)
            return -1;
        pixels[pointCount] = pixel;
        widthFactors[pointCount] = widthFactor;
        heightFactors[pointCount] = heightFactor;
        posXs[pointCount] = posX;
        posYs[pointCount] = posY;

        pointCount++;

        // Returns the index just filled, so the first call gives 0 and the last accepted call
        // gives 59.
        return pointCount-1;
    }

    public int addPoint(float widthFactor,float heightFactor, float posX, float posY){
        // Uses DEFAULT_SIZE 0.05 as the pixel value; otherwise identical to the five-argument
        // form.
        return addPoint(DEFAULT_SIZE, widthFactor, heightFactor, posX, posY);
    }

    @Override
    protected void onDrawArraysPre(int[] previousTexture, FloatBuffer vertexBuffer,FloatBuffer textureBuffer){
        super.onDrawArraysPre(previousTexture, vertexBuffer, textureBuffer);

        // Runs after the base setup on each draw and sends all MAX_POINTS entries of every array,
        // not just the first pointCount.
        setUniformFloats(widthFactorLocation, widthFactors);
        setUniformFloats(heightFactorLocation, heightFactors);
        setUniformFloats(posXLocation, posXs);
        setUniformFloats(posYLocation, posYs);
        setUniformFloats(pixelLocation, pixels);
    }

    @Override
    protected void setUniformFloats(int location ,float[] floatarrays) {
        // The count comes from the array length (60), and the wrapped buffer reads the live array
        // contents.
        GLES20.glUniform1fv(location, floatarrays.length, FloatBuffer.wrap(floatarrays));
    }
}

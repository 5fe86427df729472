/*
 * Keeps up to MAX_PIXELS mosaic rectangles in four float arrays and uploads them as uniform arrays
 * on each draw, before the inherited draw renders the frame. setPixelRects and draw lock on the
 * same array, so rectangles replaced from another thread never reach the shader half written.
 * Uniform locations are looked up once, and only when the program was built.
 */
package com.dralatec.effect;

import android.content.Context;
import android.graphics.RectF;
import android.opengl.GLES20;

import com.dralatec.videofx.gl.ShaderProgram;

import java.nio.FloatBuffer;
import java.util.List;

/**
 * Mosaic over up to MAX_PIXELS rectangles held in uniform arrays; PixelEffect is the five-slot form
 * for GPUs that mishandle uniform arrays. Rects are in normalised texture coordinates.
 */
public class PixelProgram extends ShaderProgram {
    /**
     * Must equal the array length 60 declared in the pixel fragment shader, since each array is
     * uploaded in full.
     */
    public static final int MAX_PIXELS = 60;

    private final float[] widths = new float[MAX_PIXELS];
    private final float[] heights = new float[MAX_PIXELS];
    private final float[] xs = new float[MAX_PIXELS];
    private final float[] ys = new float[MAX_PIXELS];
    private int widthLoc;
    private int heightLoc;
    private int posXLoc;
    private int posYLoc;

    public PixelProgram(Context context) {
        super(context, TextureType.TEXTURE_EXT_PIXEL);
        if (programHandle != 0) {
            widthLoc = GLES20.glGetUniformLocation(programHandle, "pixelWidthFactor");
            heightLoc = GLES20.glGetUniformLocation(programHandle, "pixelHeightFactor");
            posXLoc = GLES20.glGetUniformLocation(programHandle, "pixelPosX");
            posYLoc = GLES20.glGetUniformLocation(programHandle, "pixelPosY");
        }
    }

    /** Replaces the rectangles; past MAX_PIXELS the rest are dropped, and unused slots are off. */
    public void setPixelRects(List<RectF> rects) {
        synchronized (widths) {
            for (int i = 0; i < MAX_PIXELS; i++) {
                // Every slot is rewritten, so a shorter or null list clears the rest; a rect from
                // (0.1, 0.1) to (0.3, 0.2) stores width 0.2, height 0.1, x 0.1, y 0.1.
                RectF r = rects != null && i < rects.size() ? rects.get(i) : null;
                widths[i] = r == null ? 0 : r.width();
                heights[i] = r == null ? 0 : r.height();
                xs[i] = r == null ? 0 : r.left;
                ys[i] = r == null ? 0 : r.top;
            }
        }
    }

    @Override
    public void draw(float[] mvpMatrix, FloatBuffer vertexBuffer, int firstVertex, int vertexCount,
                     int coordsPerVertex, int vertexStride, float[] texMatrix, FloatBuffer texBuffer,
                     int textureId, int texStride) {
        // glUniform calls apply to the program in use, so it is bound here before the arrays are
        // set; super.draw binds it again.
        GLES20.glUseProgram(getProgramHandle());
        synchronized (widths) {
            setFloats(widthLoc, widths);
            setFloats(heightLoc, heights);
            setFloats(posXLoc, xs);
            setFloats(posYLoc, ys);
        }
        super.draw(mvpMatrix, vertexBuffer, firstVertex, vertexCount, coordsPerVertex, vertexStride,
                texMatrix, texBuffer, textureId, texStride);
    }
}

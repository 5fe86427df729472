/*
 * Draws a texture across the full viewport by handing a fixed quad and matching texture
 * coordinates to a ShaderProgram with an identity MVP; the caller supplies the texture transform
 * per frame.
 */
package com.dralatec.videofx.gl;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * Draws an external texture over the whole viewport with a ShaderProgram.
 */
public class FullScreenDisplay {
    /**
     * Corners in strip order bottom-left, bottom-right, top-left, top-right over clip space -1..1;
     * RECT_TEX maps them to 0..1 in the same order.
     */
    private static final float[] RECT = {-1, -1, 1, -1, -1, 1, 1, 1};
    private static final float[] RECT_TEX = {0, 0, 1, 0, 0, 1, 1, 1};
    private static final int COORDS_PER_VERTEX = 2;
    /**
     * Bytes per vertex, two four-byte floats, used for both buffers; 8 floats give 4 vertices.
     */
    private static final int STRIDE = COORDS_PER_VERTEX * 4;

    private final FloatBuffer vertices = asBuffer(RECT);
    private final FloatBuffer texCoords = asBuffer(RECT_TEX);
    private ShaderProgram program;

    public FullScreenDisplay(ShaderProgram program) {
        this.program = program;
    }

    public ShaderProgram getProgram() {
        return program;
    }

    /** Frees the program; with doEglCleanup false the context is gone and GL is not called. */
    public void release(boolean doEglCleanup) {
        if (program != null) {
            if (doEglCleanup) {
                program.release();
            }
            program = null;
        }
    }

    public int createTextureObject() {
        return program.createTextureObject();
    }

    public void drawFrame(int textureId, float[] texMatrix) {
        program.draw(GlUtil.IDENTITY_MATRIX, vertices, 0, RECT.length / COORDS_PER_VERTEX,
                COORDS_PER_VERTEX, STRIDE, texMatrix, texCoords, textureId, STRIDE);
    }

    private static FloatBuffer asBuffer(float[] values) {
        // GL reads vertex data from native memory, so the buffer is direct and in native byte
        // order; position(0) rewinds it after put.
        FloatBuffer fb = ByteBuffer.allocateDirect(values.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        fb.put(values).position(0);
        return fb;
    }
}

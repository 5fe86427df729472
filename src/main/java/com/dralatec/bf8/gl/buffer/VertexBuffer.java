/*
 * Copies float vertex data into a direct, native-order FloatBuffer and binds slices of it as
 * GLES20 vertex attribute arrays.
 */
package com.dralatec.bf8.gl.buffer;

import android.opengl.GLES20;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

public class VertexBuffer {
    private final FloatBuffer buffer;

    public VertexBuffer(float[] vertexData) {
        // Each float takes 4 bytes, so 12 floats allocate 48 bytes. The later methods reset the
        // position to 0 after use.
        buffer = ByteBuffer
                .allocateDirect(vertexData.length * 4)
                .order(ByteOrder.nativeOrder())
                .asFloatBuffer()
                .put(vertexData);
    }

    /**
     * position is a float index where the attribute starts, and stripSize is the stride in bytes.
     * The buffer's position is restored to 0 afterwards.
     */
    public void bindAttribute(int position, int chunk, int size, int stripSize) {
        buffer.position(position);

        GLES20.glVertexAttribPointer(chunk, size, GLES20.GL_FLOAT, false, stripSize, buffer);
        GLES20.glEnableVertexAttribArray(chunk);

        buffer.position(0);
    }

    public void writeData(float[] data, int offset, int count) {
        buffer.position(offset);
        // The same offset indexes both the source array and the buffer. With offset 8 and count 4,
        // data[8..11] goes into buffer slots 8 to 11.
        buffer.put(data, offset, count);
        buffer.position(0);
    }
}

package com.sohu.videoedit.gpuimage.filter;

import android.opengl.GLES20;

import com.sohu.videoedit.gpuimage.Rotation;
import com.sohu.videoedit.gpuimage.TextureRotationUtils;
import com.sohu.videoedit.gpuimage.YuvUtils;
import com.sohu.videoedit.gpuimage.filter.util.GlUtils;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * Draws decoded YUV frames through a GpuFilter into the current EGL surface (e.g. an encoder's
 * InputSurface). Every call must come from the thread on which that surface's context is current.
 * The frame is turned by the rotation and fitted inside the output size with its aspect ratio
 * kept; the rest of the output is black.
 */
public class GpuRenderer {
    /** The quad {bottom left, bottom right, top left, top right}. */
    static final float[] CUBE_VERTICES = {
            -1.0f, -1.0f,
            1.0f, -1.0f,
            -1.0f, 1.0f,
            1.0f, 1.0f,
    };

    private GpuFilter filter;
    private boolean initialized;

    private final FloatBuffer vertexBuffer;
    private final FloatBuffer textureBuffer;

    /** Y, U or UV, V texture names; -1 marks a slot not created (or not used). */
    private int[] textures = {-1, -1, -1};
    /** Tightly packed copy of a frame whose stride or slice height exceeds its visible size. */
    private ByteBuffer packedFrame;

    private int outputWidth;
    private int outputHeight;
    private int frameWidth;
    private int frameHeight;

    private Rotation rotation = Rotation.NORMAL;
    private boolean flipHorizontal;
    private boolean flipVertical;

    /** filter may be null: then nothing is drawn until setFilter gives one. */
    public GpuRenderer(GpuFilter filter) {
        this.filter = filter;
        vertexBuffer = ByteBuffer.allocateDirect(CUBE_VERTICES.length * 4)
                .order(ByteOrder.nativeOrder())
                .asFloatBuffer();
        vertexBuffer.put(CUBE_VERTICES).position(0);
        textureBuffer = ByteBuffer.allocateDirect(TextureRotationUtils.TEXTURE_COORDINATES.length * 4)
                .order(ByteOrder.nativeOrder())
                .asFloatBuffer();
        textureBuffer.put(TextureRotationUtils.TEXTURE_COORDINATES).position(0);
    }

    /** Sets up GL state and the filter; the EGL context must be current. */
    public void initialize() {
        GLES20.glClearColor(0f, 0f, 0f, 1f);
        GLES20.glDisable(GLES20.GL_DEPTH_TEST);
        if (filter != null && !filter.isInitialized()) {
            filter.init();
        }
        initialized = true;
    }

    /**
     * Replaces the filter. The old one is destroyed, and the new one is initialized if needed (a
     * filter taken back from a destroyed group is initialized again) and given the output size.
     */
    public void setFilter(GpuFilter newFilter) {
        if (newFilter == filter) {
            return;
        }
        GpuFilter oldFilter = filter;
        filter = newFilter;
        if (!initialized) {
            return;
        }
        if (oldFilter != null && oldFilter.isInitialized()) {
            oldFilter.destroy();
        }
        if (newFilter != null) {
            if (!newFilter.isInitialized()) {
                newFilter.init();
            }
            if (outputWidth > 0 && outputHeight > 0) {
                GLES20.glUseProgram(newFilter.getProgram());
                newFilter.onOutputSizeChanged(outputWidth, outputHeight);
            }
        }
    }

    /** The size of the surface drawn to, in pixels. */
    public void setSize(int width, int height) {
        outputWidth = width;
        outputHeight = height;
        GLES20.glViewport(0, 0, width, height);
        if (filter != null && filter.isInitialized()) {
            GLES20.glUseProgram(filter.getProgram());
            filter.onOutputSizeChanged(width, height);
        }
        adjustImageScaling();
    }

    public void setRotation(Rotation rotation, boolean flipHorizontal, boolean flipVertical) {
        this.rotation = rotation != null ? rotation : Rotation.NORMAL;
        this.flipHorizontal = flipHorizontal;
        this.flipVertical = flipVertical;
        adjustImageScaling();
    }

    /**
     * Uploads one decoded frame. stride is the length of a Y row in bytes and sliceHeight the
     * number of Y rows in the buffer (either 0 or less: the same as width or height); width and
     * height are the visible size. colorFormat picks the planar or semi-planar layout.
     */
    public void uploadFrame(ByteBuffer data, int stride, int sliceHeight, int width, int height, int colorFormat) {
        if (stride <= 0) {
            stride = width;
        }
        if (sliceHeight <= 0) {
            sliceHeight = height;
        }
        boolean semiPlanar = YuvUtils.isSemiPlanar(colorFormat);
        ByteBuffer frame = data;
        if (stride != width || sliceHeight != height) {
            frame = repack(data, stride, sliceHeight, width, height, semiPlanar);
        }
        if (semiPlanar) {
            textures = GlUtils.uploadSemiPlanarFrame(frame, width, height, textures);
        } else {
            textures = GlUtils.uploadPlanarFrame(frame, width, height, textures);
        }
        if (frameWidth != width || frameHeight != height) {
            frameWidth = width;
            frameHeight = height;
            adjustImageScaling();
        }
    }

    /** Clears the surface and draws the last uploaded frame through the filter. */
    public void drawFrame() {
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        if (filter == null || textures[0] == -1) {
            return;
        }
        filter.onDraw(textures, vertexBuffer, textureBuffer);
    }

    /** Deletes the textures and destroys the filter; the EGL context must still be current. */
    public void release() {
        for (int i = 0; i < textures.length; i++) {
            if (textures[i] != -1) {
                GLES20.glDeleteTextures(1, textures, i);
                textures[i] = -1;
            }
        }
        if (filter != null && filter.isInitialized()) {
            filter.destroy();
        }
        filter = null;
        packedFrame = null;
        initialized = false;
    }

    /**
     * Copies the visible width x height of each plane out of a buffer with row stride stride and
     * sliceHeight rows per Y plane. Semi-planar chroma rows have the Y stride; planar U and V rows
     * have half of it, each plane holding sliceHeight / 2 rows.
     */
    private ByteBuffer repack(ByteBuffer data, int stride, int sliceHeight, int width, int height,
                              boolean semiPlanar) {
        int chromaWidth = (width + 1) / 2;
        int chromaHeight = (height + 1) / 2;
        int size = width * height + 2 * chromaWidth * chromaHeight;
        if (packedFrame == null || packedFrame.capacity() < size) {
            packedFrame = ByteBuffer.allocateDirect(size);
        }
        packedFrame.clear();
        ByteBuffer src = data.duplicate();
        int base = src.position();
        src.clear();
        byte[] row = new byte[Math.max(width, 2 * chromaWidth)];
        int ySize = stride * sliceHeight;
        copyRows(src, base, stride, width, height, row);
        if (semiPlanar) {
            copyRows(src, base + ySize, stride, 2 * chromaWidth, chromaHeight, row);
        } else {
            int chromaStride = (stride + 1) / 2;
            int chromaPlane = chromaStride * ((sliceHeight + 1) / 2);
            copyRows(src, base + ySize, chromaStride, chromaWidth, chromaHeight, row);
            copyRows(src, base + ySize + chromaPlane, chromaStride, chromaWidth, chromaHeight, row);
        }
        packedFrame.flip();
        return packedFrame;
    }

    private void copyRows(ByteBuffer src, int offset, int rowStride, int rowLength, int rows, byte[] row) {
        for (int i = 0; i < rows; i++) {
            src.position(offset + i * rowStride);
            src.get(row, 0, rowLength);
            packedFrame.put(row, 0, rowLength);
        }
    }

    /**
     * Fits the (rotated) frame inside the output by shrinking the quad on one axis, and applies
     * the rotation and flips to the texture coordinates. Waits until both sizes are known.
     */
    private void adjustImageScaling() {
        if (outputWidth == 0 || outputHeight == 0 || frameWidth == 0 || frameHeight == 0) {
            return;
        }
        float width = frameWidth;
        float height = frameHeight;
        if (rotation == Rotation.ROTATION_90 || rotation == Rotation.ROTATION_270) {
            width = frameHeight;
            height = frameWidth;
        }
        float scale = Math.min(outputWidth / width, outputHeight / height);
        float ratioWidth = Math.round(width * scale) / (float) outputWidth;
        float ratioHeight = Math.round(height * scale) / (float) outputHeight;
        float[] cube = new float[CUBE_VERTICES.length];
        for (int i = 0; i < cube.length; i += 2) {
            cube[i] = CUBE_VERTICES[i] * ratioWidth;
            cube[i + 1] = CUBE_VERTICES[i + 1] * ratioHeight;
        }
        vertexBuffer.clear();
        vertexBuffer.put(cube).position(0);
        textureBuffer.clear();
        textureBuffer.put(TextureRotationUtils.getTextureCoordinates(rotation, flipHorizontal, flipVertical))
                .position(0);
    }
}

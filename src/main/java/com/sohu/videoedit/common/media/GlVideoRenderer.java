/*
 * Draws decoded YUV video frames through a GpuFilter onto the EGL surface set up by EglHelper,
 * with aspect-ratio fitting, rotation and flipping. A decoding thread calls updateYuvFrame, which
 * crops padded frames into yuvBuffer if needed and queues one upload task. The GL thread calls
 * onSurfaceCreated, then onSurfaceChanged, then onDrawFrame for every frame. onDrawFrame runs the
 * queued tasks (uploads, filter swaps, texture deletions) before the filter draws the textures.
 * The runOnDraw queue's monitor also guards yuvBuffer, and adjustImageScaling rebuilds the vertex
 * and texture coordinates whenever the surface size, image size or rotation changes.
 */
package com.sohu.videoedit.common.media;

import android.graphics.SurfaceTexture;
import android.opengl.GLES20;
import android.util.Log;

import com.sohu.videoedit.gpuimage.Rotation;
import com.sohu.videoedit.gpuimage.TextureRotationUtils;
import com.sohu.videoedit.gpuimage.YuvUtils;
import com.sohu.videoedit.gpuimage.filter.GpuFilter;
import com.sohu.videoedit.gpuimage.filter.util.GlUtils;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.LinkedList;
import java.util.Queue;

public class GlVideoRenderer extends EglHelper {


    private static final String TAG = "GLVideoRender";

    // p2_______p3
    // |        |
    // |        |
    // |________|
    // p0       p1
    static final float CUBE_VERTICES[] = {
            -1.0f, -1.0f, // p0
            1.0f, -1.0f, // p1
            -1.0f, 1.0f, // p2
            1.0f, 1.0f, // p3
    };


    private final FloatBuffer cubeBuffer;
    private final FloatBuffer textureBuffer;

    private float bgRed = 0.0f;
    private float bgGreen = 0.0f;
    private float bgBlue = 0.0f;
    private Rotation rotation;
    private boolean flipHorizontal;
    private boolean flipVertical;

    // surface宽高
    private int surfaceWidth;
    private int surfaceHeight;

    /**
     * Tasks that must run on the GL thread at the start of the next draw; the queue object is also
     * the lock for yuvBuffer.
     */
    private final Queue<Runnable> runOnDraw;
    private final Queue<Runnable> runOnDrawEnd;

    private GpuFilter filter;

    /**
     * Texture ids for the frame planes, which the GlUtils upload helpers take and return; -1 marks
     * an entry with no texture yet.
     */
    private int[] textures;

    // image宽高
    private int imageWidth;
    private int imageHeight;

    /**
     * Layout of the chroma data, fixed by the format of the first frame; it defaults to
     * interleaved until then.
     */
    private boolean isInterleavedUv = true;
    private boolean formatChecked = false;

    /**
     * Cropped copy of a padded frame, written on the decoding thread and read by the queued upload
     * on the GL thread.
     */
    private ByteBuffer yuvBuffer;

    public GlVideoRenderer(SurfaceTexture surfaceTexture, GpuFilter filter) {
        super(surfaceTexture);

        if (filter == null) {
            this.filter = new GpuFilter();
        } else {
            this.filter = filter;
        }

        runOnDraw = new LinkedList<Runnable>();
        runOnDrawEnd = new LinkedList<Runnable>();

        cubeBuffer = ByteBuffer.allocateDirect(CUBE_VERTICES.length * 4)
                .order(ByteOrder.nativeOrder())
                .asFloatBuffer();
        cubeBuffer.put(CUBE_VERTICES).position(0);
        // Stays empty until adjustImageScaling gets past its zero-size check, which needs both the
        // surface size and a first frame; the setRotationFlip call below returns early for that
        // reason.
        textureBuffer = ByteBuffer.allocateDirect(TextureRotationUtils.TEXTURE_COORDS.length * 4)
                .order(ByteOrder.nativeOrder())
                .asFloatBuffer();
        setRotationFlip(Rotation.NORMAL, false, false);

        textures = new int[3];
        textures[0] = -1;
        textures[1] = -1;
        textures[2] = -1;
    }


    public void onSurfaceCreated() {
        // Requires the EGL context to be current on the calling thread, which EglHelper arranged
        // on the constructing thread.
        GLES20.glClearColor(bgRed, bgGreen, bgBlue, 1);
        GLES20.glDisable(GLES20.GL_DEPTH_TEST);
        if (filter != null) {
            filter.onInit();
        }
    }

    public void onSurfaceChanged(int width, int height) {
        this.surfaceWidth = width;
        this.surfaceHeight = height;

        GLES20.glViewport(0, 0, width, height);
        if (filter != null) {
            GLES20.glUseProgram(filter.getProgram());
            filter.onOutputSizeChanged(width, height);
        }

        // The fit depends on the surface size, so it is recomputed here; it does nothing until a
        // frame has given the image size.
        adjustImageScaling();
    }

    public void onDrawFrame() {
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);

        // Queued tasks run before drawing, so a frame uploaded or a filter swapped in this pass is
        // already used by this draw.
        runAll(runOnDraw);
        if (filter != null) {
            filter.onDraw(textures, cubeBuffer, textureBuffer);
        }
        runAll(runOnDrawEnd);

    }

    public void updateYuvFrame(final ByteBuffer buffer, final int srcWidth, final int srcHeight,
                               final int dstWidth, final int dstHeight, final int format) {

        // The format is read only on the first call; later frames are treated with the same chroma
        // layout.
        if (!formatChecked) {
            isInterleavedUv = YuvUtils.isInterleavedFormat(format);
            formatChecked = true;
        }

        // A source buffer larger than the picture, such as 1280x736 carrying 1280x720, is cropped
        // first so the upload gets tightly packed planes.
        if (srcWidth != dstWidth || srcHeight != dstHeight) {
            // Rewritten only under the queue lock with no upload queued or running.
            synchronized (runOnDraw) {
                // A queued task may still read yuvBuffer, so this frame is dropped instead of
                // overwriting that data.
                if (!runOnDraw.isEmpty()) {
                    return;
                }
                if (yuvBuffer == null || yuvBuffer.capacity() < dstWidth * dstHeight * 3 / 2) {
                    // Allocated on first use and regrown for a larger target: 1280x720 gives
                    // 1280*720*3/2 = 1,382,400 bytes.
                    yuvBuffer = ByteBuffer.allocateDirect(dstWidth * dstHeight * 3 / 2);
                }
                yuvBuffer.position(0);

                copyYuvPlanes(buffer, srcWidth, srcHeight, dstWidth, dstHeight, yuvBuffer);
            }
        }

        // At most one upload waits at a time. A new frame is skipped while any task is queued,
        // including a filter change or texture deletion.
        if (runOnDraw.isEmpty()) {
            if (srcWidth == dstWidth && srcHeight == dstHeight) {
                // The caller's buffer is read only when onDrawFrame runs this task, not now, so
                // its contents must stay valid until then.
                runOnDraw(new Runnable() {
                    @Override
                    public void run() {
                        if (isInterleavedUv) {
                            textures = GlUtils.uploadInterleavedTexture(buffer, dstWidth, dstHeight, textures);
                            // Runs on the GL thread, so the fit is redone there when the frame
                            // size first appears or changes.
                            if (imageWidth != dstWidth || imageHeight != dstHeight) {
                                imageWidth = dstWidth;
                                imageHeight = dstHeight;
                                adjustImageScaling();
                            }
                        } else {
                            textures = GlUtils.uploadPlanarTexture(buffer, dstWidth, dstHeight, textures);
                            if (imageWidth != dstWidth || imageHeight != dstHeight) {
                                imageWidth = dstWidth;
                                imageHeight = dstHeight;
                                adjustImageScaling();
                            }
                        }
                    }
                });
            } else {
                runOnDraw(new Runnable() {
                    @Override
                    public void run() {
                        if (isInterleavedUv) {
                            textures = GlUtils.uploadInterleavedTexture(yuvBuffer, dstWidth, dstHeight, textures);
                            if (imageWidth != dstWidth || imageHeight != dstHeight) {
                                imageWidth = dstWidth;
                                imageHeight = dstHeight;
                                adjustImageScaling();
                            }
                        } else {
                            textures = GlUtils.uploadPlanarTexture(yuvBuffer, dstWidth, dstHeight, textures);
                            if (imageWidth != dstWidth || imageHeight != dstHeight) {
                                imageWidth = dstWidth;
                                imageHeight = dstHeight;
                                adjustImageScaling();
                            }
                        }
                    }
                });
            }

        }
    }

    /**
     * Copies the top-left dstWidth x dstHeight luma area, then dstHeight/2 chroma rows of dstWidth
     * bytes, stepping rows by srcWidth (planar formats copy U then V rows of dstWidth/2 bytes,
     * stepping by srcWidth/2). The chroma area starts after the full srcWidth*srcHeight
     * luma plane. E.g. src 1280x736 and dst 1280x720 give 720 luma rows, then 360 chroma rows from
     * offset 942,080.
     */
    private void copyYuvPlanes(ByteBuffer src, int srcWidth, int srcHeight,
                               int dstWidth, int dstHeight, ByteBuffer dst) {
        // One row buffer of dstWidth bytes serves the luma rows and the interleaved chroma rows,
        // which are the same width.
        byte[] buf = new byte[dstWidth];
        dst.clear();
        dst.position(0);

        // copy Y plane
        for (int i = 0; i < dstHeight; ++i) {
            int curFirst = srcWidth * i; // current row first index
            int curLast = curFirst + dstWidth; // current row last index
            // The limit is set before the position because a position past the current limit would
            // throw; the source's limit and position stay changed after the copy.
            src.limit(curLast);
            src.position(curFirst);

            src.get(buf, 0, dstWidth);
            dst.put(buf);
        }

        // copy UV planes
        dstHeight = dstHeight >> 1;
        int plane = srcWidth * srcHeight;
        if (!isInterleavedUv) {
            copyRows(src, plane, srcWidth >> 1, dstWidth >> 1, dstHeight, dst);
            copyRows(src, plane + (srcWidth >> 1) * (srcHeight >> 1), srcWidth >> 1,
                    dstWidth >> 1, dstHeight, dst);
            // flip makes the upload read from 0 to the bytes written; for 1280x720 that is
            // 1,382,400.
            dst.flip();
            return;
        }
        for (int i = 0; i < dstHeight; ++i) {
            int curFirst = plane + i * srcWidth; // current row first index
            int curLast = curFirst + dstWidth; // current row last index

            src.limit(curLast);
            src.position(curFirst);

            src.get(buf, 0, dstWidth);
            dst.put(buf);
        }
        dst.flip();
    }

    /**
     * Copies rows of width bytes starting at offset, moving stride bytes per row, and appends them
     * to dst; the planar branch calls it once for each chroma plane.
     */
    private void copyRows(ByteBuffer src, int offset, int stride, int width, int rows,
                          ByteBuffer dst) {
        byte[] row = new byte[width];
        for (int i = 0; i < rows; ++i) {
            int curFirst = offset + i * stride;
            src.limit(curFirst + width);
            src.position(curFirst);
            src.get(row, 0, width);
            dst.put(row);
        }
    }

    /**
     * Deferred to the GL thread. The old filter is destroyed before the new one is initialized,
     * and the new one gets the current surface size; a null filter makes onDrawFrame draw nothing.
     */
    public void setFilter(final GpuFilter filter) {
        runOnDraw(new Runnable() {

            @Override
            public void run() {
                final GpuFilter oldFilter = GlVideoRenderer.this.filter;
                GlVideoRenderer.this.filter = filter;
                if (oldFilter != null) {
                    oldFilter.onDestroy();
                }
                if (GlVideoRenderer.this.filter != null) {
                    GlVideoRenderer.this.filter.onInit();
                    GLES20.glUseProgram(GlVideoRenderer.this.filter.getProgram());
                    GlVideoRenderer.this.filter.onOutputSizeChanged(surfaceWidth, surfaceHeight);
                }
            }
        });
    }

    public void deleteTextures() {
        // Runs on the GL thread at the next draw; resetting entries to -1 restores the
        // constructor's marker for no texture.
        runOnDraw(new Runnable() {

            @Override
            public void run() {
                if (textures[2] == -1) {
                    GLES20.glDeleteTextures(3, textures, 0);
                    textures[0] = -1;
                    textures[1] = -1;
                    textures[2] = -1;
                } else {
                    GLES20.glDeleteTextures(2, textures, 0);
                    textures[0] = -1;
                    textures[1] = -1;
                }
            }
        });
    }

    /**
     * Fits the image inside the surface with its aspect ratio kept. A 1080x1920 surface with a
     * 1280x720 image gives width 1080 and height 607.5, so ratioHeight is 1920/607.5 ≈ 3.16 and
     * the quad's y runs over ±0.316, a letterboxed picture.
     */
    private void adjustImageScaling() {
        float outputWidth = surfaceWidth;
        float outputHeight = surfaceHeight;
        int imgWidth = imageWidth;
        int imgHeight = imageHeight;

        if (outputWidth == 0 || outputHeight == 0
                || imageWidth == 0 || imageHeight == 0) {
            return;
        }

        // At 90 or 270 degrees the displayed picture is the image transposed: 1280x720 fits as
        // 720x1280, which fills a 1080x1920 surface exactly.
        if (rotation == Rotation.ROTATION_270 || rotation == Rotation.ROTATION_90) {
            imgWidth = imageHeight;
            imgHeight = imageWidth;
        }

        Log.i(TAG, "adjustImageScaling: " + outputWidth + " " + outputHeight + " " + imgWidth + " " + imgHeight);

        float ratioWidth;
        float ratioHeight;

        // Each branch first fits to the surface width and falls back to the surface height when
        // the fitted height would overflow; both branches compute the same fit.
        if (outputWidth >= outputHeight) {
            float ratioS = imgWidth * 1.0f / imgHeight;
            float widthS = outputWidth;
            float heightS = widthS / ratioS;
            if (heightS > outputHeight) {
                heightS = outputHeight;
                widthS = heightS * ratioS;
            }

            ratioWidth = outputWidth / widthS;
            ratioHeight = outputHeight / heightS;
        } else {
            float ratioS = imgWidth * 1.0f / imgHeight;
            float widthS = outputWidth;
            float heightS = widthS / ratioS;
            if (heightS > outputHeight) {
                heightS = outputHeight;
                widthS = heightS * ratioS;
            }

            ratioWidth = outputWidth / widthS;
            ratioHeight = outputHeight / heightS;
        }

        Log.i(TAG, "adjustImageScaling: ratioWidth " + ratioWidth + " ratioHeight " + ratioHeight);

        // Dividing each corner by its ratio shrinks the quad only along the axis with spare room;
        // a ratio of 1 leaves that axis at the full ±1.
        float[] cube = new float[]{
                CUBE_VERTICES[0] / ratioWidth, CUBE_VERTICES[1] / ratioHeight,
                CUBE_VERTICES[2] / ratioWidth, CUBE_VERTICES[3] / ratioHeight,
                CUBE_VERTICES[4] / ratioWidth, CUBE_VERTICES[5] / ratioHeight,
                CUBE_VERTICES[6] / ratioWidth, CUBE_VERTICES[7] / ratioHeight,
        };

        Log.i(TAG, "adjustImageScaling: CUBE " + CUBE_VERTICES[0] + " " + CUBE_VERTICES[1]);

        cubeBuffer.clear();
        cubeBuffer.put(cube).position(0);
        textureBuffer.clear();
        // Texture coordinates are rebuilt together with the vertices, so rotation and flip apply
        // only once the sizes are known.
        float[] textureCords = TextureRotationUtils.getTextureCoords(rotation, flipHorizontal, flipVertical);
        textureBuffer.put(textureCords).position(0);
    }

    public void setRotation(final Rotation rotation) {
        this.rotation = rotation;
        adjustImageScaling();
    }

    public void setRotationFlip(final Rotation rotation, final boolean flipHorizontal,
                                final boolean flipVertical) {
        this.flipHorizontal = flipHorizontal;
        this.flipVertical = flipVertical;
        setRotation(rotation);
    }

    /**
     * Locks the same monitor as runAll and the crop in updateYuvFrame.
     */
    protected void runOnDraw(final Runnable runnable) {
        synchronized (runOnDraw) {
            runOnDraw.add(runnable);
        }
    }

    /**
     * The lock is held while tasks run, so a crop in updateYuvFrame waits until an upload that
     * reads yuvBuffer has finished.
     */
    private void runAll(Queue<Runnable> queue) {
        synchronized (queue) {
            while (!queue.isEmpty()) {
                queue.poll().run();
            }
        }
    }

    /**
     * Pending tasks are dropped without being run, including queued uploads, filter swaps and
     * texture deletions; no GL objects are freed here.
     */
    public void releaseBuffers() {
        if (cubeBuffer != null)
            cubeBuffer.clear();
        if (textureBuffer != null)
            textureBuffer.clear();
        if (runOnDraw != null)
            runOnDraw.clear();
        if (runOnDrawEnd != null)
            runOnDrawEnd.clear();
    }
}

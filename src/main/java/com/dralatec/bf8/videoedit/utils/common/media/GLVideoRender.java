/*
 * Draws YUV video frames through a GpuFilter onto an EGL surface, fitting the picture inside the
 * surface with letterbox bars. Frames arrive in updateFrame, which repacks them into a tightly
 * packed buffer when needed and queues a texture-upload job. chooseConfig then clears the surface,
 * runs the queued jobs, draws with the filter and runs the end queue. setFilter and
 * releaseTextures also defer their GL work to that queue, so those GL calls happen on whichever
 * thread calls chooseConfig. adjustImageScaling recomputes vertex and texture coordinates whenever
 * the surface size, frame size, rotation or flip changes.
 */
package com.dralatec.bf8.videoedit.utils.common.media;

import android.graphics.SurfaceTexture;
import android.opengl.GLES20;
import android.util.Log;

import com.sohu.videoedit.gpuimage.Rotation;
import com.sohu.videoedit.gpuimage.TextureRotationUtils;
import com.sohu.videoedit.gpuimage.YuvUtils;
import com.sohu.videoedit.gpuimage.filter.GpuFilter;
import com.sohu.videoedit.gpuimage.filter.util.GlUtils;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.LinkedList;
import java.util.Queue;

public class GLVideoRender extends EglCore {
    private static final String TAG = "GLVideoRender";
    /**
     * Clear colour components applied in initEgl; zero gives a black background, which also fills
     * the bars around a letterboxed frame.
     */
    private float backgroundRed = 0;
    private float backgroundGreen = 0;
    private float backgroundBlue = 0;


    /**
     * The vertex data is ordered as {bottom left, bottom right, top left, top right}
     */
    static final float CUBE_VERTICES[] = {
            -1.0f, -1.0f,
                    1.0f, -1.0f,
                    -1.0f, 1.0f,
                    1.0f, 1.0f,
    };

    // Display Sizes
    private int surfaceWidth, surfaceHeight;

    /**
     * Not null after construction, since a null argument is replaced with a default GpuFilter;
     * setFilter can later store null, which the null checks in the draw path allow.
     */
    private GpuFilter filter;

    /**
     * Jobs run at the start of chooseConfig. The queue object is also the lock shared by
     * runOnDraw, runAll and the repack step in updateFrame.
     */
    private final Queue<Runnable> runOnDraw;
    private final Queue<Runnable> runOnDrawEnd;

    /**
     * Holds CUBE_VERTICES scaled by adjustImageScaling; both buffers are direct and in native byte
     * order so GL can read them.
     */
    private final FloatBuffer vertexBuffer;
    private final FloatBuffer textureBuffer;

    /**
     * Size of the last uploaded texture, compared against each new frame so that scaling is
     * recomputed only when it changes.
     */
    private int frameWidth;
    private int frameHeight;

    // YUV Handling
    private boolean isI420Format = true;
    /**
     * The pixel format is read from the first frame only; format codes passed with later frames
     * are ignored.
     */
    private boolean formatChecked = false;

    // Textures
    private int[] textures;

    // YUV Data
    private ByteBuffer yuvBuffer;

    /**
     * Quarter-turn rotations swap the frame's width and height in adjustImageScaling.
     */
    private Rotation rotation;
    private boolean flipHorizontal;
    private boolean flipVertical;


    /**
     * The texture buffer stays empty here, because adjustImageScaling returns before writing it
     * while the surface and frame sizes are still zero.
     */
    public GLVideoRender(SurfaceTexture surfaceTexture, GpuFilter filter) {
        super(surfaceTexture);
        if (filter != null) {
            this.filter = filter;
        }else {
            this.filter = new GpuFilter();
        }
        runOnDraw = new LinkedList<Runnable>();
        runOnDrawEnd = new LinkedList<Runnable>();

        vertexBuffer = ByteBuffer.allocateDirect(CUBE_VERTICES.length * 4)
                .order(ByteOrder.nativeOrder())
                .asFloatBuffer();
        // Position is reset to 0 after the put so the first draw reads from the start.
        vertexBuffer.put(CUBE_VERTICES).position(0);

        textureBuffer = ByteBuffer.allocateDirect(TextureRotationUtils.TEXTURE_COORDINATES.length * 4)
                .order(ByteOrder.nativeOrder())
                .asFloatBuffer();
        setRotationAndFlip(Rotation.NORMAL, false, false);

        // Initialize texture references
        textures = new int[3];
        // -1 marks a slot with no texture; releaseTextures checks slot 2 to tell three planar
        // textures from two semi-planar ones.
        textures[0] = -1;
        textures[1] = -1;
        textures[2] = -1;
    }


    /**
     * Needs to run on the thread that holds the current GL context, like the other GL-calling
     * methods.
     */
    public void initEgl() {
        GLES20.glClearColor(backgroundRed, backgroundGreen, backgroundBlue, 1);
        GLES20.glDisable(GLES20.GL_DEPTH_TEST);
        if (this.filter != null) {
            this.filter.init();
        }
    }

    // Surface size

    public void onSurfaceChanged(int width, int height) {
        this.surfaceWidth = width;
        this.surfaceHeight = height;
        GLES20.glViewport(0, 0, width, height);
        if (this.filter != null) {
            GLES20.glUseProgram(this.filter.getProgram());
            this.filter.onOutputSizeChanged(width, height);
        }
        // Recomputes the letterbox now that the output size is known; it does nothing until a
        // frame size has also been set.
        adjustImageScaling();
    }

    /**
     * Draws one frame. Queued jobs such as uploads, filter swaps and texture deletion run after
     * the clear and before onDraw, so a frame uploaded here is drawn in the same call.
     */
    public void chooseConfig() {
        GLES20.glClear( GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT );

        runAll(this.runOnDraw);
        if (this.filter != null) {
            this.filter.onDraw(this.textures, this.vertexBuffer,
                    this.textureBuffer);
        }
        runAll(this.runOnDrawEnd);
    }

    public void updateFrame(final ByteBuffer data, final int width, final int height,
                            final int textureWidth, final int textureHeight, final int format){
        if (!this.formatChecked) {
            this.isI420Format = YuvUtils.isI420Format(format);
            this.formatChecked = true;
        }
        // When the frame and texture sizes differ, copy the visible rows of the
        // Y plane and the chroma plane into a tightly packed buffer first
        if (width != textureWidth || height != textureHeight) {
            // Holds the queue lock, which runAll also holds while an upload job reads yuvBuffer.
            synchronized (runOnDraw) {
                // Reallocated whenever a texture size needs more room than the current buffer.
                if (yuvBuffer == null || yuvBuffer.capacity() < textureWidth * textureHeight * 3 / 2) {
                    yuvBuffer = ByteBuffer.allocateDirect(textureWidth * textureHeight * 3 / 2);
                }
                yuvBuffer.position(0);
                repackYuvPlanes(data, width, height, textureWidth, textureHeight, yuvBuffer);
            }
        }
        // If any job is still queued, no upload is queued for this frame. A pending repack-path
        // job reads yuvBuffer only when it runs, so it picks up the data just written.
        if (!runOnDraw.isEmpty()){
            return;
        }
        // Matching sizes upload the caller's buffer directly; the job keeps a reference to data,
        // so that buffer must stay unchanged until the next chooseConfig runs the job.
        if (width == textureWidth && height == textureHeight){
            runOnDraw(new Runnable(){
                @Override
                public void run() {
                    if (GLVideoRender.this.isI420Format) {
                        GLVideoRender.this.textures = GlUtils.uploadPlanarFrame(data, width, height, GLVideoRender.this.textures);

                        // Only a size change triggers rescaling, which also rewrites the vertex
                        // and texture coordinates.
                        if (GLVideoRender.this.frameWidth != width || GLVideoRender.this.frameHeight != height) {
                            GLVideoRender.this.frameWidth = width;
                            GLVideoRender.this.frameHeight = height;
                            adjustImageScaling();
                        }
                    } else {
                        GLVideoRender.this.textures = GlUtils.uploadSemiPlanarFrame(data, width, height, GLVideoRender.this.textures);

                        if (GLVideoRender.this.frameWidth != width || GLVideoRender.this.frameHeight != height) {
                            GLVideoRender.this.frameWidth = width;
                            GLVideoRender.this.frameHeight = height;
                            adjustImageScaling();
                        }
                    }
                }
            });
        }else {
            // Uploads the repacked yuvBuffer, whose dimensions are the texture size, so frameWidth
            // and frameHeight become textureWidth and textureHeight.
            runOnDraw(new Runnable(){
                @Override
                public void run() {
                    if (GLVideoRender.this.isI420Format) {
                        GLVideoRender.this.textures = GlUtils.uploadPlanarFrame(yuvBuffer, textureWidth, textureHeight, GLVideoRender.this.textures);

                        if (GLVideoRender.this.frameWidth != textureWidth || GLVideoRender.this.frameHeight != textureHeight) {
                            GLVideoRender.this.frameWidth = textureWidth;
                            GLVideoRender.this.frameHeight = textureHeight;
                            adjustImageScaling();
                        }
                    } else {
                        GLVideoRender.this.textures = GlUtils.uploadSemiPlanarFrame(yuvBuffer, textureWidth, textureHeight, GLVideoRender.this.textures);

                        if (GLVideoRender.this.frameWidth != textureWidth || GLVideoRender.this.frameHeight != textureHeight) {
                            GLVideoRender.this.frameWidth = textureWidth;
                            GLVideoRender.this.frameHeight = textureHeight;
                            adjustImageScaling();
                        }
                    }
                }
            });
        }

    }

    /**
     * Copies dstHeight rows of the Y plane and then dstHeight/2 chroma rows, each dstWidth bytes
     * (for I420, dstHeight/2 half-width rows of U and then of V), from a source whose row stride
     * is srcWidth. For example, a 1920x1088 source cropped to
     * 1920x1080 copies 1080 Y rows, then 540 rows starting at byte 2088960, for 3110400 bytes in
     * total. This leaves src's position and limit at the last row copied.
     */
    private void repackYuvPlanes(ByteBuffer src, int srcWidth, int srcHeight,
                                 int dstWidth, int dstHeight, ByteBuffer dst) {
        // One scratch row sized for the widest copy, a Y row or semi-planar chroma row of dstWidth
        // bytes; I420 chroma rows use only its first half.
        byte[] row = new byte[dstWidth];
        dst.clear();

        //repack y
        dst.position(0);
        for (int i = 0; i < dstHeight; i++) {
            int start = i * srcWidth;
            // The limit is set before the position because a position past the current limit would
            // throw; the limit also bounds get to exactly one row.
            src.limit(start + dstWidth);
            src.position(start);
            src.get(row, 0, dstWidth);
            dst.put(row);
        }

        //repack uv
        int halfDstHeight = dstHeight >> 1;
        // Chroma starts after the full source Y plane of srcWidth*srcHeight bytes, not after the
        // rows that were copied.
        int ySize = srcWidth * srcHeight;
        if (isI420Format) {
            int halfSrcWidth = srcWidth >> 1;
            int halfDstWidth = dstWidth >> 1;
            for (int p = 0; p < 2; p++) {
                // U starts at ySize and V one quarter-plane later, (srcWidth/2)*(srcHeight/2)
                // bytes after it; a 1920x1088 source puts U at 2088960 and V at 2611200.
                int planeStart = ySize + p * halfSrcWidth * (srcHeight >> 1);
                for (int i = 0; i < halfDstHeight; i++) {
                    int start = planeStart + i * halfSrcWidth;
                    src.limit(start + halfDstWidth);
                    src.position(start);
                    src.get(row, 0, halfDstWidth);
                    dst.put(row, 0, halfDstWidth);
                }
            }
        } else {
            // Semi-planar chroma interleaves two values per pixel pair, so each source row is
            // srcWidth bytes and dstWidth of them are copied.
            for (int i = 0; i < halfDstHeight; i++) {
                int start = ySize + i * srcWidth;
                src.limit(start + dstWidth);
                src.position(start);
                src.get(row, 0, dstWidth);
                dst.put(row);
            }
        }
        // Flip sets the limit to the number of bytes written and the position to 0, ready for the
        // upload job to read.
        dst.flip();
    }

    /**
     * gles queues
     */

    public void setFilter(final GpuFilter filter) {
        // Runs on the draw thread: the old filter is destroyed before the new one is initialised
        // and sized to the current surface.
        runOnDraw(() -> {
            final GpuFilter oldFilter = GLVideoRender.this.filter;
            GLVideoRender.this.filter = filter;
            if (oldFilter != null) {
                oldFilter.destroy();
            }
            if (GLVideoRender.this.filter != null) {
                GLVideoRender.this.filter.init();
                GLES20.glUseProgram(GLVideoRender.this.filter.getProgram());
                GLVideoRender.this.filter.onOutputSizeChanged(surfaceWidth, surfaceHeight);
            }
        });
    }

    /**
     * Deletes three textures when slot 2 is set (planar upload) and two otherwise, then marks the
     * deleted slots -1; queued so it runs with the GL context inside chooseConfig.
     */
    public void releaseTextures() {
        runOnDraw( () -> {
            if (textures[2] != -1) {
                GLES20.glDeleteTextures(3, textures, 0);
                textures[0] = -1;
                textures[1] = -1;
                textures[2] = -1;
            }else {
                GLES20.glDeleteTextures(2, textures, 0);
                textures[0] = -1;
                textures[1] = -1;
            }
        });
    }


    /**
     * Fits the frame, rotated if needed, inside the surface while keeping its aspect ratio, then
     * shrinks the full-screen quad by the surface-to-image ratio on each axis. A 1080x1920 surface
     * with a 1920x1080 frame at NORMAL gives an aspect of 1.778, an image of 1080x607.5 and ratios
     * 1 and 3.16, so the y vertices become ±0.316. At ROTATION_90 the aspect is 0.5625 and the
     * image fills 1080x1920 exactly.
     */
    private void adjustImageScaling() {
        float outputWidth = surfaceWidth;
        float outputHeight = surfaceHeight;

        int width = frameWidth;
        int height = frameHeight;


        // Returns before touching either buffer while any size is zero, so texture coordinates
        // also stay unwritten until both sizes are known.
        if (outputWidth == 0 || outputHeight == 0 || frameWidth == 0 || frameHeight == 0) {
            return;
        }

        if (rotation == Rotation.ROTATION_270 || rotation == Rotation.ROTATION_90) {
            width = frameHeight;
            height = frameWidth;
        }

        Log.i(TAG, "adjustImageScaling: " + outputWidth + " " + outputHeight + " " + width + " " + height);
        float ratioWidth = 1;
        float ratioHeight = 1;
        float imageWidthNew = 1;
        float imageHeightNew = 1;
        {
            // Both branches compute the same fit: start from full output width and fall back to
            // full output height when the height would overflow.
            if (outputWidth >= outputHeight) {
                float aspectRatio = width * 1f / height;
                imageWidthNew = outputWidth;

                imageHeightNew = imageWidthNew / aspectRatio;

                if (imageHeightNew > outputHeight) {
                    imageHeightNew = outputHeight;
                    imageWidthNew = imageHeightNew * aspectRatio;
                }

                ratioWidth = outputWidth / imageWidthNew;
                ratioHeight = outputHeight / imageHeightNew;
            } else {
                float aspectRatio = width * 1f / height;
                imageWidthNew = outputWidth;
                imageHeightNew = imageWidthNew / aspectRatio;

                if (imageHeightNew > outputHeight) {
                    imageHeightNew = outputHeight;
                    imageWidthNew = imageHeightNew * aspectRatio;
                }

                ratioWidth = outputWidth / imageWidthNew;
                ratioHeight = outputHeight / imageHeightNew;
            }
        }

        Log.i(TAG, "adjustImageScaling: ratioWidth " + ratioWidth + " ratioHeight " + ratioHeight);

        float[] cube = new float[] {
                CUBE_VERTICES[0] / ratioWidth, CUBE_VERTICES[1] / ratioHeight,
                CUBE_VERTICES[2] / ratioWidth, CUBE_VERTICES[3] / ratioHeight,
                CUBE_VERTICES[4] / ratioWidth, CUBE_VERTICES[5] / ratioHeight,
                CUBE_VERTICES[6] / ratioWidth, CUBE_VERTICES[7] / ratioHeight,
        };

        Log.i(TAG, "adjustImageScaling: CUBE " + CUBE_VERTICES[0] + " " + CUBE_VERTICES[1]);

        // clear resets the position and limit so put writes from index 0; position(0) then rewinds
        // for reading.
        this.vertexBuffer.clear();
        this.vertexBuffer.put(cube).position(0);

        this.textureBuffer.clear();
        // The texture coordinates carry the rotation and flips, while the vertices carry only the
        // scaling.
        float[] textureCords = TextureRotationUtils.getTextureCoordinates(this.rotation, this.flipHorizontal, this.flipVertical);
        this.textureBuffer.put(textureCords).position(0);
    }


    /**
     * Rewrites the buffers directly on the calling thread, not through the draw queue.
     */
    public void setRotation(final Rotation rotation) {
        this.rotation = rotation;
        adjustImageScaling();
    }

    /**
     * The flips are stored first because the rescale in setRotation reads them.
     */
    public void setRotationAndFlip(final Rotation rotation, final boolean flipHorizontal, final boolean flipVertical) {
        this.flipHorizontal = flipHorizontal;
        this.flipVertical = flipVertical;
        setRotation(rotation);
    }

    /**
     * Queues a runnable job to execute before drawing a frame.
     *
     * @param runnable work to be done before the frame draw is called
     */
    protected void runOnDraw(final Runnable runnable) {
        synchronized (runOnDraw) {
            runOnDraw.add(runnable);
        }
    }

    /**
     * Holds the queue's lock while jobs run, so the repack in updateFrame waits until an upload
     * has finished reading yuvBuffer; a job that calls runOnDraw re-enters the same lock, and its
     * new job runs in the same loop.
     */
    private void runAll(Queue<Runnable> queue) {
        synchronized (queue) {
            while (!queue.isEmpty()) {
                queue.poll().run();
            }
        }
    }

    /**
     * Resets the buffers and drops queued jobs without running them; GL textures and the filter
     * are not deleted here.
     */
    public void release(){
        if(vertexBuffer != null)
            vertexBuffer.clear();
        if(textureBuffer != null)
            textureBuffer.clear();
        if(runOnDraw != null)
            runOnDraw.clear();
        if(runOnDrawEnd != null)
            runOnDrawEnd.clear();
    }
}

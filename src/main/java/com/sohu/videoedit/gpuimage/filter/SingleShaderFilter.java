/*
 * Draws frames with a caller-given fragment shader over GpuFilter's no-filter vertex shader,
 * optionally sampling a second image taken from an overlay bitmap. setBitmap stores the bitmap at
 * once and hands runOnDraw a runnable that replaces the GL texture, so setBitmap itself makes no
 * GL call. onInit looks up the sampler in the linked program, and onDrawArraysPre binds the
 * texture to that sampler before each draw. The texture name in overlayTexture is owned here: it
 * is deleted when replaced and in onDestroy, and -1 marks that none exists.
 */
package com.sohu.videoedit.gpuimage.filter;

import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.GLUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.FloatBuffer;

/**
 * A filter given by its fragment shader alone, over the standard vertex shader. An overlay
 * bitmap set with setBitmap is bound to the sampler inputImageTexture2 (unit 3) on each draw.
 */
public class SingleShaderFilter extends GpuFilter {
    private static final int OVERLAY_UNIT = 3;

    private Bitmap bitmap;
    /**
     * -1 means no overlay texture; every path that deletes the texture resets this to -1, so a
     * name is never deleted twice.
     */
    private int overlayTexture = -1;
    /**
     * Below 0 when the shader has no inputImageTexture2 uniform, and then nothing is bound at draw
     * time.
     */
    private int overlayLocation;

    public SingleShaderFilter(String fragmentShader) {
        super(NO_FILTER_VERTEX_SHADER, fragmentShader);
    }

    /** Reads a raw resource as text, e.g. a GLSL shader; null when it can't be read. */
    public static String loadShaderFromRaw(Context context, int resId) {
        InputStream in = context.getResources().openRawResource(resId);
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            // Reads in 4096-byte chunks and decodes only at the end, so a UTF-8 character split
            // across two chunks still decodes whole.
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        } catch (IOException e) {
            return null;
        } finally {
            try {
                in.close();
            } catch (IOException ignored) {
                // nothing to do
            }
        }
    }

    @Override
    public void onInit() {
        super.onInit();
        overlayLocation = GLES20.glGetUniformLocation(getProgram(), "inputImageTexture2");
    }

    /** The overlay drawn over the frame; it is uploaded on the next draw. */
    public void setBitmap(final Bitmap bitmap) {
        this.bitmap = bitmap;
        runOnDraw(new Runnable() {
            @Override
            public void run() {
                // The old texture goes first, so setting null or a recycled bitmap leaves no
                // overlay rather than the previous one.
                if (overlayTexture != -1) {
                    GLES20.glDeleteTextures(1, new int[]{overlayTexture}, 0);
                    overlayTexture = -1;
                }
                if (bitmap == null || bitmap.isRecycled()) {
                    return;
                }
                int[] textures = new int[1];
                GLES20.glGenTextures(1, textures, 0);
                // This is the same unit that onDrawArraysPre binds and gives to the sampler; both
                // follow OVERLAY_UNIT.
                GLES20.glActiveTexture(GLES20.GL_TEXTURE0 + OVERLAY_UNIT);
                GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textures[0]);
                GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
                GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
                GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
                GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
                GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
                overlayTexture = textures[0];
            }
        });
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    @Override
    protected void onDrawArraysPre(int[] textures, FloatBuffer vertexBuffer, FloatBuffer textureBuffer) {
        if (overlayTexture != -1 && overlayLocation >= 0) {
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0 + OVERLAY_UNIT);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, overlayTexture);
            GLES20.glUniform1i(overlayLocation, OVERLAY_UNIT);
        }
    }

    @Override
    protected void onDestroy() {
        if (overlayTexture != -1) {
            GLES20.glDeleteTextures(1, new int[]{overlayTexture}, 0);
            overlayTexture = -1;
        }
    }
}

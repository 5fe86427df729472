/*
 * Compiles one vertex shader shared by all types with a fragment shader chosen by type, records
 * the attribute and matrix uniform locations, and draws external textures as triangle strips.
 * Subclasses use programHandle to look up their own uniforms and set them through setFloat,
 * setFloats and setPoint while the program is in use. draw binds what it needs and unbinds the
 * program, texture and attribute arrays afterwards, so the next program does not inherit them.
 * release deletes the program, and the handle then names no program.
 */
package com.dralatec.videofx.gl;

import android.content.Context;
import android.graphics.PointF;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.util.Log;

import com.dralatec.util.ShaderHelper;

import java.nio.FloatBuffer;

/**
 * A GL program that draws an external (camera or decoder) texture. The type picks the fragment
 * shader: plain, mosaic over five rectangles in scalar uniforms (the form Samsung GPUs take), a
 * swirl, or mosaic over up to 60 rectangles in uniform arrays. When the program can't be built,
 * programHandle stays 0.
 */
public class ShaderProgram {
    private static final String TAG = "ShaderProgram";

    public enum TextureType {
        TEXTURE_EXT, TEXTURE_EXT_SAMSUNG_PIXEL, TEXTURE_EXT_SWIRL, TEXTURE_EXT_PIXEL
    }

    /**
     * uTexMatrix is applied to aTextureCoord so the caller's texture matrix, such as a
     * SurfaceTexture transform, reaches the sampler; uMVPMatrix places the quad.
     */
    private static final String VERTEX_SHADER = ""
            + "uniform mat4 uMVPMatrix;\n"
            + "uniform mat4 uTexMatrix;\n"
            + "attribute vec4 aPosition;\n"
            + "attribute vec4 aTextureCoord;\n"
            + "varying vec2 vTextureCoord;\n"
            + "void main() {\n"
            + "    gl_Position = uMVPMatrix * aPosition;\n"
            + "    vTextureCoord = (uTexMatrix * aTextureCoord).xy;\n"
            + "}\n";

    /**
     * The external-image extension and samplerExternalOES are needed to sample textures bound as
     * GL_TEXTURE_EXTERNAL_OES; every fragment shader here starts with this header.
     */
    private static final String HEADER = ""
            + "#extension GL_OES_EGL_image_external : require\n"
            + "precision mediump float;\n"
            + "varying vec2 vTextureCoord;\n"
            + "uniform samplerExternalOES sTexture;\n";

    private static final String FRAGMENT_EXT = HEADER
            + "void main() {\n"
            + "    gl_FragColor = texture2D(sTexture, vTextureCoord);\n"
            + "}\n";

    /**
     * Emits five groups of four scalar uniforms with the index appended, pixelWidthFactor0 through
     * pixelPosY4, which the five-slot main() names one by one.
     */
    private static String slots() {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < 5; i++) {
            sb.append("uniform float pixelWidthFactor").append(i).append(";\n")
                    .append("uniform float pixelHeightFactor").append(i).append(";\n")
                    .append("uniform float pixelPosX").append(i).append(";\n")
                    .append("uniform float pixelPosY").append(i).append(";\n");
        }
        return sb.toString();
    }

    /**
     * Arguments here are in x, y, w, h order, and a zero or negative width or height disables a
     * rectangle. blockSize 0.02 is in texture units, so blocks are 2% of each axis and are square
     * only on square frames.
     */
    private static final String INSIDE = ""
            + "bool inside(vec2 p, float x, float y, float w, float h) {\n"
            + "    return w > 0.0 && h > 0.0 && p.x >= x && p.x <= x + w && p.y >= y && p.y <= y + h;\n"
            + "}\n"
            + "const float blockSize = 0.02;\n";

    private static final String FRAGMENT_EXT_SAMSUNG_PIXEL = HEADER + slots() + INSIDE
            + "void main() {\n"
            + "    vec2 p = vTextureCoord;\n"
            + "    if (inside(p, pixelPosX0, pixelPosY0, pixelWidthFactor0, pixelHeightFactor0)\n"
            + "            || inside(p, pixelPosX1, pixelPosY1, pixelWidthFactor1, pixelHeightFactor1)\n"
            + "            || inside(p, pixelPosX2, pixelPosY2, pixelWidthFactor2, pixelHeightFactor2)\n"
            + "            || inside(p, pixelPosX3, pixelPosY3, pixelWidthFactor3, pixelHeightFactor3)\n"
            + "            || inside(p, pixelPosX4, pixelPosY4, pixelWidthFactor4, pixelHeightFactor4)) {\n"
            + "        p = (floor(p / blockSize) + 0.5) * blockSize;\n"
            + "    }\n"
            + "    gl_FragColor = texture2D(sTexture, p);\n"
            + "}\n";

    /**
     * The loop keeps testing after a hit, but every hit computes the same snapped point, so
     * overlapping rectangles give one mosaic; 60 must match PixelProgram.MAX_PIXELS.
     */
    private static final String FRAGMENT_EXT_PIXEL = HEADER + INSIDE
            + "uniform float pixelWidthFactor[60];\n"
            + "uniform float pixelHeightFactor[60];\n"
            + "uniform float pixelPosX[60];\n"
            + "uniform float pixelPosY[60];\n"
            + "void main() {\n"
            + "    vec2 p = vTextureCoord;\n"
            + "    for (int i = 0; i < 60; i++) {\n"
            + "        if (inside(vTextureCoord, pixelPosX[i], pixelPosY[i], pixelWidthFactor[i], pixelHeightFactor[i])) {\n"
            + "            p = (floor(vTextureCoord / blockSize) + 0.5) * blockSize;\n"
            + "        }\n"
            + "    }\n"
            + "    gl_FragColor = texture2D(sTexture, p);\n"
            + "}\n";

    /**
     * Rotates points within radius of center by an angle that falls off quadratically to zero at
     * the edge; at half the radius, percent is 0.5 and theta is 0.25 * angle * 8 = 2 * angle.
     */
    private static final String FRAGMENT_EXT_SWIRL = HEADER
            + "uniform float angle;\n"
            + "uniform float radius;\n"
            + "uniform vec2 center;\n"
            + "void main() {\n"
            + "    vec2 p = vTextureCoord - center;\n"
            + "    float dist = length(p);\n"
            + "    if (dist < radius) {\n"
            + "        float percent = (radius - dist) / radius;\n"
            + "        float theta = percent * percent * angle * 8.0;\n"
            + "        float s = sin(theta);\n"
            + "        float c = cos(theta);\n"
            + "        p = vec2(dot(p, vec2(c, -s)), dot(p, vec2(s, c)));\n"
            + "    }\n"
            + "    gl_FragColor = texture2D(sTexture, p + center);\n"
            + "}\n";

    /**
     * 0 when building failed and -1 after release; subclasses read it directly for their own
     * uniform lookups.
     */
    protected int programHandle;
    private int mvpMatrixLoc;
    private int texMatrixLoc;
    private int positionLoc;
    private int textureCoordLoc;

    public ShaderProgram(Context context, TextureType type) {
        // A 0 result is treated as failure: the locations below then keep their default 0 and the
        // constructor returns early.
        programHandle = ShaderHelper.createProgram(VERTEX_SHADER, fragmentOf(type));
        if (programHandle == 0) {
            Log.e(TAG, "unable to create program for " + type);
            return;
        }
        positionLoc = GLES20.glGetAttribLocation(programHandle, "aPosition");
        textureCoordLoc = GLES20.glGetAttribLocation(programHandle, "aTextureCoord");
        mvpMatrixLoc = GLES20.glGetUniformLocation(programHandle, "uMVPMatrix");
        texMatrixLoc = GLES20.glGetUniformLocation(programHandle, "uTexMatrix");
    }

    private static String fragmentOf(TextureType type) {
        switch (type) {
            case TEXTURE_EXT_SAMSUNG_PIXEL:
                return FRAGMENT_EXT_SAMSUNG_PIXEL;
            case TEXTURE_EXT_SWIRL:
                return FRAGMENT_EXT_SWIRL;
            case TEXTURE_EXT_PIXEL:
                return FRAGMENT_EXT_PIXEL;
            default:
                return FRAGMENT_EXT;
        }
    }

    public int getProgramHandle() {
        return programHandle;
    }

    public void release() {
        // Needs the GL context that created the program to be current on this thread.
        GLES20.glDeleteProgram(programHandle);
        programHandle = -1;
    }

    /** Makes an external texture for a SurfaceTexture to fill. */
    public int createTextureObject() {
        int[] textures = new int[1];
        GLES20.glGenTextures(1, textures, 0);
        int texId = textures[0];
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, texId);
        // Nearest for minification and linear for magnification, with no mipmaps; external
        // textures allow only clamp-to-edge wrapping, which is set next.
        GLES20.glTexParameterf(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_NEAREST);
        GLES20.glTexParameterf(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        return texId;
    }

    public void setFloat(int location, float value) {
        GLES20.glUniform1f(location, value);
    }

    public void setFloats(int location, float[] values) {
        // Sends values.length elements starting at the array uniform at location.
        GLES20.glUniform1fv(location, values.length, values, 0);
    }

    public void setPoint(int location, PointF point) {
        GLES20.glUniform2f(location, point.x, point.y);
    }

    /**
     * Draws vertexCount vertices from firstVertex of vertexBuffer with the external texture
     * textureId, through mvpMatrix and texMatrix.
     */
    public void draw(float[] mvpMatrix, FloatBuffer vertexBuffer, int firstVertex, int vertexCount,
                     int coordsPerVertex, int vertexStride, float[] texMatrix, FloatBuffer texBuffer,
                     int textureId, int texStride) {
        GLES20.glUseProgram(programHandle);
        // Unit 0 is used because sTexture is never set and so keeps its default of unit 0.
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textureId);
        GLES20.glUniformMatrix4fv(mvpMatrixLoc, 1, false, mvpMatrix, 0);
        GLES20.glUniformMatrix4fv(texMatrixLoc, 1, false, texMatrix, 0);
        GLES20.glEnableVertexAttribArray(positionLoc);
        // vertexStride and texStride are byte strides between vertices; texture coordinates are
        // always two floats each.
        GLES20.glVertexAttribPointer(positionLoc, coordsPerVertex, GLES20.GL_FLOAT, false, vertexStride, vertexBuffer);
        GLES20.glEnableVertexAttribArray(textureCoordLoc);
        GLES20.glVertexAttribPointer(textureCoordLoc, 2, GLES20.GL_FLOAT, false, texStride, texBuffer);
        // Four vertices in a strip give the two triangles of a quad; firstVertex and vertexCount
        // select the range.
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, firstVertex, vertexCount);
        GLES20.glDisableVertexAttribArray(positionLoc);
        GLES20.glDisableVertexAttribArray(textureCoordLoc);
        // Unbinding the texture and the program keeps the next user from drawing with this state
        // by accident.
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, 0);
        GLES20.glUseProgram(0);
    }
}

/*
 * Turns 4:2:0 YUV frames held in a ByteBuffer into GL textures, one per plane, for shaders to
 * sample. Both upload methods first normalize the caller's name array with ensureTextureSlots,
 * then call uploadPlane once per plane with a byte offset counted from the buffer's position.
 * uploadPlane creates a texture only for a -1 slot, so passing the returned array back each frame
 * reuses the same textures. The buffer's own position and limit are left unchanged.
 */
package com.sohu.videoedit.gpuimage.filter.util;

import android.opengl.GLES20;
import android.util.Log;

import java.nio.ByteBuffer;

/**
 * Small GL helpers: location checks and YUV frame upload.
 */
public class GlUtils {
    private static final String TAG = "GlUtils";

    /** Logs a uniform or attribute that the program does not have (location below 0). */
    public static void checkLocation(int location, String label) {
        if (location < 0) {
            Log.w(TAG, "Unable to locate '" + label + "' in program");
        }
    }

    /**
     * Uploads a tightly packed planar 4:2:0 frame (I420: Y, then U, then V) read from the buffer's
     * position: Y as a width x height luminance texture, U and V as half-size luminance textures.
     * Returns the texture names {Y, U, V}; slots holding -1 are created, others are reused.
     */
    public static int[] uploadPlanarFrame(ByteBuffer data, int width, int height, int[] textures) {
        int[] names = ensureTextureSlots(textures);
        // Rounded up so odd sizes keep their last chroma column and row: width 5 and height 3 give
        // 3 x 2 chroma, so U starts 15 bytes and V 21 bytes after base, and the frame takes 27
        // bytes.
        int chromaWidth = (width + 1) / 2;
        int chromaHeight = (height + 1) / 2;
        int base = data.position();
        int ySize = width * height;
        int chromaSize = chromaWidth * chromaHeight;
        names[0] = uploadPlane(data, base, width, height, GLES20.GL_LUMINANCE, names[0]);
        names[1] = uploadPlane(data, base + ySize, chromaWidth, chromaHeight, GLES20.GL_LUMINANCE, names[1]);
        names[2] = uploadPlane(data, base + ySize + chromaSize, chromaWidth, chromaHeight,
                GLES20.GL_LUMINANCE, names[2]);
        return names;
    }

    /**
     * Uploads a tightly packed semi-planar 4:2:0 frame (NV12: Y, then interleaved U and V) read from
     * the buffer's position: Y as a luminance texture and the chroma plane as a half-size
     * luminance-alpha texture (U in luminance, V in alpha). Returns {Y, UV, -1}; a V texture left
     * from planar frames is deleted.
     */
    public static int[] uploadSemiPlanarFrame(ByteBuffer data, int width, int height, int[] textures) {
        int[] names = ensureTextureSlots(textures);
        int base = data.position();
        names[0] = uploadPlane(data, base, width, height, GLES20.GL_LUMINANCE, names[0]);
        // Each chroma texel takes two bytes, so a 1280 x 720 frame reads 640 x 360 texels, 460800
        // bytes, starting 921600 bytes after base.
        names[1] = uploadPlane(data, base + width * height, (width + 1) / 2, (height + 1) / 2,
                GLES20.GL_LUMINANCE_ALPHA, names[1]);
        if (names[2] != -1) {
            // Deletes only the name at index 2 and marks the slot empty, so one array can go back
            // and forth between planar and semi-planar frames.
            GLES20.glDeleteTextures(1, names, 2);
            names[2] = -1;
        }
        return names;
    }

    private static int[] ensureTextureSlots(int[] textures) {
        // An array of three or more is reused and written in place, so the caller's array holds
        // the new names too; a shorter one is copied into a fresh {-1, -1, -1}, so {7} becomes {7,
        // -1, -1}.
        if (textures != null && textures.length >= 3) {
            return textures;
        }
        int[] names = {-1, -1, -1};
        if (textures != null) {
            System.arraycopy(textures, 0, names, 0, textures.length);
        }
        return names;
    }

    /** Uploads one plane starting at offset; creates the texture when name is -1. */
    private static int uploadPlane(ByteBuffer data, int offset, int width, int height, int format, int name) {
        if (name == -1) {
            int[] created = new int[1];
            GLES20.glGenTextures(1, created, 0);
            name = created[0];
            // Filtering and wrapping are set only at creation because they stay with the texture
            // object across later uploads.
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, name);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        } else {
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, name);
        }
        // The duplicate shares the bytes but has its own position and limit; clear opens it to the
        // whole capacity, so the offset counts from the buffer's start and the caller's limit
        // cannot cut a plane short.
        ByteBuffer plane = data.duplicate();
        plane.clear();
        plane.position(offset);
        // Rows are tightly packed, so their length need not be a multiple of 4.
        GLES20.glPixelStorei(GLES20.GL_UNPACK_ALIGNMENT, 1);
        // Specified anew on every frame, so a change of frame size needs no special case.
        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, format, width, height, 0, format,
                GLES20.GL_UNSIGNED_BYTE, plane);
        return name;
    }
}

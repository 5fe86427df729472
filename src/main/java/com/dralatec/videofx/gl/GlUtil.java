/*
 * Holds a neutral identity transform and two checks that turn GL failures into exceptions.
 */
package com.dralatec.videofx.gl;

import android.opengl.GLES20;
import android.util.Log;

/**
 * GL checks shared by the shader programs.
 */
public class GlUtil {
    private static final String TAG = "GlUtil";

    public static final float[] IDENTITY_MATRIX = {
            1, 0, 0, 0,
            0, 1, 0, 0,
            0, 0, 1, 0,
            0, 0, 0, 1};

    /** Throws when GL reports an error after op. */
    public static void checkGlError(String op) {
        int error = GLES20.glGetError();
        if (error != GLES20.GL_NO_ERROR) {
            // The hex form matches the GL constants, e.g. GL_INVALID_OPERATION shows as 0x502.
            // glGetError clears the flag it returns, so a second check sees no error for it.
            String msg = op + ": glError 0x" + Integer.toHexString(error);
            Log.e(TAG, msg);
            throw new RuntimeException(msg);
        }
    }

    /** Throws when a uniform or attribute was not found (location below 0). */
    public static void checkLocation(int location, String label) {
        if (location < 0) {
            throw new RuntimeException("Unable to locate '" + label + "' in program");
        }
    }
}

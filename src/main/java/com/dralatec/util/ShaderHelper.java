package com.dralatec.util;

import android.opengl.GLES20;
import android.util.Log;

import static android.opengl.GLES20.*;

/**
 * Class encapsulating compilation and error checking of OpenGL Shaders.
 */
public class ShaderHelper {
    private static final String TAG = "ShaderHelper";

    /**
     * Every method here issues GL calls and needs a current OpenGL ES context on the calling
     * thread.
     */
    public static int loadVertexShader(String shaderCode) {
        return compileShader(GLES20.GL_VERTEX_SHADER, shaderCode);
    }

    public static int loadFragmentShader(String shaderCode) {
        return compileShader(GLES20.GL_FRAGMENT_SHADER, shaderCode);
    }

    /**
     * Returns the shader id, or 0 if creation or compilation fails. A shader that fails to compile
     * is deleted before returning.
     */
    private static int compileShader(final int type,
                                     final String shaderCode) {
        final int shaderObjectId = glCreateShader(type);

        if (shaderObjectId == 0) {
            Log.w(TAG, "Could not create new shader.");

            return 0;
        }

        glShaderSource(shaderObjectId, shaderCode);
        glCompileShader(shaderObjectId);

        final int[] compileStatus = new int[1];
        glGetShaderiv(shaderObjectId, GL_COMPILE_STATUS, compileStatus, 0);

        // Logged before the status check, so the source and info log also appear for failures.
        Log.v(TAG, "Results of compiling source:" + "\n" +
                shaderCode + "\n:" + glGetShaderInfoLog(shaderObjectId));

        if (compileStatus[0] == 0) {
            // If it failed, delete the shader object.
            glDeleteShader(shaderObjectId);

            Log.w(TAG, "Compilation of shader failed.");

            return 0;
        }

        // Return the shader object ID.
        return shaderObjectId;
    }

    /**
     * Returns 0 if the program can't be created or linked. A program that fails to link is
     * deleted.
     */
    public static int linkProgram(int vertexShaderId, int fragmentShaderId) {
        // Create a new program object.
        final int programObjectId = glCreateProgram();

        if (programObjectId == 0) {
            Log.w(TAG, "Could not create new program");

            return 0;
        }

        // Attach the vertex shader to the program.
        glAttachShader(programObjectId, vertexShaderId);

        // Attach the fragment shader to the program.
        glAttachShader(programObjectId, fragmentShaderId);

        // Link the two shaders together into a program.
        glLinkProgram(programObjectId);

        // Get the link status.
        final int[] linkStatus = new int[1];
        glGetProgramiv(programObjectId, GL_LINK_STATUS, linkStatus, 0);

        // Print the program info log to the Android log output.
        Log.v(TAG, "Results of linking program:\n" + glGetProgramInfoLog(programObjectId));

        // Verify the link status.
        if (linkStatus[0] == 0) {
            // If it failed, delete the program object.
            glDeleteProgram(programObjectId);

            Log.w(TAG, "Linking of program failed.");

            return 0;
        }

        // Return the program object ID.
        return programObjectId;
    }

    /**
     * Checks the program against the current GL state and returns true only when GL reports
     * success.
     */
    public static boolean validateProgram(int programObjectId) {
        glValidateProgram(programObjectId);

        final int[] validateStatus = new int[1];
        glGetProgramiv(programObjectId, GL_VALIDATE_STATUS, validateStatus, 0);
        Log.v(TAG, "Results of validating program: " + validateStatus[0]
                + "\nLog:" + glGetProgramInfoLog(programObjectId));

        return validateStatus[0] != 0;
    }

    /**
     * Returns whatever linkProgram gives, which is 0 on failure. The validation result only goes
     * to the log.
     */
    public static int createProgram(String vertexShaderCode, String fragmentShaderCode) {
        final int vertexShaderId = loadVertexShader(vertexShaderCode);
        final int fragmentShaderId = loadFragmentShader(fragmentShaderCode);
        final int program = linkProgram(vertexShaderId, fragmentShaderId);

        validateProgram(program);
        return program;
    }
}

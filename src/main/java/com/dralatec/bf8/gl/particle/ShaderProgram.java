/*
 * Reads the vertex and fragment sources as text from raw resources in the constructor and hands
 * both to ShaderHelper.createProgram; subclasses draw with the stored handle.
 */
package com.dralatec.bf8.gl.particle;

import android.content.Context;

import com.dralatec.util.ResourceReader;
import com.dralatec.util.ShaderHelper;

/**
 * A GL program built from a vertex and a fragment shader kept as raw resources. Needs a current
 * GL context on the calling thread.
 */
public class ShaderProgram {

    /** The linked program object. */
    protected final int program;

    public ShaderProgram(Context context, int vertexShaderResourceId, int fragmentShaderResourceId) {
        program = ShaderHelper.createProgram(ResourceReader.readRawResource(context, vertexShaderResourceId),
                ResourceReader.readRawResource(context, fragmentShaderResourceId));
    }
}

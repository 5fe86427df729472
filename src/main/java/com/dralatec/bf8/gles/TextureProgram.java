/*
 * Adds no behavior to the videofx ShaderProgram; only the constructor differs.
 */
package com.dralatec.bf8.gles;

import android.content.Context;

import com.dralatec.videofx.gl.ShaderProgram;

/**
 * The recorder's name for ShaderProgram: the same program, picked by ProgramType.
 */
public class TextureProgram extends ShaderProgram {

    public enum ProgramType {
        TEXTURE_EXT_SWIRL
    }

    public TextureProgram(Context context, ProgramType type) {
        // Each ProgramType maps by name onto the TextureType constant of the same name, so the two
        // enums must keep matching names.
        super(context, TextureType.valueOf(type.name()));
    }
}

/*
 * Adds nothing to FullScreenDisplay; it only narrows the constructor to take a TextureProgram.
 */
package com.dralatec.bf8.gles;

import com.dralatec.videofx.gl.FullScreenDisplay;

/**
 * The recorder's name for FullScreenDisplay: draws the camera texture over the whole view.
 */
public class TextureDrawer extends FullScreenDisplay {

    public TextureDrawer(TextureProgram program) {
        super(program);
    }
}

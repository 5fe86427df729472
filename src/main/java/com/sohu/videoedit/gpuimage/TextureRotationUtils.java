package com.sohu.videoedit.gpuimage;

/**
 * Texture coordinates for the quad {bottom left, bottom right, top left, top right}. Frames are
 * uploaded top row first, so the top of the image is at t = 0.
 */
public class TextureRotationUtils {

    /** The frame upright: bottom left of the quad shows the bottom left of the image. */
    public static final float[] TEXTURE_COORDINATES = {
            0.0f, 1.0f,
            1.0f, 1.0f,
            0.0f, 0.0f,
            1.0f, 0.0f,
    };

    private static final float[] TEXTURE_ROTATED_90 = {
            1.0f, 1.0f,
            1.0f, 0.0f,
            0.0f, 1.0f,
            0.0f, 0.0f,
    };

    private static final float[] TEXTURE_ROTATED_180 = {
            1.0f, 0.0f,
            0.0f, 0.0f,
            1.0f, 1.0f,
            0.0f, 1.0f,
    };

    private static final float[] TEXTURE_ROTATED_270 = {
            0.0f, 0.0f,
            0.0f, 1.0f,
            1.0f, 0.0f,
            1.0f, 1.0f,
    };

    private TextureRotationUtils() {
    }

    /**
     * A fresh copy of the coordinates that show the frame turned clockwise by rotation, then
     * mirrored left-right and/or upside down on screen.
     */
    public static float[] getTextureCoordinates(Rotation rotation, boolean flipHorizontal, boolean flipVertical) {
        float[] source;
        if (rotation == Rotation.ROTATION_90) {
            source = TEXTURE_ROTATED_90;
        } else if (rotation == Rotation.ROTATION_180) {
            source = TEXTURE_ROTATED_180;
        } else if (rotation == Rotation.ROTATION_270) {
            source = TEXTURE_ROTATED_270;
        } else {
            source = TEXTURE_COORDINATES;
        }
        float[] coordinates = source.clone();
        // Mirroring on screen swaps the coordinates of the two vertices on each row (horizontal)
        // or of the two rows (vertical), whatever the rotation.
        if (flipHorizontal) {
            swapVertices(coordinates, 0, 1);
            swapVertices(coordinates, 2, 3);
        }
        if (flipVertical) {
            swapVertices(coordinates, 0, 2);
            swapVertices(coordinates, 1, 3);
        }
        return coordinates;
    }

    private static void swapVertices(float[] coordinates, int a, int b) {
        for (int i = 0; i < 2; i++) {
            float t = coordinates[a * 2 + i];
            coordinates[a * 2 + i] = coordinates[b * 2 + i];
            coordinates[b * 2 + i] = t;
        }
    }
}

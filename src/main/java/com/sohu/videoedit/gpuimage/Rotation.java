package com.sohu.videoedit.gpuimage;

/**
 * A clockwise quarter-turn applied to the frame when it is drawn.
 */
public enum Rotation {
    NORMAL, ROTATION_90, ROTATION_180, ROTATION_270;

    /**
     * The rotation for an angle in degrees, e.g. a video's rotation metadata. The angle is taken
     * modulo 360 and rounded to the nearest quarter-turn, so -90 gives ROTATION_270.
     */
    public static Rotation fromAngle(int angle) {
        int quarter = Math.round((((angle % 360) + 360) % 360) / 90f) % 4;
        return values()[quarter];
    }
}

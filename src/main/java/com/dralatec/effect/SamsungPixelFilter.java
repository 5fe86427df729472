/*
 * Generates a fragment shader at class load with SLOTS groups of scalar uniforms, and mosaics
 * pixels that fall inside any active rectangle. addPixel and setPixel only record values. onInit
 * looks up the uniform locations once the program exists, and onDrawArraysPre uploads the block
 * size and every slot before each draw, so changes show on the next frame.
 */
package com.dralatec.effect;

import android.content.Context;
import android.opengl.GLES20;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;

/**
 * GPUImage filter for the still frame of the subtitle editor: mosaic over up to five rectangles
 * held in scalar uniforms, like PixelEffect does for video. Rectangles are in normalised image
 * coordinates; the mosaic blocks are square on an image of the size given by setSize.
 */
public class SamsungPixelFilter extends GPUImageFilter {
    /** Indexes up to this count are handed out; only the first SLOTS are drawn. */
    public static final int MAX_PIXELS = 60;
    public static final int SLOTS = 5;
    /** Block size as a share of the image width. */
    public static final float BLOCK = 0.02f;

    /**
     * Built once per class. buildShader and onInit must agree on the uniform names and on SLOTS,
     * or the lookups return -1.
     */
    private static final String FRAGMENT_SHADER = buildShader();

    /**
     * Rows are slots; columns follow the order of onInit's names array (width, height, x, y), for
     * both locations and values.
     */
    private final int[][] locations = new int[SLOTS][4];
    private final float[][] values = new float[SLOTS][4];
    private int blockLocation;
    private float blockX = BLOCK;
    private float blockY = BLOCK;
    /**
     * Never decreases, so after MAX_PIXELS adds every further addPixel returns -1.
     */
    private int pixelCount;

    public SamsungPixelFilter(Context context) {
        super(NO_FILTER_VERTEX_SHADER, FRAGMENT_SHADER);
    }

    private static String buildShader() {
        StringBuilder sb = new StringBuilder()
                .append("precision highp float;\n")
                .append("varying highp vec2 textureCoordinate;\n")
                .append("uniform sampler2D inputImageTexture;\n")
                .append("uniform vec2 blockSize;\n");
        for (int i = 0; i < SLOTS; i++) {
            sb.append("uniform float pixelWidthFactor").append(i).append(";\n")
                    .append("uniform float pixelHeightFactor").append(i).append(";\n")
                    .append("uniform float pixelPosX").append(i).append(";\n")
                    .append("uniform float pixelPosY").append(i).append(";\n");
        }
        // inside() rejects zero sizes, so an unused slot, whose values stay 0, never mosaics.
        sb.append("bool inside(vec2 p, float w, float h, float x, float y) {\n")
                .append("    return w > 0.0 && h > 0.0 && p.x >= x && p.x <= x + w && p.y >= y && p.y <= y + h;\n")
                .append("}\n")
                .append("void main() {\n")
                .append("    vec2 p = textureCoordinate;\n")
                .append("    if (false");
        // Starting the condition from "false" lets every slot append the same " || inside(...)"
        // test.
        for (int i = 0; i < SLOTS; i++) {
            sb.append(" || inside(p, pixelWidthFactor").append(i).append(", pixelHeightFactor").append(i)
                    .append(", pixelPosX").append(i).append(", pixelPosY").append(i).append(")");
        }
        // Snaps to the block centre: with blockSize 0.02, p.x 0.137 gives floor(6.85) = 6 and
        // samples 0.13, so every point in that block samples the same texel.
        return sb.append(") {\n")
                .append("        p = (floor(p / blockSize) + 0.5) * blockSize;\n")
                .append("    }\n")
                .append("    gl_FragColor = texture2D(inputImageTexture, p);\n")
                .append("}\n").toString();
    }

    @Override
    public void onInit() {
        super.onInit();
        String[] names = {"pixelWidthFactor", "pixelHeightFactor", "pixelPosX", "pixelPosY"};
        for (int i = 0; i < SLOTS; i++) {
            for (int j = 0; j < names.length; j++) {
                locations[i][j] = GLES20.glGetUniformLocation(getProgram(), names[j] + i);
            }
        }
        blockLocation = GLES20.glGetUniformLocation(getProgram(), "blockSize");
    }

    /** The image size in pixels, so the mosaic blocks come out square. */
    public void setSize(int width, int height) {
        blockX = BLOCK;
        // blockY scales by aspect: a 1920x1080 image gives 0.02 * 1920 / 1080 ≈ 0.0356, which is
        // 38.4 pixels on both axes, so blocks are square. A zero height keeps 0.02.
        blockY = height > 0 ? BLOCK * width / height : BLOCK;
    }

    /**
     * Adds a rectangle and returns its index, or -1 when MAX_PIXELS are in use or a size is
     * negative.
     */
    public int addPixel(float width, float height, float x, float y) {
        // Negative sizes are rejected, but zero is accepted and gives an index whose slot stays
        // off until setPixel sizes it.
        if (pixelCount >= MAX_PIXELS || width < 0 || height < 0) {
            return -1;
        }
        setPixel(pixelCount, width, height, x, y);
        return pixelCount++;
    }

    /** Moves rectangle index; zero sizes turn it off. Indexes past the drawn slots are kept off. */
    public void setPixel(int index, float width, float height, float x, float y) {
        if (index >= 0 && index < SLOTS) {
            values[index][0] = width;
            values[index][1] = height;
            values[index][2] = x;
            values[index][3] = y;
        }
    }

    @Override
    protected void onDrawArraysPre() {
        super.onDrawArraysPre();
        GLES20.glUniform2f(blockLocation, blockX, blockY);
        for (int i = 0; i < SLOTS; i++) {
            for (int j = 0; j < 4; j++) {
                GLES20.glUniform1f(locations[i][j], values[i][j]);
            }
        }
    }
}

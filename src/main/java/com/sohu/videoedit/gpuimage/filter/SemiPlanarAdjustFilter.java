package com.sohu.videoedit.gpuimage.filter;

import android.opengl.GLES20;

/**
 * Converts a semi-planar frame (the Y texture and the interleaved UV texture, U in luminance and
 * V in alpha) to RGB, then scales each output channel by the red, green and blue uniforms.
 */
public class SemiPlanarAdjustFilter extends GpuFilter {

    /** Video-range BT.601, as in YuvToRgbAdjustFilter; only the chroma fetch differs. */
    public static final String FRAGMENT_SHADER = ""
            + "precision mediump float;\n"
            + "varying highp vec2 textureCoordinate;\n"
            + "uniform sampler2D inputImageTextureY;\n"
            + "uniform sampler2D inputImageTextureUV;\n"
            + "uniform highp float red;\n"
            + "uniform highp float green;\n"
            + "uniform highp float blue;\n"
            + "void main()\n"
            + "{\n"
            + "    float y = (texture2D(inputImageTextureY, textureCoordinate).r - 16./255.) * 1.164;\n"
            + "    vec4 uv = texture2D(inputImageTextureUV, textureCoordinate);\n"
            + "    float u = uv.r - 128./255.;\n"
            + "    float v = uv.a - 128./255.;\n"
            + "    vec3 c = vec3(y + 1.596 * v, y - 0.392 * u - 0.813 * v, y + 2.017 * u);\n"
            + "    gl_FragColor = vec4(c.r * red, c.g * green, c.b * blue, 1.0);\n"
            + "}\n";

    private final float red;
    private final float green;
    private final float blue;

    private int redLocation;
    private int greenLocation;
    private int blueLocation;

    public SemiPlanarAdjustFilter(float red, float green, float blue) {
        super(NO_FILTER_VERTEX_SHADER, FRAGMENT_SHADER);
        this.red = red;
        this.green = green;
        this.blue = blue;
    }

    @Override
    public void onInit() {
        super.onInit();
        redLocation = GLES20.glGetUniformLocation(getProgram(), "red");
        greenLocation = GLES20.glGetUniformLocation(getProgram(), "green");
        blueLocation = GLES20.glGetUniformLocation(getProgram(), "blue");
    }

    @Override
    public void onInitialized() {
        super.onInitialized();
        // Queued for the first draw, when this program is in use.
        setUniformFloat(redLocation, red);
        setUniformFloat(greenLocation, green);
        setUniformFloat(blueLocation, blue);
    }
}

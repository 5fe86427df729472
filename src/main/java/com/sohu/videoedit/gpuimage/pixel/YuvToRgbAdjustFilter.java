/*
 * Converts a frame held as separate Y, U and V textures into RGB in the fragment shader, then
 * multiplies each channel by its own gain. The three gains are kept in fields so they can be set
 * before GL setup. onInit resolves their uniform locations and onInitialized marks the filter
 * ready and pushes the stored gains. After that, each setter uploads its value immediately.
 */
package com.sohu.videoedit.gpuimage.pixel;

import android.opengl.GLES20;

public class YuvToRgbAdjustFilter extends FragmentFilter {

    /**
     * Y is expanded from video range: a sample of 16/255 becomes 0 and 235/255 becomes about 1.0
     * (219/255 × 1.164). U and V are centred on 128/255 and mixed with BT.601 coefficients, with U
     * read from the red channel of inputImageTextureUV. Example: Y 235/255 with U and V 128/255
     * gives c ≈ (1, 1, 1) before the gains.
     */
    public static final String FRAGMENT_SHADER="" +
            "  precision mediump float;\n" +
            "  varying highp vec2 textureCoordinate;\n" +
            "  \n" +
            "  uniform sampler2D inputImageTexture;\n" +
            "  uniform sampler2D inputImageTextureY;\n" +
            "  uniform sampler2D inputImageTextureUV;\n" +
            "  uniform sampler2D inputImageTextureV;\n" +
            "  uniform highp float red;\n" +
            "  uniform highp float green;\n" +
            "  uniform highp float blue;\n" +
            "  \n" +
            "  void main()\n" +
            "  {\n" +
            "      vec4 c = vec4((texture2D(inputImageTextureY, textureCoordinate).r - 16./255.) * 1.164);\n" +
            "      vec4 U = vec4(texture2D(inputImageTextureUV, textureCoordinate).r - 128./255.);\n" +
            "      vec4 V = vec4(texture2D(inputImageTextureV, textureCoordinate).r - 128./255.);\n" +
            "      c += V * vec4(1.596, -0.813, 0, 0);\n" +
            "      c += U * vec4(0, -0.392, 2.017, 0);\n" +
            "      c.a = 1.0;\n" +
            "      gl_FragColor = vec4(c.r * red, c.g * green, c.b * blue, 1.0);\n" +
            "  }\n";

    private int redLocation;
    private int greenLocation;
    private int blueLocation;

    private float red;
    private float green;
    private float blue;


    /**
     * False until onInitialized; before that the setters only store their value.
     */
    private boolean initialized = false;

    /**
     * Gains scale the converted colour per channel: red 0.5 turns a red value of 0.8 into 0.4, and
     * 1.0 leaves it unchanged.
     */
    public YuvToRgbAdjustFilter(float red,float green,float blue) {
        super("" +
                "attribute vec4 position;\n" +
                "attribute vec4 inputTextureCoordinate;\n" +
                " \n" +
                "varying vec2 textureCoordinate;\n" +
                " \n" +
                "void main()\n" +
                "{\n" +
                "    gl_Position = position;\n" +
                "    textureCoordinate = inputTextureCoordinate.xy;\n" +
                "}", FRAGMENT_SHADER);
        this.red = red;
        this.green = green;
        this.blue = blue;
    }

    public YuvToRgbAdjustFilter(){
        // Neutral gains, so the output is the plain YUV-to-RGB result.
        this(1.0f, 1.0f, 1.0f);
    }

    @Override
    public void onInit() {
        super.onInit();
        // These lookups need the program linked by super.onInit.
        redLocation = GLES20.glGetUniformLocation(getProgram(), "red");
        greenLocation = GLES20.glGetUniformLocation(getProgram(), "green");
        blueLocation = GLES20.glGetUniformLocation(getProgram(), "blue");
    }

    @Override
    public void onInitialized() {
        super.onInitialized();
        // Set before the setters run so their uploads go through, sending the gains stored by the
        // constructor or by earlier setter calls.
        initialized = true;
        setRed(red);
        setGreen(green);
        setBlue(blue);
    }

    public void setRed(float red) {
        this.red = red;
        // Before onInitialized the value is only stored; onInitialized later uploads it.
        if(initialized){
            setUniformFloat(redLocation, this.red);
        }
    }

    public void setGreen(float green) {
        this.green = green;
        if(initialized){
            setUniformFloat(greenLocation, this.green);
        }
    }

    public void setBlue(float blue) {
        this.blue = blue;
        if(initialized){
            setUniformFloat(blueLocation, this.blue);
        }
    }
}

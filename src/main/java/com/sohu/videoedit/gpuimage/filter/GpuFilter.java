package com.sohu.videoedit.gpuimage.filter;

import android.opengl.GLES20;

import com.dralatec.util.ShaderHelper;

import java.nio.FloatBuffer;
import java.util.LinkedList;

/**
 * One GL pass over the decoded frame. The frame arrives as up to three textures (Y, then UV or U,
 * then V), bound to units 0.. and to the samplers inputImageTextureY, inputImageTextureUV and
 * inputImageTextureV; the first is also bound as inputImageTexture.
 */
public class GpuFilter {
    public static final String NO_FILTER_VERTEX_SHADER = ""
            + "attribute vec4 position;\n"
            + "attribute vec4 inputTextureCoordinate;\n"
            + "varying vec2 textureCoordinate;\n"
            + "void main()\n"
            + "{\n"
            + "    gl_Position = position;\n"
            + "    textureCoordinate = inputTextureCoordinate.xy;\n"
            + "}";
    public static final String NO_FILTER_FRAGMENT_SHADER = ""
            + "precision mediump float;\n"
            + "varying highp vec2 textureCoordinate;\n"
            + "uniform sampler2D inputImageTexture;\n"
            + "void main()\n"
            + "{\n"
            + "    gl_FragColor = texture2D(inputImageTexture, textureCoordinate);\n"
            + "}";
    private static final String[] FRAME_SAMPLERS = {
            "inputImageTextureY", "inputImageTextureUV", "inputImageTextureV"};

    private final String vertexShader;
    private final String fragmentShader;
    private final LinkedList<Runnable> runOnDraw = new LinkedList<>();
    private int program;
    private int positionLocation;
    private int textureCoordinateLocation;
    private int inputTextureLocation;
    private final int[] frameSamplerLocations = new int[FRAME_SAMPLERS.length];
    private boolean initialized;
    protected int outputWidth;
    protected int outputHeight;

    public GpuFilter() {
        this(NO_FILTER_VERTEX_SHADER, NO_FILTER_FRAGMENT_SHADER);
    }

    public GpuFilter(String vertexShader, String fragmentShader) {
        this.vertexShader = vertexShader;
        this.fragmentShader = fragmentShader;
    }

    public final void init() {
        onInit();
        initialized = true;
        onInitialized();
    }

    public void onInit() {
        program = ShaderHelper.createProgram(vertexShader, fragmentShader);
        positionLocation = GLES20.glGetAttribLocation(program, "position");
        textureCoordinateLocation = GLES20.glGetAttribLocation(program, "inputTextureCoordinate");
        inputTextureLocation = GLES20.glGetUniformLocation(program, "inputImageTexture");
        for (int i = 0; i < FRAME_SAMPLERS.length; i++) {
            frameSamplerLocations[i] = GLES20.glGetUniformLocation(program, FRAME_SAMPLERS[i]);
        }
    }

    public void onInitialized() {
    }

    public void onOutputSizeChanged(int width, int height) {
        outputWidth = width;
        outputHeight = height;
    }

    public boolean isInitialized() {
        return initialized;
    }

    public int getProgram() {
        return program;
    }

    public void destroy() {
        initialized = false;
        GLES20.glDeleteProgram(program);
        onDestroy();
    }

    protected void onDestroy() {
    }

    /** Draws the frame textures through this filter into the bound framebuffer. */
    public void onDraw(int[] textures, FloatBuffer vertexBuffer, FloatBuffer textureBuffer) {
        GLES20.glUseProgram(program);
        runPendingOnDrawTasks();
        if (!initialized) {
            return;
        }
        vertexBuffer.position(0);
        GLES20.glVertexAttribPointer(positionLocation, 2, GLES20.GL_FLOAT, false, 0, vertexBuffer);
        GLES20.glEnableVertexAttribArray(positionLocation);
        textureBuffer.position(0);
        GLES20.glVertexAttribPointer(textureCoordinateLocation, 2, GLES20.GL_FLOAT, false, 0, textureBuffer);
        GLES20.glEnableVertexAttribArray(textureCoordinateLocation);
        for (int i = 0; i < textures.length && i < FRAME_SAMPLERS.length; i++) {
            if (textures[i] < 0) {
                continue; // -1: no such plane (the V slot of a semi-planar frame)
            }
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0 + i);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textures[i]);
            if (frameSamplerLocations[i] >= 0) {
                GLES20.glUniform1i(frameSamplerLocations[i], i);
            }
        }
        if (inputTextureLocation >= 0) {
            GLES20.glUniform1i(inputTextureLocation, 0);
        }
        onDrawArraysPre(textures, vertexBuffer, textureBuffer);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        GLES20.glDisableVertexAttribArray(positionLocation);
        GLES20.glDisableVertexAttribArray(textureCoordinateLocation);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
    }

    /** Runs with the program in use, just before the draw call. */
    protected void onDrawArraysPre(int[] textures, FloatBuffer vertexBuffer, FloatBuffer textureBuffer) {
    }

    protected void runOnDraw(Runnable runnable) {
        synchronized (runOnDraw) {
            runOnDraw.addLast(runnable);
        }
    }

    private void runPendingOnDrawTasks() {
        synchronized (runOnDraw) {
            while (!runOnDraw.isEmpty()) {
                runOnDraw.removeFirst().run();
            }
        }
    }

    /** Sets a float uniform on the next draw, when this program is current. */
    protected void setUniformFloat(final int location, final float value) {
        runOnDraw(new Runnable() {
            @Override
            public void run() {
                GLES20.glUniform1f(location, value);
            }
        });
    }

    protected void setUniformFloats(final int location, final float[] values) {
        runOnDraw(new Runnable() {
            @Override
            public void run() {
                GLES20.glUniform1fv(location, values.length, FloatBuffer.wrap(values));
            }
        });
    }
}

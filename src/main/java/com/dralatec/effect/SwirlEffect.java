/*
 * Shader effect that passes an angle, radius and center to its program and animates the radius on
 * each draw. Each draw moves the radius by 0.02 and reverses direction at 0 and at 1. The
 * constructor looks up the three uniform locations and starts with radius 0.5, angle 0.8 and
 * center (0.5, 0.5). The setters change these values between draws.
 */
package com.dralatec.effect;

import android.content.Context;
import android.graphics.PointF;
import android.opengl.GLES20;

import com.dralatec.videofx.gl.GlUtil;
import com.dralatec.videofx.gl.ShaderProgram;

import java.nio.FloatBuffer;

public class SwirlEffect extends ShaderProgram {
    private int angleLoc;
    private int radiusLoc;
    private int centerLoc;

    private float angle;
    private float radius;
    /**
     * setSwirl keeps the PointF it is given, so setCenter changes that same object.
     */
    private PointF center;

    /**
     * Direction of the radius animation. Only draw flips it.
     */
    private boolean growing = true;

    public SwirlEffect(Context context) {
        super(context, TextureType.TEXTURE_EXT_SWIRL);
        angleLoc = GLES20.glGetUniformLocation(getProgramHandle(), "angle");
        GlUtil.checkLocation(angleLoc, "angle");

        radiusLoc = GLES20.glGetUniformLocation(getProgramHandle(), "radius");
        GlUtil.checkLocation(radiusLoc, "radius");

        centerLoc = GLES20.glGetUniformLocation(getProgramHandle(), "center");
        GlUtil.checkLocation(centerLoc, "center");

        setSwirl(0.50f, 0.80f, new PointF(0.5f, 0.5f));
    }

    public void setSwirl(float radius, float angle, PointF center) {
        this.radius = radius;
        this.angle = angle;
        this.center = center;
    }

    public void setCenter(float x, float y) {
        center.set(x, y);
    }

    /**
     * An out-of-range value is clamped on the next draw.
     */
    public void setRadius(float radius) {
        this.radius = radius;
    }

    @Override
    public void draw(float[] mvpMatrix,
                     FloatBuffer vertexBuffer, int vertexOffset, int vertexCount,
                     int coordsPerVertex, int vertexStride, float[] texMatrix, FloatBuffer texBuffer,
                     int texOffset, int texStride) {
        // Clamping happens before the step, so the value sent can pass a bound by up to 0.02. At
        // 0.99 the value grows to 1.01. The next draw clamps it to 1, turns it down and sends
        // 0.98.
        if (radius >= 1) {
            radius = 1;
            growing = false;
        }
        if (radius <= 0) {
            radius = 0;
            growing = true;
        }
        if (growing) {
            radius += 0.02f;
        } else {
            radius -= 0.02f;
        }

        GLES20.glUseProgram(getProgramHandle());
        GlUtil.checkGlError("glUseProgram");

        setFloat(angleLoc, angle);
        setFloat(radiusLoc, radius);
        setPoint(centerLoc, center);

        super.draw(mvpMatrix, vertexBuffer, vertexOffset,
                vertexCount, coordsPerVertex, vertexStride, texMatrix, texBuffer, texOffset, texStride);
    }
}

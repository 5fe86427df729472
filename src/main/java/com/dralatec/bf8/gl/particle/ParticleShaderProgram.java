/*
 * Builds the particle shader program from two raw resources through ShaderProgram, which supplies
 * the program handle. Every uniform and attribute location is looked up once in the constructor.
 * Each draw then uploads the matrix, the elapsed time and the texture through setUniforms. The
 * getters expose the attribute locations so vertex arrays can be bound to them. The constructor
 * calls GLES20, so it must run on a thread with a current GL context.
 */
package com.dralatec.bf8.gl.particle;

import android.content.Context;
import android.opengl.GLES20;

import com.dralatec.bf8.R;

public class ParticleShaderProgram extends ShaderProgram {
    //Uniform location
    private final int uMatrixLocation;
    private final int uTimeLocation;
    private final int uTextureUnitLocation;

    //Attribute location
    private final int aPositionLocation;
    private final int aColorLocation;
    private final int aDirectionVectorLocation;
    private final int aParticleStartTimeLocation;

    public ParticleShaderProgram(Context context) {
        super(context, R.raw.particle_vertex_shader, R.raw.particle_fragment_shader);

        //Retrieve uniform location from the shader program
        uMatrixLocation = GLES20.glGetUniformLocation(program, "u_Matrix");
        uTimeLocation = GLES20.glGetUniformLocation(program, "u_Time");

        uTextureUnitLocation = GLES20.glGetUniformLocation(program, "u_TextureUnit");

        //Retrieve attribute location
        aPositionLocation = GLES20.glGetAttribLocation(program, "a_Position");
        aColorLocation = GLES20.glGetAttribLocation(program, "a_Color");
        aDirectionVectorLocation = GLES20.glGetAttribLocation(program, "a_DirectionVector");
        aParticleStartTimeLocation = GLES20.glGetAttribLocation(program, "a_ParticleStartTime");
    }

    /**
     * glUniform calls apply to the program currently in use, so this program must be active before
     * this method is called.
     */
    public void setUniforms(float[] matrix, float elapsedTime, int textureId) {
        GLES20.glUniformMatrix4fv(uMatrixLocation, 1, false, matrix, 0);
        GLES20.glUniform1f(uTimeLocation, elapsedTime);

        // The texture goes on unit 0 and the sampler uniform is set to 0 to match; changing the
        // unit means changing both calls.
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        //Bind the texture to unit 0
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);

        GLES20.glUniform1i(uTextureUnitLocation, 0);
    }

    public int getPositionAttributeLocation() {
        return aPositionLocation;
    }

    public int getColorAttributeLocation() {
        return aColorLocation;
    }

    public int getDirectionVectorAttributeLocation() {
        return aDirectionVectorLocation;
    }

    public int getParticleStartTimeAttributeLocation() {
        return aParticleStartTimeLocation;
    }

}

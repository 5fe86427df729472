// Each point sprite takes its shape from the texture and its colour from the particle; it fades
// out as it ages.
precision mediump float;

uniform sampler2D u_TextureUnit;

varying vec3 v_Color;
varying float v_ElapsedTime;

void main()
{
    float fade = max(0.0, 1.0 - v_ElapsedTime / 10.0);
    gl_FragColor = vec4(v_Color * fade, 1.0) * texture2D(u_TextureUnit, gl_PointCoord);
}

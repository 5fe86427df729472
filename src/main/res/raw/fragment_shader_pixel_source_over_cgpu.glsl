precision highp float;
// Mosaic over up to MAX_POINTS rectangles given as arrays (normalised x, y, width, height); the
// frame inside each one is sampled at the centre of pixel-sized blocks.
#define MAX_POINTS 60
varying highp vec2 textureCoordinate;
uniform sampler2D inputImageTexture;
uniform sampler2D inputImageTexture2;
uniform float pixel;
uniform float pixelWidthFactor[MAX_POINTS];
uniform float pixelHeightFactor[MAX_POINTS];
uniform float pixelPosX[MAX_POINTS];
uniform float pixelPosY[MAX_POINTS];

void main()
{
    vec2 uv = textureCoordinate;
    for (int i = 0; i < MAX_POINTS; i++) {
        if (pixelWidthFactor[i] > 0.0 && pixelHeightFactor[i] > 0.0
                && uv.x >= pixelPosX[i] && uv.x <= pixelPosX[i] + pixelWidthFactor[i]
                && uv.y >= pixelPosY[i] && uv.y <= pixelPosY[i] + pixelHeightFactor[i]) {
            float size = max(pixel, 0.001);
            uv = (floor(textureCoordinate / size) + 0.5) * size;
        }
    }
    vec4 frame = texture2D(inputImageTexture, uv);
    vec4 over = texture2D(inputImageTexture2, textureCoordinate);
    gl_FragColor = over + frame * (1.0 - over.a);
}

precision highp float;
// Mosaic over five rectangles held in scalar uniforms (normalised x, y, width, height; slots with
// zero size are off), then the overlay inputImageTexture2 is laid over the result (source over).
// The frame comes as YUV textures and is turned into RGB here (BT.601, video range).
varying highp vec2 textureCoordinate;
uniform sampler2D inputImageTextureY;
uniform sampler2D inputImageTextureUV;
uniform sampler2D inputImageTextureV;
uniform sampler2D inputImageTexture2;
uniform float pixelWidthFactor0;
uniform float pixelHeightFactor0;
uniform float pixelPosX0;
uniform float pixelPosY0;
uniform float pixelWidthFactor1;
uniform float pixelHeightFactor1;
uniform float pixelPosX1;
uniform float pixelPosY1;
uniform float pixelWidthFactor2;
uniform float pixelHeightFactor2;
uniform float pixelPosX2;
uniform float pixelPosY2;
uniform float pixelWidthFactor3;
uniform float pixelHeightFactor3;
uniform float pixelPosX3;
uniform float pixelPosY3;
uniform float pixelWidthFactor4;
uniform float pixelHeightFactor4;
uniform float pixelPosX4;
uniform float pixelPosY4;

const float blockSize = 0.02;

bool inside(vec2 p, float x, float y, float w, float h)
{
    return w > 0.0 && h > 0.0 && p.x >= x && p.x <= x + w && p.y >= y && p.y <= y + h;
}

vec3 rgbAt(vec2 p)
{
    // Planar: U and V come in textures of their own.
    float y = (texture2D(inputImageTextureY, p).r - 16.0 / 255.0) * 1.164;
    float u = texture2D(inputImageTextureUV, p).r - 0.5;
    float v = texture2D(inputImageTextureV, p).r - 0.5;
    return vec3(y + 1.596 * v, y - 0.392 * u - 0.813 * v, y + 2.017 * u);
}

void main()
{
    vec2 p = textureCoordinate;
    if (inside(p, pixelPosX0, pixelPosY0, pixelWidthFactor0, pixelHeightFactor0)
            || inside(p, pixelPosX1, pixelPosY1, pixelWidthFactor1, pixelHeightFactor1)
            || inside(p, pixelPosX2, pixelPosY2, pixelWidthFactor2, pixelHeightFactor2)
            || inside(p, pixelPosX3, pixelPosY3, pixelWidthFactor3, pixelHeightFactor3)
            || inside(p, pixelPosX4, pixelPosY4, pixelWidthFactor4, pixelHeightFactor4)) {
        p = (floor(p / blockSize) + 0.5) * blockSize;
    }
    vec4 frame = vec4(rgbAt(p), 1.0);
    vec4 over = texture2D(inputImageTexture2, textureCoordinate);
    gl_FragColor = over + frame * (1.0 - over.a);
}

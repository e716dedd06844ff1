precision mediump float;
varying highp vec2 textureCoordinate;
uniform sampler2D inputImageTexture;
uniform float intensity;

void main()
{
    vec2 uv = textureCoordinate;
    vec2 warp = vec2(sin(uv.y * 40.0 + uv.x * 13.0), cos(uv.x * 37.0 + uv.y * 11.0)) * 0.008 * intensity;
    gl_FragColor = texture2D(inputImageTexture, uv + warp);
}

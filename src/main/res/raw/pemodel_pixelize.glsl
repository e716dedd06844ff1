precision mediump float;
varying highp vec2 textureCoordinate;
uniform sampler2D inputImageTexture;
uniform float intensity;
uniform vec3 iResolution;

void main()
{
    float block = 4.0 + 20.0 * intensity;
    vec2 cell = block / max(iResolution.xy, vec2(1.0));
    vec2 uv = (floor(textureCoordinate / cell) + 0.5) * cell;
    gl_FragColor = texture2D(inputImageTexture, uv);
}

precision mediump float;
varying highp vec2 textureCoordinate;
uniform sampler2D inputImageTexture;
uniform float strength;
uniform float intensity;
uniform float ratio;
uniform vec3 iResolution;

void main()
{
    vec2 uv = textureCoordinate;
    vec4 color = texture2D(inputImageTexture, uv);
    vec3 c = color.rgb;
    vec3 r;
    float size = max(ratio, 0.002);
    r = texture2D(inputImageTexture, (floor(uv / size) + 0.5) * size).rgb;
    gl_FragColor = vec4(mix(c, clamp(r, 0.0, 1.0), 1.0), color.a);
}

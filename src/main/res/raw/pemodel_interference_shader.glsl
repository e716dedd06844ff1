precision mediump float;
varying highp vec2 textureCoordinate;
uniform sampler2D inputImageTexture;
uniform float strength;
uniform float intensity;

void main()
{
    vec2 uv = textureCoordinate;
    vec4 color = texture2D(inputImageTexture, uv);
    vec3 c = color.rgb;
    vec3 r;
    float line = 0.5 + 0.5 * sin(uv.y * 600.0);
    r = c * (0.8 + 0.2 * line) + vec3(0.0, 0.03 * line, 0.05 * (1.0 - line));
    gl_FragColor = vec4(mix(c, clamp(r, 0.0, 1.0), strength), color.a);
}

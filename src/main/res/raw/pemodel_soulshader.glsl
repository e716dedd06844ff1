precision mediump float;
varying highp vec2 textureCoordinate;
uniform sampler2D inputImageTexture;
uniform float strength;
uniform float intensity;
uniform float time;

void main()
{
    vec2 uv = textureCoordinate;
    vec4 color = texture2D(inputImageTexture, uv);
    vec3 c = color.rgb;
    vec3 r;
    float scale = 1.0 + 0.3 * fract(time);
    vec3 soul = texture2D(inputImageTexture, (uv - 0.5) / scale + 0.5).rgb;
    r = mix(c, soul, 0.4 * (1.0 - fract(time)));
    gl_FragColor = vec4(mix(c, clamp(r, 0.0, 1.0), 1.0), color.a);
}

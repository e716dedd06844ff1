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
    vec2 jitter = vec2(fract(sin(dot(uv, vec2(12.9898, 78.233))) * 43758.5453), fract(sin(dot(uv, vec2(39.346, 11.135))) * 24634.6345)) - 0.5;
    r = texture2D(inputImageTexture, uv + jitter * 0.012).rgb;
    gl_FragColor = vec4(mix(c, clamp(r, 0.0, 1.0), strength), color.a);
}

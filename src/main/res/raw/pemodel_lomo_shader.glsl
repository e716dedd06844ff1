precision mediump float;
varying highp vec2 textureCoordinate;
uniform sampler2D inputImageTexture;
uniform float strength;
uniform float intensity;
uniform sampler2D inputImageTexture2;
uniform sampler2D inputImageTexture3;

void main()
{
    vec2 uv = textureCoordinate;
    vec4 color = texture2D(inputImageTexture, uv);
    vec3 c = color.rgb;
    vec3 r;
    float vignette = 1.0 - smoothstep(0.35, 0.8, distance(uv, vec2(0.5)));
    r = clamp((c - 0.5) * 1.3 + 0.5, 0.0, 1.0) * vignette * mix(vec3(1.0), texture2D(inputImageTexture2, uv).rgb, 0.15);
    gl_FragColor = vec4(mix(c, clamp(r, 0.0, 1.0), strength), color.a);
}

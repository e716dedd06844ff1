precision mediump float;
varying highp vec2 textureCoordinate;
uniform sampler2D inputImageTexture;
uniform float strength;
uniform float intensity;
uniform float ratio;

void main()
{
    vec2 uv = textureCoordinate;
    vec4 color = texture2D(inputImageTexture, uv);
    vec3 c = color.rgb;
    vec3 r;
    vec3 shifted = vec3(texture2D(inputImageTexture, uv + vec2(ratio, 0.0)).r, texture2D(inputImageTexture, uv - vec2(ratio, 0.0)).g, texture2D(inputImageTexture, uv + vec2(0.0, ratio)).b);
    r = mix(c, shifted, vec3(1.0, 1.0, 1.0));
    gl_FragColor = vec4(mix(c, clamp(r, 0.0, 1.0), 1.0), color.a);
}

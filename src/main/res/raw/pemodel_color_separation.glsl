precision mediump float;
varying highp vec2 textureCoordinate;
uniform sampler2D inputImageTexture;
uniform float strength;
uniform float intensity;
uniform vec3 iResolution;
uniform float iTime;

void main()
{
    vec2 uv = textureCoordinate;
    vec4 color = texture2D(inputImageTexture, uv);
    vec3 c = color.rgb;
    vec3 r;
    float shift = sin(iTime) * 0.02;
    r = vec3(texture2D(inputImageTexture, uv + vec2(shift, 0.0)).r, c.g, texture2D(inputImageTexture, uv - vec2(shift, 0.0)).b);
    gl_FragColor = vec4(mix(c, clamp(r, 0.0, 1.0), 1.0), color.a);
}

precision mediump float;
varying highp vec2 textureCoordinate;
uniform sampler2D inputImageTexture;
uniform float strength;
uniform float intensity;
uniform sampler2D inputImageTexture2;

void main()
{
    vec2 uv = textureCoordinate;
    vec4 color = texture2D(inputImageTexture, uv);
    vec3 c = color.rgb;
    vec3 r;
    r = vec3(texture2D(inputImageTexture2, vec2(c.r, 0.5)).r, texture2D(inputImageTexture2, vec2(c.g, 0.5)).g, texture2D(inputImageTexture2, vec2(c.b, 0.5)).b) * 0.3 + c * vec3(0.78, 0.75, 0.6);
    gl_FragColor = vec4(mix(c, clamp(r, 0.0, 1.0), strength), color.a);
}

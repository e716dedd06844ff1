precision mediump float;
varying highp vec2 textureCoordinate;
uniform sampler2D inputImageTexture;
uniform float strength;
uniform float intensity;
uniform vec3 iResolution;

void main()
{
    vec2 uv = textureCoordinate;
    vec4 color = texture2D(inputImageTexture, uv);
    vec3 c = color.rgb;
    vec3 r;
    float g = dot(c, vec3(0.299, 0.587, 0.114));
    vec3 cold = vec3(0.0, 0.0, 1.0);
    vec3 mid = vec3(1.0, 1.0, 0.0);
    vec3 hot = vec3(1.0, 0.0, 0.0);
    r = g < 0.5 ? mix(cold, mid, g * 2.0) : mix(mid, hot, (g - 0.5) * 2.0);
    gl_FragColor = vec4(mix(c, clamp(r, 0.0, 1.0), intensity), color.a);
}

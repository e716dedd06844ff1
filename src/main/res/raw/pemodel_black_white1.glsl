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
    float g = dot(c, vec3(0.299, 0.587, 0.114));
    r = vec3(clamp((g - 0.5) * 1.4 + 0.5, 0.0, 1.0));
    gl_FragColor = vec4(mix(c, clamp(r, 0.0, 1.0), intensity), color.a);
}

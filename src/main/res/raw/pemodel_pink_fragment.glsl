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
    r = c * vec3(1.05, 0.9, 0.95) + vec3(0.08, 0.02, 0.05);
    gl_FragColor = vec4(mix(c, clamp(r, 0.0, 1.0), intensity), color.a);
}

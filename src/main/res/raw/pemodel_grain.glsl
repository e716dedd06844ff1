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
    float noise = fract(sin(dot(uv * iResolution.xy, vec2(12.9898, 78.233))) * 43758.5453) - 0.5;
    r = c + vec3(noise * 0.5);
    gl_FragColor = vec4(mix(c, clamp(r, 0.0, 1.0), strength), color.a);
}

precision mediump float;
varying highp vec2 textureCoordinate;
uniform sampler2D inputImageTexture;
uniform float strength;
uniform float intensity;
uniform float ratio;
uniform vec4 iMouse;
uniform vec3 iResolution;

void main()
{
    vec2 uv = textureCoordinate;
    vec4 color = texture2D(inputImageTexture, uv);
    vec3 c = color.rgb;
    vec3 r;
    vec2 p = uv - 0.5;
    float dist = length(p);
    float angle = ratio * 6.0 * (1.0 - smoothstep(0.0, 0.5, dist));
    float s = sin(angle);
    float co = cos(angle);
    r = texture2D(inputImageTexture, vec2(p.x * co - p.y * s, p.x * s + p.y * co) + 0.5).rgb;
    gl_FragColor = vec4(mix(c, clamp(r, 0.0, 1.0), 1.0), color.a);
}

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
    vec2 grid = vec2(40.0, 40.0);
    vec2 p = uv * grid;
    vec2 cell = floor(p);
    vec2 f = fract(p);
    vec2 center = (cell + (f.x > f.y ? vec2(0.66, 0.33) : vec2(0.33, 0.66))) / grid;
    r = texture2D(inputImageTexture, center).rgb;
    gl_FragColor = vec4(mix(c, clamp(r, 0.0, 1.0), intensity), color.a);
}

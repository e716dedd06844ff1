precision mediump float;
varying highp vec2 textureCoordinate;
uniform sampler2D inputImageTexture;
uniform float strength;
uniform float intensity;
uniform float grides;

void main()
{
    vec2 uv = textureCoordinate;
    vec4 color = texture2D(inputImageTexture, uv);
    vec3 c = color.rgb;
    vec3 r;
    vec2 g = fract(uv / max(grides, 0.001));
    r = c * (1.0 - 0.6 * (step(g.x, 0.08) + step(g.y, 0.08)));
    gl_FragColor = vec4(mix(c, clamp(r, 0.0, 1.0), 1.0), color.a);
}

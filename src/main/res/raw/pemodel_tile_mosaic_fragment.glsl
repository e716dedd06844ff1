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
    vec2 tile = 16.0 / max(iResolution.xy, vec2(1.0));
    vec2 cell = floor(uv / tile);
    vec2 local = fract(uv / tile);
    r = texture2D(inputImageTexture, (cell + 0.5) * tile).rgb * (0.85 + 0.15 * step(0.08, min(local.x, local.y)));
    gl_FragColor = vec4(mix(c, clamp(r, 0.0, 1.0), intensity), color.a);
}

precision mediump float;
varying highp vec2 textureCoordinate;
uniform sampler2D inputImageTexture;
uniform float strength;
uniform float intensity;
uniform vec3 iResolution;
uniform float iTime;
uniform float offset;

void main()
{
    vec2 uv = textureCoordinate;
    vec4 color = texture2D(inputImageTexture, uv);
    vec3 c = color.rgb;
    vec3 r;
    vec2 d = 1.5 / max(iResolution.xy, vec2(1.0));
    float gx = dot(texture2D(inputImageTexture, uv + vec2(d.x, 0.0)).rgb - texture2D(inputImageTexture, uv - vec2(d.x, 0.0)).rgb, vec3(0.333));
    float gy = dot(texture2D(inputImageTexture, uv + vec2(0.0, d.y)).rgb - texture2D(inputImageTexture, uv - vec2(0.0, d.y)).rgb, vec3(0.333));
    float edge = clamp(length(vec2(gx, gy)) * 5.0, 0.0, 1.0);
    r = c + edge * vec3(0.4, 0.8, 1.0) * sin(iTime);
    gl_FragColor = vec4(mix(c, clamp(r, 0.0, 1.0), 1.0), color.a);
}

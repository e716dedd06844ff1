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
    vec2 d = vec2(0.002, 0.002);
    float g = dot(c, vec3(0.299, 0.587, 0.114));
    float gx = dot(texture2D(inputImageTexture, uv + vec2(d.x, 0.0)).rgb, vec3(0.333)) - dot(texture2D(inputImageTexture, uv - vec2(d.x, 0.0)).rgb, vec3(0.333));
    float gy = dot(texture2D(inputImageTexture, uv + vec2(0.0, d.y)).rgb, vec3(0.333)) - dot(texture2D(inputImageTexture, uv - vec2(0.0, d.y)).rgb, vec3(0.333));
    r = vec3(1.0 - clamp(length(vec2(gx, gy)) * 6.0 + (1.0 - g) * 0.3, 0.0, 1.0));
    gl_FragColor = vec4(mix(c, clamp(r, 0.0, 1.0), strength), color.a);
}

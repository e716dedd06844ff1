precision mediump float;
varying highp vec2 textureCoordinate;
uniform sampler2D inputImageTexture;
uniform float strength;
uniform float intensity;
uniform vec2 singleStepOffset;

void main()
{
    vec2 uv = textureCoordinate;
    vec4 color = texture2D(inputImageTexture, uv);
    vec3 c = color.rgb;
    vec3 r;
    vec2 d = max(singleStepOffset, vec2(0.001));
    float gx = dot(texture2D(inputImageTexture, uv + vec2(d.x, 0.0)).rgb - texture2D(inputImageTexture, uv - vec2(d.x, 0.0)).rgb, vec3(0.333));
    float gy = dot(texture2D(inputImageTexture, uv + vec2(0.0, d.y)).rgb - texture2D(inputImageTexture, uv - vec2(0.0, d.y)).rgb, vec3(0.333));
    r = vec3(1.0 - clamp(length(vec2(gx, gy)) * 4.0, 0.0, 1.0));
    gl_FragColor = vec4(mix(c, clamp(r, 0.0, 1.0), intensity), color.a);
}

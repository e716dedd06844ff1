precision mediump float;
varying highp vec2 textureCoordinate;
uniform sampler2D inputImageTexture;
uniform float strength;
uniform float intensity;
uniform int blurFactor;
uniform float blurFactor1;
uniform float blurFactor2;
uniform vec4 iMouse;
uniform vec3 iResolution;
uniform float mouseSize;

void main()
{
    vec2 uv = textureCoordinate;
    vec4 color = texture2D(inputImageTexture, uv);
    vec3 c = color.rgb;
    vec3 r;
    vec2 center = iMouse.xy / max(iResolution.xy, vec2(1.0));
    float d = distance(uv, center);
    float amount = smoothstep(mouseSize * 0.3, mouseSize * 0.6, d) * blurFactor1 * 0.01;
    vec3 sum = c;
    sum += texture2D(inputImageTexture, uv + vec2(amount, 0.0)).rgb;
    sum += texture2D(inputImageTexture, uv - vec2(amount, 0.0)).rgb;
    sum += texture2D(inputImageTexture, uv + vec2(0.0, amount)).rgb;
    sum += texture2D(inputImageTexture, uv - vec2(0.0, amount)).rgb;
    r = blurFactor > 0 ? sum / 5.0 : c;
    gl_FragColor = vec4(mix(c, clamp(r, 0.0, 1.0), 1.0), color.a);
}

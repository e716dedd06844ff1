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
    vec2 dir = (uv - center) * blurFactor1 * 0.02;
    vec3 sum = vec3(0.0);
    for (int i = 0; i < 6; i++) {
        sum += texture2D(inputImageTexture, uv - dir * float(i) / 6.0).rgb;
    }
    r = blurFactor > 0 ? sum / 6.0 : c;
    gl_FragColor = vec4(mix(c, clamp(r, 0.0, 1.0), 1.0), color.a);
}

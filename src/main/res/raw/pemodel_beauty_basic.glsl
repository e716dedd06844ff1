precision mediump float;
varying highp vec2 textureCoordinate;
uniform sampler2D inputImageTexture;
uniform float strength;
uniform float intensity;
uniform vec2 singleStepOffset;
uniform int params;

void main()
{
    vec2 uv = textureCoordinate;
    vec4 color = texture2D(inputImageTexture, uv);
    vec3 c = color.rgb;
    vec3 r;
    vec3 sum = c;
    float level = float(params);
    for (int i = 1; i <= 2; i++) {
        vec2 offs = singleStepOffset * float(i) * level * 0.5;
        sum += texture2D(inputImageTexture, uv + vec2(offs.x, 0.0)).rgb;
        sum += texture2D(inputImageTexture, uv - vec2(offs.x, 0.0)).rgb;
        sum += texture2D(inputImageTexture, uv + vec2(0.0, offs.y)).rgb;
        sum += texture2D(inputImageTexture, uv - vec2(0.0, offs.y)).rgb;
    }
    r = sum / 9.0 + vec3(0.03);
    gl_FragColor = vec4(mix(c, clamp(r, 0.0, 1.0), intensity), color.a);
}

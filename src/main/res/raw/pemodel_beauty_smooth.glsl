precision mediump float;
varying highp vec2 textureCoordinate;
uniform sampler2D inputImageTexture;
uniform float strength;
uniform float intensity;
uniform float texelWidthOffset;
uniform float texelHeightOffset;

void main()
{
    vec2 uv = textureCoordinate;
    vec4 color = texture2D(inputImageTexture, uv);
    vec3 c = color.rgb;
    vec3 r;
    vec2 offs = vec2(texelWidthOffset, texelHeightOffset) * 2.0;
    vec3 sum = c * 0.4;
    sum += texture2D(inputImageTexture, uv + offs).rgb * 0.15;
    sum += texture2D(inputImageTexture, uv - offs).rgb * 0.15;
    sum += texture2D(inputImageTexture, uv + offs * 2.0).rgb * 0.15;
    sum += texture2D(inputImageTexture, uv - offs * 2.0).rgb * 0.15;
    r = sum;
    gl_FragColor = vec4(mix(c, clamp(r, 0.0, 1.0), intensity), color.a);
}

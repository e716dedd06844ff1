precision mediump float;
varying highp vec2 textureCoordinate;
uniform sampler2D inputImageTexture;
uniform float intensity;
uniform sampler2D inputImageTexture2;
uniform sampler2D inputImageTexture3;
uniform sampler2D inputImageTexture4;

void main()
{
    vec4 color = texture2D(inputImageTexture, textureCoordinate);
    vec3 glow = texture2D(inputImageTexture2, textureCoordinate).rgb;
    vec3 lifted = 1.0 - (1.0 - color.rgb) * (1.0 - glow * 0.5);
    vec3 warm = lifted * mix(vec3(1.0), texture2D(inputImageTexture3, textureCoordinate).rgb, 0.2);
    vec3 result = mix(warm, warm * texture2D(inputImageTexture4, textureCoordinate).rgb, 0.1);
    gl_FragColor = vec4(mix(color.rgb, result, intensity), color.a);
}

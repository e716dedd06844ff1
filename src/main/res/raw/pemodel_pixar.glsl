precision mediump float;
varying highp vec2 textureCoordinate;
uniform sampler2D inputImageTexture;
uniform float intensity;
uniform sampler2D inputImageTexture2;

void main()
{
    vec4 color = texture2D(inputImageTexture, textureCoordinate);
    vec3 tone = texture2D(inputImageTexture2, textureCoordinate).rgb;
    vec3 blended = mix(2.0 * color.rgb * tone, 1.0 - 2.0 * (1.0 - color.rgb) * (1.0 - tone), step(0.5, color.rgb));
    gl_FragColor = vec4(mix(color.rgb, blended, intensity), color.a);
}

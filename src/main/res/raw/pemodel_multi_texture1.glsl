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
    vec3 t1 = (texture2D(inputImageTexture2, textureCoordinate).rgb + texture2D(inputImageTexture3, textureCoordinate).rgb + texture2D(inputImageTexture4, textureCoordinate).rgb) / 3.0;
    vec3 blended = color.rgb * t1;
    gl_FragColor = vec4(mix(color.rgb, blended, intensity), color.a);
}

precision mediump float;
varying highp vec2 textureCoordinate;
uniform sampler2D inputImageTexture;
uniform float intensity;
uniform vec3 iResolution;

void main()
{
    vec2 step = 1.5 / max(iResolution.xy, vec2(1.0));
    vec4 color = texture2D(inputImageTexture, textureCoordinate);
    vec3 before = texture2D(inputImageTexture, textureCoordinate - step).rgb;
    vec3 after = texture2D(inputImageTexture, textureCoordinate + step).rgb;
    float relief = dot(after - before, vec3(0.299, 0.587, 0.114)) + 0.5;
    gl_FragColor = vec4(mix(color.rgb, vec3(relief), intensity), color.a);
}

precision mediump float;
varying highp vec2 textureCoordinate;
uniform sampler2D inputImageTexture;
uniform float strength;
uniform float intensity;
uniform vec2 singleStepOffset;
uniform vec4 params;

void main()
{
    vec2 uv = textureCoordinate;
    vec4 color = texture2D(inputImageTexture, uv);
    vec3 c = color.rgb;
    vec3 r;
    vec3 sum = c;
    sum += texture2D(inputImageTexture, uv + singleStepOffset * vec2(1.0, 0.0)).rgb;
    sum += texture2D(inputImageTexture, uv - singleStepOffset * vec2(1.0, 0.0)).rgb;
    sum += texture2D(inputImageTexture, uv + singleStepOffset * vec2(0.0, 1.0)).rgb;
    sum += texture2D(inputImageTexture, uv - singleStepOffset * vec2(0.0, 1.0)).rgb;
    vec3 blurred = sum / 5.0;
    float detail = clamp(params.x + params.y * abs(dot(c, vec3(0.299, 0.587, 0.114)) - dot(blurred, vec3(0.299, 0.587, 0.114))) * 4.0, 0.0, 1.0);
    r = mix(blurred, c, detail * (1.0 - params.z * 0.5)) + vec3(params.w * 0.06);
    gl_FragColor = vec4(mix(c, clamp(r, 0.0, 1.0), intensity), color.a);
}

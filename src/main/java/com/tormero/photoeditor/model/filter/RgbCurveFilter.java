/*
 * Applies tone curves in a fragment shader. The constructor samples four ColorAdjustHelper lookup
 * tables (master, red, green, blue) into 128-entry arrays, onInit finds the four uniform arrays,
 * and onDrawArraysPre uploads all four before every draw. Each channel goes through the master
 * curve first and then its own channel's curve. The getters return the live arrays, so values
 * written into them reach the shader on the next draw.
 */
package com.tormero.photoeditor.model.filter;

import android.opengl.GLES20;

import com.tormero.photoeditor.model.filter.base.Filter;
import com.tormero.photoeditor.view.editor.curve.ChannelType;
import com.tormero.photoeditor.view.editor.curve.ColorAdjustHelper;

/**
 * 描述： RGB曲线
 */
public class RgbCurveFilter extends Filter {
    /**
     * Values are on a 0 to 255 scale, since the shader divides each lookup by 255.0. The shader
     * indexes with int(c * 255 / 2): a channel of 1.0 reads entry 127 and 0.5 reads entry 63
     * (63.75 truncated), so entry i stands for input 2i.
     */
    private float[] rgbLevels = new float[128];
    private float[] redLevels = new float[128];
    private float[] greenLevels = new float[128];
    private float[] blueLevels = new float[128];

    /**
     * Set in onInit; uploadLevels relies on it having run.
     */
    private int wLevelsLocation;
    private int rLevelsLocation;
    private int gLevelsLocation;
    private int bLevelsLocation;

    /**
     * Passes the vertex position through unchanged and hands the texture coordinate on to the
     * fragment shader.
     */
    private static final String VERTEX_SHADER =
            "attribute vec4 position;\n" +
                    "attribute vec4 inputTextureCoordinate;\n" +
                    " \n" +
                    "varying vec2 textureCoordinate;\n" +
                    " \n" +
                    "void main()\n" +
                    "{\n" +
                    "    gl_Position = position;\n" +
                    "    textureCoordinate = inputTextureCoordinate.xy;\n" +
                    "}";

    //白色为主曲线，先经白色曲线，再经红、绿、蓝各自曲线调节
    private static final String FRAGMENT_SHADER =
            "varying highp vec2 textureCoordinate;\n" +
                    "precision highp float;\n" +
                    "uniform sampler2D inputImageTexture;\n" +
                    "\n" +
                    "uniform highp float intensity;\n" +
                    "\n" +
                    "uniform float wColorLevels[128];\n" +
                    "uniform float rColorLevels[128];\n" +
                    "uniform float gColorLevels[128];\n" +
                    "uniform float bColorLevels[128];\n" +
                    "\n" +
                    "void main() {\n" +
                    "\n" +
                    "    highp vec4 textureColor = texture2D(inputImageTexture, textureCoordinate);\n" +
                    "\n" +
                    "    vec4 resultColor;\n" +
                    "\n" +
                    "    //计算出原像素RGB的亮度值\n" +
                    "    int rIndex = int(textureColor.r * 255.0 / 2.0);\n" +
                    "    int gIndex = int(textureColor.g * 255.0 / 2.0);\n" +
                    "    int bIndex = int(textureColor.b * 255.0 / 2.0);\n" +
                    "\n" +
                    "    //经过RGB曲线调节后的颜色分量\n" +
                    "    resultColor.r = wColorLevels[rIndex] / 255.0;\n" +
                    "    resultColor.g = wColorLevels[gIndex] / 255.0;\n" +
                    "    resultColor.b = wColorLevels[bIndex] / 255.0;\n" +
                    "\n" +
                    "    //计算出经过RGB曲线调节后的亮度值\n" +
                    "    rIndex = int(resultColor.r * 255.0 / 2.0);\n" +
                    "    gIndex = int(resultColor.g * 255.0 / 2.0);\n" +
                    "    bIndex = int(resultColor.b * 255.0 / 2.0);\n" +
                    "\n" +
                    "    //经过R曲线调节后的颜色分量\n" +
                    "    resultColor.r = rColorLevels[rIndex] / 255.0;\n" +
                    "    //经过G曲线调节后的颜色分量\n" +
                    "    resultColor.g = gColorLevels[gIndex] / 255.0;\n" +
                    "    //经过B曲线调节后的颜色分量\n" +
                    "    resultColor.b = bColorLevels[bIndex] / 255.0;\n" +
                    "    resultColor.a = textureColor.a;\n" +
                    "    gl_FragColor = resultColor;\n" +
                    "}";

    public RgbCurveFilter() {
        super(VERTEX_SHADER, FRAGMENT_SHADER);

        // One helper per ChannelType, each yielding its own lookup table.
        ColorAdjustHelper mRGBLookupAdjustHelper = new ColorAdjustHelper(ChannelType.RGB);
        ColorAdjustHelper mRLookupAdjustHelper = new ColorAdjustHelper(ChannelType.R);
        ColorAdjustHelper mGLookupAdjustHelper = new ColorAdjustHelper(ChannelType.G);
        ColorAdjustHelper mBLookupAdjustHelper = new ColorAdjustHelper(ChannelType.B);

        mRGBLookupAdjustHelper.updateLookupTable();
        mRLookupAdjustHelper.updateLookupTable();
        mGLookupAdjustHelper.updateLookupTable();
        mBLookupAdjustHelper.updateLookupTable();

        float[] rgbLookupTable = mRGBLookupAdjustHelper.getLookupTable();
        float[] rLookupTable = mRLookupAdjustHelper.getLookupTable();
        float[] gLookupTable = mGLookupAdjustHelper.getLookupTable();
        float[] bLookupTable = mBLookupAdjustHelper.getLookupTable();

        // 每隔一项取样，256 项查找表压缩为 128 级
        for (int i = 0; i < rgbLevels.length; i++) {
            rgbLevels[i] = rgbLookupTable[i * 2];
            redLevels[i] = rLookupTable[i * 2];
            greenLevels[i] = gLookupTable[i * 2];
            blueLevels[i] = bLookupTable[i * 2];
        }
    }

    /**
     * Sends the current contents of all four arrays; called from onDrawArraysPre, so the uniforms
     * are refreshed on every draw.
     */
    public void uploadLevels() {
        setFloatArray(wLevelsLocation, rgbLevels);
        setFloatArray(rLevelsLocation, redLevels);
        setFloatArray(gLevelsLocation, greenLevels);
        setFloatArray(bLevelsLocation, blueLevels);
    }

    public float[] getRgbLevels() {
        return rgbLevels;
    }

    public float[] getRedLevels() {
        return redLevels;
    }

    public float[] getGreenLevels() {
        return greenLevels;
    }

    public float[] getBlueLevels() {
        return blueLevels;
    }

    @Override
    public void onInit() {
        super.onInit();

        // These names must match the uniform arrays in FRAGMENT_SHADER; an unknown name returns
        // -1, and GL ignores uploads to location -1.
        wLevelsLocation = GLES20.glGetUniformLocation(getProgram(), "wColorLevels");
        rLevelsLocation = GLES20.glGetUniformLocation(getProgram(), "rColorLevels");
        gLevelsLocation = GLES20.glGetUniformLocation(getProgram(), "gColorLevels");
        bLevelsLocation = GLES20.glGetUniformLocation(getProgram(), "bColorLevels");
    }

    @Override
    public void onDrawArraysPre() {
        super.onDrawArraysPre();
        uploadLevels();
    }
}

/*
 * Collects makeup intensities, texture names and lip settings and turns them into the makeup
 * engine's parameter map. buildParamMap writes fixed entries first. It then adds the one-tap data
 * array and each texture only when present, and ends with the lip colour and lip mask; booleans go
 * out as 1.0 or 0.0. The engine is fetched from the registry on each getEngine call.
 */
package com.faceunity.a.k.makeup;

import com.faceunity.sdk.controller.BaseController;
import com.faceunity.sdk.controller.makeup.MakeupEngine;
import com.faceunity.sdk.data.ColorValue;
import com.faceunity.sdk.params.BaseParams;
import com.faceunity.sdk.registry.EngineRegistry;

import org.jetbrains.annotations.NotNull;

import java.util.LinkedHashMap;

/**
 * Function:美妆
 */
public final class MakeupParams extends BaseParams {

    protected MakeupParams() {
        super(null);
    }

    // 是否使用美妆一键装扮
    private boolean isUseFix;

    // 美妆一键装扮数据
    @NotNull
    private float[] fixMakeupData = new float[0];

    // 总美妆强度
    private double makeupIntensity;

    // 唇部美妆强度
    private double lipIntensity;

    // 眼线美妆强度
    private double eyeLinerIntensity;

    // 腮红美妆强度
    private double blusherIntensity;

    // 瞳孔美妆强度
    private double pupilIntensity;

    // 眉毛美妆强度
    private double eyeBrowIntensity;

    // 眼影美妆强度
    private double eyeIntensity;

    // 睫毛美妆强度
    private double eyelashIntensity;

    // 唇彩
    private ColorValue lipColor = new ColorValue(0, 0, 0, 0);

    // 口红是否使用蒙版，默认为false
    private boolean lipMask;

    // 眉毛贴图
    private String browTexture;

    // 眼影贴图
    private String eyeTexture;

    // 瞳孔贴图
    private String pupilTexture;

    // 睫毛贴图
    private String eyeLashTexture;

    // 眼线贴图
    private String eyeLinerTexture;

    // 腮红贴图
    private String blusherTexture;

    // 高光贴图
    private String highlightTexture;

    @Override
    public BaseController getEffect() {
        return (BaseController) getEngine();
    }

    @Override
    protected LinkedHashMap<String, Object> buildParamMap() {
        LinkedHashMap<String, Object> paramMap = new LinkedHashMap<>();
        // reverse_alpha is sent as 1.0 on every build; it is not taken from a field.
        paramMap.put("reverse_alpha", 1.0D);
        paramMap.put("is_use_fix", isUseFix ? 1.0D : 0.0D);
        // An empty array, which is the initial value, leaves fix_makeup_data out entirely. A
        // non-empty array is put in as the same array reference.
        if (!(fixMakeupData.length == 0)) {
            paramMap.put("fix_makeup_data", fixMakeupData);
        }

        paramMap.put("makeup_intensity", makeupIntensity);
        paramMap.put("makeup_intensity_lip", lipIntensity);
        paramMap.put("makeup_intensity_eyeLiner", eyeLinerIntensity);
        paramMap.put("makeup_intensity_blusher", blusherIntensity);
        paramMap.put("makeup_intensity_pupil", pupilIntensity);
        paramMap.put("makeup_intensity_eyeBrow", eyeBrowIntensity);
        paramMap.put("makeup_intensity_eye", eyeIntensity);
        paramMap.put("makeup_intensity_eyelash", eyelashIntensity);
        // Each tex_ key is added only when its string is non-null. All textures start null, so a
        // fresh instance sends none of the tex_ keys.
        if (browTexture != null) {
            paramMap.put("tex_brow", browTexture);
        }
        if (eyeTexture != null) {
            paramMap.put("tex_eye", eyeTexture);
        }
        if (pupilTexture != null) {
            paramMap.put("tex_pupil", pupilTexture);
        }
        if (eyeLashTexture != null) {
            paramMap.put("tex_eyeLash", eyeLashTexture);
        }
        if (eyeLinerTexture != null) {
            paramMap.put("tex_eyeLiner", eyeLinerTexture);
        }
        if (blusherTexture != null) {
            paramMap.put("tex_blusher", blusherTexture);
        }
        if (highlightTexture != null) {
            paramMap.put("tex_highlight", highlightTexture);
        }
        // lipColor starts as ColorValue(0, 0, 0, 0), so getLipColor is always called on a non-null
        // value. The lip mask maps false to 0.0 and true to 1.0.
        paramMap.put("makeup_lip_color", lipColor.getLipColor());
        paramMap.put("makeup_lip_mask", !lipMask ? 0.0D : 1.0D);
        return paramMap;
    }

    @NotNull
    protected MakeupEngine getEngine() {
        return EngineRegistry.Companion.getInstance().getMakeupEngine();
    }
}

/*
 * Holds the face beauty settings for one control bundle and turns them into an engine parameter
 * map. Each setter stores its value in a field and then passes the same key and value to putParam.
 * buildParamMap rebuilds a full LinkedHashMap from the fields, with booleans encoded as 1.0 or
 * 0.0. The engine is looked up on first use through a Kotlin lazy and reused after that, and
 * getEffect returns it as the controller.
 */
package com.faceunity.a.k.beauty;

import com.faceunity.sdk.controller.BaseController;
import com.faceunity.sdk.controller.beauty.BeautyEngine;
import com.faceunity.sdk.data.BundleInfo;
import com.faceunity.sdk.params.BaseParams;

import kotlin.Lazy;
import kotlin.LazyKt;

import org.jetbrains.annotations.NotNull;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Function: 美颜
 */
public final class BeautyParams extends BaseParams {

    /**
     * The control bundle goes straight to BaseParams; the other params classes shown in this
     * package pass null instead.
     */
    public BeautyParams(BundleInfo controlBundle) {
        super(controlBundle);
    }

    // 字符串类型的滤镜名
    private String filterName = "origin";

    //滤镜强度(默认为0)
    private double filterLevel;

    //磨皮(默认为0)
    private double blurLevel;

    //重磨皮(默认为0)
    private boolean heavyBlur;

    //肤色检测,默认为关闭，true：开启 false：关闭
    private boolean skinDetect;

    //非皮肤区域模糊程度(默认为0)
    private double nonskinBlurScale;

    //模糊类型(默认为2)
    private int blurType = 2;

    //模糊是否使用蒙版(默认为false)
    private boolean blurUseMask;

    //颜色(默认为0)
    private double colorLevel;

    //红润(默认为0)
    private double redLevel;

    //锐化(默认为0)
    private double sharpen;

    //亮眼(默认为0)
    private double eyeBright;

    //美牙(默认为0)
    private double toothWhiten;

    //祛眼袋（默认为0）
    private double removePouchStrength;

    //祛皱(默认为0)
    private double removeNasolabialFoldsStrength;

    //脸型类型(默认为4)
    private int faceShape = 4;

    //瘦脸强度
    private double faceShapeLevel = 1.0;

    //瘦脸(默认为0)
    private double cheekThinning;

    //V脸(默认为0)
    private double cheekV;

    //长脸
    private double cheekLong;

    //圆脸
    private double cheekCircle;

    //窄脸(默认为0)
    private double cheekNarrowV2;

    //短脸
    private double cheekShort;

    //小脸
    private double cheekSmallV2;

    //颧骨
    private double intensityCheekbones;

    //下颌骨
    private double intensityLowerJaw;

    //大眼(默认为0）
    private double eyeEnlargingV2;

    //下巴(默认为0.5)
    private double intensityChin = 0.5;

    private double intensityEyeWidth = 0.5;

    //额头
    private double intensityForeheadV2 = 0.5;

    //鼻子(默认为0)
    private double intensityNoseV2;

    private double intensityBrow = 0.5;

    //嘴巴调整(默认为0.5)
    private double intensityMouthV2 = 0.5;

    //眼距
    private double intensityEyeSpace = 0.5;

    //眼睛角度
    private double intensityEyeRotate = 0.5;

    //长鼻
    private double intensityLongNose = 0.5;

    //人中
    private double intensityPhiltrum = 0.5;

    //微笑嘴角
    private double intensitySmile;

    //开眼角（默认为0）
    private double intensityCanthus;

    //圆眼（默认为0）
    private double intensityEyeCircle;

    //变化帧数(默认为0)
    private double changeFrames;

    //大眼（默认为0）
    private double eyeEnlarging;

    /**
     * Kotlin lazy, in its default synchronized mode, runs BeautyEngineProvider.invoke on the first
     * getValue and returns the cached engine after the first successful call, so the registry is
     * normally read once per instance.
     */
    private final Lazy engineLazy = LazyKt.lazy(BeautyEngineProvider.INSTANCE);

    /**
     * The cast is needed because the Lazy is held without a type argument, so getValue returns
     * Object.
     */
    private BeautyEngine getEngineParams() {
        return (BeautyEngine) this.engineLazy.getValue();
    }

    /**
     * Goes through getEngine, so the first call here triggers the lazy registry lookup.
     */
    @NotNull
    @Override
    public BaseController getEffect() {
        return (BaseController) getEngine();
    }

    /**
     * Both the field and putParam are updated, so a later buildParamMap call yields the same value
     * that putParam was just given.
     */
    public final void setFilterLevel(double value) {
        this.filterLevel = value;
        this.putParam("filter_level", value);
    }

    /**
     * blurType stays an int here and in buildParamMap, while most other settings are doubles.
     */
    public final void setBlurType(int value) {
        this.blurType = value;
        this.putParam("blur_type", value);
    }

    /**
     * filter_level is sent again with the current level right after the new name, so the level
     * goes out together with it; for example, with filterLevel 0.7, setFilterName("x") passes
     * filter_name "x" and then filter_level 0.7.
     */
    public final void setFilterName(@NotNull String value) {
        this.filterName = value;
        this.putParam("filter_name", value);
        this.putParam("filter_level", this.filterLevel);
    }

    /**
     * The boolean is sent as a double, true as 1.0 and false as 0.0, which is the same encoding
     * buildParamMap uses.
     */
    public final void setBlurUseMask(boolean value) {
        this.blurUseMask = value;
        this.putParam("blur_use_mask", value ? 1.0D : 0.0D);
    }

    @Override
    protected LinkedHashMap<String, Object> buildParamMap() {
        // A fresh map is built on each call from the current fields, and LinkedHashMap keeps keys
        // in the order they are put. Private fields with no setter in this class are sent with
        // their initial values, for example heavy_blur 0.0, face_shape 4, face_shape_level 1.0 and
        // sharpen 0.0. An untouched instance also sends filter_name "origin", blur_type 2 and
        // intensity_chin 0.5.
        LinkedHashMap<String, Object> map = new LinkedHashMap<>();
        ((Map<String, Object>)map).put("filter_name", this.filterName);
        ((Map<String, Object>)map).put("filter_level", filterLevel);
        ((Map<String, Object>)map).put("blur_level", blurLevel);
        ((Map<String, Object>)map).put("heavy_blur", heavyBlur ? 1.0 : 0.0);
        ((Map<String, Object>)map).put("skin_detect", skinDetect ? 1.0 : 0.0);
        ((Map<String, Object>)map).put("nonskin_blur_scale", nonskinBlurScale);
        ((Map<String, Object>)map).put("blur_type", blurType);
        ((Map<String, Object>)map).put("blur_use_mask", blurUseMask ? 1.0 : 0.0);
        ((Map<String, Object>)map).put("color_level", colorLevel);
        ((Map<String, Object>)map).put("red_level", redLevel);
        ((Map<String, Object>)map).put("sharpen", sharpen);
        ((Map<String, Object>)map).put("eye_bright", eyeBright);
        ((Map<String, Object>)map).put("tooth_whiten", toothWhiten);
        ((Map<String, Object>)map).put("remove_pouch_strength", removePouchStrength);
        ((Map<String, Object>)map).put("remove_nasolabial_folds_strength", removeNasolabialFoldsStrength);
        ((Map<String, Object>)map).put("face_shape", faceShape);
        ((Map<String, Object>)map).put("face_shape_level", faceShapeLevel);
        ((Map<String, Object>)map).put("cheek_thinning", cheekThinning);
        ((Map<String, Object>)map).put("cheek_v", cheekV);
        ((Map<String, Object>)map).put("cheek_long", cheekLong);
        ((Map<String, Object>)map).put("cheek_circle", cheekCircle);
        ((Map<String, Object>)map).put("cheek_narrow_v2", cheekNarrowV2);
        ((Map<String, Object>)map).put("cheek_short", cheekShort);
        ((Map<String, Object>)map).put("cheek_small_v2", cheekSmallV2);
        ((Map<String, Object>)map).put("intensity_cheekbones", intensityCheekbones);
        ((Map<String, Object>)map).put("intensity_lower_jaw", intensityLowerJaw);
        ((Map<String, Object>)map).put("eye_enlarging_v2", eyeEnlargingV2);
        ((Map<String, Object>)map).put("intensity_chin", intensityChin);
        ((Map<String, Object>)map).put("intensity_forehead_v2", intensityForeheadV2);
        ((Map<String, Object>)map).put("intensity_nose_v2", intensityNoseV2);
        ((Map<String, Object>)map).put("intensity_mouth_v2", intensityMouthV2);
        ((Map<String, Object>)map).put("intensity_canthus", intensityCanthus);
        ((Map<String, Object>)map).put("intensity_eye_space", intensityEyeSpace);
        ((Map<String, Object>)map).put("intensity_eye_rotate", intensityEyeRotate);
        ((Map<String, Object>)map).put("intensity_long_nose", intensityLongNose);
        ((Map<String, Object>)map).put("intensity_philtrum", intensityPhiltrum);
        ((Map<String, Object>)map).put("intensity_smile", intensitySmile);
        ((Map<String, Object>)map).put("intensity_eye_circle", intensityEyeCircle);
        ((Map<String, Object>)map).put("change_frames", changeFrames);
        ((Map<String, Object>)map).put("eye_enlarging", eyeEnlarging);
        return (LinkedHashMap)map;
    }

    /**
     * Returns the same cached engine that getEffect hands out, typed as BeautyEngine.
     */
    @NotNull
    protected BeautyEngine getEngine() {
        return this.getEngineParams();
    }

    /**
     * Uses the same field-then-putParam pattern as setFilterLevel. The value passes through with
     * no range check, so any double, including negatives, reaches putParam.
     */
    public final void setBlurLevel(double value) {
        this.blurLevel = value;
        this.putParam("blur_level", value);
    }

    public final void setColorLevel(double value) {
        this.colorLevel = value;
        this.putParam("color_level", value);
    }

    public final void setRedLevel(double value) {
        this.redLevel = value;
        this.putParam("red_level", value);
    }

    public final void setEyeBright(double value) {
        this.eyeBright = value;
        this.putParam("eye_bright", value);
    }

    public final void setToothWhiten(double value) {
        this.toothWhiten = value;
        this.putParam("tooth_whiten", value);
    }

    public final void setRemovePouchStrength(double value) {
        this.removePouchStrength = value;
        this.putParam("remove_pouch_strength", value);
    }

    public final void setRemoveNasolabialFoldsStrength(double value) {
        this.removeNasolabialFoldsStrength = value;
        this.putParam("remove_nasolabial_folds_strength", value);
    }

    /**
     * Returns "origin" until setFilterName is called.
     */
    @NotNull
    public final String getFilterName() {
        return this.filterName;
    }

    public final void setCheekThinning(double value) {
        this.cheekThinning = value;
        this.putParam("cheek_thinning", value);
    }

    /**
     * Returns 2 until setBlurType changes it.
     */
    public final int getBlurType() {
        return this.blurType;
    }

    public final void setCheekV(double value) {
        this.cheekV = value;
        this.putParam("cheek_v", value);
    }

    public final void setCheekNarrowV2(double value) {
        this.cheekNarrowV2 = value;
        this.putParam("cheek_narrow_v2", value);
    }

    public final void setCheekSmallV2(double value) {
        this.cheekSmallV2 = value;
        this.putParam("cheek_small_v2", value);
    }

    /**
     * Writes eye_enlarging_v2 only. The separate eyeEnlarging field, sent as eye_enlarging, has no
     * setter and stays 0.0.
     */
    public final void setEyeEnlargingV2(double value) {
        this.eyeEnlargingV2 = value;
        this.putParam("eye_enlarging_v2", value);
    }

    /**
     * The chin intensity starts at 0.5 rather than 0, so buildParamMap sends 0.5 until this is
     * called.
     */
    public final void setIntensityChin(double value) {
        this.intensityChin = value;
        this.putParam("intensity_chin", value);
    }

    public final void setIntensityForeheadV2(double value) {
        this.intensityForeheadV2 = value;
        this.putParam("intensity_forehead_v2", value);
    }

    public final void setIntensityNoseV2(double value) {
        this.intensityNoseV2 = value;
        this.putParam("intensity_nose_v2", value);
    }

    /**
     * Like the chin value, the mouth, eye space, eye rotate, long nose and philtrum intensities
     * start at 0.5.
     */
    public final void setIntensityMouthV2(double value) {
        this.intensityMouthV2 = value;
        this.putParam("intensity_mouth_v2", value);
    }

    /**
     * Canthus starts at 0, unlike the 0.5 midpoint used by the other intensity settings above.
     */
    public final void setIntensityCanthus(double value) {
        this.intensityCanthus = value;
        this.putParam("intensity_canthus", value);
    }

    public final void setIntensityEyeSpace(double value) {
        this.intensityEyeSpace = value;
        this.putParam("intensity_eye_space", value);
    }

    public final void setIntensityEyeRotate(double value) {
        this.intensityEyeRotate = value;
        this.putParam("intensity_eye_rotate", value);
    }

    public final void setIntensityLongNose(double value) {
        this.intensityLongNose = value;
        this.putParam("intensity_long_nose", value);
    }

    public final void setIntensityPhiltrum(double value) {
        this.intensityPhiltrum = value;
        this.putParam("intensity_philtrum", value);
    }

    /**
     * Smile starts at 0, so intensity_smile is 0.0 until this is called.
     */
    public final void setIntensitySmile(double value) {
        this.intensitySmile = value;
        this.putParam("intensity_smile", value);
    }
}

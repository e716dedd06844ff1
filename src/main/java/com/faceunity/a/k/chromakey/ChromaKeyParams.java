/*
 * Packages green-screen keying settings for the background segmentation controller. buildParamMap
 * puts the key colour and three threshold values into a four-entry map. createRequest overrides
 * the base request so that a ChromaKeyRequest, built from sampleRange and the chroma range bounds,
 * travels with the effect name, that map and the effect type. getEffect returns whatever
 * controller the engine field holds.
 */
package com.faceunity.a.k.chromakey;

import com.faceunity.sdk.controller.BaseController;
import com.faceunity.core.controller.bgSegGreen.BgSegGreenController;
import com.faceunity.sdk.controller.chromakey.ChromaKeyRequest;
import com.faceunity.sdk.data.ChromaRange;
import com.faceunity.sdk.data.ColorValue;
import com.faceunity.sdk.data.FeaturesData;
import com.faceunity.sdk.params.BaseParams;

import org.jetbrains.annotations.NotNull;

import java.util.LinkedHashMap;

/**
 * Function: 绿幕抠图
 */
public final class ChromaKeyParams extends BaseParams {
    protected ChromaKeyParams() {
        super(null);
    }

    private  double sampleRange;
    private  ChromaRange chromaRange;

    private ColorValue keyColorSource;
    private double chromaThres;
    private double chromaThresT;
    private double alphaL;

    private BgSegGreenController engine;

    @NotNull
    @Override
    public BaseController getEffect() {
        return (BaseController) getEngine();
    }


    @Override
    protected LinkedHashMap<String, Object> buildParamMap() {
        LinkedHashMap<String, Object> param = new LinkedHashMap<>();
        // keyColorSource is read with no null check, so it must be set before buildParamMap runs,
        // or a NullPointerException follows.
        param.put("key_color",keyColorSource.getKeyColor());
        param.put("chroma_thres",chromaThres);
        param.put("chroma_thres_T",chromaThresT);
        param.put("alpha_L",alphaL);
        return  param;
    }

    @Override
    @NotNull
    public FeaturesData createRequest() {
        // The name, the map and the type are gathered in this order and then wrapped into one
        // FeaturesData together with the chroma request.
        String effectName = getEffectName();
        LinkedHashMap<String, Object> paramMap = buildParamMap();
        String effectType = getEffectType();
        // chromaRange is read here with no null check, so it must be set before createRequest is
        // called.
        return new FeaturesData(effectName, paramMap, effectType, new ChromaKeyRequest(sampleRange, chromaRange.getRangeMin(), chromaRange.getRangeMax()));
    }

    @NotNull
    protected BgSegGreenController getEngine() {
        return engine;
    }
}

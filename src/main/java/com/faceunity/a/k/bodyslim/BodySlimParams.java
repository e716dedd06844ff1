/*
 * Holds body-slimming strengths and turns them into the parameter map for the body slim engine.
 * buildParamMap copies the private fields into a LinkedHashMap under capitalised keys. getEffect
 * and getEngine both look up the engine in the registry on every call, with no caching.
 */
package com.faceunity.a.k.bodyslim;

import com.faceunity.sdk.controller.BaseController;
import com.faceunity.sdk.controller.bodyslim.BodySlimEngine;
import com.faceunity.sdk.params.BaseParams;
import com.faceunity.sdk.registry.EngineRegistry;

import org.jetbrains.annotations.NotNull;

import java.util.LinkedHashMap;

/**
 * Function: 美体功能
 */
public final class BodySlimParams extends BaseParams {
    protected BodySlimParams() {
        super(null);
    }

    private boolean debug;
    private double bodySlimStrength;
    private double legSlimStrength;
    private double waistSlimStrength;
    private double shoulderSlimStrength;
    private double hipSlimStrength;

    private double headSlim;

    private double legSlim;

    @Override
    public BaseController getEffect() {
        return (BaseController) getEngine();
    }

    @Override
    protected LinkedHashMap<String, Object> buildParamMap() {
        LinkedHashMap map = new LinkedHashMap();
        // clearSlim is sent as 1 on every build, and Debug is an Integer 1 or 0, unlike
        // BeautyParams, which encodes booleans as doubles. None of these private fields has a
        // setter in this class, so each is sent with its initial value: Debug 0 and every strength
        // 0.0.
        map.put("clearSlim", 1);
        map.put("Debug", debug ? 1 : 0);
        map.put("BodySlimStrength", bodySlimStrength);
        map.put("LegSlimStrength", legSlimStrength);
        map.put("WaistSlimStrength", this.waistSlimStrength);
        map.put("ShoulderSlimStrength", shoulderSlimStrength);
        map.put("HipSlimStrength", hipSlimStrength);
        map.put("HeadSlim", headSlim);
        map.put("LegSlim", legSlim);
        return map;
    }
    @NotNull
    protected BodySlimEngine getEngine() {
        return EngineRegistry.Companion.getInstance().getBodySlimEngine();
    }
}

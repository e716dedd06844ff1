/*
 * Represents the no-effect case. It supplies an empty parameter map and reaches the NoneEngine
 * through the registry for both getEngine and getEffect.
 */
package com.faceunity.a.k.none;

import com.faceunity.sdk.controller.BaseController;
import com.faceunity.sdk.controller.none.NoneEngine;
import com.faceunity.sdk.params.BaseParams;
import com.faceunity.sdk.registry.EngineRegistry;

import org.jetbrains.annotations.NotNull;

import java.util.LinkedHashMap;

public final class EmptyParams extends BaseParams {

    protected EmptyParams(){
        super(null);
    }

    @Override
    public BaseController getEffect() {
        return (BaseController) getEngine();
    }

    @Override
    protected LinkedHashMap<String, Object> buildParamMap() {
        // Returns a new empty map on each call, so a caller that adds to it does not affect later
        // builds.
        return new LinkedHashMap<>();
    }

    @NotNull
    protected NoneEngine getEngine() {
        return EngineRegistry.Companion.getInstance().getNoneEngine();
    }
}

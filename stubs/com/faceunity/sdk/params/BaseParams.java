/* Stand-in for the FaceUnity SDK (not available): called members only; it records what it is given. */
package com.faceunity.sdk.params;

import com.faceunity.sdk.controller.BaseController;
import com.faceunity.sdk.data.BundleInfo;
import com.faceunity.sdk.data.FeaturesData;

import java.util.LinkedHashMap;

public abstract class BaseParams {
    private final BundleInfo controlBundle;

    protected BaseParams(BundleInfo controlBundle) {
        this.controlBundle = controlBundle;
    }

    public abstract BaseController getEffect();

    protected abstract LinkedHashMap<String, Object> buildParamMap();

    protected String getEffectName() {
        return controlBundle != null ? controlBundle.getName() : getClass().getSimpleName();
    }

    protected String getEffectType() {
        return getEffect().getClass().getSimpleName();
    }

    public FeaturesData createRequest() {
        return new FeaturesData(getEffectName(), buildParamMap(), getEffectType());
    }

    /** Hands one changed value to the effect. */
    protected void putParam(String key, Object value) {
        getEffect().setItemParam(key, value);
    }
}

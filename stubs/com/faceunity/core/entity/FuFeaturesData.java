/* Stand-in for the FaceUnity SDK (not available): called members only; it records what it is given. */
package com.faceunity.core.entity;

import com.faceunity.sdk.data.BundleInfo;

import java.util.LinkedHashMap;

public class FuFeaturesData {
    private final BundleInfo bundle;
    private final boolean enable;
    private final LinkedHashMap<String, Object> param;
    private final Object remark;
    private final long id;

    public FuFeaturesData(BundleInfo bundle, boolean enable, LinkedHashMap<String, Object> param, Object remark, long id) {
        this.bundle = bundle;
        this.enable = enable;
        this.param = param;
        this.remark = remark;
        this.id = id;
    }

    public BundleInfo getBundle() {
        return bundle;
    }

    public boolean getEnable() {
        return enable;
    }

    public LinkedHashMap<String, Object> getParam() {
        return param;
    }

    public Object getRemark() {
        return remark;
    }

    public long getId() {
        return id;
    }
}

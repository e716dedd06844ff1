/* Stand-in for the FaceUnity SDK (not available): called members only; it records what it is given. */
package com.faceunity.core.controller;

import com.faceunity.core.entity.FuFeaturesData;
import com.faceunity.core.enumeration.CameraFacing;
import com.faceunity.core.enumeration.ExternalInputType;
import com.faceunity.sdk.data.BundleInfo;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/** Controls one bundle; it extends the params side's controller so that one effect serves both. */
public abstract class BaseController extends com.faceunity.sdk.controller.BaseController {
    private static int nextHandle = 1;

    protected int controllerHandle;
    protected boolean controllerEnabled;
    protected final RenderConfig renderConfig = new RenderConfig();
    protected Function0<Unit> renderCallback;
    protected final ArrayList<String> pushedParams = new ArrayList<>();

    public abstract void setFeatures(FuFeaturesData featuresData);

    public void setRenderCallback(Function0<Unit> callback) {
        renderCallback = callback;
    }

    public int getControllerHandle() {
        return controllerHandle;
    }

    public RenderConfig getRenderConfig() {
        return renderConfig;
    }

    /**
     * In this stub, a non-null bundle only draws the next number from a static counter as its
     * handle and nothing is loaded. In the SDK, the handle comes from loading the bundle into the
     * native engine.
     */
    protected void applyControllerBundle(BundleInfo bundle, boolean enable) {
        if (bundle != null && controllerHandle <= 0) {
            controllerHandle = nextHandle++;
        }
        controllerEnabled = enable;
    }

    protected void pushParam(String key) {
        pushedParams.add(key);
    }

    protected void setItemParams(LinkedHashMap<String, Object> params) {
        for (java.util.Map.Entry<String, Object> entry : params.entrySet()) {
            setItemParam(entry.getKey(), entry.getValue());
        }
    }

    public static final class RenderConfig {
        public int rotationMode;
        public ExternalInputType externalInputType = ExternalInputType.EXTERNAL_INPUT_TYPE_NONE;
        public CameraFacing cameraFacing = CameraFacing.CAMERA_FRONT;

        public int getRotationMode() {
            return rotationMode;
        }

        public ExternalInputType getExternalInputType() {
            return externalInputType;
        }

        public CameraFacing getCameraFacing() {
            return cameraFacing;
        }
    }
}

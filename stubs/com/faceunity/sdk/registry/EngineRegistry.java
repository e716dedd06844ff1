/* Stand-in for the FaceUnity SDK (not available): called members only; it records what it is given. */
package com.faceunity.sdk.registry;

import com.faceunity.sdk.controller.beauty.BeautyEngine;
import com.faceunity.sdk.controller.bodyslim.BodySlimEngine;
import com.faceunity.sdk.controller.colorfilter.ColorFilterEngine;
import com.faceunity.sdk.controller.makeup.MakeupEngine;
import com.faceunity.sdk.controller.none.NoneEngine;

public final class EngineRegistry {
    public static final Companion Companion = new Companion();
    private static final EngineRegistry INSTANCE = new EngineRegistry();

    private final BeautyEngine beautyEngine = new BeautyEngine();
    private final BodySlimEngine bodySlimEngine = new BodySlimEngine();
    private final ColorFilterEngine colorFilterEngine = new ColorFilterEngine();
    private final MakeupEngine makeupEngine = new MakeupEngine();
    private final NoneEngine noneEngine = new NoneEngine();

    public BeautyEngine getBeautyEngine() {
        return beautyEngine;
    }

    public BodySlimEngine getBodySlimEngine() {
        return bodySlimEngine;
    }

    public ColorFilterEngine getColorFilterEngine() {
        return colorFilterEngine;
    }

    public MakeupEngine getMakeupEngine() {
        return makeupEngine;
    }

    public NoneEngine getNoneEngine() {
        return noneEngine;
    }

    public static final class Companion {
        public EngineRegistry getInstance() {
            return INSTANCE;
        }
    }
}
